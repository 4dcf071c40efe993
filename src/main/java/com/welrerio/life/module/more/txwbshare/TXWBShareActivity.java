/*
 * Lets the user edit share text and shows the picture to share, both taken from the shareContent
 * and sharePicUrl extras of the starting intent. A text watcher keeps a countdown of the
 * characters left out of 140. The share button rejects blank text; otherwise it starts a Tencent
 * login for the all scope and reports success, error or cancel with a toast.
 */
package com.welrerio.life.module.more.txwbshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welrerio.life.R;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import org.json.JSONObject;

/**
 * 分享到腾讯微博：分享内容（限140字）与图片，发送前需要腾讯账号授权
 */
public class TXWBShareActivity extends Activity implements View.OnClickListener {

	/**
	 * In this code the value only feeds the countdown label.
	 */
	private static final int MAX_LENGTH = 140;

	private EditText edit_txwb_share_content;
	private TextView txt_input_num_limit;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_txwb);
		findViewById(R.id.btn_share_txwb__back).setOnClickListener(this);
		findViewById(R.id.btn_to_share).setOnClickListener(this);
		txt_input_num_limit = (TextView) findViewById(R.id.txt_input_num_limit);
		edit_txwb_share_content = (EditText) findViewById(R.id.edit_txwb_share_content);
		edit_txwb_share_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is not clamped at zero. Example: 150 characters typed shows -10.
				txt_input_num_limit.setText(String.valueOf(MAX_LENGTH - s.length()));
			}
		});
		// Setting the text fires the watcher, so the counter is correct from the start.
		edit_txwb_share_content.setText(getIntent().getStringExtra("shareContent"));
		// Moves the cursor to the end of the prefilled text.
		edit_txwb_share_content.setSelection(edit_txwb_share_content.length());
		BitmapUtilHelper.createBitmapUtil(this).display((ImageView) findViewById(R.id.img_sharepic),
				getIntent().getStringExtra("sharePicUrl"));
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_txwb__back:
			finish();
			break;
		// After trimming, text made only of spaces counts as empty.
		case R.id.btn_to_share:
			if (edit_txwb_share_content.getText().toString().trim().length() == 0) {
				MainToast.show(this, "请输入分享内容", Toast.LENGTH_SHORT);
			} else {
				// 发送需要腾讯微博授权
				mTencent.login(this, "all", new IUiListener() {
					@Override
					public void onComplete(JSONObject response) {
						MainToast.show(TXWBShareActivity.this, "授权成功", Toast.LENGTH_SHORT);
					}

					@Override
					public void onError(UiError error) {
						MainToast.show(TXWBShareActivity.this, "授权失败", Toast.LENGTH_SHORT);
					}

					@Override
					public void onCancel() {
						MainToast.show(TXWBShareActivity.this, "取消授权", Toast.LENGTH_SHORT);
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
