/*
 * Shows a full-screen introduction of four swipeable pages, each inflated from the same layout
 * with the same picture. Only the last page shows a done button. That button stores a marker
 * through PrefUtil, opens TabMainActivity and finishes this activity. Every key press is consumed,
 * so the button is the only way to leave the introduction from here.
 */
package com.welrerio.life.module.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TabMainActivity;
import com.welrerio.life.module.guide.adapter.GuidePagerAdapter;
import com.welrerio.life.module.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private ViewPager vp_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requests a full-screen window, hiding the status bar, before the content view is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		initView();
		getPageViews();
		setPageAdapter();

	}

	// 初始化控件id
	private void initView() {
		// Must run before setPageAdapter, which calls setAdapter on vp_guide.
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
	}

	// 初始化ViewPager页面
	private List<View> getPageViews() {

		// Each call inflates four new page views. setPageAdapter makes its own call and hands that
		// list to the pager.
		List<View> list = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		View guideView1 = inflater.inflate(R.layout.view_guide_page, null);
		ImageView guidePic1 = (ImageView) guideView1
				.findViewById(R.id.img_guide_pic);
		guidePic1.setBackgroundResource(R.drawable.ic_launcher);
		list.add(guideView1);

		View guideView2 = inflater.inflate(R.layout.view_guide_page, null);
		ImageView guidePic2 = (ImageView) guideView2
				.findViewById(R.id.img_guide_pic);
		guidePic2.setBackgroundResource(R.drawable.ic_launcher);
		list.add(guideView2);

		View guideView3 = inflater.inflate(R.layout.view_guide_page, null);
		ImageView guidePic3 = (ImageView) guideView3
				.findViewById(R.id.img_guide_pic);
		guidePic3.setBackgroundResource(R.drawable.ic_launcher);
		list.add(guideView3);

		View guideView4 = inflater.inflate(R.layout.view_guide_page, null);
		ImageView guidePic4 = (ImageView) guideView4
				.findViewById(R.id.img_guide_pic);
		guidePic4.setBackgroundResource(R.drawable.ic_launcher);
		TextView txt_guide_done = (TextView) guideView4
				.findViewById(R.id.txt_guide_done);
		// The done button is made visible on the fourth page only, so the first three pages offer
		// no exit.
		txt_guide_done.setVisibility(View.VISIBLE);
		txt_guide_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 完成后跳转到主界面

				PrefUtil.getInstance(GuideActivity.this).setHasGuide("2.3.1");
				// The marker is written before TabMainActivity starts. finish then removes this
				// activity, so pressing Back on the main screen does not return to the guide.
				startActivity(new Intent(GuideActivity.this,TabMainActivity.class));
				GuideActivity.this.finish();
			}
		});
		list.add(guideView4);

		return list;
	}

	// 设置ViewPager适配器
	private void setPageAdapter() {
		vp_guide.setAdapter(new GuidePagerAdapter(getPageViews()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true reports every key, Back included, as handled. The default Back handling
		// therefore never finishes the activity.
		return true;
	}
}
