/*
 * Shows a static about page. The back button finishes it, and onResume and onPause report the
 * page's visits to MobclickAgent analytics.
 */
package com.welrerio.life.module.more.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.btn_common_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_common_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with the one in onPause, so each visit opens and closes one
		// analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
