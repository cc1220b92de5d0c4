/*
 * A base activity that frames every screen with a shared title bar, a left and right button, a
 * progress spinner and a drop-down options menu over a dimmable content area. Subclass calls to
 * setContentView are routed into the content frame, so their layouts always sit below the title
 * bar. The right button, the Menu key, Back and taps on the dimmed area all go through
 * openOptionsMenu and closeOptionsMenu, which keep the menuShowing flag, the menu's visibility and
 * the dimming in step. On resume, if the static Constants.isRunning flag is set, the activity
 * clears it and shows a bound-device dialog. That dialog can clear the saved bound flag or, after
 * a confirmation, post an unbind request guarded by the unbinding flag.
 */
package com.ixtevel.itom.component;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.AppAplication;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.BindDialog;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UnbindRequestItem;
import com.ixtevel.itom.menu.MenuBuilder;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;
import com.ixtevel.itom.widget.LightOnOffFrameLayout;
import com.ixtevel.itom.widget.MenuView;
import com.ixtevel.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainTitleFragmentActivity extends FragmentActivity {

    /**
     * Fade time in milliseconds for dimming and brightening the content; the slide animations are
     * loaded from resources and do not use it.
     */
    private static final long animationDuration = 300L;

    private View titleBar;
    private View titlePanel;
    private TextView titleText;
    private TextView leftButton;
    private ImageView rightButton;
    private ProgressBar progressBar;
    private LightOnOffFrameLayout contentLayout;
    private MenuView menuView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private MenuBuilder optionsMenu;
    /**
     * True from a successful openOptionsMenu until closeOptionsMenu; content taps and Back check
     * it to decide whether to close the menu first.
     */
    private boolean menuShowing;
    /**
     * Built together with dialog on the first resume that sees Constants.isRunning, then reused;
     * the null check on dialog decides when to build them.
     */
    private BindDialog mifiDialogController;
    /**
     * Set while an unbind request is in flight so a second confirmation does not post another;
     * both response callbacks clear it.
     */
    private boolean unbinding = false;
    private Dialog dialog;

    /**
     * One listener serves the left button, the right button and the content frame, and identifies
     * the source by reference. A content tap is ignored unless the menu is showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) { // 左按钮
            if (v == leftButton) {
                onLeftButtonClick2();
            } //右按钮
            else if (v == rightButton) {
                onRightButtonClick2();
            } //遮暗区域
            else if (v == contentLayout && menuShowing) {
                closeOptionsMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must call super here, because this class overrides setContentView to inflate into
        // contentLayout, which is only looked up after this frame layout is set.
        super.setContentView(R.layout.main_activity_titled);
        titleBar = findViewById(R.id.titlebar);
        titlePanel = findViewById(R.id.title_panel);
        titleText = (TextView) findViewById(R.id.title_text);
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (ImageView) findViewById(R.id.right_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentLayout = (LightOnOffFrameLayout) findViewById(R.id.content);
        menuView = (MenuView) findViewById(R.id.menu);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // The content frame takes clicks so that a tap on the dimmed area can close the menu.
        contentLayout.setOnClickListener(clickListener);

        //如果无网络连接则提示无网络
        if (!AsyncRequest.checkNetwork(this)) {
            DialogFactory.createAlertDialogBuilder(this).setMessage(R.string.network_unstable).setTitle(R.string.dialog_title).setPositiveButton(R.string.confirm, null).show();
        }

        // Page creation is reported here; onBackPressed reports the matching onPageBack.
        AppAplication app = (AppAplication)getApplication();
        app.getPageTracker().onPageCreate(this);
    }


    /**
     * 设置标题条的显示或隐藏
     * @param visibility
     */
    public void setTitleBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }
    /**
     * 判断标题条是否显示
     */
    public boolean isTitleBarVisible() {
        return titleBar.getVisibility() == View.VISIBLE;
    }
    /**
     * 显示进度条
     */
    public void showProgress() {
        // Posting to the view runs the swap on the UI thread, so callers may use it from a worker
        // thread. The spinner and the right button take turns showing in the same spot.
        progressBar.post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        progressBar.post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void setContentView(int res) {
        // Passing contentLayout as root attaches the inflated views to it, so a subclass's layout
        // lands under the title bar and inside the dimmable area.
        getLayoutInflater().inflate(res, contentLayout);
    }
    @Override
    public void setContentView(View v) {
        contentLayout.addView(v);
    }
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        contentLayout.addView(v, lp);
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The colour argument is ignored; only the text goes to the custom title view.
        titleText.setText(title);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Menu key up toggles this activity's own menu instead of the system panel and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleOptionsMenu();
            result = true;
        } else {
            result =  super.onKeyUp(keyCode, event);
        }
        return result;
    }
    @Override
    public void openOptionsMenu() {
        if (menuShowing)
            return;
        // The MenuBuilder is created once and then reused. Its callback forwards item clicks to
        // onOptionsItemSelected and closes the menu when it reports closing.
        if (optionsMenu == null) {
            optionsMenu = new MenuBuilder(this);
            optionsMenu.setCallback(new MenuBuilder.MenuCallback() {
                @Override
                public void onSubMenuSelected(SubMenu subMenu) {}
                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
                @Override
                public void onMenuClosed() {
                    closeOptionsMenu();
                }
            });
            // If onCreatePanelMenu declines, the builder is dropped so the next open attempt tries
            // to create it again.
            if (!onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, optionsMenu)) {
                optionsMenu = null;
                return;
            }
        }
        // onPrepareOptionsMenu runs on every open. The menu appears only if it returns true and at
        // least one item is visible; otherwise nothing changes and menuShowing stays false.
        if (onPrepareOptionsMenu(optionsMenu) && optionsMenu.hasVisibleItems()) {
            menuView.setMenu(optionsMenu);
            menuView.setVisibility(View.VISIBLE);
            menuView.startAnimation(slideInAnimation);
            dimContent();
            menuShowing = true;
        }
    }
    public void dimContent() {
        // Called when the menu opens; brightenContent reverses it when the menu closes, both over
        // animationDuration.
        contentLayout.fadeIn(animationDuration);
    }
    public void brightenContent() {
        contentLayout.fadeOut(animationDuration);
    }
    @Override
    public void closeOptionsMenu() {
        // Does nothing when the menu is already closed, so callers may call it without checking
        // first.
        if (menuShowing) {
            menuView.setVisibility(View.GONE);
            menuView.startAnimation(slideOutAnimation);
            brightenContent();
            menuShowing = false;
        }
    }
    public boolean isMenuShowing() {
        return menuShowing;
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open menu instead of leaving. Otherwise it hides the keyboard and
        // runs the default handling, and any Throwable from that handling is swallowed.
        if (menuShowing) {
            closeOptionsMenu();
        } else {
            hideSoftInput();
            try{
                super.onBackPressed();
            }catch (Throwable ex){}
        }
        // Reached in both branches, so onPageBack is reported even when Back only closed the menu.
        AppAplication app = (AppAplication)getApplication();
        app.getPageTracker().onPageBack(this);
    }
    public void toggleOptionsMenu() {
        if (menuShowing)
            closeOptionsMenu();
        else
            openOptionsMenu();
    }
    /**
     * Empty here: the left button has no action unless a subclass overrides this.
     */
    public void onLeftButtonClick2() {

    }

    public void setTitleBarClickListener(View.OnClickListener clickListener) {
        titleBar.setOnClickListener(clickListener);
    }
    public void setTitleRightDrawable(int res) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Default right-button action; a subclass that overrides this replaces the menu toggle.
     */
    public void onRightButtonClick2() {
        toggleOptionsMenu();
    }
    public TextView getLeftButton() {
        return leftButton;
    }

    public ImageView getRightButton(){ return rightButton; }

    @SuppressWarnings("deprecation")
    public void setTitlePanelBackground(Drawable background) {
        titlePanel.setBackgroundDrawable(background);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {


        // The static flag is cleared at once, so a single setting shows the dialog only once, in
        // whichever activity resumes first.
        if(Constants.isRunning) {
            Constants.isRunning = false;
            if (null == dialog) {
                mifiDialogController =   new BindDialog(this);

                dialog =  mifiDialogController.createDialog();
            }
            // The saved device is reloaded and the listeners reassigned on every showing, since
            // the dialog object is reused.
            Mifi mifi = AppPreferences.loadMifi(this);
            mifiDialogController.setUnchangeClickListener(new CancelClickListener());
            mifiDialogController.setUnlinkClickListener(new UnbindClickListener());
            mifiDialogController.showBound(mifi);
            dialog.show();
        }
        // The dialog work runs before super.onResume and the analytics call.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so each resumed period is closed.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  // 隐藏软键盘
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus or the input method is inactive.
        if (inputMethodManager.isActive()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stores false for the bound flag, then dismisses the dialog only if it is still
            // showing.
            AppPreferences.saveMifiBound(getApplicationContext(), false);
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    private class UnbindClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The bound dialog is dismissed before the confirmation appears, so the two do not
            // stack.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            showConfirmDialog(R.string.sure_to_reset, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    startUnbind();
                }
            });
        }

        /**
         * The positive button runs the given listener. The negative button stores false for the
         * bound flag and dismisses. The local builder named dialog hides the field of the same
         * name.
         */
        private void showConfirmDialog(final int message, final DialogInterface.OnClickListener listener) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainTitleFragmentActivity.this);
            dialog.setTitle(R.string.are_you_sure);
            dialog.setMessage(getString(message));
            dialog.setPositiveButton(R.string.confirm, listener);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    AppPreferences.saveMifiBound(getApplicationContext(), false);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }

        private void startUnbind() {
            // Ignores repeat confirmations while a request is pending; the flag is reset only by
            // the response callbacks.
            if (!unbinding) {
                unbinding = true;
                requestUnbind();
            }
        }

        /**
         * The token, phone and device id come from two preference files, and each defaults to an
         * empty string. Missing values are therefore sent as empty strings rather than stopping
         * the request.
         */
        private void requestUnbind() {
            AsyncRequest.Builder builder = new AsyncRequest.Builder();

            builder.setModule("/user/unbindDevice");

            Map<String, String> headers = new HashMap<String, String>();
            SharedPreferences preferences = getSharedPreferences("user_account", Context.MODE_PRIVATE);
            String token = preferences.getString("user_itonCarFiToken", "");
            String phone = preferences.getString("user_phone", "");
            SharedPreferences preferencesMifi = getSharedPreferences("iton_mifi", Context.MODE_PRIVATE);

            String mifiId = preferencesMifi.getString("mifi_id", "");
            headers.put("itonCarFiToken", token);

            builder.addRequestHeaders(headers);

            //setRequestBody
            UnbindRequestItem unbindRequestItem = new UnbindRequestItem();
            unbindRequestItem.setPhone(phone);
            unbindRequestItem.setMifi_id(mifiId);

            builder.setRequestBody(unbindRequestItem);

            //setResponseType
            TypeReference<Response<ResponseBaseResult>> type = new TypeReference<Response<ResponseBaseResult>>() {
            };

            builder.setResponseType(type.getType());

            //setResponseListener
            builder.setResponseListener(new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    // The raw cast relies on the response having been parsed with the type set
                    // above.
                    onResponseSuccess((Response) response);
                }

                @Override
                public void onErrorResponse(HttpException ex) {
                    // Clearing the flag on error lets the user confirm again and retry.
                    unbinding = false;
                    Toast.makeText(getApplicationContext(), R.string.unbind_failed, Toast.LENGTH_SHORT)
                            .show();
                }

                public void onResponseSuccess(Response<ResponseBaseResult> unbindResponse) {
                    unbinding = false;
                    // A null response clears the flag but shows nothing. Code 1 counts as success:
                    // it records the unbind behaviour with the current time on a background task
                    // and shows a success toast. Any other code shows the failure toast.
                    if (null != unbindResponse) {
                        if (unbindResponse.getCode() == 1) {
                            AsyncWorkTask task = new AsyncWorkTask(getApplicationContext(), new BehaviorRecord(UserBehavior.unbindCarNew, System.currentTimeMillis()));
                            task.execute();

                            Toast.makeText(getApplicationContext(), R.string.unbind_success, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.unbind_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }
            });

            // Sends asynchronously; unbinding stays true until one of the callbacks above runs.
            builder.build().post();
        }

        private void restartToPreface() {

            // The Handler binds to the calling thread's Looper. After 1500 ms it logs the user
            // out, opens PrefaceActivity and finishes this activity, in that order.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    clearUserCache();
                    gotoNext();
                }

                private void clearUserCache() {
                    //clear user cache
                    AppPreferences.logout(getApplicationContext());
                }

                private void gotoNext() {
                    Intent intent = new Intent(getApplicationContext(), PrefaceActivity.class);

                    startActivity(intent);

                    finish();
                }
            }, 1500);
        }
    }

}
