/*
 * Shows an exact moving-price quote from the move details passed in the launching Intent, then
 * lets the user go on to the contact-details step. onCreate binds the views, reads and displays
 * the extras, and checks the network. If online, it chains two POST requests: getKilo asks for the
 * distance between the two street names, and when that succeeds it calls getPriceData, which asks
 * for per-company quotes and shows the cheapest one. The values read from the Intent and those
 * saved from the cheapest quote are stored in fields. onClick reads those fields when it forwards
 * everything to MoveHousePayOrderContactActivity.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 搬家预付订单——有明确地址和楼层，准确算价界面
 * 
 */
public class MoveHousePayOrderPriceActivity extends Activity implements View.OnClickListener {
	// View控件
	private Button btn_pay_desc;
	private Button btn_common_back;
	private TextView txt_mhpo_kilo;
	// 上面地址相关
	private TextView txt_mhpo_start_place;
	private TextView txt_mhpo_end_place;
	private TextView txt_mhpo_fur_count;
	private TextView txt_mhpo_val_count;
	private TextView txt_mhpo_airc_count;
	private TextView txt_mhpo_pia_count;
	private TextView txt_mhpo_final_time_hours;
	private TextView txt_mhpo_final_time;

	// 下面价格相关
	private TextView txt_tol_price;
	private TextView txt_price_comp_name;
	
	// ProgressDialog
	private Dialog cusProDialog;
	
	// 列表判空linearlayout和正常linearlayout
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout ll1_p;
	private LinearLayout ll2_p;
	private LinearLayout ll3_p;
	private LinearLayout ll4_p;
	
	// 参数列表
	private String tolKilo;
	private String startLift;
	private String endLift;
	private String detailTime;
	private String detailTimeFormat;
	private String strDisStart;
	private String strTradeStart;
	private String strStreetStart;
	private String strStreetEnd;
	private String strDetailAddrStart;
	private String strDetailAddrEnd;
	private String strDisEnd;
	private String strTradeEnd;
	private String tolPrice;
	/**
	 * Parsed company quotes from the last price response; null when the body was "[]" or "null" or
	 * could not be parsed.
	 */
	private List<CompPriceCal> compList;
	/**
	 * Peak-time flag, sent to the server as ispeak and forwarded as "1" or "0".
	 */
	private boolean timeAdd;
	private int furCount;
	private int valueCount;
	private int aircdCount;
	private int piaCount;
	/**
	 * Sum of the start and end floor numbers, where 0 on a side means that side has a lift; for
	 * example start 3 and end 0 give a floornum of 3.
	 */
	private int liftCount;
	
