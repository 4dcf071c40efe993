/*
 * Confirms a placed hourly-worker order: the finish button returns RESULT_OK and closes the
 * screen, and every key press, back included, is swallowed, so that button is the only way out.
 */
package com.welrerio.life.module.index.items.orderhourly;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welrerio.life.R;

/**
 * 钟点工下单成功：完成后回到首页
 */
public class OrderHourlySucc extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderhourly_succ);
		findViewById(R.id.btn_orderhourly_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_orderhourly_finish) {
			// RESULT_OK lets the activity that started this one tell a finished order from a plain
			// exit.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Returning true marks every key as handled, so no default key action runs, including back
	 * finishing the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 屏蔽按键（包括返回键）
		return true;
	}
}
