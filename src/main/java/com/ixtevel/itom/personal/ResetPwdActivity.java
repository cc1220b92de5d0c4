/*
 * Lets a signed-in user change the login password by entering a login name, the old password and a
 * new password. initViews fills in and locks the login name from the saved user, wires the
 * show/hide toggles for both password fields, and makes the keyboard's Done action on the
 * new-password field submit. submitModify validates all three fields locally, then modifyPassword
 * PUTs /user/modifyPassword. On success it saves the new password in preferences and closes the
 * screen. The soft keyboard is hidden on every click and on pause.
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
import com.ixtevel.itom.component.DialogFactory;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.ModifyPasswordRequest;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.StringValidator;

/**
 * 修改登录密码
 *
 */
public class ResetPwdActivity extends TitleFragmentActivity implements View.OnClickListener {
    private EditText loginNameEditText;
    private EditText passwordEditText;
    private EditText oldPasswordEditText;
    private CheckBox oldPasswordVisibleCheckBox;
    private CheckBox passwordVisibleCheckBox;
    /**
     * Created on the first submit and reused for later attempts; its message is set only when it
     * is created.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_activity_layout);
        setTitle(getResources().getText(R.string.reset_pwd_title));
        initViews();
    }

    private void initViews() {
        // If no user is saved, the login name field stays empty and editable.
        UserInfo user = AppPreferences.loadUser(this);
        getLeftbutton().setImageResource(R.drawable.nav_back);
        findViewById(R.id.submit).setOnClickListener(this);
        passwordVisibleCheckBox = (CheckBox) findViewById(R.id.password_visible);
        oldPasswordVisibleCheckBox = (CheckBox) findViewById(R.id.old_password_visible);
        loginNameEditText = (EditText) findViewById(R.id.login_name);
        oldPasswordEditText = (EditText) findViewById(R.id.old_password);
        oldPasswordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        if (user != null) {
            loginNameEditText.setText(user.getPhone());
            // Disabled so the change always targets the saved user's phone.
            loginNameEditText.setEnabled(false);
        }
        oldPasswordVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    oldPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //切换输入类型后恢复默认字体，并把光标移到末尾
                oldPasswordEditText.setTypeface(Typeface.DEFAULT);
                oldPasswordEditText.setSelection(oldPasswordEditText.length());
            }

        });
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
        // Done on the new-password field submits without first hiding the keyboard. Returning
        // false lets the default editor-action handling run as well.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitModify();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, including ids the switch does not
        // list.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.submit:
                submitModify();
                break;

            default:
                break;
        }

    }

    @Override
    public void onLeftButtonClick() {
        // Calls the parent's onBackPressed directly, so the navigation button skips this class's
        // override and its action_finish broadcast.
        super.onBackPressed();
    }

    /**
     * All three fields are required. A login name containing "@" is checked as an email, and
     * anything else as a phone number; both failures show the phone-format message. Each password
     * must be 6 to 20 alphanumeric characters: 5 characters fails the first length test and 21 the
     * second. The network check comes last, so format errors show even when offline.
     */
    private void submitModify() {
        String loginName = loginNameEditText.getText().toString();
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword)) {
            showDialog(getString(R.string.login_info_not_complete));
            return;
        }
        if (loginName.contains("@")) {
            if (!StringValidator.isEmail(loginName)) {
                BitmapBlurUtil.showToast(this, R.string.phone_munber_format_error);
                return;
            }
        } else {
            if (!StringValidator.isPhoneNumber(loginName)) {
                BitmapBlurUtil.showToast(this, R.string.phone_munber_format_error);
                return;
            }
        }

        if (oldPassword.length() <= 5 || oldPassword.length() >= 21) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        } else if (!StringValidator.isAlphanumeric(oldPassword)) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        }
        if (newPassword.length() <= 5 || newPassword.length() >= 21) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        } else if (!StringValidator.isAlphanumeric(newPassword)) {
            BitmapBlurUtil.showToast(this, R.string.password_format_error);
            return;
        }
        //需要联网操作
        if (!BitmapBlurUtil.isNetworkAvailable(this)) {
            showDialog(getString(R.string.network_unstable));
            return;
        }
        modifyPassword(loginName, oldPassword, newPassword);
    }

    /**
     * 发起修改登录密码
     *
     * @param loginName
     * @param oldPassword
     * @param newPassword
     */
    private void modifyPassword(String loginName, String oldPassword, String newPassword) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.modify_password));
        }
        progressDialog.show();
        AsyncRequest.Builder requestBuilder = new AsyncRequest.Builder();
        ModifyPasswordRequest modifyPasswordRequest = new ModifyPasswordRequest();
        // The login name, whether a phone number or an email, is sent in the phone field.
        modifyPasswordRequest.setPhone(loginName);
        modifyPasswordRequest.setOriginalPassword(oldPassword);
        modifyPasswordRequest.setNewPassword(newPassword);
        requestBuilder.setRequestBody(modifyPasswordRequest);
        requestBuilder.setResponseType(new TypeReference<Response<ResponseBaseResult>>() {
        }.getType());
        requestBuilder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {

            @Override
            public void onResponse(Response<ResponseBaseResult> response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                // A transport failure dismisses the dialog and shows a toast. The saved password
                // is left as it was.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ResetPwdActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(Response<ResponseBaseResult> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.i("result", "result:" + response.toString());
                if (response.getCode() == 1) {
                    // The stored password is replaced only on code 1, so preferences change only
                    // after the server reports success.
                    AppPreferences.savePassword(ResetPwdActivity.this, newPassword);
                    BitmapBlurUtil.showToast(ResetPwdActivity.this, R.string.reset_password_sucess);
                    ResetPwdActivity.this.finish();
                } else {
                    // The failure text comes from ErrorCode, using the result's description, with
                    // the request_failed string also supplied.
                    String errorString = ErrorCode.getErrorMessage(ResetPwdActivity.this,response.getResult().getDescription(),getResources().getString(R.string.request_failed));
                    Toast.makeText(ResetPwdActivity.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setModule("/user/modifyPassword");
        AsyncRequest asyncRequest = requestBuilder.build();
        asyncRequest.put();
    }

    private void showDialog(String message) {
        if (!isFinishing()) {
            DialogFactory.createAlertDialogBuilder(this).setTitle(getResources().getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_sure), null)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        hideSoftInput();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, sends an action_finish broadcast to any receiver
        // registered for that action.
        super.onBackPressed();
        Intent intent = new Intent("action_finish");
        sendBroadcast(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            View view = getCurrentFocus();
            if (view != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
