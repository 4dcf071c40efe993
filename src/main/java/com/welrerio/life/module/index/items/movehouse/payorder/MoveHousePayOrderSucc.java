/*
 * Confirms a successful move order. Its finish button returns RESULT_OK and closes it, and every
 * key press, including back, is consumed.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welrerio.life.R;

public class MoveHousePayOrderSucc extends Activity implements View.OnClickListener {

	private Button btn_mh_payOrder_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_payorder_succ);
		initView();
	}

	private void initView() {
		btn_mh_payOrder_finish = (Button) findViewById(R.id.btn_mh_payOrder_finish);
		btn_mh_payOrder_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mh_payOrder_finish:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true for every key stops back from closing the screen, so the button is the only
	 * way out.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 屏蔽按键（包括返回键）
		return true;
	}
}
