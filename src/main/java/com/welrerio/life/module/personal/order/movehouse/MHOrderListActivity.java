/*
 * Shows the signed-in user's move-house orders as a list and opens one order's detail screen when
 * a row is tapped. onCreate builds the views and reads the user id from preferences. Only if the
 * network check passes does it show a non-cancelable progress dialog and fetch the order JSON with
 * FinalHttp. The reply is parsed into MHOrder objects held in mhOrderDatas, which the inner
 * adapter reads on every getCount and getView call. A fresh adapter is set after each fetch and
 * dismisses the dialog, and a RESULT_OK from the detail screen empties the list and fetches it
 * again.
 */
package com.welrerio.life.module.personal.order.movehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.order.TabOrderActivity;
import com.welrerio.life.module.personal.order.movehouse.entity.MHOrder;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 - 搬家公司订单列表
 * 
 */
public class MHOrderListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView list_order;
	private Dialog cusProDialog;
	/**
	 * Shared by the parser, the adapter and click handling. A null value means no data yet, an
	 * empty reply or a parse failure, and the adapter then reports zero rows.
	 */
	private List<MHOrder> mhOrderDatas;
	/**
	 * Read once in initView and appended to the order URL, so it must be set before getOrderData
	 * runs.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list_movehouse);

		// Adds this screen to the static list kept by TabOrderActivity; onDestroy removes it
		// again, so the two calls must stay paired.
		TabOrderActivity.orderActivities.add(this);

		// initView must run before netCheck because it creates the dialog and reads the uid that
		// the fetch uses.
		initView();
		netCheck();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		list_order = (ListView) findViewById(R.id.list_order);
		list_order.setOnItemClickListener(this);
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// 不可取消关闭
		cusProDialog.setCancelable(false);

		uid = PrefUtil.getInstance(this).getUID();
	}

	/**
	 * 网络检查
	 */
	private void netCheck() {
		// When offline only a toast is shown: no request runs and no adapter is set, so the list
		// stays empty.
		if (!CheckUtil.checkNet(getApplicationContext())) {
			MainToast.show(MHOrderListActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT);
		} else {
			cusProDialog.show();
			getOrderData();
		}
	}

	/**
	 * 获取搬家公司订单数据
	 */
	private void getOrderData() {
		// For example, a uid of 42 gives USER_ORDER followed by /uid/42.
		String orderUrl = URLProtocol.USER_ORDER + "/uid/"+uid;
		
		FinalHttp fh=new FinalHttp();
		fh.get(orderUrl,new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					// The body is unescaped before parsing. A null result means the server sent []
					// or null, or the JSON failed to parse.
					mhOrderDatas = parseOrderData(NetUtil.unescapeUnicode(t));
					if(mhOrderDatas==null){
						MainToast.show(MHOrderListActivity.this, "暂无搬家订单记录",
								Toast.LENGTH_SHORT);
					}
					// The adapter is set even when the list is null, so it shows zero rows. This
					// call also dismisses the progress dialog.
					initOrderListAdapter();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				// On failure mhOrderDatas keeps its earlier value, so the rebuilt adapter shows
				// whatever was last loaded, or nothing.
				initOrderListAdapter();
				MainToast.show(MHOrderListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}

		});
	}

	/**
	 * 解析搬家公司 订单
	 * 
	 * @param strJson
	 */
	private List<MHOrder> parseOrderData(String strJson) {
		// Returns null, not an empty list, for the literal bodies [] and null and for any JSON
		// error, so the caller checks for null.
		List<MHOrder> list = null;
		if (!"[]".equals(strJson) && !"null".equals(strJson)) {
			list = new ArrayList<MHOrder>();
			try {
				JSONArray array = new JSONArray(strJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					MHOrder mhOrderItem = new MHOrder();

					// optString gives an empty string for a missing key. Each value is copied as
					// text with no conversion, and ispeak is stored as timeAdd.
					mhOrderItem.setOid(obj.optString("oid"));
					mhOrderItem.setOrderNo(obj.optString("orderid"));
					mhOrderItem.setTolPrice(obj.optString("totalprice"));
					mhOrderItem.setAddrStart(obj.optString("startaddress"));
					mhOrderItem.setAddrEnd(obj.optString("finishaddress"));
					mhOrderItem.setTime(obj.optString("movetime"));
					mhOrderItem.setFirstName(obj.optString("contactper1"));
					mhOrderItem.setFirstTel(obj.optString("contactphone1"));
					mhOrderItem.setSecName(obj.optString("contactper2"));
					mhOrderItem.setSecTel(obj.optString("contactphone2"));
					mhOrderItem.setTolKilo(obj.optString("distance"));
					mhOrderItem.setOverKiloPrice(obj.optString("distanceprice"));
					mhOrderItem.setLiftCount(obj.optString("floornum"));
					mhOrderItem.setLiftPrice(obj.optString("floorprice"));
					mhOrderItem.setFurCount(obj.optString("furninum"));
					mhOrderItem.setFurPrice(obj.optString("furniprice"));
					mhOrderItem.setValCount(obj.optString("valuablenum"));
					mhOrderItem.setValPrice(obj.optString("valuableprice"));
					mhOrderItem.setAirCount(obj.optString("airconditionum"));
					mhOrderItem.setAirPrice(obj.optString("airconditionprice"));
					mhOrderItem.setPiaCount(obj.optString("pianonum"));
					mhOrderItem.setPiaPrice(obj.optString("pianoprice"));
					mhOrderItem.setTimeAdd(obj.optString("ispeak"));
					mhOrderItem.setStatus(obj.optString("status"));
					mhOrderItem.setOrderType(obj.optString("ordertype"));
					mhOrderItem.setPayType(obj.optString("paytype"));

					list.add(mhOrderItem);
				}
			} catch (JSONException e) {
				// A single bad element discards the whole list rather than keeping the orders
				// parsed before it.
				list = null;
			}
		}
		return list;
	}

	/**
	 * 初始化搬家公司订单列表适配器
	 */
	private void initOrderListAdapter() {
		// A new adapter is set each time instead of notifying the old one. Because it reads
		// mhOrderDatas directly, it shows the field's current value.
		MoveHouseOrderListAdapter adapter = new MoveHouseOrderListAdapter();
		list_order.setAdapter(adapter);
		cusProDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/** 选择一个订单之后，再跳转到订单详情页面。 */
		MHOrder mhOrderItem = mhOrderDatas.get(position);
		// The tapped position indexes mhOrderDatas directly, because the adapter shows the list in
		// the same order.
		Intent orderDetailIntent = new Intent(MHOrderListActivity.this,
				MHOrderDetailActivity.class);
		Bundle orderDetailBundle = new Bundle();
		// MHOrder is Serializable, so the whole order travels in the Bundle under the key mhOrder
		// for the detail screen to read.
		orderDetailBundle.putSerializable("mhOrder", mhOrderItem);
		orderDetailIntent.putExtras(orderDetailBundle);
		// onActivityResult matches request code 18 to decide whether to reload.
		startActivityForResult(orderDetailIntent, 18);
	}

	/**
	 * 订单列表适配器
	 * 
	 */
	private class MoveHouseOrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, which lets the adapter be set before any data
			// arrives.
			return mhOrderDatas == null ? 0 : mhOrderDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mhOrderDatas == null ? null : mhOrderDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once. When a row is recycled, its holder comes back from getTag,
			// which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_order_movehouse, null);

				holder.txt_movehouse_order_item_number = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_number);
				holder.txt_movehouse_order_item_state = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_state);
				holder.txt_movehouse_order_item_time = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_time);
				holder.txt_movehouse_order_item_paytype_tip = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_paytype_tip);
				holder.txt_movehouse_order_item_payprice = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_payprice);
				holder.txt_movehouse_order_item_payremain_price = (TextView) convertView
						.findViewById(R.id.txt_movehouse_order_item_payremain_price);
				holder.lLayout_movehouse_order_item_payremain = (LinearLayout) convertView
						.findViewById(R.id.lLayout_movehouse_order_item_payremain);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MHOrder orderItem = mhOrderDatas.get(position);

			holder.txt_movehouse_order_item_number.setText(orderItem
					.getOrderNo());

			holder.txt_movehouse_order_item_time.setText(ComUtil
					.FormatCalenderTime1(orderItem.getTime()));
			
			// Status strings 0, 1 and 2 map to the in-progress, completed and cancelled labels,
			// each with its own color resource.
			String status=orderItem.getStatus();
			if("0".equals(status)){
				holder.txt_movehouse_order_item_state.setText("进行中");
				holder.txt_movehouse_order_item_state.setTextColor(getResources()
						.getColor(R.color.mh_order_color3));
			}else if("1".equals(status)){
				holder.txt_movehouse_order_item_state.setText("已完成");
				holder.txt_movehouse_order_item_state.setTextColor(getResources()
						.getColor(R.color.mh_order_color4));
			}else if("2".equals(status)){
				holder.txt_movehouse_order_item_state.setText("已取消");
				holder.txt_movehouse_order_item_state.setTextColor(getResources()
						.getColor(R.color.mh_order_color2));
			}

			String payType = orderItem.getPayType();
			String tolPrice = orderItem.getTolPrice();
			// An empty total is treated as 0. Otherwise the string is parsed and the fraction
			// dropped, so 350.8 becomes 350.
			int tolPriceN = "".equals(tolPrice) ? 0 : (int) Double.parseDouble(tolPrice);

			// Pay type 1 shows the full total, and 0 shows a fixed 100 deposit plus the
			// remaining-amount row. Any other value shows the total as collected offline, with the
			// remaining row hidden.
			if ("1".equals(payType)) {
				holder.txt_movehouse_order_item_paytype_tip.setText("全额付款");
				holder.txt_movehouse_order_item_payprice.setText(tolPrice + "元");

				holder.lLayout_movehouse_order_item_payremain
						.setVisibility(View.GONE);
			} else if ("0".equals(payType)) {
				holder.txt_movehouse_order_item_paytype_tip.setText("预付订金");
				holder.txt_movehouse_order_item_payprice.setText("100元");

				holder.lLayout_movehouse_order_item_payremain
						.setVisibility(View.VISIBLE);
				// With a total of 350.8, the remaining amount is 350 minus 100, shown as 250元.
				holder.txt_movehouse_order_item_payremain_price
						.setText((tolPriceN - 100) + "元");
			} else {
				holder.txt_movehouse_order_item_paytype_tip.setText("线下收取");
				holder.txt_movehouse_order_item_payprice.setText(tolPrice + "元");

				holder.lLayout_movehouse_order_item_payremain
						.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView txt_movehouse_order_item_number;
			TextView txt_movehouse_order_item_state;
			TextView txt_movehouse_order_item_time;
			TextView txt_movehouse_order_item_paytype_tip;
			TextView txt_movehouse_order_item_payprice;
			TextView txt_movehouse_order_item_payremain_price;

			LinearLayout lLayout_movehouse_order_item_payremain;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 18:
			if (resultCode == RESULT_OK) {
				// The list is emptied and set to null so the adapter shows zero rows while the
				// dialog is up; the next reply then replaces it.
				mhOrderDatas.clear();
				mhOrderDatas=null;
				((BaseAdapter) list_order.getAdapter()).notifyDataSetChanged();
				cusProDialog.show();
				getOrderData();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the add made in onCreate so TabOrderActivity's list no longer holds this finished
		// screen.
		TabOrderActivity.orderActivities.remove(this);
	}
}
