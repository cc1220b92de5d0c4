/*
 * Lets the user enter a data package size in a popup, with a switch for the M or G unit. initView
 * splits an initial value such as 500M into number and unit. Confirming joins the typed number
 * with the switch's unit and hands the result to the listener. A release above the popup_layout
 * area dismisses the popup.
 */
package com.ixtevel.itom.main.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.widget.SwitchView;

/**
 * The popup window used to display or set the data package
 */
public class FlowPackagePopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener{
    private Activity activity;
    private View contentView;
    private SwitchView unitSwitch;
    private EditText flowInput;
    private Button backButton;
    private Button confirmButton;
    /**
     * Parsed only in initView; it has to contain M or G so that strs is set before strs[0] is
     * read.
     */
    private String initialFlow;
    /**
     * Must be set through setOnConfirmListener before the confirm button is tapped, because
     * onClick calls it directly.
     */
    private OnItemSelectedListener listener;

    /**
     * Construct with with context and initial flow
     * @param context   the invoke activity
     * @param initialFlow   the initial flow equals like 0M or 0G
     */
    public FlowPackagePopup(Context context, String initialFlow) {
        super(context);
        // The context must be an Activity; showAtCenter anchors to its window's decor view.
        this.activity = (Activity) context;
        this.initialFlow = initialFlow;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.flow_package_layout, null);
        //flow editor
        flowInput = (EditText) contentView.findViewById(R.id.flow_info);
        //unit
        unitSwitch = (SwitchView) contentView.findViewById(R.id.package_unit);
        String[] strs=null;
        // M is checked first. The switch is on for M and off for G, and onClick reads that status
        // back as the unit. For 500M the split gives 500; for 0G the field is left empty.
        if(initialFlow.contains("M")){
            strs=initialFlow.split("M");
            unitSwitch.setSwitchStatus(true);
        }else if(initialFlow.contains("G")){
            strs=initialFlow.split("G");
            unitSwitch.setSwitchStatus(false);
        }
        if("0".equals(strs[0])){
            flowInput.setText("");
        }else {
            flowInput.setText(strs[0]);
            // Places the cursor after the prefilled number.
            flowInput.setSelection(flowInput.getText().length());
        }
        //flow setup layout
        backButton = (Button) contentView.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        confirmButton = (Button) contentView.findViewById(R.id.determine);
        confirmButton.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // Touches anywhere on the content view reach onTouch, which decides whether to dismiss.
        contentView.setOnTouchListener(this);
    }

    /**
     * Display the popup window at the center of the activity window
     */
    public void showAtCenter() {
        View parent = activity.getWindow().getDecorView();
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.determine:
                // An empty field shows package_flow_no_empty. The popup closes in both cases, so
                // retrying means opening it again.
                if(!TextUtils.isEmpty(flowInput.getText())){
                    String currentFlow="";
                    if(unitSwitch.getSwitchStatus()){
                         currentFlow = flowInput.getText() + "M";
                    }else{
                         currentFlow = flowInput.getText() + "G";
                    }
                    // The index is always 0. The content is the typed text plus the unit, e.g. 20
                    // with the switch on gives 20M.
                    listener.onItemSelected(0,currentFlow);
                }else {
                    Toast.makeText(activity, R.string.package_flow_no_empty,Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release whose y lies above popup_layout's top edge dismisses the popup; returning true
        // consumes every touch on the content view.
        int top = contentView.findViewById(R.id.popup_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Set the listener will be called when setting complete was clicked
     *
     * @param listener listener invoked on setting complete
     */
    public void setOnConfirmListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
