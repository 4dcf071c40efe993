/*
 * A progress dialog in the cusProgressDialog style. Its layout must hold a txt_msg text view and
 * an img_dg image, and the image starts turning as soon as the dialog is built.
 */
package com.welrerio.life.module.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;

/** a small black progress dialog with a turning ring and a message */
public class CusProSmallBgDialog extends Dialog {

	private TextView txt_msg;

	public CusProSmallBgDialog(Context context) {
		this(context, R.layout.view_cus_progress_small_black_bg_dialog);
	}

	/**
	 * Package-private so ComUtil can pass the big layout. Any layout given here needs both ids for
	 * the lookups below.
	 */
	CusProSmallBgDialog(Context context, int layout) {
		super(context, R.style.cusProgressDialog);
		setContentView(layout);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		((ImageView) findViewById(R.id.img_dg)).startAnimation(AnimationUtils
				.loadAnimation(context, R.anim.cus_dialog_progress_rotate));
	}

	public void setMsg(String msg) {
		txt_msg.setText(msg);
	}
}
