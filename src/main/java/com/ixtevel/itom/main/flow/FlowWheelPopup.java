/*
 * Shows a cyclic wheel over a list of strings in a popup anchored to the bottom of the window,
 * starting at the given index. Tapping complete reports the current index and its string to the
 * listener, then closes. A release above the flow_setting area closes without reporting.
 */
package com.ixtevel.itom.main.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.widget.WheelView;

import java.util.List;

/**
 * A wheel view popup window used to setting data flow
 */
public class FlowWheelPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private View contentView;
    private WheelView wheelView;
    private TextView completeButton;
    private Activity activity;
    private List<String> items;
    private int selectedIndex;
    /**
     * Must be set with setOnItemSelectedListener before complete is tapped, because onClick calls
     * it directly.
     */
    private OnItemSelectedListener listener;

    /**
     * The context must be an Activity, because showAtBottom anchors to its window's decor view;
     * the same items list backs both the adapter and onClick's lookup.
     */
    public FlowWheelPopup(Context context, List<String> items, int selectedIndex) {
        super(context);
        this.activity = (Activity) context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.wifi_wheel_layout, null);
        //complete button
        completeButton = (TextView) contentView.findViewById(R.id.complete);
        completeButton.setOnClickListener(this);
        //wheel view
        wheelView = (WheelView) contentView.findViewById(R.id.wheel_view_wv);
        wheelView.setAdapter(new StringListAdapter(items));
        wheelView.setCyclic(true);
        // Starts at selectedIndex, which is also the index reported if the user taps complete
        // without scrolling.
        wheelView.setCurrentItem(selectedIndex);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        contentView.setOnTouchListener(this);
    }

    /**
     * Display the popup window at the bottom of the activity window
     */
    public void showAtBottom() {
        View parent = activity.getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // The current index serves both as the reported index and as the key into items,
                // which matches the adapter's order.
                listener.onItemSelected(wheelView.getCurrentItem(), items.get(wheelView.getCurrentItem()));
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release above flow_setting's top edge closes the popup; returning true consumes every
        // touch on the content view.
        int top = contentView.findViewById(R.id.flow_setting).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Set the listener will be called when a flow setting option is complete
     *
     * @param listener listener invoked on menu item clicked
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
