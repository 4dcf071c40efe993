/*
 * Lists the service providers of one company for one service type and opens a provider's details
 * when a row is tapped. The intent supplies typeId, corpId and typeName. If the network is up, a
 * progress dialog is shown and a URL built from the two ids is fetched by GET. The JSON array
 * reply becomes the ServerRecycle list in recycleNearbyDatas, which backs both the adapter and
 * onItemClick, so row positions index it directly. Cancelling the progress dialog closes the
 * screen.
 */
package com.welrerio.life.module.index.items.recycle;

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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.recycle.adapter.RecycleListAdapter;
import com.welrerio.life.module.index.items.recycle.entity.RecycleTypeDetail;
import com.welrerio.life.module.index.items.recycle.entity.ServerRecycle;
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
 * 根据服务类型选择附近的回收信息列表
 */
public class RecycleNearbyListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private Button btn_recycle_nearby_list_back;
	private ListView list_recycle_nearby;
	
	/**
	 * Progress dialog shown while loading; it is only created when the network check passes.
	 */
	private Dialog mCusDialog;
	
	private String typeId;		//服务类型id
	private String typeName;
	private String corpId;		//公司id
	
	private RecycleListAdapter recycleNearbyAdapter;
	/**
	 * Parsed records; null until a reply is parsed, and set to null when a reply yields no data.
	 */
	private List<ServerRecycle> recycleNearbyDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_nearby_list);
		initView();
		// The extras must be read before checkNet, because the request URL is built from corpId
		// and typeId.
		initIntent();
		checkNet();
	}

	private void initView() {
		list_recycle_nearby = (ListView) findViewById(R.id.list_recycle_nearby);
		list_recycle_nearby.setOnItemClickListener(this);
		btn_recycle_nearby_list_back = (Button) findViewById(R.id.btn_recycle_nearby_list_back);
		btn_recycle_nearby_list_back.setOnClickListener(this);
	}
	
	private void initIntent(){
		Bundle bundle = getIntent().getExtras();
		typeId = bundle.getString("typeId");
		corpId = bundle.getString("corpId");
		typeName = bundle.getString("typeName");
	}
	
	private void checkNet(){
		if(!CheckUtil.checkNet(this)){
			// When offline only a toast is shown; no request is made and the list stays empty.
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			mCusDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
			mCusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the loading dialog leaves the screen rather than showing an
					// empty list.
					RecycleNearbyListActivity.this.finish();
				}
			});
			mCusDialog.show();
			getNearbyData(getNearbyListUrl());
		}
	}
	
	/**
	 * 拼url
	 */
	private String getNearbyListUrl(){
		// For example, corpId "7" and typeId "3" give NEARBY_PEOPLE + "/corpid/7/typeid/3".
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.NEARBY_PEOPLE);
		sb.append("/corpid/"+corpId);
		sb.append("/typeid/"+typeId);
		Log.i("WelreRioLog---->", "获取类型typeId为"+typeId+",公司corpId为"+corpId+"的下面的人员信息");
		return sb.toString();
	}
	
	/**
	 * 
	 * 获取最近的回收信息
	 * */
	private void getNearbyData(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new  AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if(t!=null){
					recycleNearbyDatas = parseNearbyData(NetUtil.unescapeUnicode(t));
					// A null list covers both an empty array and any JSON error, so both cases
					// show the "no information for this type" toast.
					if(recycleNearbyDatas == null ){
						mCusDialog.dismiss();
						MainToast.show(RecycleNearbyListActivity.this, "该公司无"+typeName+"相关信息,请选择其它分类", Toast.LENGTH_LONG);
					}else{
						// setNearbyListAdapter dismisses the progress dialog itself.
						setNearbyListAdapter();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusDialog.dismiss();
				MainToast.show(RecycleNearbyListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 解析获取到的最近的回收信息
	 */
	private List<ServerRecycle> parseNearbyData(String strJson) {
		List<ServerRecycle> list = null;
		// Only the exact text "[]" counts as empty and returns null; an empty array written any
		// other way parses to an empty list.
		if("[]".equals(strJson))
			return list;
		try {
			list = new ArrayList<ServerRecycle>();
			JSONArray array = new JSONArray(strJson);
			for (int i = 0; i < array.length(); i++) {
				ServerRecycle recycleItem = new ServerRecycle();
				JSONObject obj =  array.getJSONObject(i);
				
				recycleItem.setTel(obj.optString("telphone"));
				recycleItem.setId(obj.optString("pid"));
				recycleItem.setName(obj.optString("name"));
				recycleItem.setAge(obj.optString("birthday"));
				recycleItem.setIc(obj.optString("photo"));
				recycleItem.setProp(obj.optString("iscorp"));
				recycleItem.setComp(obj.optString("corp_name"));
				recycleItem.setCompIc(obj.optString("logo"));
				recycleItem.setIns(obj.optString("isasured"));
				recycleItem.setExp(obj.optString("servchg_experience"));
				recycleItem.setType(obj.optString("servtypes"));
				recycleItem.setCurType(obj.optString("servchg_typename"));
				recycleItem.setTypeId(obj.optString("serv_type"));
				recycleItem.setRace(obj.optString("race"));
				recycleItem.setHome(obj.optString("hometown"));
				recycleItem.setLimit(obj.optString("servareas"));
				recycleItem.setLimitId(obj.optString("servarea"));
				recycleItem.setPrice(obj.optString("servchg_charge"));
				recycleItem.setStar(obj.optString("servscores"));
				recycleItem.setCoordinate(obj.optString("coordinate"));
				// Every occurrence of "rn" is removed from the description text.
				recycleItem.setDesc(obj.optString("advantage").replace("rn", ""));
				recycleItem.setIslocallang(obj.optString("islocallang"));
				recycleItem.setIsputonglang(obj.optString("isputonglang"));
				recycleItem.setIshealth(obj.optString("ishealth"));
				
				// getJSONArray throws if an entry lacks "servcharge", and the catch then discards
				// the whole list by returning null.
				JSONArray typeArray = obj.getJSONArray("servcharge");
				List<RecycleTypeDetail> typeList = new ArrayList<RecycleTypeDetail>();
				// Each charge entry becomes a RecycleTypeDetail holding its type id, name,
				// experience and charge.
				for (int j = 0; j < typeArray.length(); j++) {
					RecycleTypeDetail typeDetailItem = new RecycleTypeDetail();
					JSONObject typeItem = typeArray.getJSONObject(j);
					typeDetailItem.setTypeId(typeItem.optString("typeid"));
					typeDetailItem.setTypename(typeItem.optString("typename"));
					typeDetailItem.setExperience(typeItem.optString("experience"));
					typeDetailItem.setCharge(typeItem.optString("charge"));
					typeList.add(typeDetailItem);
				}
				recycleItem.setTypeDetailList(typeList);
				
				list.add(recycleItem);
			}
			return list;
			
		} catch (JSONException e) {
			return null;
		}
	}	
	
	/**
	 * 设置列表适配器并关闭加载对话框
	 */
	private void setNearbyListAdapter(){
		// The adapter gets its own image loader and the same list object that onItemClick indexes.
		recycleNearbyAdapter = new RecycleListAdapter(this,recycleNearbyDatas,BitmapUtilHelper.createBitmapUtil(this));
		list_recycle_nearby.setAdapter(recycleNearbyAdapter);
		
		mCusDialog.dismiss();
	}

	/**
	 * 对应名称的回收  点击某个直接进入详细
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(this, RecycleDetailActivity.class);
		Bundle bundle = new Bundle();
		// Passes the tapped record under "recycle", the key RecycleDetailActivity reads.
		bundle.putSerializable("recycle", recycleNearbyDatas.get(position));
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recycle_nearby_list_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
