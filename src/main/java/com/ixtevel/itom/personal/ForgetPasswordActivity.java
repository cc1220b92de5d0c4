/*
 * Shows a dimmed, dialog-style screen where the user enters an email address to request a password
 * reset, and prefills that address from the stored user when it is a valid email. Confirm
 * validates the address, swaps the form for a progress bar and posts it to "/user/forgetPassword".
 * Every reply brings the form back. A reply with code 1 turns the form into a notice with only a
 * close button, and any other reply shows a mapped error toast. Cancel and close both just finish
 * the screen.
 */
package com.ixtevel.itom.personal;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.entity.FrogetPwdRequest;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.StringValidator;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private LinearLayout formLayout;
    private EditText emailInput;
    private TextView tipText;
    private TextView titleText;
    private Button confirmButton;
    private ProgressBar progressBar;
    private LinearLayout cancelLayout;
    private Button cancelButton;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ARGB value has alpha 0xb0 (176 of 255), so the screen underneath shows through
        // darkened and this activity looks like an overlay.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        formLayout = (LinearLayout) findViewById(R.id.forget_layout);
        titleText = (TextView) findViewById(R.id.title);
        tipText = (TextView) findViewById(R.id.enter_pro);
        emailInput = (EditText) findViewById(R.id.email_address);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        cancelButton = (Button) findViewById(R.id.cancle_btn);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.colse_btn);
        closeButton.setOnClickListener(this);
        // The stored user's phone field can hold an email, because login accepts either one, so it
        // is copied into the input only when it passes the email check.
        UserInfo userInfo = AppPreferences.loadUser(this);
        if(userInfo != null) {
        	if(StringValidator.isEmail(userInfo.getPhone())) {
        		emailInput.setText(userInfo.getPhone());
        	}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_btn:
                finish();
                break;
            case R.id.confirm_btn:
                // The variable is called phone but holds the typed email, and it is sent in the
                // request's phone field.
                String phone = emailInput.getText().toString();
                // An empty field gets its own message, and a non-empty field that fails the format
                // check gets a different one; either way nothing is sent.
                if (TextUtils.isEmpty(phone)) {
                	BitmapBlurUtil.showToast(this, R.string.email_format_empty);
                	return;
                }
                if(!StringValidator.isEmail(phone)) {
                	BitmapBlurUtil.showToast(this, R.string.email_format_error);
                	return;
                }
                // The form stays hidden while the request is pending, and both listener callbacks
                // make it visible again.
                progressBar.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.GONE);
                requestPasswordReset(phone);
                break;
            case R.id.colse_btn:
                finish();
                break;
        }
    }

    private void requestPasswordReset(String phone) {
        AsyncRequest.Builder<FrogetPwdRequest, Response<ResponseBaseResult>> builder = new AsyncRequest.Builder<FrogetPwdRequest, Response<ResponseBaseResult>>();
        FrogetPwdRequest request = new FrogetPwdRequest();
        request.setPhone(phone);
        builder.setRequestBody(request);
        // The anonymous subclass keeps the full generic type, so the response can be parsed as
        // Response<ResponseBaseResult> and not as a raw type.
        builder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        builder.setResponseListener(new ResponseListener() {
			@Override
			public void onErrorResponse(HttpException exception) {
				progressBar.setVisibility(View.GONE);
	            formLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(Object resultObject) {
				handleResponse((Response<ResponseBaseResult>)resultObject);
			}
			
			public void handleResponse(Response<ResponseBaseResult> response) {
				progressBar.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                // Code 1 counts as success. The prompt is replaced by the reset notice, and the
                // email field and cancel row are hidden, so close is the only control left.
                if(response.getCode() == 1) {
                	tipText.setText(R.string.password_reset_pro);
                	emailInput.setVisibility(View.GONE);
                	cancelLayout.setVisibility(View.GONE);
                	closeButton.setVisibility(View.VISIBLE);
                } else {
                	// On failure the result's description is used as an error key, and ErrorCode
                	// turns it into a localized message, falling back to the generic
                	// request_failed text.
                	String codeString = response.getResult().getDescription();
                	String errorMessage = ErrorCode.getErrorMessage(ForgetPasswordActivity.this, codeString, getResources().getString(R.string.request_failed));
                    Toast.makeText(ForgetPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
			}

        });
        builder.setModule("/user/forgetPassword");
        AsyncRequest<FrogetPwdRequest, Response<ResponseBaseResult>> asyncRequest = builder.build();
        asyncRequest.post();
    }

    /**
     * Starts the screen with no extras, because it reads nothing from its intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The resume and pause calls to the analytics agent must stay paired so its session timing
    	// stays balanced.
    	com.umeng.analytics.MobclickAgent.onResume(this);
    	
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	com.umeng.analytics.MobclickAgent.onPause(this);
    	
    }
}
