/*
 * Shows a pull-to-refresh list filled with placeholder person entries, refilled with ten entries
 * on refresh. Touches on the outer layout go to a GestureDetector, whose callbacks lock each
 * scroll to a horizontal or vertical direction and close the screen on certain flings. Any key
 * press also closes the screen with a slide animation before normal key handling.
 */
package com.ixtevel.activity_tab.version;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.adapter.MainListAdapter;
import com.ixtevel.bean.PersonInfo;
import com.ixtevel.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity implements 	View.OnTouchListener, GestureDetector.OnGestureListener, XListView.IXListViewListener {
	private XListView musicListView;
	private RelativeLayout musicLay;
	/**
	 * Flings must travel over 150 pixels and exceed 50 pixels per second horizontally or
	 * vertically to count as left, right or up.
	 */
	private  final static int FLING_MIN_DISTANCE = 150; // 移动最小距离
	private static final int FLING_MIN_VELOCITY = 50; // 移动最小速度
	private GestureDetector mGestureDetector; // 用于检测手势
	public final static int MOVE_TO_LEFT = 0;
	public final static int MOVE_TO_RIGHT = 1;
	public final static int MOVE_TO_UP = 2;
	public final static int MOVE_TO_DOWN = 3;
	/**
	 * Reset together in endGesture so each new gesture decides its direction again.
	 */
	private boolean isScrollStart = false;// 此次滑动中 ,x,y滑动方向是否已确定。
	private boolean isUpAndDown = false; // 当前手势是否为上下移动 true:上下 false:左右
	private List<PersonInfo> dataList = new ArrayList<PersonInfo>();
	private MainListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_music_layout);
		initView();
		initData();
	}
	private void initView(){		
		// This activity is its own gesture listener, so detector results come back to the
		// callbacks below.
		mGestureDetector = new GestureDetector(this, this);
		musicLay=(RelativeLayout) findViewById(R.id.music_layout);
		musicLay.setOnTouchListener(this);
		musicListView=(XListView) findViewById(R.id.music_list_lv);
		musicListView.setXListViewListener(this);
		musicListView.setPullRefreshEnable(true);
		// Only pull-down refresh is active; loading more is off, matching the empty onLoadMore.
		musicListView.setPullLoadEnable(false);
	}
	/**
	 * Seeds three placeholder entries; the adapter holds the same list, so later changes to
	 * dataList show after notifyDataSetChanged.
	 */
	private void initData(){
		for(int i=0;i<3;i++){
			PersonInfo personInfo=new PersonInfo();
			personInfo.setName("haha"+i);
			dataList.add(personInfo);
		}
		adapter=new MainListAdapter(this, dataList);
		musicListView.setAdapter(adapter);		
	}
	@Override
	public void onRefresh() {
		// The list is cleared and refilled in place, keeping the adapter's reference valid;
		// stopRefresh then ends the pull header state.
		dataList.clear();
		for(int i=0;i<10;i++){
		PersonInfo personInfo=new PersonInfo();
		personInfo.setName("haha"+i);
		dataList.add(personInfo);
		}
		adapter.notifyDataSetChanged();
		musicListView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		  // When the detector reports the event as handled, the ACTION_UP branch below is skipped
		  // for that event.
		  if (mGestureDetector.onTouchEvent(event))  
	            return true;  
	        switch (event.getAction() & MotionEvent.ACTION_MASK) { 	        
	        case MotionEvent.ACTION_UP:  
	            endGesture();  
	            break;  
	        }  
	        return false;
	}
	private void endGesture() {  
        isScrollStart = false;  
        isUpAndDown = false;   
        Log.e("endGesture", "endGesture");
    }  
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.e("onScroll", "onScroll"+distanceX+":"+distanceY);
		// mOldY is relative to the view while y is a raw screen coordinate.
		float mOldY = e1.getY();  
	    int y = (int) e2.getRawY();  
		  // Example: distanceX 10 and distanceY 3 give a ratio of 3.3, above 2, so the gesture
		  // locks horizontal; distanceX 2 and distanceY 8 give 4, above 3, so it locks vertical.
		  // If both are zero the float division gives NaN, both tests fail and the direction stays
		  // undecided.
		  if (!isScrollStart) {  
	            // 确定滑动方向  
	            if ((Math.abs(distanceX) / Math.abs(distanceY)) > 2) {  
	                isUpAndDown = false;  
	                isScrollStart = true;  
	            } else if ((Math.abs(distanceY) / Math.abs(distanceX)) > 3) {  
	                isUpAndDown = true;  
	                isScrollStart = true;  
	                					  
	            } else {  
	                isScrollStart = false;  
	            }  	            
	        } else if (isUpAndDown) {  
	          if( mOldY + 5 < y){             
	            }else if( mOldY - 5 > y){               
	            }
		
		}			  
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("onFling", "onFling"+velocityX+":"+velocityY);
		  // The last branch is taken by every fling that matches none of the three tests, such as
		  // a short 100-pixel leftward fling, and it closes the screen.
		  if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)  
	                && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {  
	            // Fling left  后滑动
	        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)  
	                && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {  
	            // Fling right 后滑动
	        } else if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE)  
	                && (Math.abs(velocityY) > FLING_MIN_VELOCITY)) {       // Fling up
	        } else {  
	            // Fling down 	
	            finish();
	        	overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
	        }  		
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not just back, closes the screen before the default key handling runs.
		finish();
		overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
		return super.onKeyDown(keyCode, event);
	}

}