	// 价格数据
	private String priceType;
	private String corpId;
	private String furPri;
	private String valPri;
	private String aircPri;
	private String piaPri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_house_pay_order_price);
		// initView must run first because initIntent writes into the views and checkNet uses the
		// dialog and the pay button.
		initView();
		initIntent();
		checkNet();
	}

	private void initView() {
		btn_pay_desc = (Button) findViewById(R.id.btn_pay_desc);
		btn_pay_desc.setOnClickListener(this);
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		txt_mhpo_kilo = (TextView) findViewById(R.id.txt_mhpo_kilo);
		txt_mhpo_start_place = (TextView) findViewById(R.id.txt_mhpo_start_place);
		txt_mhpo_end_place = (TextView) findViewById(R.id.txt_mhpo_end_place);
		txt_mhpo_fur_count = (TextView) findViewById(R.id.txt_mhpo_fur_count);
		txt_mhpo_val_count = (TextView) findViewById(R.id.txt_mhpo_val_count);
		txt_mhpo_airc_count = (TextView) findViewById(R.id.txt_mhpo_airc_count);
		txt_mhpo_pia_count = (TextView) findViewById(R.id.txt_mhpo_pia_count);
		txt_mhpo_final_time_hours = (TextView) findViewById(R.id.txt_mhpo_final_time_hours);
		txt_mhpo_final_time = (TextView) findViewById(R.id.txt_mhpo_final_time);
		txt_tol_price = (TextView) findViewById(R.id.txt_tol_price);
		txt_price_comp_name = (TextView) findViewById(R.id.txt_price_comp_name);
		
		ll1 = (LinearLayout)findViewById(R.id.ll1);
		ll2 = (LinearLayout)findViewById(R.id.ll2);
		ll3 = (LinearLayout)findViewById(R.id.ll3);
		ll4 = (LinearLayout)findViewById(R.id.ll4);
		ll1_p = (LinearLayout)findViewById(R.id.ll1_p);
		ll2_p = (LinearLayout)findViewById(R.id.ll2_p);
		ll3_p = (LinearLayout)findViewById(R.id.ll3_p);
		ll4_p = (LinearLayout)findViewById(R.id.ll4_p);
		
		// Not cancelable, so the user cannot dismiss it while a request is pending; the failure
		// paths and the price success path dismiss it.
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		cusProDialog.setCancelable(false);
	}

	private void initIntent() {
		// getInt and getBoolean default to 0 and false when a key is absent.
		Bundle bundle = getIntent().getExtras();
		startLift = bundle.getString("startLift");// 楼层-起点
		endLift = bundle.getString("endLift");// 楼层-终点
		detailTime = bundle.getString("detailTime");// 时间
		detailTimeFormat = bundle.getString("detailTimeFormat");// 时间格式
		strDisStart = bundle.getString("strDisStart");// 区划名称-起点
		strTradeStart = bundle.getString("strTradeStart");// 商圈名称-起点
		strStreetStart = bundle.getString("strStreetStart");// 街道名称-起点
		strDetailAddrStart = bundle.getString("strDetailAddrStart");// 详细地址-起点
		strDisEnd = bundle.getString("strDisEnd");// 区划名称-终点
		strTradeEnd = bundle.getString("strTradeEnd");// 商圈名称-终点
		strStreetEnd = bundle.getString("strStreetEnd");// 街道名称-终点
		strDetailAddrEnd = bundle.getString("strDetailAddrEnd");// 详细地址-终点
		timeAdd = bundle.getBoolean("timeAdd");
		furCount = bundle.getInt("furCount");
		valueCount = bundle.getInt("valueCount");
		aircdCount = bundle.getInt("aircdCount");
		piaCount = bundle.getInt("piaCount");

		// 楼层相关
		liftCount = Integer.parseInt(startLift) + Integer.parseInt(endLift);

		// 时间文字显示
		txt_mhpo_final_time.setText(detailTimeFormat.substring(0, detailTimeFormat.indexOf(" ")));
		txt_mhpo_final_time_hours.getPaint().setFakeBoldText(true);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 25 Ultra Light.ttf");
		txt_mhpo_final_time_hours.setTypeface(fontFace);
		// detailTimeFormat is split at the first space and the first colon, so "day 14:30" shows
		// "day" as the date text and "14" as the hour.
		txt_mhpo_final_time_hours.setText(detailTimeFormat.substring(detailTimeFormat.indexOf(" ") + 1,
				detailTimeFormat.indexOf(":")));

		// 地址文字显示
		if (Integer.parseInt(startLift) == 0) {
			// Floor 0 is shown as having a lift; any other value is shown as no lift together with
			// that floor number.
			txt_mhpo_start_place.setText(strStreetStart + "(有电梯)");
		} else {
			txt_mhpo_start_place.setText(strStreetStart + "(无电梯/" + startLift + ")");
		}
		if (Integer.parseInt(endLift) == 0) {
			txt_mhpo_end_place.setText(strStreetEnd + "(有电梯)");
		} else {
			txt_mhpo_end_place.setText(strStreetEnd + "(无电梯/" + endLift + ")");
		}
		
		// 物品文字显示
		txt_mhpo_fur_count.setText("x"+String.valueOf(furCount));
		txt_mhpo_val_count.setText("x"+String.valueOf(valueCount));
		txt_mhpo_pia_count.setText("x"+String.valueOf(piaCount));
		txt_mhpo_airc_count.setText("x"+String.valueOf(aircdCount));
		// Each item type has a pair of layouts: llN is shown when the count is zero and llN_p when
		// it is not (1 furniture, 2 valuables, 3 piano, 4 air conditioner).
		if(furCount==0)
		{
			ll1.setVisibility(View.VISIBLE);
			ll1_p.setVisibility(View.GONE);
		}else{
			ll1.setVisibility(View.GONE);
			ll1_p.setVisibility(View.VISIBLE);
		}
		if(valueCount==0)
		{
			ll2.setVisibility(View.VISIBLE);
			ll2_p.setVisibility(View.GONE);
		}else{
			ll2.setVisibility(View.GONE);
			ll2_p.setVisibility(View.VISIBLE);
		}
		if(piaCount==0)
		{
			ll3.setVisibility(View.VISIBLE);
			ll3_p.setVisibility(View.GONE);
		}else{
			ll3.setVisibility(View.GONE);
			ll3_p.setVisibility(View.VISIBLE);
		}
		if(aircdCount==0)
		{
			ll4.setVisibility(View.VISIBLE);
			ll4_p.setVisibility(View.GONE);
		}else{
			ll4.setVisibility(View.GONE);
			ll4_p.setVisibility(View.VISIBLE);
		}
	}
	// 检测网络连接
	private void checkNet()
	{
		// When offline, no request is sent and the dialog is never shown, and the pay button is
		// disabled.
		if(!CheckUtil.checkNet(getApplicationContext())){
			MainToast.show(MoveHousePayOrderPriceActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			btn_pay_desc.setEnabled(false);
		}else{
			// Shown before the first request.
			cusProDialog.show();
			getKilo();
		}
	}
	//根据起始点计算公里数
	private void getKilo()
	{
		Log.i("WelreRioLog---->", "calKilo:"+strStreetStart+"---->"+strStreetEnd);
		AjaxParams params = new AjaxParams();
		// Only the street names are sent for the distance lookup; the detailed addresses are not.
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
						if(t!=null)
						{
							Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
							// The body has its Unicode escapes unescaped before it is parsed as
							// JSON.
							parseKiloData(NetUtil.unescapeUnicode(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(MoveHousePayOrderPriceActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
						btn_pay_desc.setEnabled(false);
					}
				});
	}
	
	// 处理计算公里数的结果
	private void parseKiloData(String strJson)
	{
		// An empty body or the literal text "null" means no distance could be obtained.
		if ("".equals(strJson) || "null".equals(strJson)) {
			cusProDialog.dismiss();
			MainToast.show(MoveHousePayOrderPriceActivity.this, "无法获取里程数", Toast.LENGTH_SHORT);
			btn_pay_desc.setEnabled(false);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				String distance = jsonObject.optString("distance");
				Log.i("WelreRioLog---->", "distance:"+distance);
				// optString gives "" for a missing key and "null" for a JSON null, so this test
				// catches both.
				if("null".equals(distance) || "".equals(distance)){
					cusProDialog.dismiss();
					MainToast.show(MoveHousePayOrderPriceActivity.this, "地址有误，请更正", Toast.LENGTH_LONG);
					btn_pay_desc.setEnabled(false);
				}else{
					// 米换算为公里
					double numKilo = Double.parseDouble(distance)/1000;				
					// The server distance is in metres; it is divided by 1000 and rounded half-up
					// to whole kilometres, so 12500 becomes 12.5 and then 13, and 1499 becomes 1.
					tolKilo=new BigDecimal(numKilo).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
					Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 25 Ultra Light.ttf");
					txt_mhpo_kilo.getPaint().setFakeBoldText(true);
					txt_mhpo_kilo.setTypeface(fontFace);
					txt_mhpo_kilo.setText(tolKilo);
					// The price request starts only after the distance is known, because tolKilo
					// is one of its parameters.
					getPriceData();
				}
			} catch (JSONException e) {
				cusProDialog.dismiss();
				btn_pay_desc.setEnabled(false);
			}
		}
	}
	// 取得最后价格
	private void getPriceData() {
		AjaxParams params = new AjaxParams();
		// Counts and the lift total are sent as decimal strings, and the peak flag as "1" or "0".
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
		// 请求计算各公司价格
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.COMP_PRICE_CAL, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						if(t!=null)
						{
							compList = parseCompPriceData(NetUtil.unescapeUnicode(t));
							// Dismissed as soon as the response is parsed, whether or not the list
							// can be used.
							cusProDialog.dismiss();
							if(compList!=null&&compList.size()>0)
							{
								//选取最小值作为初始值
								// 无价格的公司不参与比较
								int minIndex = 0;
								double min = Double.MAX_VALUE;
								for(int i=0;i<compList.size();i++)
								{
									CompPriceCal compItem = compList.get(i);
									if(!"".equals(compItem.getTotalprice())&&Double.parseDouble(compItem.getTotalprice())<min)
									{
										min = Double.parseDouble(compItem.getTotalprice());
										minIndex = i;
									}
								}

								// If every totalprice is empty, minIndex stays 0 and the first
								// company is shown with an empty price.
								CompPriceCal compItem = compList.get(minIndex);

								// 设置数值
								txt_tol_price.getPaint().setFakeBoldText(true);
								Typeface fontFace = Typeface.createFromAsset(getAssets(),
										"fonts/Helvetica LT 25 Ultra Light.ttf");
								txt_tol_price.setTypeface(fontFace);
								txt_tol_price.setText(compItem.getTotalprice());
								txt_price_comp_name.setText("(由"+compItem.getCorp_name()+"提供)");
								// 保存价格数据
								tolPrice = compItem.getTotalprice();
								furPri = compItem.getFurniprice();
								valPri = compItem.getValuableprice();
								aircPri = compItem.getAirconditionprice();
								piaPri = compItem.getPianoprice();
								priceType = compItem.getOrdertype();
								corpId = compItem.getCorp_id();
							}
							else
							{
								MainToast.show(MoveHousePayOrderPriceActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
								btn_pay_desc.setEnabled(false);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(MoveHousePayOrderPriceActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
						btn_pay_desc.setEnabled(false);
					}
				});
	}

	// 解析计算价格出的数据
	private List<CompPriceCal> parseCompPriceData(String strJson) {
		// Returns the quotes in response order; a key missing from an element becomes "" through
		// optString.
		List<CompPriceCal> compList = null;
		if ("[]".equals(strJson) || "null".equals(strJson)) {
			compList = null;
		} else {
			compList = new ArrayList<CompPriceCal>();
			try {
				JSONArray jsonArray = new JSONArray(strJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CompPriceCal compPriceItem = new CompPriceCal();
					compPriceItem.setCorp_id(jsonObject.optString("corp_id"));
					compPriceItem.setCorp_name(jsonObject.optString("corp_name"));
					compPriceItem.setOrdertype(jsonObject.optString("ordertype"));
					compPriceItem.setPintro(jsonObject.optString("pintro"));
					compPriceItem.setCorpintro(jsonObject.optString("corpintro"));
					compPriceItem.setFurninum(jsonObject.optString("furninum"));
					compPriceItem.setFurniprice(jsonObject.optString("furniprice"));
					compPriceItem.setValuablenum(jsonObject.optString("valuablenum"));
					compPriceItem.setValuableprice(jsonObject.optString("valuableprice"));
					compPriceItem.setAirconditionum(jsonObject.optString("airconditionum"));
					compPriceItem.setAirconditionprice(jsonObject.optString("airconditionprice"));
					compPriceItem.setPianonum(jsonObject.optString("pianonum"));
					compPriceItem.setPianoprice(jsonObject.optString("pianoprice"));
					compPriceItem.setTotalprice(jsonObject.optString("totalprice"));
					compPriceItem.setDistancepic(jsonObject.optString("distancepic"));
					compPriceItem.setFloorprice(jsonObject.optString("floorprice"));
					compPriceItem.setIspeakprice(jsonObject.optString("ispeakprice"));
					compList.add(compPriceItem);
				}
			} catch (JSONException e) {
				// One malformed element makes the whole result null, and any items parsed before
				// it are dropped.
				compList = null;
			}
		}
		return compList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.btn_pay_desc:
			// Every value is forwarded as a String, including the counts, and timeAdd becomes "1"
			// or "0".
			Intent payIntent = new Intent(MoveHousePayOrderPriceActivity.this, MoveHousePayOrderContactActivity.class);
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
			// The request code 72 is matched in onActivityResult.
			startActivityForResult(payIntent, 72);
			break;
		default:
			break;
		}
	}
	// 返回码
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 72:
			//从填写订单信息界面返回，订单提交成功，finish掉这个计算界面
			if(resultCode==RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
