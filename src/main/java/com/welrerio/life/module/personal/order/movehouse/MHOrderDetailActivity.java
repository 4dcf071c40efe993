/*
 * Shows one move-house order handed in through the launching Intent and lets the user cancel or
 * finish it. onCreate binds the views, reads the serialized order, then fills every field and
 * opens a notice dialog. The cancel and finish buttons stay disabled unless the order status is
 * "0". Each action runs a network check, a confirmation dialog, a blocking progress dialog, a GET
 * request with the order id appended to the URL, and a JSON result parser. A confirmed change sets
 * isModOrder, so leaving through the back button or the back key reports RESULT_OK to the caller.
 */
package com.welrerio.life.module.personal.order.movehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.order.movehouse.entity.MHOrder;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MHOrderDetailActivity extends Activity implements
		View.OnClickListener {
	private Button btn_common_back;
	private Button btn_mh_order_detail_tocancel, btn_mh_order_detail_tofinish;
	private TextView txt_mh_order_detail_tol_price, txt_mh_order_detail_no,
			txt_mh_order_detail_addr_start, txt_mh_order_detail_addr_end,
			txt_mh_order_detail_time, txt_mh_order_detail_first_name,
			txt_mh_order_detail_first_tel, txt_mh_order_detail_sec_name,
			txt_mh_order_detail_sec_tel, txt_mh_order_detail_overkilo,
			txt_mh_order_detail_overkilo_price, txt_mh_order_detail_lift,
			txt_mh_order_detail_lift_price, txt_mh_order_detail_timeadd,
			txt_mh_order_detail_timeadd_price, txt_mh_order_detail_fur,
			txt_mh_order_detail_fur_price, txt_mh_order_detail_val,
			txt_mh_order_detail_val_price, txt_mh_order_detail_air,
			txt_mh_order_detail_air_price, txt_mh_order_detail_pia,
			txt_mh_order_detail_pia_price, txt_mh_order_detail_paytypetip,
			txt_mh_order_detail_payprice, txt_mh_order_detail_payremainprice;
	/**
	 * Row holding the remaining balance; initData makes it visible only for deposit payments.
	 */
	private LinearLayout lLayout_mh_order_detail_payremain;
	/**
	 * cancelDialog is rebuilt on each cancel click, cusProDialog is created once in initView and
	 * shown during both requests, and importantPointDialog appears after the order data loads.
	 */
	private Dialog cancelDialog, cusProDialog, importantPointDialog;

	/**
	 * Read from the extras under the key "mhOrder"; it stays null when there are no extras, and
	 * initData then leaves the layout defaults and the disabled buttons as they are.
	 */
	private MHOrder mhOrder;
	/**
	 * Appended to the cancel and finish URLs; while it is null the request methods only dismiss
	 * the progress dialog.
	 */
	private String oid;
	/**
	 * Starts at "1", a value that keeps the actions disabled, and is replaced by the order's own
	 * status in initData.
	 */
	private String status = "1";
	/**
	 * Set only after the server confirms a cancel or finish; doBack reads it to choose the
	 * activity result.
	 */
	private boolean isModOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView must bind views before initData writes to them, and initIntent
		// must set mhOrder before it is passed on.
		setContentView(R.layout.activity_order_detail_movehouse);
		initView();
		initIntent();
		initData(mhOrder);
	}

	private void initView() {
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);

		btn_mh_order_detail_tocancel = (Button) findViewById(R.id.btn_mh_order_detail_tocancel);
		btn_mh_order_detail_tocancel.setOnClickListener(this);
		btn_mh_order_detail_tofinish = (Button) findViewById(R.id.btn_mh_order_detail_tofinish);
		btn_mh_order_detail_tofinish.setOnClickListener(this);

		// Both actions start disabled, so a missing order leaves nothing to press; setOrderButton
		// enables them later.
		btn_mh_order_detail_tocancel.setEnabled(false);
		btn_mh_order_detail_tofinish.setEnabled(false);

		txt_mh_order_detail_tol_price = (TextView) findViewById(R.id.txt_mh_order_detail_tol_price);
		txt_mh_order_detail_no = (TextView) findViewById(R.id.txt_mh_order_detail_no);
		txt_mh_order_detail_addr_start = (TextView) findViewById(R.id.txt_mh_order_detail_addr_start);
		txt_mh_order_detail_addr_end = (TextView) findViewById(R.id.txt_mh_order_detail_addr_end);
		txt_mh_order_detail_time = (TextView) findViewById(R.id.txt_mh_order_detail_time);
		txt_mh_order_detail_first_name = (TextView) findViewById(R.id.txt_mh_order_detail_first_name);
		txt_mh_order_detail_first_tel = (TextView) findViewById(R.id.txt_mh_order_detail_first_tel);
		txt_mh_order_detail_sec_name = (TextView) findViewById(R.id.txt_mh_order_detail_sec_name);
		txt_mh_order_detail_sec_tel = (TextView) findViewById(R.id.txt_mh_order_detail_sec_tel);
		txt_mh_order_detail_overkilo = (TextView) findViewById(R.id.txt_mh_order_detail_overkilo);
		txt_mh_order_detail_overkilo_price = (TextView) findViewById(R.id.txt_mh_order_detail_overkilo_price);
		txt_mh_order_detail_lift = (TextView) findViewById(R.id.txt_mh_order_detail_lift);
		txt_mh_order_detail_lift_price = (TextView) findViewById(R.id.txt_mh_order_detail_lift_price);
		txt_mh_order_detail_timeadd = (TextView) findViewById(R.id.txt_mh_order_detail_timeadd);
		txt_mh_order_detail_timeadd_price = (TextView) findViewById(R.id.txt_mh_order_detail_timeadd_price);
		txt_mh_order_detail_fur = (TextView) findViewById(R.id.txt_mh_order_detail_fur);
		txt_mh_order_detail_fur_price = (TextView) findViewById(R.id.txt_mh_order_detail_fur_price);
		txt_mh_order_detail_val = (TextView) findViewById(R.id.txt_mh_order_detail_val);
		txt_mh_order_detail_val_price = (TextView) findViewById(R.id.txt_mh_order_detail_val_price);
		txt_mh_order_detail_air = (TextView) findViewById(R.id.txt_mh_order_detail_air);
		txt_mh_order_detail_air_price = (TextView) findViewById(R.id.txt_mh_order_detail_air_price);
		txt_mh_order_detail_pia = (TextView) findViewById(R.id.txt_mh_order_detail_pia);
		txt_mh_order_detail_pia_price = (TextView) findViewById(R.id.txt_mh_order_detail_pia_price);
		txt_mh_order_detail_paytypetip = (TextView) findViewById(R.id.txt_mh_order_detail_paytypetip);
		txt_mh_order_detail_payprice = (TextView) findViewById(R.id.txt_mh_order_detail_payprice);
		lLayout_mh_order_detail_payremain = (LinearLayout) findViewById(R.id.lLayout_mh_order_detail_payremain);
		txt_mh_order_detail_payremainprice = (TextView) findViewById(R.id.txt_mh_order_detail_payremainprice);

		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// Not cancelable, so the back key cannot close it while a request is pending; the request
		// callbacks and result parsers dismiss it.
		cusProDialog.setCancelable(false);
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getSerializable returns null for an absent key, leaving mhOrder null.
			mhOrder = (MHOrder) bundle.getSerializable("mhOrder");
		}
	}

	private void initData(MHOrder o) {
		if (o != null) {
			oid = o.getOid();
			// The buttons are set from the status before any text is filled in.
			status = o.getStatus();
			setOrderButton(status);

			txt_mh_order_detail_no.setText(o.getOrderNo());
			txt_mh_order_detail_addr_start.setText(o.getAddrStart());
			txt_mh_order_detail_addr_end.setText(o.getAddrEnd());
			txt_mh_order_detail_time.setText(ComUtil.FormatCalenderTime1(o
					.getTime()));
			txt_mh_order_detail_first_name.setText(o.getFirstName());
			txt_mh_order_detail_first_tel.setText(o.getFirstTel());
			String secName = o.getSecName();
			txt_mh_order_detail_sec_name.setText(secName);
			// When the second contact name is the literal "无", the second phone is hidden;
			// INVISIBLE still keeps its space in the layout.
			if ("无".equals(secName)) {
				txt_mh_order_detail_sec_tel.setVisibility(View.INVISIBLE);
			} else {
				txt_mh_order_detail_sec_tel.setText(o.getSecTel());
			}

			txt_mh_order_detail_overkilo.setText(o.getTolKilo() + "公里");
			txt_mh_order_detail_overkilo_price.setText("加价"
					+ o.getOverKiloPrice());

			txt_mh_order_detail_lift.setText(o.getLiftCount() + "层");
			txt_mh_order_detail_lift_price.setText(o.getLiftPrice());

			String timeAdd = o.getTimeAdd();
			// Only "0" shows no time surcharge and a price of 0; any other value, null included,
			// shows a fixed price of 50.
			if ("0".equals(timeAdd)) {
				txt_mh_order_detail_timeadd.setText("无");
				txt_mh_order_detail_timeadd_price.setText("0");
			} else {
				txt_mh_order_detail_timeadd.setText("有");
				txt_mh_order_detail_timeadd_price.setText("50");
			}

			txt_mh_order_detail_fur.setText(o.getFurCount() + "件");
			txt_mh_order_detail_val.setText(o.getValCount() + "件");
			txt_mh_order_detail_air.setText(o.getAirCount() + "台");
			txt_mh_order_detail_pia.setText(o.getPiaCount() + "架");

			String tolPrice = o.getTolPrice();
			// The total is truncated toward zero for the integer arithmetic below, e.g. "380.5"
			// gives 380, while the label keeps the original string. A non-numeric total throws
			// NumberFormatException, which nothing here catches.
			int tolPriceN = (int) Double.parseDouble(tolPrice);
			txt_mh_order_detail_tol_price.setText(tolPrice);

			String orderType = o.getOrderType();
			// Order type "0" masks the four item prices with "*"; any other type shows the prices
			// sent with the order.
			if ("0".equals(orderType)) {
				txt_mh_order_detail_fur_price.setText("*");
				txt_mh_order_detail_val_price.setText("*");
				txt_mh_order_detail_air_price.setText("*");
				txt_mh_order_detail_pia_price.setText("*");
			} else {
				txt_mh_order_detail_fur_price.setText(o.getFurPrice());
				txt_mh_order_detail_val_price.setText(o.getValPrice());
				txt_mh_order_detail_air_price.setText(o.getAirPrice());
				txt_mh_order_detail_pia_price.setText(o.getPiaPrice());
			}

			String payType = o.getPayType();
			// Pay type "0" is a deposit: a fixed 100 is shown as paid and the remainder is
			// tolPriceN minus 100, e.g. 380 gives 280. Type "1" and every other value hide the
			// remainder row and show the full total string.
			if ("0".equals(payType)) {
				txt_mh_order_detail_paytypetip.setText("支付订金");
				lLayout_mh_order_detail_payremain.setVisibility(View.VISIBLE);
				txt_mh_order_detail_payprice.setText("100");
				txt_mh_order_detail_payremainprice.setText(String
						.valueOf(tolPriceN - 100));
			} else if ("1".equals(payType)) {
				txt_mh_order_detail_paytypetip.setText("全额付款");
				lLayout_mh_order_detail_payremain.setVisibility(View.INVISIBLE);
				txt_mh_order_detail_payprice.setText(tolPrice);
			} else {
				txt_mh_order_detail_paytypetip.setText("线下收取");
				lLayout_mh_order_detail_payremain.setVisibility(View.INVISIBLE);
				txt_mh_order_detail_payprice.setText(tolPrice);
			}

			// Shown each time order data loads; only its own button closes it.
			importantPointDialog = createImportantPointDialog(this);
			importantPointDialog.show();
		}
	}

	/**
	 * Only status "0" enables both actions; any other status, null included, disables them.
	 */
	private void setOrderButton(String paramStatus) {
		if ("0".equals(paramStatus)) {
			btn_mh_order_detail_tocancel.setEnabled(true);
			btn_mh_order_detail_tofinish.setEnabled(true);
		} else {
			btn_mh_order_detail_tocancel.setEnabled(false);
			btn_mh_order_detail_tofinish.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			doBack();
			break;
		case R.id.btn_mh_order_detail_tocancel:
			// The network is checked before the dialog opens, so no request can start offline; a
			// toast is shown instead.
			if (!CheckUtil.checkNet(this)) {
				MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else {
				cancelDialog = createCancelDialog(this);
				cancelDialog.show();
			}
			break;
		case R.id.btn_mh_order_detail_tofinish:
			if (!CheckUtil.checkNet(this)) {
				MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("是否完成该订单？")
						.setPositiveButton("完成订单",
								new DialogInterface.OnClickListener() {
									// The progress dialog opens first so the screen is blocked
									// until toFinishOrder's callbacks or parser dismiss it.
									public void onClick(DialogInterface dialog,
											int which) {
										cusProDialog.show();
										toFinishOrder();
									}
								})
						.setNegativeButton("还未完成",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			break;
		// btn_posi and btn_negt live in the cancel dialog's layout, whose clicks
		// createCancelDialog routes here; cancelDialog exists by then because it is built before
		// being shown.
		case R.id.btn_posi:
			cancelDialog.dismiss();
			cusProDialog.show();
			toCancelOrder();
			break;
		case R.id.btn_negt:
			cancelDialog.dismiss();
			break;
		// Comes from the notice dialog, which nothing else can close.
		case R.id.btn_know:
			importantPointDialog.dismiss();
			break;
		}
	}

	private void toCancelOrder() {
		if (oid == null) {
			cusProDialog.dismiss();
		} else {
			// The id is added as a path segment, e.g. oid 42 gives CANCEL_ORDER + "/oid/42".
			String cancelOrderUrl = URLProtocol.CANCEL_ORDER + "/oid/" + oid;
			FinalHttp fh = new FinalHttp();
			fh.get(cancelOrderUrl, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t != null) {
						// The body passes through NetUtil.unescapeUnicode before JSON parsing.
						parseCancelOrderResult(NetUtil.unescapeUnicode(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On a request failure the buttons stay enabled, so the user can retry after
					// the toast.
					cusProDialog.dismiss();
					MainToast.show(MHOrderDetailActivity.this, "操作失败请重试", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void parseCancelOrderResult(String strJson) {
		// A body of "[]" or "null" counts as no result: the progress dialog closes with no
		// message. Otherwise errCode "0" means success, and any other code, including a missing
		// one for which optString returns "", shows the failure toast.
		if (!"[]".equals(strJson) && !"null".equals(strJson)) {
			try {
				JSONObject jObj = new JSONObject(strJson);
				String errCode = jObj.optString("errCode");
				if ("0".equals(errCode)) {
					// Both buttons are disabled on success so the same order cannot be changed
					// twice from this screen.
					isModOrder = true;
					btn_mh_order_detail_tocancel.setEnabled(false);
					btn_mh_order_detail_tofinish.setEnabled(false);
					cusProDialog.dismiss();
					MainToast.show(this, "您已成功取消该订单", Toast.LENGTH_SHORT);
				} else {
					cusProDialog.dismiss();
					MainToast.show(this, "操作失败请重试", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				cusProDialog.dismiss();
				MainToast.show(this, "操作失败请重试", Toast.LENGTH_SHORT);
			}
		} else {
			cusProDialog.dismiss();
		}
	}

	private void toFinishOrder() {
		// Mirrors toCancelOrder with the finish URL and parser.
		if (oid == null) {
			cusProDialog.dismiss();
		} else {
			String finishOrderUrl = URLProtocol.FINISH_ORDER + "/oid/" + oid;
			FinalHttp fh = new FinalHttp();
			fh.get(finishOrderUrl, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t != null) {
						parseFinishOrderResult(NetUtil.unescapeUnicode(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					cusProDialog.dismiss();
					MainToast.show(MHOrderDetailActivity.this, "操作失败请重试", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Same rules as parseCancelOrderResult; only the success message differs.
	 */
	private void parseFinishOrderResult(String strJson) {
		if (!"[]".equals(strJson) && !"null".equals(strJson)) {
			try {
				JSONObject jObj = new JSONObject(strJson);
				String errCode = jObj.optString("errCode");
				if ("0".equals(errCode)) {
					isModOrder = true;
					btn_mh_order_detail_tocancel.setEnabled(false);
					btn_mh_order_detail_tofinish.setEnabled(false);
					cusProDialog.dismiss();
					MainToast.show(this, "该订单已成功完成", Toast.LENGTH_SHORT);
				} else {
					cusProDialog.dismiss();
					MainToast.show(this, "操作失败请重试", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				cusProDialog.dismiss();
				MainToast.show(this, "操作失败请重试", Toast.LENGTH_SHORT);
			}
		} else {
			cusProDialog.dismiss();
		}
	}

	private void doBack() {
		// Without a change the activity finishes with its default result, which is RESULT_CANCELED
		// unless set; RESULT_OK lets the caller know the order changed.
		if (!isModOrder) {
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		// The back key is consumed by returning true, so doBack alone decides the result; other
		// keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a fresh confirmation dialog each time, sized to 90% of the display width and 55% of
	 * its height. Outside touches do not close it, but since setCancelable is not called the back
	 * key still can.
	 */
	private Dialog createCancelDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_movehouse_orderdetail_cancel_dialog, null);
		Button btn_posi = (Button) view.findViewById(R.id.btn_posi);
		btn_posi.setOnClickListener(this);
		Button btn_negt = (Button) view.findViewById(R.id.btn_negt);
		btn_negt.setOnClickListener(this);

		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		// Display size in pixels comes from the deprecated Display getters, cast from the passed
		// context, so the context must be an Activity.
		Dialog dialog = new Dialog(context, R.style.cusProgressDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.90);
		wl.height = (int) (height * 0.55);
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The notice dialog covers 96% by 92% of the display on a dimmed style. Being neither
	 * cancelable nor closed by outside touches, it closes only through btn_know in onClick.
	 */
	private Dialog createImportantPointDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_movehouse_important_point_dialog, null);
		Button btn_know = (Button) view.findViewById(R.id.btn_know);
		btn_know.setOnClickListener(this);

		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		Dialog dialog = new Dialog(context, R.style.cusProgressDialog_has_dim);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.96);
		wl.height = (int) (height * 0.92);
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
}
