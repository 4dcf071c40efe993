/*
 * Shows the current user's hourly-worker orders in a list and opens a detail screen for a tapped
 * order. On creation the activity sets up its views, progress dialog and stored uid, then fetches
 * the orders over HTTP only if the network is available. The JSON response is parsed into
 * hourlyOrderDatas, which the inner adapter reads directly; each load installs a new adapter. A
 * detail screen that returns RESULT_OK makes the list download again.
 */
package com.welrerio.life.module.personal.order.hourly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.order.TabOrderActivity;
import com.welrerio.life.module.personal.order.hourly.entity.HourlyOrder;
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

public class HourlyOrderListActivity extends Activity implements OnItemClickListener {
	/**
	 * Shown before every fetch and dismissed in onFailure or initOrderListAdapter; it is not
	 * cancelable, so the user waits for the request to finish.
	 */
	private Dialog cusProDialog; 				//自定义进度框
	private String uid;
	private ListView list_order;
	/**
	 * Stays null until a load succeeds, and is also null for an empty or unparsable response; the
	 * adapter treats null as zero rows.
	 */
	private List<HourlyOrder> hourlyOrderDatas; 	//零时工订单集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list_hourly);
		
		// Registers this instance in a collection shared through TabOrderActivity; onDestroy
		// removes it again.
		TabOrderActivity.orderActivities.add(this);
		
