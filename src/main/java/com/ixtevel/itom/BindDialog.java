/*
 * Builds a fixed-size dialog from R.layout.car_meow_layout and switches it between several binding
 * states by changing the visibility, text and listeners of the views it looks up. Callers
 * construct it, set the listeners, call createDialog and then call show methods on the same
 * instance. The show methods use the view fields that createDialog fills, so calling one first
 * fails on null views. A listener is read from its field only when it is attached, so a setter
 * called later takes effect only when a later show method attaches that field again.
 */
package com.ixtevel.itom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.prefs.AppPreferences;

public class BindDialog {
    private Context context;
    private View rootView;
    private Activity activity;
    private TextView purchaseView, bindFailPro, bindProView, bindFailTitle, exitView;
    private LinearLayout bindFailLayout, unlinkLayout,
            bindLayout, purchaseLayout;
    private Button bindButton, unlinkButton, unchangeButton;
    /**
     * These listeners wait in fields until attached. bindClickListener goes to the purchase text,
     * not to bindButton; bindButton instead gets the listener passed to a show method.
     */
    private View.OnClickListener exitClickListener, bindClickListener, unlinkClickListener, unchangeClickListener;

    public BindDialog(Context ctx) {
        activity = (Activity) context;
        context = ctx;
    }

    /**
     * Inflates with a null parent, which the InflateParams lint check would flag. The size comes
     * from the window attributes set below.
     */
    @SuppressLint("InflateParams")
    public Dialog createDialog() {
        rootView = LayoutInflater.from(context).inflate(R.layout.car_meow_layout,
                null);
        bindFailLayout = (LinearLayout) rootView.findViewById(R.id.bind_fail_layout);
        bindFailTitle = (TextView) rootView.findViewById(R.id.bind_fail_tilte);
        bindFailPro = (TextView) rootView.findViewById(R.id.bind_fail_pro);
        bindProView = (TextView) rootView.findViewById(R.id.bind_pro);
        exitView = (TextView) rootView.findViewById(R.id.exit);
        bindLayout = (LinearLayout) rootView.findViewById(R.id.bind_layout);
        bindButton = (Button) rootView.findViewById(R.id.bind_btn);

        unlinkLayout = (LinearLayout) rootView.findViewById(R.id.unlink_layout);
        unlinkButton = (Button) rootView.findViewById(R.id.unlink_btn);
        unchangeButton = (Button) rootView.findViewById(R.id.unchange_btn);


        purchaseLayout = (LinearLayout) rootView.findViewById(R.id.purchase_layout);
        purchaseView = (TextView) rootView.findViewById(R.id.purchase);
        // Colors a keyword in the purchase text. The Chinese keyword is used when it is found past
        // the first character; otherwise the position of "here" is used. For example, "Tap here"
        // has no Chinese keyword, so start is 4 and end is 8, and the four letters of "here" are
        // colored.
        String text = purchaseView.getText().toString();
        if (text != null) {
            int start = 0;
            int end = 0;
            int index = text.indexOf("这里");
            if (index > 0) {
                start = index;
                end = start + "这里".length();
            } else {
                index = text.indexOf("here");
                start = index;
                end = start + "here".length();
            }

            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.mifi_buy));
            // With EXCLUSIVE_INCLUSIVE, text inserted right after the keyword takes the color,
            // while text inserted right before it does not.
            spannableBuilder.setSpan(colorSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            purchaseView.setText(spannableBuilder);
        }
        String lang = AppPreferences.getLanguage(context);
        // Only the exact value "en" hides the purchase text. INVISIBLE keeps its space, so the
        // layout does not shift between languages.
        if (lang.equals("en")) {
            purchaseView.setVisibility(View.INVISIBLE);
        } else {
            purchaseView.setVisibility(View.VISIBLE);
        }
        exitView.setOnClickListener(exitClickListener);
        // 定义Dialog布局和参数
        Dialog dialog = new Dialog(context, R.style.CustDialog);
        dialog.setContentView(rootView);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is the display width less the operatemarIntop margin on both sides, so a 1280
        // px display with a 40 px margin gives 1200 px. The height is the fixed popup_meow_height
        // dimension.
        params.width = display.getWidth() - context.getResources().getDimensionPixelSize(R.dimen.operatemarIntop) * 2;
        params.height = context.getResources().getDimensionPixelSize(
                R.dimen.popup_meow_height);
        dialog.getWindow().setAttributes(params);
        // Touching outside does not dismiss the dialog, but the back key can still cancel it
        // because setCancelable is not changed here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public View.OnClickListener getBindClickListener() {
        return bindClickListener;
    }

    public void setBindClickListener(View.OnClickListener bindClickListener) {
        this.bindClickListener = bindClickListener;
    }

    public View.OnClickListener getExitClickListener() {
        return exitClickListener;
    }

    public void setExitClickListener(View.OnClickListener exitClickListener) {
        this.exitClickListener = exitClickListener;
    }

    public View.OnClickListener getUnlinkClickListener() {
        return unlinkClickListener;
    }

    public void setUnlinkClickListener(View.OnClickListener unlinkClickListener) {
        this.unlinkClickListener = unlinkClickListener;
    }

    public View.OnClickListener getUnchangeClickListener() {
        return unchangeClickListener;
    }

    public void setUnchangeClickListener(View.OnClickListener unchangeClickListener) {
        this.unchangeClickListener = unchangeClickListener;
    }

    /**
     * Shows the already-bound state: the title is account_bound_meow_title formatted with the
     * SSID, and the unlink layout's two buttons get the unchange and unlink listeners from the
     * fields. mifi must not be null.
     */
    public void showBound(Mifi mifi) {
        bindProView.setVisibility(View.GONE);
        unlinkLayout.setVisibility(View.VISIBLE);
        bindButton.setVisibility(View.GONE);
        bindFailLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.INVISIBLE);
        exitView.setVisibility(View.INVISIBLE);
        bindFailTitle.setText(String.format(context.getString(R.string.account_bound_meow_title), mifi.getSsid()));
        bindFailPro.setText(R.string.function_meow);
        unchangeButton.setOnClickListener(unchangeClickListener);
        unlinkButton.setOnClickListener(unlinkClickListener);

    }

    /**
     * Shows the failure state with the purchase and exit views visible. The purchase text runs
     * bindClickListener, the exit view runs exitClickListener, and the try_again button runs
     * listener.
     */
    public void showBindFail(View.OnClickListener listener) {
        bindProView.setVisibility(View.GONE);
        unlinkLayout.setVisibility(View.GONE);
        bindButton.setVisibility(View.VISIBLE);
        bindFailLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.VISIBLE);
        purchaseView.setOnClickListener(bindClickListener);
        exitView.setVisibility(View.VISIBLE);
        exitView.setOnClickListener(exitClickListener);
        bindFailTitle.setText(R.string.bind_fail_tilte);
        bindFailPro.setText(R.string.car_meow_no_bind);
        bindButton.setText(R.string.try_again);
        bindButton.setOnClickListener(listener);
    }

    /**
     * Shows the prompt state: bindProView holds no_bind_meow formatted with the SSID, and the
     * failure, unlink, purchase and exit parts are hidden.
     */
    public void showNoBind(Mifi mifi, View.OnClickListener listener) {
        bindProView.setVisibility(View.VISIBLE);
        unlinkLayout.setVisibility(View.GONE);
        bindButton.setVisibility(View.VISIBLE);
        bindFailLayout.setVisibility(View.GONE);
        purchaseLayout.setVisibility(View.INVISIBLE);
        exitView.setVisibility(View.INVISIBLE);
        bindProView.setText(String.format(context.getResources().getString(R.string.no_bind_meow), mifi.getSsid()));
        bindButton.setText(R.string.promptly_bind);
        bindButton.setOnClickListener(listener);
    }

    /**
     * Uses the same view layout as showNoBind, but with the fixed binded_meow text and a bind_exit
     * button that runs listener.
     */
    public void showBinded(View.OnClickListener listener) {
        bindProView.setVisibility(View.VISIBLE);
        unlinkLayout.setVisibility(View.GONE);
        bindButton.setVisibility(View.VISIBLE);
        bindFailLayout.setVisibility(View.GONE);
        purchaseLayout.setVisibility(View.INVISIBLE);
        exitView.setVisibility(View.INVISIBLE);
        bindProView.setText(R.string.binded_meow);
        bindButton.setText(R.string.bind_exit);
        bindButton.setOnClickListener(listener);
    }

    /**
     * Uses the same views and listeners as showBindFail with a want_try_again label. It attaches
     * nothing to bindButton, so the button keeps the listener from an earlier show call, if any.
     */
    public void showBindFailRetry(View.OnClickListener listener) {
        bindProView.setVisibility(View.GONE);
        unlinkLayout.setVisibility(View.GONE);
        bindButton.setVisibility(View.VISIBLE);
        bindFailLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.VISIBLE);
        purchaseView.setOnClickListener(bindClickListener);
        exitView.setVisibility(View.VISIBLE);
        exitView.setOnClickListener(exitClickListener);
        bindFailTitle.setText(R.string.bind_fail_tilte);
        bindFailPro.setText(R.string.car_meow_no_bind);
        bindButton.setText(R.string.want_try_again);
    }

}
