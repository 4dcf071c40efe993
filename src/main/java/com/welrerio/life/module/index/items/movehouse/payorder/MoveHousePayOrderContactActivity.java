/*
 * The order's details arrive as extras from the launching intent. They fill the deposit and full
 * price texts and later become the request fields. payType is the one piece of state the pay
 * option rows change. The next button runs a chain of checks on the contacts, the login and the
 * network before posting. A non-cancelable progress dialog covers the request.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 填写联系人及付款方式并提交搬家订单。订单以未付款状态保存（不调用任何支付服务），
 * 提交成功后进入成功页面，成功页面返回后整个下单流程结束。
 */
public class MoveHousePayOrderContactActivity extends Activity implements View.OnClickListener {

	/** 订金 */
	private static final int DEPOSIT = 100;
	/**
	 * Request code for the success page, matched in onActivityResult.
	 */
	private static final int REQ_SUCC = 73;

	private Button btn_common_back, btn_mhpo_contact_next;
	private LinearLayout lLayout_mhpo_contact_payless, lLayout_mhpo_contact_paymore;
	private ImageView img_mhpo_contact_payless, img_mhpo_contact_paymore;
	private EditText edit_mhpo_contact_first_name, edit_mhpo_contact_first_tel;
	private EditText edit_mhpo_contact_sec_name, edit_mhpo_contact_sec_tel;
	/**
	 * lLayout_beiyong_btn shows and hides lLayout_beiyong_content. lLayout_no_login is a banner
	 * that opens the SMS login screen when tapped.
	 */
	private LinearLayout lLayout_beiyong_btn, lLayout_beiyong_content, lLayout_no_login;
	/**
	 * Built once in initView and reused for every post; shown in onStart and dismissed in both
	 * result callbacks.
	 */
	private Dialog cusProDialog;

