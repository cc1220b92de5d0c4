/*
 * Sends the box's APN setting to setAPN.asp, either the default (mode 0) or a custom set of name,
 * user, password, dial number and auth type (mode 1). The radio group sets mode and shows the
 * custom fields. The submit button builds a Base64 APNCFG value for the chosen mode and hands it
 * to LoadDataService, and onSuccessLoad reports the reply's code. A fast rightward swipe over the
 * APN layout, measured with a VelocityTracker, closes the screen like the back button. Analytics
 * sessions are paired in onResume and onPause.
 */
package com.ixtevel.activity_tab.version;

import android.os.Bundle;
import com.ixtevel.util.Constants;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAPNActivity extends BaseActivity implements
		View.OnClickListener, OnLoadDataListener, View.OnTouchListener {
	private ImageView backIV;
	private EditText apnET, usernameET, passwordET, telNumET;
	private Spinner typeSpinner;
	private Button resetBtn, submitBtn;
	private LoadDataService mLoadDataService;
	/**
	 * The spinner shows these in this order, and its selected position indexes straight back into
	 * the array, so the two must stay aligned.
	 */
	private String[] types = new String[] { "NO_AUTH", "PAP", "CHAP",
			"PAP_CHAP" };
	private String setAPNUrl;
	private RadioGroup modeGroup;
	private LinearLayout customLay;
	/**
	 * 0 means default APN and 1 custom. Only the radio group listener sets it; both buttons read
	 * it.
	 */
	private int mode = 0;
	private LinearLayout apnLay;
	/**
	 * Raw screen x of the finger at ACTION_DOWN and at the latest ACTION_MOVE, in pixels.
	 */
	private float xDown,xMove;  
	private VelocityTracker mVelocityTracker;  
	
	/**
	 * A swipe must move at least 150 pixels to the right at more than 200 pixels per second.
	 */
	private static final int XDISTANCE_MIN = 150;  
	private static final int XSPEED_MIN = 200;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apn_layout);
		initView();
	}
	
	private void initView(){	
		mLoadDataService = new LoadDataService(this);
		mLoadDataService.setLoadWBListener(this);
		backIV=(ImageView) findViewById(R.id.back);
		backIV.setOnClickListener(this);
		apnET = (EditText) findViewById(R.id.apn);
		usernameET = (EditText) findViewById(R.id.user_name);
		passwordET = (EditText) findViewById(R.id.password);
		telNumET = (EditText) findViewById(R.id.tel_num);
		typeSpinner = (Spinner) findViewById(R.id.type);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.channel_spinner, types);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
        
        modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        customLay = (LinearLayout) findViewById(R.id.custom_layout);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.mode_default){
					mode = 0;
					customLay.setVisibility(View.GONE);
				}else if(checkedId == R.id.mode_custom){
					mode = 1;
					customLay.setVisibility(View.VISIBLE);
				}
			}
        	
        });
        
        apnLay=(LinearLayout) findViewById(R.id.apn_layout);
        apnLay.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.reset_btn:
			// Reset only clears the custom fields, so in default mode it does nothing. The dial
			// number goes back to *99# and the auth type to NO_AUTH, position 0.
			if (mode == 1) {
				apnET.setText("");
				usernameET.setText("");
				passwordET.setText("");
				telNumET.setText("*99#");
				typeSpinner.setSelection(0);
			}
			break;
		case R.id.submit_btn:
			if (mode == 0) {
				// Default mode sends only type=0, Base64-encoded without line breaks.
				String APNCFG_ = "type=0";
				String APNCFG = Base64.encodeToString(APNCFG_.getBytes(),
						Base64.NO_WRAP);
				setAPNUrl = Constants.MIFI_WEBAPP_URL + "/setAPN.asp?APNCFG="
						+ APNCFG;
				mLoadDataService.onStartLoad("setAPN", setAPNUrl);
			} else if (mode == 1) {
				String apnName = apnET.getText().toString();
				String userName = usernameET.getText().toString();
				String password = passwordET.getText().toString();
				String num = telNumET.getText().toString();
				if (StringHelper.isEmpty(apnName)) {
					Toast.makeText(SetAPNActivity.this,
							getString(R.string.apn_not_null), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// An empty user name or password is replaced with a fixed filler value rather than
				// sent empty. An empty APN name or dial number stops the submit with a message.
				if (StringHelper.isEmpty(userName)) {
					userName = "***1*2*3***";
				}

				if (StringHelper.isEmpty(password)) {
					password = "***1*2*3***";
				}

				if (StringHelper.isEmpty(num)) {
					Toast.makeText(SetAPNActivity.this, R.string.call_not_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String authType = types[typeSpinner.getSelectedItemPosition()];

				// '#' is rewritten as AA before encoding, so the default *99# is sent as *99AA.
				num = num.replaceAll("#", "AA");

				// Example: APN internet, dial number *99# and PAP give
				// type=1&apn_name=internet&user=…&pwd=…&number=*99AA&auth_type=PAP before Base64
				// encoding.
				String APNCFG_ = "type=1&apn_name=" + apnName + "&user="
						+ userName + "&pwd=" + password + "&number=" + num
						+ "&auth_type=" + authType;
				String APNCFG = Base64.encodeToString(APNCFG_.getBytes(),
						Base64.NO_WRAP);
				setAPNUrl = Constants.MIFI_WEBAPP_URL + "/setAPN.asp?APNCFG="
						+ APNCFG;
				mLoadDataService.onStartLoad("setAPN", setAPNUrl);
			}
			break;
		}
	}

	/**
	 * Only setAPN replies are handled. Code 1 and code 0 each show a message; any other code is
	 * ignored silently. No progress dialog is used here, so nothing needs dismissing.
	 */
	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			if ("setAPN".equals(reqtype)) {
				JSONObject jsonObject = new JSONObject(object.getString("result"));
				int code = jsonObject.getInt("code");
				if (code == 1) {
					Toast.makeText(SetAPNActivity.this,
							R.string.apn_setting_success, Toast.LENGTH_SHORT)
							.show();
				} else if (code == 0) {
					Toast.makeText(SetAPNActivity.this, R.string.setting_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		if (isHint) {
			Toast.makeText(SetAPNActivity.this, reason, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * An apn event is logged on every resume, so each return to this screen counts again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(SetAPNActivity.this);
		MobclickAgent.onEvent(SetAPNActivity.this, "apn");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SetAPNActivity.this);
	}

	/**
	 * Handles touches on the APN layout only. Example: down at x=100 and a move to x=300 give
	 * distanceX 200; if the tracker then reports 500 px/s, the screen closes. Returning true keeps
	 * the layout receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 createVelocityTracker(event);  
	        switch (event.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	            xDown = event.getRawX();  
	            break;  
	        case MotionEvent.ACTION_MOVE:  
	            xMove = event.getRawX();  
	            int distanceX = (int) (xMove - xDown);  
	            // 获取顺时速度  
	            int xSpeed = getScrollVelocity();  
	            // 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个activity  
	            if (distanceX > XDISTANCE_MIN  
	                    && xSpeed > XSPEED_MIN) {  
	                finish();  
	                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
	            }  
	            break;  
	        case MotionEvent.ACTION_UP:  
	            // The tracker is released on lift, so the next ACTION_DOWN starts a new one
	            // through createVelocityTracker.
	            recycleVelocityTracker();  
	            break;  
	        default:  
	            break;  
	        }  
	        return true; 
	}
	
	
	 /** 
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。 
     *  
     * @param event 
     */  
    private void createVelocityTracker(MotionEvent event) {  
        // Created lazily on the first event of a gesture and fed every event, so the velocity
        // reflects the whole gesture so far.
        if (mVelocityTracker == null) {  
            mVelocityTracker = VelocityTracker.obtain();  
        }  
        mVelocityTracker.addMovement(event);  
    }  
  
    /** 
     * 回收VelocityTracker对象。 
     */  
    private void recycleVelocityTracker() {  
        mVelocityTracker.recycle();  
        mVelocityTracker = null;  
    }  
  
    /** 
     * 获取手指在界面上的滑动速度。 
     *  
     * @return 滑动速度，以每秒钟移动了多少个像素值为单位。 
     */  
    private int getScrollVelocity()  
    {  
        // 1000 asks for pixels per second. The sign is dropped, so direction is judged from
        // distanceX alone.
        mVelocityTracker.computeCurrentVelocity(1000);  
        int velocity = (int) mVelocityTracker.getXVelocity();  
        return Math.abs(velocity);  
    }  
}
