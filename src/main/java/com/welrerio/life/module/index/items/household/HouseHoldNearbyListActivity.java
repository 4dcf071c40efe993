/*
 * Lists nearby household workers of one company and service type. onCreate binds the views and
 * reads typeId, corpId and typeName from the launching intent. Then, if the network is up, it
 * shows a cancelable progress dialog and issues an asynchronous GET built from corpId and typeId.
 * The reply is unescaped, parsed into ServerHouseKeep objects and bound to the ListView. The
 * dialog is dismissed once the list is bound, when the reply is empty or unparsable, or when the
 * request fails. Tapping a row opens HouseHoldDetailActivity with the chosen object, and
 * cancelling the dialog closes the screen.
 */
package com.welrerio.life.module.index.items.household;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.household.adapter.HouseHoldListAdapter;
import com.welrerio.life.module.index.items.household.entity.HouseKeepTypeDetail;
import com.welrerio.life.module.index.items.household.entity.ServerHouseKeep;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近月嫂、保姆列表
 */
public class HouseHoldNearbyListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	// 返回按钮
	private Button btn_household_nearby_list_back;
	// 标题TextView
	private TextView txt_household_nearby_list_title;
	// 类型Id
	private String typeId;
	// 种类名称
	private String typeName;
	// 公司Id
	private String corpId;
	// 加载附近月嫂、保姆列表
	private ListView list_household_nearby;
	// 附近列表数据
	private List<ServerHouseKeep> houseKeepNearbyDatas;
	// 附近列表Adapter
	private HouseHoldListAdapter houseKeepNearbyAdapter;
	// 加载数据等待条
	private Dialog mCusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_household_nearby_list);
		// initView must come before initIntent, which writes the title into the TextView that
		// initView looks up.
		initView();
		initIntent();
		// Loading starts only here: without network the list stays empty and no retry is made.
		checkNet();
	}
	
	// 获得当前月嫂的corpId(公司Id),typeId(类型id)
	private void initIntent() {
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A key missing from the bundle yields null, which then appears as the text "null" in the
        // URL or the title.
        typeId = bundle.getString("typeId");
        corpId = bundle.getString("corpId");
        typeName = bundle.getString("typeName");
        txt_household_nearby_list_title.setText("附近" + typeName);
	}
	
	// 有网络就加载数据，否则弹出提示框
	private void checkNet(){
		if (!CheckUtil.checkNet(HouseHoldNearbyListActivity.this)) {
			MainToast.show(HouseHoldNearbyListActivity.this,
					"当前网络不可用", Toast.LENGTH_SHORT);
		} else {
			mCusDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
			// Cancelling the dialog, for example with the back key, closes the whole activity
			// rather than leaving an empty list on screen.
			mCusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HouseHoldNearbyListActivity.this.finish();
				}
			});
			mCusDialog.show();
			getNearbyData(getNearbyListUrl());
		}
	}
	
	// 初始化View
	private void initView() {
		list_household_nearby = (ListView) findViewById(R.id.list_household_nearby);
		list_household_nearby.setOnItemClickListener(this);
		txt_household_nearby_list_title = (TextView) findViewById(R.id.txt_household_nearby_list_title);
		btn_household_nearby_list_back = (Button) findViewById(R.id.btn_household_nearby_list_back);
		btn_household_nearby_list_back.setOnClickListener(this);
	}

	// 根据corpId，typeId获取附近月嫂、保姆的Url
	private String getNearbyListUrl() {
		StringBuffer sb = new StringBuffer();
		// Example: corpId 12 and typeId 3 give NEARBY_PEOPLE followed by "/corpid/12/typeid/3".
		sb.append(URLProtocol.NEARBY_PEOPLE);
		sb.append("/corpid/" + corpId);
		sb.append("/typeid/" + typeId);
		Log.i("WelreRioLog---->", "获取类型typeId为" + typeId + ",公司corpId为"
				+ corpId + "的下面的人员信息");

		return sb.toString();
	}

	// 根据Url获取附近人员数据
	private void getNearbyData(String url) {
		FinalHttp fh = new FinalHttp();
		// The callbacks run after the request completes. mCusDialog was already shown in checkNet
		// before this call, so each branch can dismiss it.
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String t) {
				// A null body falls through without dismissing the dialog or touching the list.
				if (t != null) {
					// Unicode escapes in the body are decoded before parsing. A null result covers
					// both an empty array and a parse error, and both give the same no-information
					// toast.
					houseKeepNearbyDatas = parseNearbyData(NetUtil
							.unescapeUnicode(t));
					if (houseKeepNearbyDatas == null) {
						mCusDialog.dismiss();
						MainToast.show(HouseHoldNearbyListActivity.this,
								"该公司无" + typeName + "相关信息,请选择其它分类", Toast.LENGTH_LONG);
					} else {
						setNearbyListAdapter();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusDialog.dismiss();
				MainToast.show(HouseHoldNearbyListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 解析返回的json数据
	 * mHouseKeeps里添加ServerHouseKeep对象
	 * @param strJson 获取的json数据
	 * @return 若为空或解析出错返回null,反之返回ServerHouseKeep列表
	 */
	private List<ServerHouseKeep> parseNearbyData(String strJson) {
		List<ServerHouseKeep> mHouseKeeps = null ;
		// Only the exact text [] counts as empty. Whitespace inside the brackets parses to an
		// empty list instead, which is then bound as an empty ListView.
		if ("[]".equals(strJson)) {
			return null;
		}
		mHouseKeeps = new ArrayList<ServerHouseKeep>();
		
		try {
			// optString turns absent keys into empty strings, so only malformed JSON or a missing
			// servcharge array raises an exception here.
			JSONArray jarray = new JSONArray(strJson);
			for (int i = 0; i < jarray.length(); i++) {
				ServerHouseKeep houseKeepItem = new ServerHouseKeep();
				JSONObject jobject = jarray.getJSONObject(i);
				houseKeepItem.setTel(jobject.optString("telphone"));
				houseKeepItem.setId(jobject.optString("pid"));
				houseKeepItem.setName(jobject.optString("name"));
				houseKeepItem.setAge(jobject.optString("birthday"));
				houseKeepItem.setIc(jobject.optString("photo"));
				houseKeepItem.setProp(jobject.optString("iscorp"));
				houseKeepItem.setComp(jobject.optString("corp_name"));
				houseKeepItem.setCompIc(jobject.optString("logo"));
				houseKeepItem.setIns(jobject.optString("isasured"));
				houseKeepItem.setExp(jobject.optString("servchg_experience"));
				houseKeepItem.setType(jobject.optString("servtypes"));
				houseKeepItem.setCurType(jobject.optString("servchg_typename"));
				houseKeepItem.setTypeId(jobject.optString("serv_type"));
				houseKeepItem.setRace(jobject.optString("race"));
				houseKeepItem.setHome(jobject.optString("hometown"));
				houseKeepItem.setLimit(jobject.optString("servareas"));
				houseKeepItem.setLimitId(jobject.optString("servarea"));
				houseKeepItem.setPrice(jobject.optString("servchg_charge"));
				houseKeepItem.setStar(jobject.optString("servscores"));
				houseKeepItem.setCoordinate(jobject.optString("coordinate"));
				houseKeepItem.setDesc(jobject.optString("advantage").replace("rn", ""));
				houseKeepItem.setIslocallang(jobject.optString("islocallang"));
				houseKeepItem.setIsputonglang(jobject.optString("isputonglang"));
				houseKeepItem.setIshealth(jobject.optString("ishealth"));
				
				// getJSONArray throws when servcharge is absent or not an array, and the catch
				// below then drops the whole list, not just this entry.
				JSONArray servChargeArray = jobject.getJSONArray("servcharge");
				List<HouseKeepTypeDetail> hkTypes = new ArrayList<HouseKeepTypeDetail>();
				// Each servcharge element becomes one HouseKeepTypeDetail, kept in server order.
				for (int j = 0; j < servChargeArray.length(); j++) {
					HouseKeepTypeDetail hkType = new HouseKeepTypeDetail();
					JSONObject servChargeObject = servChargeArray.getJSONObject(j);
					hkType.setTypeId(servChargeObject.optString("typeid"));
					hkType.setTypename(servChargeObject.optString("typename"));
					hkType.setExperience(servChargeObject.optString("experience"));
					hkType.setCharge(servChargeObject.optString("charge"));
					hkTypes.add(hkType);
				}
				houseKeepItem.setTypeDetailList(hkTypes);
				mHouseKeeps.add(houseKeepItem);
			}

		} catch (JSONException e) {
			// Any parse error discards the entries already built and returns null.
			return null;
		}
		return mHouseKeeps;
	}

	// 为附近列表设置adapter
	private void setNearbyListAdapter() {
		// The adapter receives the same list that onItemClick indexes, so row positions match list
		// indices.
		houseKeepNearbyAdapter = new HouseHoldListAdapter(this, houseKeepNearbyDatas,
				BitmapUtilHelper.createBitmapUtil(this));
		list_household_nearby.setAdapter(houseKeepNearbyAdapter);
		// The dialog is dismissed only after the adapter is set, so it covers the whole load.
		mCusDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(HouseHoldNearbyListActivity.this,
				HouseHoldDetailActivity.class);
		Bundle bundle = new Bundle();
		// position is used directly as an index into houseKeepNearbyDatas. The detail screen
		// receives the object under the key houseKeep.
		bundle.putSerializable("houseKeep", houseKeepNearbyDatas.get(position));
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_household_nearby_list_back:
			HouseHoldNearbyListActivity.this.finish();
			break;
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Umeng analytics session tracking: onResume and onPause must stay paired.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