	// 价格页面传来的订单信息
	private Bundle order;
	// 付款方式：0 订金，1 全额
	private String payType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_house_pay_order_contact);
		// The extras are stored before initView runs because initView reads tolPrice from them.
		order = getIntent().getExtras();
		initView();
	}

	private void initView() {
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		btn_mhpo_contact_next = (Button) findViewById(R.id.btn_mhpo_contact_next);
		btn_mhpo_contact_next.setOnClickListener(this);

		lLayout_mhpo_contact_payless = (LinearLayout) findViewById(R.id.lLayout_mhpo_contact_payless);
		lLayout_mhpo_contact_payless.setOnClickListener(this);
		lLayout_mhpo_contact_paymore = (LinearLayout) findViewById(R.id.lLayout_mhpo_contact_paymore);
		lLayout_mhpo_contact_paymore.setOnClickListener(this);
		img_mhpo_contact_payless = (ImageView) findViewById(R.id.img_mhpo_contact_payless);
		img_mhpo_contact_paymore = (ImageView) findViewById(R.id.img_mhpo_contact_paymore);
		// tolPrice must be a whole decimal number for Integer.parseInt. With "350" the views show
		// "100元", "余款250元" and "350元".
		int tolPrice = Integer.parseInt(order.getString("tolPrice"));
		((TextView) findViewById(R.id.txt_mhpo_contact_payless_price)).setText(DEPOSIT + "元");
		((TextView) findViewById(R.id.txt_mhpo_contact_payless_price_remain)).setText("余款" + (tolPrice - DEPOSIT) + "元");
		((TextView) findViewById(R.id.txt_mhpo_contact_paymore_price)).setText(tolPrice + "元");
		// Draws the first state from payType's default "0", so the deposit option starts checked.
		// It needs both image views found above.
		showPayType();

		edit_mhpo_contact_first_name = (EditText) findViewById(R.id.edit_mhpo_contact_first_name);
		edit_mhpo_contact_first_tel = (EditText) findViewById(R.id.edit_mhpo_contact_first_tel);
		edit_mhpo_contact_sec_name = (EditText) findViewById(R.id.edit_mhpo_contact_sec_name);
		edit_mhpo_contact_sec_tel = (EditText) findViewById(R.id.edit_mhpo_contact_sec_tel);
		lLayout_beiyong_btn = (LinearLayout) findViewById(R.id.lLayout_beiyong_btn);
		lLayout_beiyong_btn.setOnClickListener(this);
		lLayout_beiyong_content = (LinearLayout) findViewById(R.id.lLayout_beiyong_content);
		lLayout_no_login = (LinearLayout) findViewById(R.id.lLayout_no_login);
		lLayout_no_login.setOnClickListener(this);

		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// Not cancelable, so the back key cannot close it while a post runs, and the modal dialog
		// takes taps meant for the next button.
		cusProDialog.setCancelable(false);
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, so the banner follows the stored login
		// flag, for example after the SMS login screen closes.
		super.onResume();
		// 未登录时提示先登录
		lLayout_no_login.setVisibility(PrefUtil.getInstance(this).getLogined() ? View.GONE : View.VISIBLE);
	}

	private void showPayType() {
		// Any payType other than "0" counts as full payment, and exactly one of the two images is
		// drawn checked.
		boolean deposit = "0".equals(payType);
		img_mhpo_contact_payless.setImageResource(deposit ? R.drawable.mhpo_pay_choose_checked
				: R.drawable.mhpo_pay_choose_unchecked);
		img_mhpo_contact_paymore.setImageResource(deposit ? R.drawable.mhpo_pay_choose_unchecked
				: R.drawable.mhpo_pay_choose_checked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.lLayout_mhpo_contact_payless:
			// The last option tapped before next is what postOrder sends as paytype.
			payType = "0";
			showPayType();
			break;
		case R.id.lLayout_mhpo_contact_paymore:
			payType = "1";
			showPayType();
			break;
		case R.id.lLayout_beiyong_btn:
			// 备用联系人
			lLayout_beiyong_content.setVisibility(lLayout_beiyong_content.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			break;
		case R.id.lLayout_no_login:
			startActivity(new Intent(this, InputSmsCodeActivity.class));
			break;
		case R.id.btn_mhpo_contact_next:
			checkOrder();
			break;
		default:
			break;
		}
	}

	private void checkOrder() {
		String firstName = edit_mhpo_contact_first_name.getText().toString().trim();
		String firstTel = edit_mhpo_contact_first_tel.getText().toString().trim();
		String secName = edit_mhpo_contact_sec_name.getText().toString().trim();
		String secTel = edit_mhpo_contact_sec_tel.getText().toString().trim();
		// A non-null result from checkContact is the message shown. The spare name is not checked,
		// and only the first failing check in the chain is reported per tap.
		String wrong = CheckUtil.checkContact(firstName, firstTel, secTel);
		if (wrong != null) {
			MainToast.show(this, wrong, Toast.LENGTH_SHORT);
		} else if (!PrefUtil.getInstance(this).getLogined()) {
			MainToast.show(this, "请先登录", Toast.LENGTH_SHORT);
			startActivity(new Intent(this, InputSmsCodeActivity.class));
		} else if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		} else {
			postOrder(firstName, firstTel, secName, secTel);
		}
	}

	private void postOrder(String firstName, String firstTel, String secName, String secTel) {
		AjaxParams params = new AjaxParams();
		// Each value is read from the extras under the key the earlier screen used and sent under
		// the server's field name; for example, tolKilo goes out as distance, liftCount as
		// floornum and timeAdd as ispeak.
		params.put("uid", PrefUtil.getInstance(this).getUID());
		params.put("corp_id", order.getString("corpId"));
		params.put("totalprice", order.getString("tolPrice"));
		params.put("startaddress", order.getString("strStreetStart"));
		params.put("finishaddress", order.getString("strStreetEnd"));
		params.put("movetime", order.getString("detailTimeFormat"));
		params.put("contactper1", firstName);
		params.put("contactphone1", firstTel);
		params.put("contactper2", secName);
		params.put("contactphone2", secTel);
		params.put("distance", order.getString("tolKilo"));
		params.put("floornum", order.getString("liftCount"));
		params.put("furninum", order.getString("furCount"));
		params.put("furniprice", order.getString("furPri"));
		params.put("valuablenum", order.getString("valueCount"));
		params.put("valuableprice", order.getString("valPri"));
		params.put("airconditionum", order.getString("aircdCount"));
		params.put("airconditionprice", order.getString("aircPri"));
		params.put("pianonum", order.getString("piaCount"));
		params.put("pianoprice", order.getString("piaPri"));
		params.put("ispeak", order.getString("timeAdd"));
		params.put("ordertype", order.getString("priceType"));
		params.put("paytype", payType);
		new FinalHttp().post(URLProtocol.MOVEHOUSE_ORDER_POST, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// Shown before the request goes out; both callbacks below dismiss it first.
				cusProDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				cusProDialog.dismiss();
				try {
					// The reply passes through NetUtil.unescapeUnicode before it is parsed.
					// optString gives "" for a missing errCode, so any value other than "0", or a
					// body that is not a JSON object, ends in the failure toast below.
					if ("0".equals(new JSONObject(NetUtil.unescapeUnicode(t)).optString("errCode"))) {
						startActivityForResult(new Intent(MoveHousePayOrderContactActivity.this,
								MoveHousePayOrderSucc.class), REQ_SUCC);
						// Returning here skips the failure toast on success.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MainToast.show(MoveHousePayOrderContactActivity.this, "下单失败，请重新操作", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				// Transport failures leave the form filled in, so next can be tapped again.
				MainToast.show(MoveHousePayOrderContactActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下单成功页面返回，结束整个下单流程
		if (requestCode == REQ_SUCC && resultCode == RESULT_OK) {
			// Only RESULT_OK from the success page closes this screen and reports RESULT_OK to its
			// own caller; any other result keeps it open.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the screen's menu resource; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.move_house_pay_order_contact, menu);
		return true;
	}
}
