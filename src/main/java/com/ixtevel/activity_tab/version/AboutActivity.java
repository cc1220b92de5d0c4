/*
 * Shows the About screen, whose rows each open a separate information activity with a
 * slide-in-from-right animation. The back button closes the screen with the reverse animation.
 * Touches on the About area feed a VelocityTracker, and a fast enough rightward swipe also closes
 * it. Usage analytics are reported in onResume and onPause.
 */
package com.ixtevel.activity_tab.version;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.itom.main.set.BuyActivity;
import com.ixtevel.itom.main.set.DisclaimerActivity;
import com.ixtevel.itom.main.set.FunctionActivity;
import com.ixtevel.itom.main.set.QuestionActivity;
import com.ixtevel.itom.main.set.ServiceActivity;
import com.ixtevel.itom.main.set.UpdateActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class AboutActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
	private ImageView backIV;
	private RelativeLayout aboutLay;
	private RelativeLayout functionLay;
	private RelativeLayout questionLay;
	private RelativeLayout serviceLay;
	private RelativeLayout updateLay;
	private TextView disclaimerTV;
	private RelativeLayout buyLay;
	private RelativeLayout logolay;
	/**
	 * Created lazily on the first touch event and recycled on ACTION_UP, so it is null between
	 * gestures.
	 */
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Raw screen x where the current gesture started; rightward distance is measured from it.
	 */
	private float xDown;
	private float xMove;//x轴偏移量
	/**
	 * A swipe must exceed both 150 pixels of rightward travel and 200 pixels per second of
	 * horizontal speed to close the screen.
	 */
	private static final int XDISTANCE_MIN = 150;
    private static final int XSPEED_MIN = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	
	/**
	 * Finds each row and attaches this activity as the click listener; the About area gets a touch
	 * listener instead, for swipe detection.
	 */
	private void initView(){
		backIV=(ImageView) findViewById(R.id.back);
		backIV.setOnClickListener(this);
		functionLay=(RelativeLayout) findViewById(R.id.function_layout);
		functionLay.setOnClickListener(this);
		questionLay=(RelativeLayout) findViewById(R.id.question_layout);
		questionLay.setOnClickListener(this);
		serviceLay=(RelativeLayout) findViewById(R.id.service_layout);
		serviceLay.setOnClickListener(this);
		buyLay=(RelativeLayout) findViewById(R.id.buy_layout);
		buyLay.setOnClickListener(this);
		disclaimerTV=(TextView) findViewById(R.id.tv1);
		disclaimerTV.setOnClickListener(this);
		aboutLay=(RelativeLayout) findViewById(R.id.about_layout);
		aboutLay.setOnTouchListener(this);
		updateLay=(RelativeLayout) findViewById(R.id.update_layout);
		updateLay.setOnClickListener(this);
		logolay=(RelativeLayout) findViewById(R.id.logo_Layout);
		logolay.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; every row except back starts its page and then
	 * overrides the transition so the new page enters from the right.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// The animation override runs after finish so the closing transition slides out to the
			// right.
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.function_layout:
			//功能页面
			Intent functionIntent=new Intent(AboutActivity.this, FunctionActivity.class);
			startActivity(functionIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.question_layout:
			//常见问题
			Intent questionIntent=new Intent(AboutActivity.this, QuestionActivity.class);
			startActivity(questionIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.service_layout:
			//服务条款
			Intent serviceIntent=new Intent(AboutActivity.this, ServiceActivity.class);
			startActivity(serviceIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.buy_layout:
			//购买说明
			Intent buyIntent=new Intent(AboutActivity.this, BuyActivity.class);
			startActivity(buyIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.update_layout:
			//更新记录
			Intent updateIntent=new Intent(AboutActivity.this, UpdateActivity.class);
			startActivity(updateIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.tv1:
			//免责声明
			Intent disclaimerIntent=new Intent(AboutActivity.this,DisclaimerActivity.class);
			startActivity(disclaimerIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Records an "about" event each time the screen becomes visible, not only on first
		// creation.
		MobclickAgent.onEvent(this, "about");
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * Returning true consumes every event, which keeps the MOVE and UP events of the gesture
	 * coming to this listener after DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);
		 // 手指按下屏幕 
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        xDown = event.getRawX();
	        break;
	        case MotionEvent.ACTION_MOVE:
	        xMove = event.getRawX();
	        // Example: down at x 100 and a move to x 280 give distanceX 180, above 150; a leftward
	        // move is negative and never qualifies.
	        int distanceX = (int) (xMove - xDown);
	        // The speed is an absolute value, so direction is judged only by distanceX.
	        int xSpeed = getScrollVelocity();
	        if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
	            // finish can be reached on several MOVE events of one swipe, since nothing stops
	            // further checks after it.
	            finish();
	    		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	        }
	        break;
	        case MotionEvent.ACTION_UP:
	        // Releasing the tracker here means the next gesture starts with fresh velocity
	        // samples.
	        recycleVelocityTracker();
	        break;
	    }
		return true;
	}
	/**
	 * Every event, including DOWN, is added so the tracker has the whole gesture's history.
	 */
	private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
	// 回收 VelocityTracker 对象。
    private void recycleVelocityTracker() {
        // Assumes a tracker exists, which holds because onTouch creates one before handling
        // ACTION_UP.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
    // 获取每秒钟 X 轴上移动的像素值。
    private int getScrollVelocity() {
        // Units of 1000 give the velocity in pixels per second, the same units as the 200
        // threshold.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }
}
