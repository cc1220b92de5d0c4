/*
 * Guide screen with three image pages in a ViewPager and a dot indicator. On the first run it
 * stores a preference flag and shows the pages. On later runs it starts MainFragmentActivity and
 * finishes. The "bindStatue" extra from the launching intent is passed to the page adapter.
 */
package com.ixtevel.activity_tab.version;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.adapter.ViewPagerAdapter;
import com.ixtevel.view.childviewpager.PageControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title：LeadActivity.java
 * @Description:用于首次安装或更新程序运行进来的引导页
 */
public class LeadActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	private ViewPager mPager;//页卡内容
	private List<View>listViews = new ArrayList<View>(); // Tab页面列表
    private LayoutInflater inflater; //视图容器
    private PageControlView pageControlView;//小圆点
    private ViewGroup contentLayout;
    private View topPicLayout;
    private ViewPagerAdapter adapter;
    /**
     * Read from the intent and handed to ViewPagerAdapter; false when the extra is absent.
     */
    private  boolean bindSuccess=false;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead);
		bindSuccess=getIntent().getBooleanExtra("bindStatue", false);
		//判断是否是第一次进入应用
		SharedPreferences sp = getSharedPreferences("is_show_lead_page_sp", MODE_PRIVATE);
	    // Missing on a fresh install, so the default false marks the first launch.
	    boolean is_show_lead_page = sp.getBoolean("is_show_lead_page", false);
	    if (!is_show_lead_page) {
	      //第一次，存入True;
	      SharedPreferences.Editor e = sp.edit();
	      e.putBoolean("is_show_lead_page", true);
	      // commit writes synchronously, so the flag is stored before the guide pages are built.
	      e.commit();	      
	    }else {
	    	// Execution continues after finish(), so initView and initData still run in both
	    	// branches.
	    	Intent intent=new Intent(LeadActivity.this,MainFragmentActivity.class);
			startActivity(intent);
			finish();
        }	    
	    initView();
	    initData();
	}
	/**
	 * Inflates the pager layout and adds it to the content container at full size; the pager and
	 * dot indicator live inside that inflated layout.
	 */
	private void initView(){
		inflater = LayoutInflater.from(LeadActivity.this);
		contentLayout =(ViewGroup)this.findViewById(R.id.content);
		topPicLayout=inflater.inflate(R.layout.viewpager_top_pic_layout, null);
		mPager=(ViewPager) topPicLayout.findViewById(R.id.recommendViewPager);
		mPager.setOnPageChangeListener(this);
		pageControlView =(PageControlView)topPicLayout.findViewById(R.id.scroll_point);
		contentLayout.addView(topPicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * Builds one page per guide image from the same item layout; the order of adds is the page
	 * order.
	 */
	private void initData(){
		View view1 = inflater.inflate(R.layout.viewpager_item, null);
	    ImageView imageView1=(ImageView) view1.findViewById(R.id.recommend_top_pic);
	    imageView1.setImageResource(R.drawable.lead1_);
	   listViews.add(view1);
	   View view2 = inflater.inflate(R.layout.viewpager_item, null);
	   ImageView imageView2=(ImageView) view2.findViewById(R.id.recommend_top_pic);
	   imageView2.setImageResource(R.drawable.lead2_);
	   listViews.add(view2);
	   View view3 = inflater.inflate(R.layout.viewpager_item, null);
	   ImageView imageView3=(ImageView) view3.findViewById(R.id.recommend_top_pic);
	   imageView3.setImageResource(R.drawable.lead3_);
	   listViews.add(view3);
	   // The dot count is taken from the list so it always matches the number of pages given to
	   // the adapter.
	   pageControlView.setCount(listViews.size());
	   adapter=new ViewPagerAdapter(listViews,LeadActivity.this,bindSuccess);
	   mPager.setAdapter(adapter);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, position is the leftmost visible page, so the dot moves once a page has
		// fully passed.
		pageControlView.setCurrentItem(position);
	}

	@Override
	public void onPageSelected(int position) {
	}
}
