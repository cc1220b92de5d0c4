/*
 * Runs the login screen: it prefills the stored credentials, validates the input and posts it to
 * "/user/login" behind a progress dialog. attemptLogin does all the checks in a fixed order before
 * login sends anything, and the listener handles the reply. On success it uploads usage data,
 * saves the credentials and token, reconciles the stored Mifi with the account's Mifi id, opens
 * the main screen and finishes with RESULT_OK. Forgotten-password requests are routed by language,
 * and a RESULT_OK from the registration flow also closes this screen.
 */
package com.ixtevel.itom.personal;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.component.DialogFactory;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.LoginRequest;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.Constants;
import com.ixtevel.util.StringValidator;

public class LoginActivity extends TitleFragmentActivity implements View.OnClickListener {

	private CheckBox passwordVisibleBox;
	private EditText loginNameInput,passwordInput;
	private ProgressDialog progressDialog;
	/**
	 * onActivityResult compares against the literal 0, not this constant, so changing the value
	 * here alone would stop registration results from closing the screen.
	 */
	public static final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        setTitle(this.getResources().getText(R.string.login_title));
        initViews();
    }

    private void initViews() {
    	UserInfo user = AppPreferences.loadUser(this);
    	getLeftbutton().setImageResource(R.drawable.nav_back);
		findViewById(R.id.login).setOnClickListener(this);;
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
        passwordVisibleBox = (CheckBox) findViewById(R.id.password_visible);
        loginNameInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.password);
        // Password input types switch the field to a monospace face, so the default typeface is
        // set again here and after every toggle.
        passwordInput.setTypeface(Typeface.DEFAULT);
        if (user != null) {
			loginNameInput.setText(user.getPhone());
			// Puts the cursor after the prefilled login name.
			loginNameInput.setSelection(user.getPhone().length());
			passwordInput.setText(user.getPassword());
		}
        
        passwordVisibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		if (isChecked) {
        			// When checked, the password is shown as plain text; when unchecked, the
        			// masked password type is set again. Then the cursor is moved back to the end
        			// of the text.
        			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        		} else {
        			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        		}
        		passwordInput.setTypeface(Typeface.DEFAULT);
        		passwordInput.setSelection(passwordInput.length());
        		
        	}
        });
        
        
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// The keyboard's Done key runs the same checks as the login button. The method
        		// returns false in every case, so the action is never consumed and the default
        		// editor handling still runs.
        		if (actionId == EditorInfo.IME_ACTION_DONE) {
        			attemptLogin();

        			return false;
        		}
        		return false;
        	}
        });
        
    }

	@Override
	public void onClick(View v) {
		// Hides the keyboard for every click before it is handled.
		hideSoftInput();
		switch (v.getId()) {
			case R.id.login:
				
				attemptLogin();
				
				break;
			case R.id.forget_password:
				// With the English language the email reset screen opens. Any other language opens
				// RegistActivity in "forgetPassword" mode for a result.
				if(Constants.language.equals("en")){
					ForgetPasswordActivity.start(this);
				} else {
					Intent intent = new Intent(this, RegistActivity.class);
					intent.putExtra("case", "forgetPassword");
					startActivityForResult(intent, requestCode);
				}
				
				break;
			case R.id.clear:
				// Clears only the login name and leaves the password as it is.
				loginNameInput.setText("");
			default:
				break;
		}
	}

	@Override
	public void onLeftButtonClick() {
        super.onBackPressed();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the registration flow, request 0, finishes this screen as well.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

    private void attemptLogin() {
        String loginName = loginNameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Missing fields show an alert dialog, format errors show toasts, and a missing network
        // shows a dialog. Only input that passes every check reaches login.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            showMessage(getString(R.string.login_info_not_complete));
            return;
        }
        // A name containing '@' is checked as an email, and any other name is checked as a phone
        // number. Both failures use the same message.
        if (loginName.contains("@")) {
			if (!StringValidator.isEmail(loginName)) {
				BitmapBlurUtil.showToast(LoginActivity.this, R.string.phone_munber_format_error);
				return;
			}
		} else {
			if (!StringValidator.isPhoneNumber(loginName)) {
				BitmapBlurUtil.showToast(LoginActivity.this, R.string.phone_munber_format_error);
				return;
			}
		}

        // Accepted lengths are 6 to 20 inclusive: 5 and 21 characters are rejected, and 6 and 20
        // are accepted.
        if ((password.length() <= 5 || password.length() >= 21)) {
        	BitmapBlurUtil.showToast(LoginActivity.this, R.string.error_code_invalidpassword);
            return;
		}
        
        if (!StringValidator.isAlphanumeric(password)) {
        	BitmapBlurUtil.showToast(LoginActivity.this, R.string.error_code_invalidpassword);
        	return;
  		}
        
        if (!BitmapBlurUtil.isNetworkAvailable(this)) {
			showMessage(getString(R.string.network_unstable));
			return;
		}

        login(loginName, password);
    }

    private void login(final String loginName, final String password) {
        // The dialog is created on the first attempt and reused on later attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.logining));
        }
        progressDialog.show();
        
        AsyncRequest.Builder<LoginRequest, Response<UserInfo>> builder = new AsyncRequest.Builder<LoginRequest, Response<UserInfo>>();
        LoginRequest request = new LoginRequest();
        request.setPassword(password);
        request.setPhone(loginName);
        builder.setRequestBody(request);
        builder.setResponseType(new TypeReference<Response<UserInfo>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
			
			@Override
			public void onErrorResponse(HttpException exception) {
				// A transport failure closes the dialog only if it is showing and gives a generic
				// login failure toast.
				if (progressDialog.isShowing()) {
		            progressDialog.dismiss();
		        }
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Object resultObject) {
				handleLoginResponse((Response<UserInfo>) resultObject);
			}
			
			public void handleLoginResponse(Response<UserInfo> response) {
		        if (progressDialog.isShowing()) {
		            progressDialog.dismiss();
		        }
		        Log.i("result", "result code:" + response.getCode());
		        if(response.getCode() == 1) {
		        	
		        	// 上传流量数据
					UserInfo user = AppPreferences.loadUser(LoginActivity.this);
		    		AsyncRequest.usageUpload(LoginActivity.this, user);
		        	UserInfo userInfo = response.getResult();
		        	com.umeng.analytics.MobclickAgent.onProfileSignIn(userInfo.getPhone());
		        	// The name and password are saved exactly as typed, along with the server's
		        	// token. The next visit prefills them from this record.
		        	AppPreferences.saveLogin(LoginActivity.this, loginName, password, userInfo.getItonCarFiToken());
		        	Mifi mifi = AppPreferences.loadMifi(LoginActivity.this);
		    		// When a Mifi id was stored and it differs from the account's id (for example,
		    		// stored "A" and returned "B"), the stored Mifi data is cleared. An empty
		    		// stored id skips the check. The returned id is saved in every case.
		    		if(!TextUtils.isEmpty(mifi.getMifi_id())) {
		    			if(!mifi.getMifi_id().equals(userInfo.getMifi_id())) {
		    				AppPreferences.clearMifi(LoginActivity.this);
		    			}
		    		}
		        	AppPreferences.saveMifiId(LoginActivity.this, userInfo.getMifi_id());
		        	AppPreferences.saveMifiCommunSuccess(LoginActivity.this, true);
		        	MainActivity.launch(LoginActivity.this);
					// The result is set before finish, so a caller waiting for this screen
					// receives RESULT_OK.
					setResult(RESULT_OK);
		        	finish();
		        	
		        	
		        } else {
		        	// Failure replies use the result description as an error key, mapped in the
		        	// same way as on the reset screen, with request_failed as the fallback.
		        	String codeString = response.getResult().getDescription();
		        	String errorMessage = ErrorCode.getErrorMessage(LoginActivity.this, codeString, getResources().getString(R.string.request_failed));
		            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
		        	
		        }
		    }

		});
        builder.setModule("/user/login");
        AsyncRequest<LoginRequest, Response<UserInfo>> asyncRequest = builder.build();
        asyncRequest.post();
    }

    private String getSimSerial() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    private void showMessage(String message) {
        // Does nothing while the activity is finishing, so no dialog is shown on a window that is
        // closing.
        if (!isFinishing()) {
            DialogFactory.createAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_sure), null).show();
        }
    }

    @Override
    protected void onPause() {
    	// Hides the keyboard before the screen goes to the background.
    	hideSoftInput();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// After the normal back handling, an "action_finish" broadcast is sent for any receiver
    	// registered for that action.
    	Intent intent = new Intent("action_finish");
		sendBroadcast(intent);
    	
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }
    
    @Override
	protected void hideSoftInput() {    	
    	InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The keyboard is hidden only when the input method is active and a view has focus,
    	// because hiding it needs the focused view's window token.
    	if (im.isActive()) {
    		View view = this.getCurrentFocus();
    		if (view != null) {
    			im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    		}
    	}
	}

}
