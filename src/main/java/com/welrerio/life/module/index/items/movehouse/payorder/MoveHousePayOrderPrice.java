/*
 * Shows moving-company price quotes for a move described by the launching screen's extras, then
 * hands the chosen quote to the contact screen. onCreate binds views, reads the extras into fields
 * and, if the network is up, starts a chained pair of POSTs: getKilo asks for the distance between
 * the two streets, parseKiloData rounds it to whole kilometres, and only then getPriceData sends
 * every order parameter and parseCompPriceData fills compList for the list adapter. Each row's
 * click listeners copy that company's prices into shared fields (tolPrice through corpId), which
 * createCompDescDialog and the btn_pay_desc branch of onClick read afterwards. The contact screen
 * is started with request code 72, and a RESULT_OK from it is passed back up before this screen
 * finishes.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.CompPriceCal;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener for the back button, the order-detail toggle and the
 * views inside each description dialog, so onClick dispatches on view id.
 */
public class MoveHousePayOrderPrice extends Activity implements
		View.OnClickListener {
	private ListView list_mhpo_comp;
	private Button btn_common_back;
	private ImageView img_show_order;
	
	private TextView txt_mhpo_kilo;
	private TextView txt_mhpo_start_place;
	private TextView txt_mhpo_end_place;
	private TextView txt_mhpo_fur_count;
	private TextView txt_mhpo_val_count;
	private TextView txt_mhpo_airc_count;
	private TextView txt_mhpo_pia_count;
	private TextView txt_mhpo_lift_count;
	
	private TextView txt_mhpo_final_time;
	
	private TextView txt_mhpo_price_add;
	
	private LinearLayout lLayout_order_detail;
	
	/**
	 * Null when no quote list was parsed; the adapter treats null as zero rows.
	 */
	private List<CompPriceCal> compList;
	
	private String strStreetStart;
	private String strStreetEnd;
	private String startLift;
	private String endLift;
	private String detailTime;
	private String detailTimeFormat;
	private String strDisStart;
	private String strTradeStart;
	private String strDetailAddrStart;
	private String strDisEnd;
	private String strTradeEnd;
	private String strDetailAddrEnd;
	/**
	 * Distance in whole kilometres as a string, set by parseKiloData before getPriceData sends it.
	 */
	private String tolKilo;
	private int liftCount;
	private int furCount;
	private int valueCount;
	private int aircdCount;
	private int piaCount;
	/**
	 * Drives both the displayed surcharge ("50" or "0") and the ispeak flag sent to the server.
	 */
	private boolean timeAdd;
	
	private Dialog cusProDialog;
	/**
	 * Rebuilt each time a row's description area is tapped, so onClick only ever dismisses the
	 * most recently created dialog.
	 */
	private Dialog compDescDialog;
	
	/**
	 * Starts true, so the first tap on img_show_order hides lLayout_order_detail.
	 */
	private boolean isOrderVis = true;
	
	/**
	 * Quote of the last row the user tapped; written by the row listeners and read later by
	 * createCompDescDialog and the btn_pay_desc branch.
	 */
	private String tolPrice;
	private String furPri;
	private String valPri;
	private String aircPri;
	private String piaPri;
	private String priceType;
	private String corpId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_payorder_price);
		
		// Order matters: initIntent writes into views bound by initView, and the requests started
		// by checkNet read the street strings initIntent stores.
		initView();
		initIntent();
		checkNet();
	}
	
	private void initView(){
		list_mhpo_comp = (ListView) this.findViewById(R.id.list_mhpo_comp);
		
		btn_common_back = (Button) this.findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		
		img_show_order = (ImageView) this.findViewById(R.id.img_show_order);
		img_show_order.setOnClickListener(this);
		
		lLayout_order_detail = (LinearLayout) this.findViewById(R.id.lLayout_order_detail);
		
		txt_mhpo_kilo = (TextView) this.findViewById(R.id.txt_mhpo_kilo);
		txt_mhpo_start_place = (TextView) this.findViewById(R.id.txt_mhpo_start_place);
		txt_mhpo_end_place = (TextView) this.findViewById(R.id.txt_mhpo_end_place);
		txt_mhpo_lift_count = (TextView) this.findViewById(R.id.txt_mhpo_lift_count);
		txt_mhpo_fur_count = (TextView) this.findViewById(R.id.txt_mhpo_fur_count);
		txt_mhpo_val_count = (TextView) this.findViewById(R.id.txt_mhpo_val_count);
		txt_mhpo_airc_count = (TextView) this.findViewById(R.id.txt_mhpo_airc_count);
		txt_mhpo_pia_count = (TextView) this.findViewById(R.id.txt_mhpo_pia_count);
		txt_mhpo_final_time = (TextView) this.findViewById(R.id.txt_mhpo_final_time);
		txt_mhpo_price_add = (TextView) this.findViewById(R.id.txt_mhpo_price_add);
		
		// Not cancelable, so it stays up until one of the request paths dismisses it.
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		cusProDialog.setCancelable(false);
	}
	
	private void initIntent(){
		// The extras are required: the bundle is dereferenced directly, and startLift and endLift
		// must hold integer strings for the parseInt below.
		Bundle bundle = this.getIntent().getExtras();
		startLift = bundle.getString("startLift");
		endLift = bundle.getString("endLift");
		detailTime = bundle.getString("detailTime");
		detailTimeFormat = bundle.getString("detailTimeFormat");
		strDisStart = bundle.getString("strDisStart");
		strTradeStart = bundle.getString("strTradeStart");
		strStreetStart = bundle.getString("strStreetStart");
		strDetailAddrStart = bundle.getString("strDetailAddrStart");
		strDisEnd = bundle.getString("strDisEnd");
		strTradeEnd = bundle.getString("strTradeEnd");
		strStreetEnd = bundle.getString("strStreetEnd");
		strDetailAddrEnd = bundle.getString("strDetailAddrEnd");
		timeAdd = bundle.getBoolean("timeAdd");
		furCount = bundle.getInt("furCount");
		valueCount = bundle.getInt("valueCount");
		aircdCount = bundle.getInt("aircdCount");
		piaCount = bundle.getInt("piaCount");
		
		// Floors at both ends are summed, e.g. "3" and "5" give 8; a missing or non-numeric value
		// makes parseInt throw NumberFormatException.
		liftCount = Integer.parseInt(startLift) + Integer.parseInt(endLift);
		txt_mhpo_lift_count.setText(String.valueOf(liftCount));
		// Only the displayed surcharge; the price request sends the ispeak flag instead of an
		// amount.
		if(timeAdd){
			txt_mhpo_price_add.setText("50");
		}else{
			txt_mhpo_price_add.setText("0");
		}
		
		txt_mhpo_final_time.setText(detailTime);
		txt_mhpo_start_place.setText(strStreetStart);
		txt_mhpo_end_place.setText(strStreetEnd);
		txt_mhpo_fur_count.setText(String.valueOf(furCount));
		txt_mhpo_val_count.setText(String.valueOf(valueCount));
		txt_mhpo_airc_count.setText(String.valueOf(aircdCount));
		txt_mhpo_pia_count.setText(String.valueOf(piaCount));
	}
	
	private void checkNet(){
		// Without a network only a toast appears: no request is made and the list stays empty.
		if(!CheckUtil.checkNet(getApplicationContext())){
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			// Dismissed by either request's failure callback, by parseKiloData's error branches,
			// or by initCompPriceListAdapter once the list is set.
			cusProDialog.show();
			getKilo();
		}
	}
	
	private void getKilo() {
        Log.i("WelreRioLog---->", "calKilo:" + strStreetStart + "---->"
				+ strStreetEnd);
		AjaxParams params = new AjaxParams();
		
		// The distance service takes the street strings only, not the district or detailed
		// address.
		params.put("start", strStreetStart);
		params.put("stop", strStreetEnd);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.CAL_KILO, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String t) {
						// A null body is ignored without dismissing the progress dialog.
						if (t != null) {
                            Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
							parseKiloData(NetUtil.unescapeUnicode(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(MoveHousePayOrderPrice.this, "网络不给力呀",
								Toast.LENGTH_SHORT);
					}
				});
	}
	
	private void parseKiloData(String strJson) {
		// An empty body or the literal "null" is treated as no distance available.
		if ("".equals(strJson) || "null".equals(strJson)) {
			cusProDialog.dismiss();
			MainToast.show(this, "无法获取里程数", Toast.LENGTH_SHORT);
		} else {
			try {
				JSONObject jo = new JSONObject(strJson);
				String distance = jo.optString("distance");
                Log.i("WelreRioLog---->", "distance:" + distance);
				// optString gives "" for a missing key and "null" for a JSON null, so both mean
				// the addresses could not be resolved.
				if ("null".equals(distance) || "".equals(distance)) {
					cusProDialog.dismiss();
					MainToast.show(this, "地址有误，请更正", Toast.LENGTH_LONG);
				} else {
					// Metres to kilometres, rounded half up to an integer: 12499 gives 12.499 and
					// "12", 12500 gives 12.5 and "13". Only JSONException is caught, so a
					// non-numeric distance string makes parseDouble throw out of this method.
					double numKilo = Double.parseDouble(distance)/ 1000;
					tolKilo = new BigDecimal(numKilo).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString();
					txt_mhpo_kilo.setText(tolKilo);
					// 获取价格的网络请求
					getPriceData();
				}
			} catch (JSONException e) {
				// A malformed body closes the progress dialog without any message.
				cusProDialog.dismiss();
			}
		}
	}
	
	private void getPriceData(){
		AjaxParams params = new AjaxParams();
		// floornum carries the combined lift count from both ends, and distance is the rounded
		// kilometre string from the first request.
		params.put("movetime", detailTimeFormat);
		params.put("startaddress", strStreetStart);
		params.put("finishaddress", strStreetEnd);
		params.put("distance", tolKilo);
		params.put("floornum", String.valueOf(liftCount));
		params.put("furninum", String.valueOf(furCount));
		params.put("valuablenum", String.valueOf(valueCount));
		params.put("airconditionum", String.valueOf(aircdCount));
		params.put("pianonum", String.valueOf(piaCount));
		params.put("ispeak", timeAdd ? "1" : "0");
		
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.COMP_PRICE_CAL, params, 
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(String t) {
						if(t!=null){
							// The adapter is installed even when parsing yields null, so a failed
							// or empty quote list shows as an empty ListView and the progress
							// dialog is still dismissed.
							compList = parseCompPriceData(NetUtil.unescapeUnicode(t));
							// init ListAdapter
							initCompPriceListAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(MoveHousePayOrderPrice.this, "网络不给力呀", Toast.LENGTH_SHORT);
					}
				});
	}
	
	private List<CompPriceCal> parseCompPriceData(String strJson){
		List<CompPriceCal> dataList ;
		// "[]" and "null" give null rather than an empty list; any other text the JSONArray
		// constructor rejects, including "", ends in the catch below.
		if("[]".equals(strJson) || "null".equals(strJson)){
			dataList = null;
		}else{
			dataList = new ArrayList<CompPriceCal>();
			try {
				JSONArray ja = new JSONArray(strJson);
				for(int i = 0;i < ja.length();i++){
					JSONObject jo = ja.getJSONObject(i);
					CompPriceCal compPriceItem = new CompPriceCal();
					// optString turns missing keys into empty strings, so the CompPriceCal fields
					// read here are not null.
					compPriceItem.setCorp_id(jo.optString("corp_id"));
					compPriceItem.setCorp_name(jo.optString("corp_name"));
					compPriceItem.setOrdertype(jo.optString("ordertype"));
					compPriceItem.setPintro(jo.optString("pintro"));
					compPriceItem.setCorpintro(jo.optString("corpintro"));
					compPriceItem.setFurninum(jo.optString("furninum"));
					compPriceItem.setFurniprice(jo.optString("furniprice"));
					compPriceItem.setValuablenum(jo.optString("valuablenum"));
					compPriceItem.setValuableprice(jo.optString("valuableprice"));
					compPriceItem.setAirconditionum(jo.optString("airconditionum"));
					compPriceItem.setAirconditionprice(jo.optString("airconditionprice"));
					compPriceItem.setPianonum(jo.optString("pianonum"));
					compPriceItem.setPianoprice(jo.optString("pianoprice"));
					compPriceItem.setTotalprice(jo.optString("totalprice"));
					compPriceItem.setDistancepic(jo.optString("distancepic"));
					compPriceItem.setFloorprice(jo.optString("floorprice"));
					compPriceItem.setIspeakprice(jo.optString("ispeakprice"));
					dataList.add(compPriceItem);
				}
			} catch (JSONException e) {
				// A parse error partway through discards the items already read, not just the bad
				// one.
				dataList = null;
			}
		}
		return dataList;
	}
	
	private void initCompPriceListAdapter(){
		// A fresh adapter is set on every successful response, replacing any earlier one.
		list_mhpo_comp.setAdapter(new MHPriceListAdapter());
		cusProDialog.dismiss();
	}
	
	private class MHPriceListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Null compList counts as zero rows, so getView is never asked to read from it.
			return compList ==null ? 0 : compList.size();
		}

		@Override
		public Object getItem(int position) {
			return compList ==null ? null : compList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated without a parent; the ViewHolder is stored as the tag so recycled rows
				// skip the findViewById lookups.
				convertView = MoveHousePayOrderPrice.this.getLayoutInflater().inflate(R.layout.list_item_mhpo_comp, null);
				holder.txt_comp_name =  (TextView) convertView.findViewById(R.id.txt_comp_name);
				holder.txt_tol_price = (TextView) convertView.findViewById(R.id.txt_tol_price);
				holder.txt_price_type_desc =  (TextView) convertView.findViewById(R.id.txt_price_type_desc);
				holder.btn_to_order = (Button) convertView.findViewById(R.id.btn_to_order);
				holder.lLayout_show_price = (LinearLayout) convertView.findViewById(R.id.lLayout_show_price);
				holder.lLayout_show_comp_desc = (LinearLayout) convertView.findViewById(R.id.lLayout_show_comp_desc);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are reassigned on every bind, so a recycled row always acts for its
			// current position rather than the one it was first built for.
			final CompPriceCal compItem = compList.get(position);
			holder.txt_comp_name.setText(compItem.getCorp_name());

			final String corpDesc = compItem.getCorpintro();
			final String priceDesc = compItem.getPintro();
			String price_type = compItem.getOrdertype();			
			// Only ordertype "1" gets the base-plus-service label; any other value, including an
			// empty one, is labelled as a package price.
			if("1".equals(price_type)){
				holder.txt_price_type_desc.setText("(基础费+服务费)");
			}else{
				holder.txt_price_type_desc.setText("(套餐费)");
			}
			
			// Point price
			final String thisCorp_id = compItem.getCorp_id();
			// These finals are captured by the listeners below; the shared fields are filled only
			// at click time, because getView runs for many rows and would otherwise leave them
			// holding whichever row was bound last.
			final String thisTolP = compItem.getTotalprice();
			final String thisFurP = compItem.getFurniprice();
			final String thisValP = compItem.getValuableprice();
			final String thisAircP = compItem.getAirconditionprice();
			final String thisPiaP = compItem.getPianoprice();
			final String price_type_total = price_type;
			// The server's total is shown as-is with a yuan sign prefix; no arithmetic is done on
			// it here.
			holder.txt_tol_price.setText("￥" + thisTolP);
			
			holder.lLayout_show_comp_desc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fields must be set before createCompDescDialog, which reads tolPrice
						// for the dialog's price line, and before btn_pay_desc, which sends them
						// all.
						tolPrice = thisTolP;
						furPri = thisFurP;
						valPri = thisValP;
						aircPri = thisAircP;
						piaPri = thisPiaP;
						priceType = price_type_total;
						corpId = thisCorp_id;
						compDescDialog = createCompDescDialog(MoveHousePayOrderPrice.this,corpDesc,"公司介绍");
						compDescDialog.show();
					}
				});
			
			holder.btn_to_order.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tolPrice = thisTolP;
						furPri = thisFurP;
						valPri = thisValP;
						aircPri = thisAircP;
						piaPri = thisPiaP;
						priceType = price_type_total;
						corpId = thisCorp_id;
						
						// Builds the same bundle as the btn_pay_desc branch of onClick, so keys
						// must stay in step; counts are sent as strings and timeAdd as "1"/"0",
						// unlike the int and boolean extras this screen received.
						Intent payIntent = new Intent(MoveHousePayOrderPrice.this,MoveHousePayOrderContactActivity.class);
						Bundle payBundle = new Bundle();
						payBundle.putString("tolPrice", tolPrice);
						payBundle.putString("furPri", furPri);
						payBundle.putString("valPri", valPri);
						payBundle.putString("aircPri", aircPri);
						payBundle.putString("piaPri", piaPri);
						payBundle.putString("priceType", priceType);
						payBundle.putString("corpId", corpId);
						payBundle.putString("strDisStart", strDisStart);
						payBundle.putString("strDisEnd", strDisEnd);
						payBundle.putString("strTradeStart", strTradeStart);
						payBundle.putString("strTradeEnd", strTradeEnd);
						payBundle.putString("strStreetStart", strStreetStart);
						payBundle.putString("strStreetEnd", strStreetEnd);
						payBundle.putString("strDetailAddrStart", strDetailAddrStart);
						payBundle.putString("strDetailAddrEnd", strDetailAddrEnd);
						payBundle.putString("detailTimeFormat", detailTimeFormat);
						payBundle.putString("detailTime", detailTime);
						payBundle.putString("tolKilo", tolKilo);
						payBundle.putString("liftCount", String.valueOf(liftCount));
						payBundle.putString("furCount", String.valueOf(furCount));
						payBundle.putString("valueCount", String.valueOf(valueCount));
						payBundle.putString("aircdCount", String.valueOf(aircdCount));
						payBundle.putString("piaCount", String.valueOf(piaCount));
						payBundle.putString("timeAdd", timeAdd?"1":"0");
						payIntent.putExtras(payBundle);
						// Request code 72 is the one onActivityResult checks.
						startActivityForResult(payIntent, 72);
					}
				});
			
			holder.lLayout_show_price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tolPrice = thisTolP;
					furPri = thisFurP;
					valPri = thisValP;
					aircPri = thisAircP;
					piaPri = thisPiaP;
					priceType = price_type_total;
					corpId = thisCorp_id;
					// Same dialog as the company description, but filled with the price breakdown
					// text.
					compDescDialog = createCompDescDialog(MoveHousePayOrderPrice.this,priceDesc,"价格介绍");
					compDescDialog.show();
				}
			});
			
			return convertView;
		}
		
		/**
		 * Cached child views of one list row, held in the row's tag.
		 */
		class ViewHolder{
			TextView txt_comp_name;
			TextView txt_price_type_desc;
			TextView txt_tol_price;
			Button btn_to_order;
			LinearLayout lLayout_show_price;
			LinearLayout lLayout_show_comp_desc;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Dialog views are included because createCompDescDialog registers this Activity as their
		// listener.
		switch(v.getId()){
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.img_show_order:
			// Flips both the flag and the panel visibility so they stay in agreement.
			if(!isOrderVis){
				isOrderVis = true;
				lLayout_order_detail.setVisibility(View.VISIBLE);
			}else{
				isOrderVis = false;
				lLayout_order_detail.setVisibility(View.GONE);
			}
			
			break;
		// Tapping the dialog's description area closes it.
		case R.id.lLayout_dialog_desc:
			compDescDialog.dismiss();
			break;
		// Uses the quote fields set by whichever row opened the dialog, then opens the contact
		// screen exactly as the row's order button does.
		case R.id.btn_pay_desc:
			compDescDialog.dismiss();
			
			Intent payIntent = new Intent(MoveHousePayOrderPrice.this,MoveHousePayOrderContactActivity.class);
			Bundle payBundle = new Bundle();
			payBundle.putString("tolPrice", tolPrice);
			payBundle.putString("furPri", furPri);
			payBundle.putString("valPri", valPri);
			payBundle.putString("aircPri", aircPri);
			payBundle.putString("piaPri", piaPri);
			payBundle.putString("priceType", priceType);
			payBundle.putString("corpId", corpId);
			payBundle.putString("strDisStart", strDisStart);
			payBundle.putString("strDisEnd", strDisEnd);
			payBundle.putString("strTradeStart", strTradeStart);
			payBundle.putString("strTradeEnd", strTradeEnd);
			payBundle.putString("strStreetStart", strStreetStart);
			payBundle.putString("strStreetEnd", strStreetEnd);
			payBundle.putString("strDetailAddrStart", strDetailAddrStart);
			payBundle.putString("strDetailAddrEnd", strDetailAddrEnd);
			payBundle.putString("detailTimeFormat", detailTimeFormat);
			payBundle.putString("detailTime", detailTime);
			payBundle.putString("tolKilo", tolKilo);
			payBundle.putString("liftCount", String.valueOf(liftCount));
			payBundle.putString("furCount", String.valueOf(furCount));
			payBundle.putString("valueCount", String.valueOf(valueCount));
			payBundle.putString("aircdCount", String.valueOf(aircdCount));
			payBundle.putString("piaCount", String.valueOf(piaCount));
			payBundle.putString("timeAdd", timeAdd?"1":"0");
			payIntent.putExtras(payBundle);
			
			startActivityForResult(payIntent, 72);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Each segment of desc split on the full-width semicolon is followed by a blank line, so "A；B"
	 * becomes "A\n\nB\n\n"; desc must not be null.
	 */
	private Dialog createCompDescDialog(Context context, String desc,String title) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_movehouse_comp_desc_dialog, null);

		LinearLayout lLayout_dialog_desc = (LinearLayout)view.findViewById(R.id.lLayout_dialog_desc);
		lLayout_dialog_desc.setOnClickListener(this);
		
		TextView txt_desc_type = (TextView) view.findViewById(R.id.txt_desc_type);
		txt_desc_type.setText(title);
		
		TextView txt_desc = (TextView) view.findViewById(R.id.txt_desc);
		
		StringBuffer sb = new StringBuffer();
		String[] strs = desc.split("；");
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			sb.append("\n\n");
		}
		txt_desc.setText(sb.toString());
		
		TextView txt_price_desc = (TextView) view.findViewById(R.id.txt_price_desc);
		// Reads the tolPrice field, which the calling listener sets just before creating the
		// dialog.
		txt_price_desc.setText("￥" + tolPrice);
		
		Button btn_pay_desc = (Button) view.findViewById(R.id.btn_pay_desc);
		btn_pay_desc.setOnClickListener(this);

		// Sized from the screen: 90% of the width and 60% of the height, e.g. a 1080 by 1920
		// display gives 972 by 1152.
		int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();

		Dialog dialog = new Dialog(context, R.style.cusProgressDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.9);
		wl.height = (int) (height * 0.6);
		window.setAttributes(wl);
		// Touching outside also closes the dialog, in addition to the description area.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 72:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:break;
		}
	}
}