		initView();
		// Must run after initView, because netCheck shows cusProDialog and getOrderData uses uid.
		netCheck();
	}

	private void initView(){
		list_order = (ListView) findViewById(R.id.list_order);
		list_order.setOnItemClickListener(this);
		
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		cusProDialog.setCancelable(false);
		
		// Read once here and reused on every reload.
		uid = PrefUtil.getInstance(this).getUID();
	}
	
	//检查网络
	private void netCheck(){
		// With no network, no request is sent and no adapter is set, so the list stays empty.
		if(!CheckUtil.checkNet(getApplicationContext())){
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			cusProDialog.show();
			getOrderData();
		}
	}
	
	//获取零时工订单数据
	private void getOrderData(){
		// For example, uid "7" requests HOURLY_ORDER followed by "/uid/7".
		String orderUrl = URLProtocol.HOURLY_ORDER + "/uid/" + uid;
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(orderUrl, new AjaxCallBack<String>(){
			@Override
			public void onStart(){
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg){
				cusProDialog.dismiss();
				// An adapter is still installed, so any data already held is shown, or an empty
				// list if it is null.
				initOrderListAdapter();
				MainToast.show(HourlyOrderListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(String t){
				if(t != null){
					hourlyOrderDatas = parseOrderData(NetUtil.unescapeUnicode(t));
					// A null result covers both an empty order set and a JSON error, so both cases
					// show the same toast.
					if(hourlyOrderDatas == null){
						MainToast.show(HourlyOrderListActivity.this, "暂无小时工订单记录", Toast.LENGTH_SHORT);
					}
					
					initOrderListAdapter();
				}
			}
		});
	}
	
	//解析获取到的零时工订单JSON数据
	private List<HourlyOrder> parseOrderData(String strJson){
		List<HourlyOrder> list = null;
		
		// Only the exact bodies "[]" and "null" give null; "[ ]" parses to an empty, non-null list
		// instead.
		if(!"[]".equals(strJson) && !"null".equals(strJson)){
			list = new ArrayList<HourlyOrder>();
			try {
				JSONArray array = new JSONArray(strJson);
				for(int i=0; i<array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					HourlyOrder hourlyItem = new HourlyOrder();
					// optString returns "" for a missing key, so absent fields become empty
					// strings rather than throwing.
					hourlyItem.setHid(obj.optString("hid"));
					hourlyItem.setOrderNo(obj.optString("orderid"));
					hourlyItem.setTolPrice(obj.optString("price"));
					hourlyItem.setAddr(obj.optString("addr"));
					hourlyItem.setType(obj.optString("type"));
					hourlyItem.setTime(obj.optString("outtime"));
					hourlyItem.setArea(obj.optString("area"));
					hourlyItem.setFirstName(obj.optString("firstname"));
					hourlyItem.setFirstTel(obj.optString("firsttel"));
					hourlyItem.setSecName(obj.optString("secname"));
					hourlyItem.setSecTel(obj.optString("sectel"));
					hourlyItem.setStatus(obj.optString("status"));
					hourlyItem.setPayType(obj.optString("paytype"));
					
					list.add(hourlyItem);
				}
			} catch (JSONException e) {
				// A bad element discards the whole list, including the items already parsed.
				list = null;
			}
		}
		
		return list;
	}
	
	//初始化零时工订单列表，并设置出适配器
	private void initOrderListAdapter(){
		// A fresh adapter replaces the old one on each load instead of notifying a change;
		// dismissing here closes the dialog on the success path.
		list_order.setAdapter(new HourlyOrderListAdapter());
		cusProDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes hourlyOrderDatas directly, which matches the adapter's row order.
		HourlyOrder hourlyOrderItem = hourlyOrderDatas.get(position);
		Intent orderDetailIntent = new Intent(this,HourlyOrderDetailActivity.class);
		//通过Bundle传递Serializable订单对象
		Bundle orderDetailBundle = new Bundle();
		// HourlyOrder travels as a Serializable under the key "hourlyOrder", which the receiving
		// activity must read.
		orderDetailBundle.putSerializable("hourlyOrder", hourlyOrderItem);
		orderDetailIntent.putExtras(orderDetailBundle);
		// Request code 42 is matched in onActivityResult.
		startActivityForResult(orderDetailIntent, 42);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TabOrderActivity.orderActivities.remove(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case 42:
			//订单详情返回成功后重新加载订单列表
			if(resultCode==RESULT_OK){
				hourlyOrderDatas.clear();
				hourlyOrderDatas = null;
				cusProDialog.show();
				getOrderData();
			}
			break;
		}
	}
	
	private class HourlyOrderListAdapter extends BaseAdapter{
	    @Override
		public int getCount() {
	    	// Null-safe, so the adapter can be installed before data exists or after a failure.
	    	return hourlyOrderDatas==null? 0:hourlyOrderDatas.size();
		}
	
		@Override
		public Object getItem(int position) {
			return hourlyOrderDatas==null? null:hourlyOrderDatas.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; a recycled row's ViewHolder
			// comes back from its tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_order_hourly, null);
				
				holder.txt_orderhourly_item_number = (TextView) convertView.findViewById(R.id.txt_orderhourly_item_number);
				holder.txt_orderhourly_item_state = (TextView) convertView.findViewById(R.id.txt_orderhourly_item_state);
				holder.txt_orderhourly_item_time = (TextView) convertView.findViewById(R.id.txt_orderhourly_item_time);
				holder.txt_orderhourly_item_payprice = (TextView) convertView.findViewById(R.id.txt_orderhourly_item_payprice);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			HourlyOrder hourlyOrderItem = hourlyOrderDatas.get(position);
			holder.txt_orderhourly_item_number.setText(hourlyOrderItem.getOrderNo());
			holder.txt_orderhourly_item_time.setText(hourlyOrderItem.getTime());
			
			String status = hourlyOrderItem.getStatus();
			// Status "0", "1" and "2" show in progress, completed and cancelled, each with its own
			// color.
			if("0".equals(status)){
				holder.txt_orderhourly_item_state.setText("进行中");
				holder.txt_orderhourly_item_state.setTextColor(getResources().getColor(R.color.hourly_list_1));
			}else if("1".equals(status)){
				holder.txt_orderhourly_item_state.setText("已完成");
				holder.txt_orderhourly_item_state.setTextColor(getResources().getColor(R.color.hourly_list_2));
			}else if("2".equals(status)){
				holder.txt_orderhourly_item_state.setText("已取消");
				holder.txt_orderhourly_item_state.setTextColor(getResources().getColor(R.color.hourly_list_3));
			}
			
			String payType = hourlyOrderItem.getPayType();
			String price = hourlyOrderItem.getTolPrice();
			// Pay type "0" shows the price with a yuan suffix, so "35" gives "35元"; any other
			// value, including "", shows offline collection.
			if("0".equals(payType)){
				holder.txt_orderhourly_item_payprice.setText(price + "元");
			}else{
				holder.txt_orderhourly_item_payprice.setText("线下收取");
			}
			
			return convertView;
		}
	
		/**
		 * Holds a row's four TextViews so they are looked up once per inflated row.
		 */
		class ViewHolder{
			TextView txt_orderhourly_item_number;	//订单编号
			TextView txt_orderhourly_item_state;	//订单状态
			TextView txt_orderhourly_item_time;		//交易时间
			TextView txt_orderhourly_item_payprice;	//支付金额
		}
	}

}
