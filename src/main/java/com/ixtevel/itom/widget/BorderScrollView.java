/*
 * Reports when a drag on this ScrollView ends with its content scrolled to the bottom. Setting the
 * listener installs a touch listener that counts ACTION_MOVE events and, on ACTION_UP after at
 * least one move, compares the child's height with the visible bottom edge.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView{

	 int  moveCount=0;//手指抬起之前的滑动事件次数
	 private OnScrollEndListener scrollListener;
	 
	public OnScrollEndListener getOnScrollChangedListener() {
		return scrollListener;
	}
	/**
	 * The listener must be non-null, because the touch handler calls it without a check; each call
	 * installs a fresh touch listener, replacing any earlier one.
	 */
	public void setOnScrollChangedListener(OnScrollEndListener listener) {
		this.scrollListener = listener;
		
		this.initTouchListener();
	}
	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	private void initTouchListener(){
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						moveCount ++;
						break;
				}
				// A tap with no move events is not a drag and never triggers the callback.
				if (event.getAction() == MotionEvent.ACTION_UP && moveCount > 0) {
					//处理上拉动作
	                moveCount = 0;
	                ScrollView sv = (ScrollView) v;
	                // Bottom test: a child 2000 px tall in an 800 px view with scrollY 1200 gives
	                // 2000 <= 2000, so the callback fires.
	                if(sv.getChildAt(0).getMeasuredHeight()<=(v.getScrollY()+v.getHeight())) {
	                	scrollListener.onScrollToBottom();//最底部被拖动
	                }
				}
				// Returning false leaves the event to ScrollView, so normal scrolling still
				// happens.
				return false;
			}
			
		});
	}
	
	
	
	
}
