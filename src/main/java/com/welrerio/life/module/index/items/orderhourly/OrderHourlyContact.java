/*
 * The order details arrive as extras from the launching intent. They fill the read-only texts and
 * then the request fields, while the four edit fields supply the contacts. The order button runs
 * checks on the contacts, the login and the network in turn before posting. After an errCode of
 * "0" it opens OrderHourlySucc, and when that page returns RESULT_OK it reports RESULT_OK to its
 * own caller and closes.
 */
package com.welrerio.life.module.index.items.orderhourly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钟点工下单第二步：核对订单，填写联系人并下单。费用线下收取（不调用任何支付服务）
 */
public class OrderHourlyContact extends Activity implements View.OnClickListener {

	/**
	 * Request code for the success page, matched in onActivityResult.
	 */
	private static final int REQ_SUCC = 81;
	// 线下收取
	private static final String PAY_OFFLINE = "2";

	private EditText edit_first_name, edit_first_tel, edit_sec_name, edit_sec_tel;
	private Bundle order;
	private Dialog cusProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderhourly_contact);
		// The extras must be present before the texts below are set, since every detail is read
		// from them; the same price string fills both price views, with "元" appended.
		order = getIntent().getExtras();
		findViewById(R.id.btn_common_back).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_order_time)).setText(order.getString("time"));
		((TextView) findViewById(R.id.txt_order_addr)).setText(order.getString("addr"));
		((TextView) findViewById(R.id.txt_order_area)).setText(order.getString("area"));
		((TextView) findViewById(R.id.txt_order_type)).setText(order.getString("type"));
		((TextView) findViewById(R.id.txt_order_price_right)).setText(order.getString("price") + "元");
		((TextView) findViewById(R.id.txt_bottom_price)).setText(order.getString("price") + "元");
		edit_first_name = (EditText) findViewById(R.id.edit_first_name);
		edit_first_tel = (EditText) findViewById(R.id.edit_first_tel);
		edit_sec_name = (EditText) findViewById(R.id.edit_sec_name);
		edit_sec_tel = (EditText) findViewById(R.id.edit_sec_tel);
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// Not cancelable, so the back key cannot close it while the request runs, and the modal
		// dialog takes taps meant for the order button.
		cusProDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.btn_order:
			checkOrder();
			break;
		default:
			break;
		}
	}

	private void checkOrder() {
		String firstName = edit_first_name.getText().toString().trim();
		String firstTel = edit_first_tel.getText().toString().trim();
		String secName = edit_sec_name.getText().toString().trim();
		String secTel = edit_sec_tel.getText().toString().trim();
		// A non-null result from checkContact is the message shown. Only the first failing check
		// in the chain is reported per tap, and the post happens only when all three pass.
		String wrong = CheckUtil.checkContact(firstName, firstTel, secTel);
		if (wrong != null) {
			MainToast.show(this, wrong, Toast.LENGTH_SHORT);
		} else if (!PrefUtil.getInstance(this).getLogined()) {
			MainToast.show(this, "请先登录", Toast.LENGTH_SHORT);
			// Nothing is kept pending, so the order button must be tapped again after logging in.
			startActivity(new Intent(this, InputSmsCodeActivity.class));
		} else if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		} else {
			// 没有备用联系人时记为"无"
			postOrder(firstName, firstTel, "".equals(secName) ? "无" : secName, secTel);
		}
	}

	private void postOrder(String firstName, String firstTel, String secName, String secTel) {
		AjaxParams params = new AjaxParams();
		params.put("uid", PrefUtil.getInstance(this).getUID());
		// The extras keys become the request fields; time goes out as outtime, and the others keep
		// their names.
		params.put("price", order.getString("price"));
		params.put("addr", order.getString("addr"));
		params.put("type", order.getString("type"));
		params.put("outtime", order.getString("time"));
		params.put("area", order.getString("area"));
		params.put("firstname", firstName);
		params.put("firsttel", firstTel);
		params.put("secname", secName);
		params.put("sectel", secTel);
		params.put("paytype", PAY_OFFLINE);
		new FinalHttp().post(URLProtocol.HOURLY_ORDER_POST, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				cusProDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				cusProDialog.dismiss();
				try {
					// The reply passes through NetUtil.unescapeUnicode before it is parsed. A
					// missing errCode reads as "" with optString, so anything but "0", or a body
					// that is not a JSON object, falls through to the failure toast.
					if ("0".equals(new JSONObject(NetUtil.unescapeUnicode(t)).optString("errCode"))) {
						startActivityForResult(new Intent(OrderHourlyContact.this, OrderHourlySucc.class), REQ_SUCC);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MainToast.show(OrderHourlyContact.this, "下单失败，请重新操作", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Transport failures only dismiss the dialog and show a toast, leaving the entered
				// contacts in place for another tap.
				cusProDialog.dismiss();
				MainToast.show(OrderHourlyContact.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下单成功页面返回，结束下单流程
		if (requestCode == REQ_SUCC && resultCode == RESULT_OK) {
			// Any other result code leaves this screen open.
			setResult(RESULT_OK);
			finish();
		}
	}
}
