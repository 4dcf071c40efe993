/*
 * Shows one hourly-worker order, received as the Serializable extra "hourlyOrder", and lets the
 * user cancel or finish it with a GET request to the server. The cancel and finish buttons start
 * disabled and are enabled only when the order's status is "0". Each request shows the shared
 * progress dialog before it is sent, and the reply parser reads errCode from the JSON body. A
 * reply of "0" disables both buttons and sets isModOrder, so that going back returns RESULT_OK to
 * the caller. The cancel confirmation is a custom dialog whose two buttons report to this
 * activity's own onClick.
 */
package com.welrerio.life.module.personal.order.hourly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.order.hourly.entity.HourlyOrder;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class HourlyOrderDetailActivity extends Activity implements
		OnClickListener {

	private Button btn_common_back, btn_hourlyorder_detail_tofinish,
			btn_hourlyorder_detail_tocancel;
	private TextView txt_hourlyorder_detail_no, txt_hourlyorder_detail_addr,
			txt_hourlyorder_detail_type, txt_hourlyorder_detail_time,
			txt_hourlyorder_detail_payprice, txt_hourlyorder_detail_topprice,
			txt_hourlyorder_detail_area, txt_hourlyorder_detail_first_tel,
			txt_hourlyorder_detail_sec_tel, txt_hourlyorder_detail_sec_name,
			txt_hourlyorder_detail_first_name, txt_hourlyorder_detail_pricetip;
	/**
	 * With the default "1" and a null hid, the buttons stay disabled and neither request is sent
	 * when no order was passed in.
	 */
	private String status = "1", hid;
	private HourlyOrder hourlyOrder;
	private Dialog cusProDialog,cancelDialog;
	/**
	 * Set only after the server accepts a cancel or finish; doBack reads it to choose the result.
	 */
	private boolean isModOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_hourly);
		initView();
		initIntent();
		// Runs after initView because it writes into the views; a null order leaves every view at
		// its layout default.
		initData(hourlyOrder);
	}

	private void initView() {
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);

		btn_hourlyorder_detail_tocancel = (Button) findViewById(R.id.btn_hourlyorder_detail_tocancel);
		btn_hourlyorder_detail_tocancel.setOnClickListener(this);

		btn_hourlyorder_detail_tofinish = (Button) findViewById(R.id.btn_hourlyorder_detail_tofinish);
		btn_hourlyorder_detail_tofinish.setOnClickListener(this);
		// 订单状态值未返回之前，屏蔽用户提交取消请求
		btn_hourlyorder_detail_tofinish.setEnabled(false);
		btn_hourlyorder_detail_tocancel.setEnabled(false);

		txt_hourlyorder_detail_no = (TextView) findViewById(R.id.txt_hourlyorder_detail_no);
		txt_hourlyorder_detail_topprice = (TextView) findViewById(R.id.txt_hourlyorder_detail_topprice);
		txt_hourlyorder_detail_addr = (TextView) findViewById(R.id.txt_hourlyorder_detail_addr);
		txt_hourlyorder_detail_area = (TextView) findViewById(R.id.txt_hourlyorder_detail_area);
		txt_hourlyorder_detail_type = (TextView) findViewById(R.id.txt_hourlyorder_detail_type);
		txt_hourlyorder_detail_time = (TextView) findViewById(R.id.txt_hourlyorder_detail_time);
		txt_hourlyorder_detail_first_name = (TextView) findViewById(R.id.txt_hourlyorder_detail_first_name);
		txt_hourlyorder_detail_first_tel = (TextView) findViewById(R.id.txt_hourlyorder_detail_first_tel);
		txt_hourlyorder_detail_sec_name = (TextView) findViewById(R.id.txt_hourlyorder_detail_sec_name);
		txt_hourlyorder_detail_sec_tel = (TextView) findViewById(R.id.txt_hourlyorder_detail_sec_tel);
		txt_hourlyorder_detail_pricetip = (TextView) findViewById(R.id.txt_hourlyorder_detail_pricetip);
		txt_hourlyorder_detail_payprice = (TextView) findViewById(R.id.txt_hourlyorder_detail_payprice);
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hourlyOrder = (HourlyOrder) bundle.getSerializable("hourlyOrder");
		}
	}

	private void initData(HourlyOrder order) {
		if (order != null) {
			hid = order.getHid();
			status = order.getStatus();
			// 根据订单状态设置是否可取消、完成按键
			setOrderButton(status);

			txt_hourlyorder_detail_no.setText(order.getOrderNo());
			// Appends the currency suffix, so a total of "50" is shown as "50元".
			txt_hourlyorder_detail_topprice.setText(order.getTolPrice() + "元");
			txt_hourlyorder_detail_area.setText(order.getArea());
			txt_hourlyorder_detail_type.setText(order.getType());
			txt_hourlyorder_detail_time.setText(order.getTime());
			txt_hourlyorder_detail_first_name.setText(order.getFirstName());
			txt_hourlyorder_detail_first_tel.setText(order.getFirstTel());
			String secName = order.getSecName();
			txt_hourlyorder_detail_sec_name.setText(secName);
			// A secondary name of "无" hides the phone view; INVISIBLE keeps its space in the
			// layout.
			if ("无".equals(secName)) {
				txt_hourlyorder_detail_sec_tel.setVisibility(View.INVISIBLE);
			} else {
				txt_hourlyorder_detail_sec_tel.setText(order.getSecTel());

			}
			txt_hourlyorder_detail_addr.setText(order.getAddr());

			// 0已支付，其他为线下收取
			String payType = order.getPayType();
			if ("0".equals(payType)) {
				txt_hourlyorder_detail_pricetip.setText("已支付");
			} else {
				txt_hourlyorder_detail_pricetip.setText("线下收取");
			}
			// The paid amount is the same total price, shown without the suffix.
			txt_hourlyorder_detail_payprice.setText(order.getTolPrice());
		}
	}

	private void setOrderButton(String paramStatus) {
		// Only the exact string "0" enables the buttons; any other value, including null, disables
		// both.
		if ("0".equals(paramStatus)) {
			btn_hourlyorder_detail_tocancel.setEnabled(true);
			btn_hourlyorder_detail_tofinish.setEnabled(true);
		} else {
			btn_hourlyorder_detail_tocancel.setEnabled(false);
			btn_hourlyorder_detail_tofinish.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			doBack();
			break;
		case R.id.btn_hourlyorder_detail_tocancel:
			// The network is checked before the confirmation dialog is shown, so no dialog opens
			// while offline.
			if (!CheckUtil.checkNet(this)) {
				ComUtil.showToast(this, "当前网络不可用");
			} else {
				cancelDialog = createCancelDialog(this);
				cancelDialog.show();
			}
			break;
		
		case R.id.btn_hourlyorder_detail_tofinish:
			if (!CheckUtil.checkNet(this)) {
				ComUtil.showToast(this, "当前网络不可用");
			} else {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("是否完成该订单？")
						.setPositiveButton("完成订单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cusProDialog.show();
								toFinishOrder();
							}
						}).setNegativeButton("还未完成", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			break;
		// btn_posi and btn_negt live in the cancel dialog's layout, and createCancelDialog points
		// them at this listener. cancelDialog has therefore already been assigned whenever these
		// cases run.
		case R.id.btn_posi:
			cancelDialog.dismiss();
			cusProDialog.show();
			toCancelOrder();
			break;
		case R.id.btn_negt:
			cancelDialog.dismiss();
			break;
		default:
			break;
		}

	}

	private void toCancelOrder() {

		// With no order id, the method only closes the progress dialog and sends nothing.
		if (hid == null) {
			cusProDialog.dismiss();
		} else {
			// The id is appended as a path segment, so hid "12" gives CANCEL_HOURLY_ORDER +
			// "/hid/12".
			String cancelOrderUrl = URLProtocol.CANCEL_HOURLY_ORDER + "/hid/"
					+ hid;
			FinalHttp fh = new FinalHttp();
			fh.get(cancelOrderUrl, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t != null) {
						// Unicode escapes in the body are turned back into characters before the
						// body is parsed as JSON.
						t = NetUtil.unescapeUnicode(t);
						parseCancelOrderResult(t);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					cusProDialog.dismiss();
					MainToast.show(HourlyOrderDetailActivity.this, "网络不给力呀",
							Toast.LENGTH_SHORT);
				}
			});

		}
	}

	private void parseCancelOrderResult(String strJson) {

		// A body of "[]" or "null" counts as no result: the progress dialog closes and no toast is
		// shown.
		if (!"[]".equals(strJson) && !"null".equals(strJson)) {
			try {
				JSONObject jObj = new JSONObject(strJson);
				// optString returns an empty string when the key is missing, so a reply without
				// errCode takes the failure branch.
				String errCode = jObj.optString("errCode");
				if ("0".equals(errCode)) {
					// Marks the order as changed so that going back reports RESULT_OK.
					isModOrder = true;
					// 如果订单被取消，不可再操作完成、取消按键
					btn_hourlyorder_detail_tocancel.setEnabled(false);
					btn_hourlyorder_detail_tofinish.setEnabled(false);
					cusProDialog.dismiss();
					MainToast.show(HourlyOrderDetailActivity.this,
							"您已成功取消该订单", Toast.LENGTH_SHORT);
				} else {
					cusProDialog.dismiss();
					MainToast.show(HourlyOrderDetailActivity.this, "操作失败请重试",
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				// A body that is not valid JSON gets the same retry message as a rejected request.
				cusProDialog.dismiss();
				MainToast.show(HourlyOrderDetailActivity.this, "操作失败请重试",
						Toast.LENGTH_SHORT);
			}

		} else {
			cusProDialog.dismiss();
		}
	}

	private void toFinishOrder() {
		
		if (hid == null) {
			cusProDialog.dismiss();
		} else {
			String finishOrderUrl = URLProtocol.FINISH_HOURLY_ORDER + "/hid/"
					+ hid;
			FinalHttp fh = new FinalHttp();
			fh.get(finishOrderUrl, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t != null) {
						t = NetUtil.unescapeUnicode(t);
						parseFinishOrderResult(t);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					cusProDialog.dismiss();
					// Unlike the cancel path, a network failure here shows the same retry text as
					// a rejected reply.
					MainToast.show(HourlyOrderDetailActivity.this, "操作失败请重试",
							Toast.LENGTH_SHORT);
				}
			});

		}
	}

	private void parseFinishOrderResult(String strJson) {

		// Uses the same reply rules as the cancel parser: "[]" and "null" only close the dialog,
		// and only errCode "0" counts as success.
		if (!"[]".equals(strJson) && !"null".equals(strJson)) {
			try {
				JSONObject jObj = new JSONObject(strJson);
				String errCode = jObj.optString("errCode");
				if ("0".equals(errCode)) {
					isModOrder = true;
					// 如果订单完成，不可再操作完成、取消按键
					btn_hourlyorder_detail_tocancel.setEnabled(false);
					btn_hourlyorder_detail_tofinish.setEnabled(false);
					cusProDialog.dismiss();
					// Success is reported with a long toast, while the failure branches use short
					// ones.
					ComUtil.showToastLong(HourlyOrderDetailActivity.this,
							"该订单已成功完成");
				} else {
					cusProDialog.dismiss();
					MainToast.show(HourlyOrderDetailActivity.this, "操作失败请重试",
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				cusProDialog.dismiss();
				MainToast.show(HourlyOrderDetailActivity.this, "操作失败请重试",
						Toast.LENGTH_SHORT);
			}

		} else {
			cusProDialog.dismiss();
		}
	}
	
	private Dialog createCancelDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_hourly_orderdetail_cancel_dialog, null);

		Button btn_posi = (Button) view.findViewById(R.id.btn_posi);
		btn_posi.setOnClickListener(this);
		
		Button btn_negt = (Button) view.findViewById(R.id.btn_negt);
		btn_negt.setOnClickListener(this);
		
		// The dialog is sized from the display: 90% of its width and 55% of its height, so a
		// 1080x1920 display gives 972x1056.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		
		Dialog dialog = new Dialog(context, R.style.cusProgressDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.9);
		wl.height = (int) (height * 0.55);
		window.setAttributes(wl);
		// A touch outside the dialog does not close it; the user closes it with one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void doBack() {
		// When nothing was changed the activity finishes without setting a result, so the caller
		// gets Activity's default RESULT_CANCELED.
		if (!isModOrder) {
			finish();
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		// For the back key this returns true before super is called, so only doBack handles it;
		// every other key goes to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
