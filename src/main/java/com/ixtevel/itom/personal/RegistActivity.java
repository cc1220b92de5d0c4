/*
 * Handles both account registration and the forgot-password reset on one screen. The "case" intent
 * extra picks the flow: "regist" selects registration, and any other value, including none,
 * selects reset. In English mode (Constants.language "en") the verify-code row is hidden and the
 * phone field takes an email address; otherwise it is an 11-digit phone field. The get-code button
 * requests a verify code and then locks itself behind a 60-second countdown. On submit,
 * registration posts to /user/register and then signs in and opens MainActivity, while reset PUTs
 * /user/password and closes the screen.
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
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.component.DialogFactory;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.LoginRequest;
import com.ixtevel.itom.entity.RegistRequest;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.Constants;
import com.ixtevel.util.StringValidator;

import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own click listener, so the clear, submit and get-code buttons all go through
 * onClick, which dispatches on the view id.
 */
public class RegistActivity extends TitleFragmentActivity implements View.OnClickListener {

    protected static final String TAG ="RegistActivity";
    public static final int REQUEST_CODE_REGIST = 1;
    private static final int MODE_FORGET = 2;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private CheckBox passwordVisibleCheckBox;
    private LinearLayout codeLayout;
    private EditText verifyCodeEditText;
    private Button getCodeButton;
    private Button registButton;
    /**
     * Created on the first submit and reused after that; its message is set only when it is
     * created.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate, and sendVerifyCode starts it. It is the only code that makes the get-code
     * button clickable again.
     */
    private CountDownTimer countDownTimer;
    /**
     * Language sent with verify-code requests. sendVerifyCode takes it from preferences, or from
     * Constants.language when the stored value is empty.
     */
    private String language;
    private View codeLine;
    /**
     * Value of the "case" extra. Only the exact string "regist" selects registration, so a null
     * value selects the reset flow.
     */
    private String flowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        Intent intent = getIntent();
        flowType = intent.getStringExtra("case");
        phoneEditText = (EditText) findViewById(R.id.phone_munber);
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        codeLine = findViewById(R.id.code_line);
        verifyCodeEditText = (EditText) findViewById(R.id.input_code);
        getCodeButton = (Button) findViewById(R.id.get_code);
        passwordVisibleCheckBox = (CheckBox) findViewById(R.id.password_visible);
        findViewById(R.id.clear).setOnClickListener(this);
        registButton = (Button) findViewById(R.id.regist_bt);
        registButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //切换输入类型后恢复默认字体，并把光标移到末尾
                passwordEditText.setTypeface(Typeface.DEFAULT);
                passwordEditText.setSelection(passwordEditText.length());
            }
        });
        getLeftbutton().setImageResource(R.drawable.nav_back);
        // English mode has no SMS code, so the code row and its divider are removed. The phone
        // field keeps its layout input type and has no length cap, so an email address can be
        // typed.
        if (Constants.language.equals("en")) {
            codeLayout.setVisibility(View.GONE);
            codeLine.setVisibility(View.GONE);
        } else {
            // Phone mode uses a phone keypad and an 11-character cap, which matches the exact
            // length-11 check in onClick.
            phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] inputFilters = new InputFilter[]{ new InputFilter.LengthFilter(11)};
            phoneEditText.setFilters(inputFilters);
        }
        if ("regist".equals(flowType)) {
            setTitle(R.string.regist);
        } else {
            setTitle(R.string.forget_password_title);
            registButton.setText(R.string.confirm);
            // In reset mode, a saved user's phone is prefilled only when it passes
            // StringValidator.isPhoneNumber; otherwise the field is left empty.
            UserInfo userInfo =  AppPreferences.loadUser(this);
            if (userInfo != null && StringValidator.isPhoneNumber(userInfo.getPhone())) {
                phoneEditText.setText(userInfo.getPhone());
            }
        }
        // Runs 60 s with 1 s ticks. onTick shows the whole seconds left by integer division, so
        // 42500 ms left shows 42. The button stays unclickable until onFinish restores its label
        // and makes it clickable again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText((millisUntilFinished / 1000) + " 秒后可重发");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(R.string.verify_code);
                getCodeButton.setClickable(true);
            }
        };
    }

    @Override
    public void onLeftButtonClick() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                phoneEditText.setText("");
                break;

            case R.id.regist_bt:
                if ("regist".equals(flowType)) {
                    submitRegist();
                } else {
                    submitResetPassword();
                }
                break;
            case R.id.get_code:
                String phoneNum = phoneEditText.getText().toString();
                // The typed number is normalized first. It must then be non-empty, exactly 11
                // characters and pass isPhoneNumber. This action has no email branch, so in
                // English mode any email address is rejected here.
                phoneNum = StringValidator.normalizePhone(phoneNum);
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 && StringValidator.isPhoneNumber(phoneNum)) {
                    sendVerifyCode(phoneNum);
                } else {
                    showMessage(R.string.phone_munber_format_error);
                }
                break;

        }
    }


    private String getSimSerial() {
        return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    /**
     * Checks run in this order. In English mode the code is forced empty and the field must be an
     * email; otherwise the code must be non-empty and the field a phone number. Next the password
     * must be present, 6 to 20 characters and alphanumeric, and a network must be available. Each
     * failure shows a dialog or toast and returns before any request is made.
     */
    private void submitRegist() {
        String phone = phoneEditText.getText().toString();
        String verifyCode = verifyCodeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (Constants.language.equals("en")) {
            verifyCode = "";
            if (!StringValidator.isEmail(phone)) {
                BitmapBlurUtil.showToast(this, R.string.email_format_error);
                return;
            }
        } else {
            if (TextUtils.isEmpty(verifyCode)) {
                showMessage(R.string.has_not_completed_regist_info);
                return;
            } else if (!StringValidator.isPhoneNumber(phone)) {
                BitmapBlurUtil.showToast(this, R.string.phone_munber_format_error);
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            showMessage(R.string.has_not_completed_regist_info);
            return;
        } else if (password.length() <= 5 || password.length() >= 21) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        } else if (!StringValidator.isAlphanumeric(password)) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        } else if (!BitmapBlurUtil.isNetworkAvailable(this)) {
            showMessage(R.string.network_unstable);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.registing));
        }
        progressDialog.show();
        //请求注册
        AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
        final RegistRequest registRequest = new RegistRequest();
        registRequest.setPhone(phone);
        registRequest.setPassword(password);
        registRequest.setVerifyCode(verifyCode);
        // Registration sends the UI language; the reset request built in submitResetPassword does
        // not.
        registRequest.setLanguage(Constants.language);
        requestBuilder.setRequestBody(registRequest);
        // The anonymous TypeReference subclass keeps the full generic type
        // Response<ResponseBaseResult>, which is handed to the builder as the response type.
        requestBuilder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        requestBuilder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {

            @Override
            public void onResponse(Response<ResponseBaseResult> response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                // A transport or HTTP failure only dismisses the dialog and shows a generic
                // failure toast; nothing is retried.
                exception.printStackTrace();
                Log.d(TAG,"onErrorResponse");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(RegistActivity.this, R.string.regist_fail, Toast.LENGTH_SHORT).show();
            }


            public void handleResponse(Response<ResponseBaseResult> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d(TAG, "result:" + response.toString());
                // Code 1 means success. The same phone and password typed on this screen are then
                // used to sign in right away.
                if (response.getCode() == 1) {
                    login(phone, password);
                } else {
                    // The failure text comes from ErrorCode, using the result's description, with
                    // the request_failed string also supplied.
                    String errorString = ErrorCode.getErrorMessage(RegistActivity.this,response.getResult().getDescription(),getResources().getString(R.string.request_failed));
                    Toast.makeText(RegistActivity.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setModule("/user/register");
        AsyncRequest asyncRequest = requestBuilder.build();
        asyncRequest.post();
    }

    /**
     * Signs in right after a successful registration. On code 1 it sets RESULT_OK for a caller
     * that started this screen for a result. It then records an analytics sign-in and saves the
     * phone, password and returned token, plus the returned mifi id. Finally it opens MainActivity
     * and finishes this screen. The register handler has already dismissed the progress dialog
     * before this runs.
     */
    private void login(final String phone, final String password) {
        AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPassword(password);
        loginRequest.setPhone(phone);
        requestBuilder.setRequestBody(loginRequest);
        requestBuilder.setResponseType(new TypeReference<Response<UserInfo>>() {
        }.getType());
        requestBuilder.setResponseListener(new ResponseListener<Response<UserInfo>>() {

            @Override
            public void onResponse(Response<UserInfo> response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                // Registration has already succeeded at this point, so a transport failure here
                // only shows a login-failure toast and leaves the user on this screen.
                Toast.makeText(RegistActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
            }


            public void handleResponse(Response<UserInfo> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.getCode() == 1) {
                    setResult(RESULT_OK);
                    UserInfo user = response.getResult();
                    com.umeng.analytics.MobclickAgent.onProfileSignIn(user.getPhone());
                    AppPreferences.saveLogin(RegistActivity.this, phone, password, user.getItonCarFiToken());
                    AppPreferences.saveMifiId(RegistActivity.this, user.getMifi_id());
                    MainActivity.launch(RegistActivity.this);
                    finish();
                } else {
                    String errorString = ErrorCode.getErrorMessage(RegistActivity.this,response.getResult().getDescription(),getResources().getString(R.string.request_failed));
                    Toast.makeText(RegistActivity.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setModule("/user/login");
        AsyncRequest asyncRequest = requestBuilder.build();
        asyncRequest.post();
    }


    /**
     * Looks up a string resource and shows it in the modal alert that showDialog builds.
     */
    private void showMessage(int resId) {
        String message = getResources().getString(resId);
        showDialog(message);
    }

    private void showDialog(String message) {
        // Skipped once the activity is finishing, so no alert is opened on a screen that is
        // closing.
        if (!isFinishing()) {
            DialogFactory.createAlertDialogBuilder(this).setTitle(getResources().getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_sure), null)
            .show();
        }
    }

    /**
     * Forgot-password flow. It needs a verify code and a valid phone (in English mode an email
     * address and no code) and a 6–20 character alphanumeric password, then PUTs /user/password
     * using the same request type as registration.
     */
    private void submitResetPassword() {
        String phone = phoneEditText.getText().toString();
        String verifyCode = verifyCodeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        boolean english = Constants.language.equals("en");
        // The emptiness check covers the code (in phone mode only) and the password together,
        // before any format check runs.
        if ((!english && TextUtils.isEmpty(verifyCode)) || TextUtils.isEmpty(password)) {
            showMessage(R.string.has_not_completed_regist_info);
            return;
        } else if (english ? !StringValidator.isEmail(phone) : !StringValidator.isPhoneNumber(phone)) {
            BitmapBlurUtil.showToast(this, english ? R.string.email_format_error : R.string.phone_munber_format_error);
            return;
        } else if (password.length() <= 5 || password.length() >= 21) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        } else if (!StringValidator.isAlphanumeric(password)) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        }
        // Shares the dialog field with registration. flowType is set only in onCreate, so within
        // one activity only one of the two flows ever creates it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.forget_password_do));
        }
        progressDialog.show();
        AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
        final RegistRequest registRequest = new RegistRequest();
        registRequest.setPhone(phone);
        registRequest.setPassword(password);
        registRequest.setVerifyCode(verifyCode);
        // Unlike submitRegist, no language is set on this request.
        requestBuilder.setRequestBody(registRequest);
        requestBuilder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        requestBuilder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {

            @Override
            public void onResponse(Response<ResponseBaseResult> response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                BitmapBlurUtil.showToast(RegistActivity.this, R.string.update_password_fail);
            }


            public void handleResponse(Response<ResponseBaseResult> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On success the screen is finished first, and the success toast is then shown
                // using the activity context.
                if (response.getCode() == 1) {
                    RegistActivity.this.finish();
                    BitmapBlurUtil.showToast(RegistActivity.this, R.string.update_password_success);
                } else {
                    String errorString = ErrorCode.getErrorMessage(RegistActivity.this,response.getResult().getDescription(),getResources().getString(R.string.request_failed));
                    Toast.makeText(RegistActivity.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setModule("/user/password");
        AsyncRequest asyncRequest = requestBuilder.build();
        asyncRequest.put();
    }

    /**
     * The button lock and the countdown start before the request is sent, and no listener undoes
     * them. So after any attempt (success, server error or network failure) the user waits the
     * full 60 s. The request is a GET to /user/verifyCode with query parameters only.
     */
    private void sendVerifyCode(String phone) {
        if (!BitmapBlurUtil.isNetworkAvailable(this)) {
            showMessage(R.string.network_unstable);
            return;
        }
        getCodeButton.setClickable(false);
        countDownTimer.start();
        //请求验证码
        AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
        // A TreeMap keeps the query keys in sorted order.
        Map<String, String> query = new TreeMap<String, String>();
        query.put("phone", phone);
        // The stored language is used first; an empty stored value falls back to
        // Constants.language. The stored value must not be null, since equals is called on it.
        language = AppPreferences.getLanguage(this);
        if (language.equals("")){
            language = Constants.language;
        }
        query.put("language",language);
        // Sends "true" in the registration flow and "false" in the reset flow.
        query.put("register", "regist".equals(flowType) ? "true" : "false");
        requestBuilder.addQueryParameters(query);
        requestBuilder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        requestBuilder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {
            @Override
            public void onResponse(Response<ResponseBaseResult> response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                BitmapBlurUtil.showToast(RegistActivity.this, R.string.code_fail);
            }

            public void handleResponse(Response<ResponseBaseResult> response) {
                Log.d(TAG, "result:" + response.toString());
                // Success only shows a confirmation dialog; nothing from the result is read.
                if (response.getCode() == 1) {
                    showMessage(R.string.send_verify_code);
                } else {
                    String errorString = ErrorCode.getErrorMessage(RegistActivity.this,response.getResult().getDescription(),getResources().getString(R.string.request_failed));
                    Toast.makeText(RegistActivity.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setModule("/user/verifyCode");
        AsyncRequest asyncRequest = requestBuilder.build();
        asyncRequest.get();
    }

    /**
     * 显示验证码提示。
     *
     * @param phone
     * @param verifyCode
     */
    private void showVerifyCodeToast(String phone, String verifyCode) {
        Toast.makeText(getApplicationContext(), "验证码：" + verifyCode, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the activity without the "case" extra, so flowType is null and the screen opens in
     * the forget-password flow.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);
    }

}
