/*
 * Runs a three-level address picker (district, then trade area, then street) followed by free-text
 * entry of a detail address, and returns the chosen names as the activity result. onCreate shows a
 * progress dialog and either parses the bundled place data on a worker thread or reuses the
 * already parsed static list. The handler then builds the district list on the UI thread. The
 * field addrType records which level the single ListView shows, so item clicks drill down and
 * header label clicks step back up. The confirm button packs the four strings into the result
 * intent.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.PlaceDis;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.PlaceStreet;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.PlaceTrade;
import com.welrerio.life.module.utils.CusProSmallBgDialog;
import com.welrerio.life.module.utils.MainToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveHousePayOrderAddrChoose extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btn_common_back,btn_addr_choose_confirm;
	private TextView txt_topbar_title,txt_mhpo_addr_dis,txt_mhpo_addr_trade,txt_mhpo_addr_street;
	private LinearLayout lLayout_mhpo_addr;
	private ListView list_mhpo_addr;
	private EditText edit_mhpo_addr;
	
	private List<PlaceStreet> streetDatas;
	private List<PlaceTrade> tradeDatas;
	/**
	 * Static, so it outlives this activity instance and later openings skip the file read.
	 * parsePlaceData only appends to it, which is why onCreate fills it only when it is empty.
	 */
	private static List<PlaceDis> disDatas = new ArrayList<PlaceDis>();
	/**
	 * Holds "dis", "trade" or "street", and decides which list onItemClick indexes with the
	 * clicked position.
	 */
	private String addrType;
	/**
	 * The picked names stay null until their level is chosen and are put into the result bundle as
	 * they are.
	 */
	private String strDis,strTrade,strStreet,strDetailAddr;
	
	private CusProSmallBgDialog cusProDialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initAdapter();
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_payorder_addr_choose);
		
		initView();
		
		if(disDatas == null || disDatas.size() == 0){
			readPlaceDataFromFile();
		}else{
			initAdapter();
		}
	}
	
	private void initView(){
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		
		btn_addr_choose_confirm = (Button) findViewById(R.id.btn_addr_choose_confirm);
		btn_addr_choose_confirm.setOnClickListener(this);
		
		txt_topbar_title = (TextView) findViewById(R.id.txt_topbar_title);
		
		txt_mhpo_addr_dis = (TextView) findViewById(R.id.txt_mhpo_addr_dis);
		txt_mhpo_addr_dis.setOnClickListener(this);
		txt_mhpo_addr_trade = (TextView) findViewById(R.id.txt_mhpo_addr_trade);
		txt_mhpo_addr_trade.setOnClickListener(this);
		txt_mhpo_addr_street = (TextView) findViewById(R.id.txt_mhpo_addr_street);
		txt_mhpo_addr_street.setOnClickListener(this);
		
		edit_mhpo_addr = (EditText) findViewById(R.id.edit_mhpo_addr);
		
		lLayout_mhpo_addr = (LinearLayout) findViewById(R.id.lLayout_mhpo_addr);
		list_mhpo_addr = (ListView) findViewById(R.id.list_mhpo_addr);
		list_mhpo_addr.setOnItemClickListener(this);
		
		// This local variable shadows the field of the same name, so it only picks the title and
		// leaves the field unset.
		String addrType = getIntent().getExtras().getString("type");
		if("start".equals(addrType)){
			txt_topbar_title.setText("选择出发地址");
		}else{
			txt_topbar_title.setText("选择目的地址");
		}
		
		cusProDialog = new CusProSmallBgDialog(this);
		cusProDialog.setMsg("加载地址列表...");
		// Cancelling the loading dialog, for example with the back key, closes the whole picker.
		cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		cusProDialog.show();
	}
	
	private void readPlaceDataFromFile(){
		// The asset is read off the UI thread. Its lines are joined without separators, which JSON
		// parsing tolerates because line breaks are only whitespace between tokens.
		final Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					InputStreamReader isr = new InputStreamReader(getResources().getAssets().open("placeinfo.txt"));
					BufferedReader br = new BufferedReader(isr);
					StringBuffer sb = new StringBuffer();
					String line = "";
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					br.close();
					isr.close();
					parsePlaceData(sb.toString());
					// Reached only when the file was read without an IOException; only then is the
					// list built and the dialog dismissed.
					handler.sendEmptyMessage(0);
				} catch (IOException ex) {

				}
			}
		};
		thread.start();
	}
	
	/**
	 * Expects an object whose "area" array holds districts. Each district has a "name" and a "dis"
	 * array of trade areas, and each trade area has a "name" and an optional "vallage" array of
	 * streets. A missing "vallage" gives an empty street list. A JSONException ends parsing and
	 * keeps the districts added before it.
	 */
	private void parsePlaceData(String t){
		try {
			JSONObject obj = new JSONObject(t);
			JSONArray disArray = obj.optJSONArray("area");
			for(int i = 0; i < disArray.length(); i++){
				JSONObject disObj = disArray.getJSONObject(i);
				PlaceDis disItem = new PlaceDis();
				disItem.setName(disObj.optString("name"));
				JSONArray tradeArray = disObj.optJSONArray("dis");
				List<PlaceTrade> tradeList = new ArrayList<PlaceTrade>();
				for(int j = 0; j < tradeArray.length(); j++){
					JSONObject tradeObj = tradeArray.getJSONObject(j);
					PlaceTrade tradeItem = new PlaceTrade();
					tradeItem.setName(tradeObj.optString("name"));
					JSONArray streetArray = tradeObj.optJSONArray("vallage");
					List<PlaceStreet> streetList = new ArrayList<PlaceStreet>();
					if(streetArray != null){
						for(int k = 0; k < streetArray.length(); k++){
							JSONObject streetObj = streetArray.getJSONObject(k);
							PlaceStreet streetItem = new PlaceStreet();
							streetItem.setName(streetObj.optString("name"));
							streetList.add(streetItem);
						}
					}
					
					tradeItem.setStreetList(streetList);
					tradeList.add(tradeItem);
				}
				
				disItem.setTradeList(tradeList);
				disDatas.add(disItem);
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Resets the level to districts and dismisses the dialog. It runs directly when the data is
	 * cached, otherwise through the handler.
	 */
	private void initAdapter(){
		addrType = "dis";
		list_mhpo_addr.setAdapter(new DisAddrListAdapter());
		cusProDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_common_back:
			finish();
			break;
		// Clicking the district label goes back to the top level, hiding the lower labels and the
		// detail entry. The earlier strTrade and strStreet values are kept until new choices
		// overwrite them.
		case R.id.txt_mhpo_addr_dis:
			addrType = "dis";
			txt_mhpo_addr_trade.setVisibility(View.GONE);
			txt_mhpo_addr_street.setVisibility(View.GONE);
			lLayout_mhpo_addr.setVisibility(View.GONE);
			list_mhpo_addr.setVisibility(View.VISIBLE);
			list_mhpo_addr.setAdapter(new DisAddrListAdapter());
			break;
		// Shows the trade areas of the district picked last; tradeDatas is only set after a
		// district click.
		case R.id.txt_mhpo_addr_trade:
			addrType = "trade";
			txt_mhpo_addr_street.setVisibility(View.GONE);
			lLayout_mhpo_addr.setVisibility(View.GONE);
			list_mhpo_addr.setVisibility(View.VISIBLE);
			list_mhpo_addr.setAdapter(new TradeAddrListAdapter());
			break;
		case R.id.txt_mhpo_addr_street:
			addrType = "street";
			lLayout_mhpo_addr.setVisibility(View.GONE);
			list_mhpo_addr.setVisibility(View.VISIBLE);
			list_mhpo_addr.setAdapter(new StreetAddrListAdapter());
			break;
		// Confirm needs a detail address that is not empty after trimming. Inner spaces and
		// newlines are then removed, so "  Room 3 01 " becomes "Room 3 01" and then "Room301". The
		// district, trade and street values are sent even if still null.
		case R.id.btn_addr_choose_confirm:
			strDetailAddr = edit_mhpo_addr.getText().toString().trim();
			if(!"".equals(strDetailAddr) && strDetailAddr != null){
				strDetailAddr = strDetailAddr.replace(" ", "");
				strDetailAddr = strDetailAddr.replace("\n", "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("strDis", strDis);
				bundle.putString("strTrade", strTrade);
				bundle.putString("strStreet", strStreet);
				bundle.putString("strDetailAddr", strDetailAddr);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				MainToast.show(this, "请完善地址信息", Toast.LENGTH_SHORT);
			}
			break;
		}
	}
	/**
	 * Each adapter reads its list field on every call, so tradeDatas or streetDatas must be
	 * assigned before the matching adapter is set.
	 */
	class DisAddrListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return disDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return disDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused: a new row is inflated only when none is recycled, and the
			// ViewHolder tag saves the findViewById lookup on later binds.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_mhpo_addr, null);
				holder.txt_list_item_mhop_addr = (TextView) convertView.findViewById(R.id.txt_list_item_mhop_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_list_item_mhop_addr.setText(disDatas.get(position).getName());
			return convertView;
		}

	}
	class TradeAddrListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return tradeDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return tradeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_mhpo_addr, null);
				holder.txt_list_item_mhop_addr = (TextView) convertView.findViewById(R.id.txt_list_item_mhop_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_list_item_mhop_addr.setText(tradeDatas.get(position).getName());
			return convertView;
		}

	}
	class StreetAddrListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return streetDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return streetDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_mhpo_addr, null);
				holder.txt_list_item_mhop_addr = (TextView) convertView.findViewById(R.id.txt_list_item_mhop_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_list_item_mhop_addr.setText(streetDatas.get(position).getName());
			return convertView;
		}

	}
	class ViewHolder{
		TextView txt_list_item_mhop_addr;
	}
	/**
	 * The position indexes the list for the current level. Each pick stores the name, shows it in
	 * its header label, loads that item's children and advances the level. A street pick instead
	 * shows the detail entry and hides the list, leaving addrType at "street".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if("dis".equals(addrType)){
			PlaceDis placeDisItem = disDatas.get(position);
			txt_mhpo_addr_dis.setVisibility(View.VISIBLE);
			txt_mhpo_addr_dis.setText(placeDisItem.getName());
			strDis = placeDisItem.getName();
			tradeDatas = placeDisItem.getTradeList();
			list_mhpo_addr.setAdapter(new TradeAddrListAdapter());
			addrType = "trade";
		}else if("trade".equals(addrType)){
			PlaceTrade placeTradeItem = tradeDatas.get(position);
			txt_mhpo_addr_trade.setVisibility(View.VISIBLE);
			txt_mhpo_addr_trade.setText(placeTradeItem.getName());
			strTrade = placeTradeItem.getName();
			streetDatas = placeTradeItem.getStreetList();
			list_mhpo_addr.setAdapter(new StreetAddrListAdapter());
			addrType = "street";
		}else if("street".equals(addrType)){
			PlaceStreet placeStreetItem = streetDatas.get(position);
			txt_mhpo_addr_street.setVisibility(View.VISIBLE);
			txt_mhpo_addr_street.setText(placeStreetItem.getName());
			strStreet = placeStreetItem.getName();
			lLayout_mhpo_addr.setVisibility(View.VISIBLE);
			list_mhpo_addr.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On a finger-down outside the focused EditText the soft keyboard is hidden. The event is
	 * still passed on, so the touched view reacts as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Check whether the touch position located in EditText, if not hides the
	 * input box
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// The EditText bounds come from its position in the window. The comparisons are strict, so
		// a touch exactly on an edge counts as outside: with left 100 and width 200, only x from
		// 101 to 299 keeps the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// clicking EditBox,retained EditText focus
				return false;
			} else {
				return true;
			}
		}
		// if EditText is not focused,do nothing
		return false;
	}

	/**
	 * Hide input key.
	 */
	private void hideSoftInput(IBinder token) {
		// A view without a window token has nothing to hide the keyboard from, so the call is
		// skipped.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
