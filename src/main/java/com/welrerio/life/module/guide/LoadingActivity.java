package com.welrerio.life.module.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrerio.life.R;
import com.welrerio.life.TabMainActivity;
import com.welrerio.life.module.utils.PrefUtil;

/**
 * The app's start: the guide on a first run (until its done button stores the guide flag of this
 * version), then the main tabs.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		boolean hasGuide = "2.3.1".equals(PrefUtil.getInstance(this).getHasGuide());
		startActivity(new Intent(this, hasGuide ? TabMainActivity.class : GuideActivity.class));
		finish();
	}
}
