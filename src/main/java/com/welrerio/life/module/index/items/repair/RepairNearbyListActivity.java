/*
 * Shows the service people of one company for one repair type as a list, and opens a detail screen
 * for the row that is tapped. onCreate wires the views, reads typeId, corpId and typeName from the
 * launching Intent, and then checks the network. If the network is available, it shows a
 * cancellable loading dialog and requests a URL built from corpId and typeId. The unescaped
 * response is parsed into ServerRepair objects, each with its own RepairTypeDetail list. A
 * non-null result is bound to the ListView, and onItemClick indexes the same list by row position.
 */
package com.welrerio.life.module.index.items.repair;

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
import com.welrerio.life.module.index.items.repair.adapter.RepairListAdapter;
import com.welrerio.life.module.index.items.repair.entity.RepairTypeDetail;
import com.welrerio.life.module.index.items.repair.entity.ServerRepair;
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

public class RepairNearbyListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private String   typeId;   // 维修类型Id
	private String   typeName; // 维修类型名称
	private String   corpId;   // 公司CorpId
	
	private ListView list_repair_nearby; 	// 列表List
	private Button 	   btn_repair_nearby_list_back; 	// 返回按钮
	private Dialog 	   mCusDialog;			// loading界面
	
	private RepairListAdapter 	   repairNearbyAdapter; 	// 维修列表适配器
	/**
	 * Shared by the adapter and onItemClick, so a list position is also an index into this list;
	 * it stays null until a successful response is parsed.
	 */
	private List<ServerRepair> 	   repairNearbyDatas;   	// 维修数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_nearby_list);
		
		initView();
		// Must run before checkNet, because getNearbyListUrl reads corpId and typeId from the
		// fields set here.
		initIntent();
		checkNet();
	}
	/**
	 * 初始化组件
	 */
	private void initView(){
		list_repair_nearby = (ListView)findViewById(R.id.list_repair_nearby);
		list_repair_nearby.setOnItemClickListener(this);
		btn_repair_nearby_list_back = (Button)findViewById(R.id.btn_repair_nearby_list_back);
		btn_repair_nearby_list_back.setOnClickListener(this);
	}
	/**
	 * 获取上个页面传进来的初始数据
	 */
	private void initIntent(){
		// The caller has to pass extras: getExtras() returns null when the Intent carries none,
		// and the next line would then throw. A missing key only leaves its field null.
		Bundle b = getIntent().getExtras();
		typeId = b.getString("typeId");
		corpId = b.getString("corpId");
		typeName = b.getString("typeName");
	}
	/**
	 * 检测网络
	 */
	private void checkNet(){
		// Without a network only the toast is shown; no dialog is created and no request is sent,
		// so the list stays empty.
		if(!CheckUtil.checkNet(RepairNearbyListActivity.this)){
			MainToast.show(RepairNearbyListActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			mCusDialog = ComUtil.createCusProgressSmallBlackBgDialog(RepairNearbyListActivity.this);
			// Cancelling the loading dialog, for example with the back key, closes this screen
			// instead of leaving the request's result on a half-loaded page.
			mCusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			mCusDialog.show();
			getNearbyData(getNearbyListUrl());
		}
	}
	/**
	 * 获取附近维修列表的Url
	 * @return
	 */
	private String getNearbyListUrl(){
		// Example: with corpId "12" and typeId "3" the result is NEARBY_PEOPLE followed by
		// "/corpid/12/typeid/3".
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.NEARBY_PEOPLE);
		sb.append("/corpid/"+corpId);
		sb.append("/typeid/"+typeId);
		Log.i("WelreRioLog---->", "获取类型typeId为"+typeId+",公司corpId为"+corpId+"的下面的人员信息");
		return sb.toString();
	}
	/**
	 * 获取附近维修列表的数据
	 */
	private void getNearbyData(String url){
		//创建FinalHttp
		FinalHttp fh = new FinalHttp();
		//调用get方法
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onSuccess(String t) {
				if(t!=null){
					// parseNearbyData returns null both for an empty array and for malformed JSON,
					// so both cases end in the same "no information" toast.
					repairNearbyDatas = parseNearbyData(NetUtil.unescapeUnicode(t));
					if(repairNearbyDatas == null){
						mCusDialog.dismiss();
						MainToast.show(RepairNearbyListActivity.this, "该公司无"+typeName+"相关信息,请选择其它分类", Toast.LENGTH_LONG);
					}else{
						setNearbyListAdapter();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusDialog.dismiss();
				MainToast.show(RepairNearbyListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * 解析获取到的附近维修列表数据
	 */
	private List<ServerRepair> parseNearbyData(String strJson){
		// [] 空数据
		if("[]".equals(strJson)){
			return null;
		}else{
			List<ServerRepair> list = new ArrayList<ServerRepair>();
			try {
				JSONArray jsonArray = new JSONArray(strJson);
				for(int i=0;i<jsonArray.length();i++){
					ServerRepair repairItem = new ServerRepair();
					JSONObject obj = jsonArray.getJSONObject(i);
					// optString returns "" for absent keys, so missing scalar fields become empty
					// strings instead of failing the parse.
					repairItem.setServ_time(obj.optString("serv_time"));
					repairItem.setTel(obj.optString("telphone"));
					repairItem.setId(obj.optString("pid"));
					repairItem.setName(obj.optString("name"));
					repairItem.setAge(obj.optString("birthday"));
					repairItem.setIc(obj.optString("photo"));
					repairItem.setProp(obj.optString("iscorp"));
					repairItem.setComp(obj.optString("corp_name"));
					repairItem.setCompIc(obj.optString("logo"));
					repairItem.setIns(obj.optString("isasured"));
					repairItem.setExp(obj.optString("servchg_experience"));
					repairItem.setType(obj.optString("servtypes"));
					repairItem.setCurType(obj.optString("servchg_typename"));
					repairItem.setTypeId(obj.optString("serv_type"));
					repairItem.setRace(obj.optString("race"));
					repairItem.setHome(obj.optString("hometown"));
					repairItem.setLimit(obj.optString("servareas"));
					repairItem.setLimitId(obj.optString("servarea"));
					repairItem.setPrice(obj.optString("servchg_charge"));
					repairItem.setStar(obj.optString("servscores"));
					repairItem.setCoordinate(obj.optString("coordinate"));
					repairItem.setDesc(obj.optString("advantage").replace("rn", ""));
					//提取能力标志位
					repairItem.setIslocallang(obj.optString("islocallang"));
					repairItem.setIsputonglang(obj.optString("isputonglang"));
					repairItem.setIshealth(obj.optString("ishealth"));
					//提取维修类型细节
					JSONArray typeArray = obj.getJSONArray("servcharge");
					List<RepairTypeDetail> typeList = new ArrayList<RepairTypeDetail>();
					for(int j=0;j<typeArray.length();j++){
						RepairTypeDetail typeDetailItem = new RepairTypeDetail();
						JSONObject typeItem = typeArray.getJSONObject(j);
						typeDetailItem.setTypeId(typeItem.optString("typeid"));
						typeDetailItem.setTypename(typeItem.optString("typename"));
						typeDetailItem.setExperience(typeItem.optString("experience"));
						typeDetailItem.setCharge(typeItem.optString("charge"));
						typeList.add(typeDetailItem);
					}
					repairItem.setTypeDetailList(typeList);
					list.add(repairItem);
				}
			} catch (JSONException e) {
				// Items that were already parsed are dropped as well, so the caller sees null
				// rather than a partial list.
				list = null;
			}
			return list;
		}
	}
	/**
	 * 设置附近维修列表的适配器
	 */
	private void setNearbyListAdapter(){
		repairNearbyAdapter = new RepairListAdapter(RepairNearbyListActivity.this, repairNearbyDatas,
				BitmapUtilHelper.createBitmapUtil(RepairNearbyListActivity.this));
		list_repair_nearby.setAdapter(repairNearbyAdapter);
		// The dialog is dismissed only after the adapter is attached, so the loading screen covers
		// the time spent binding the list.
		mCusDialog.dismiss();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(RepairNearbyListActivity.this, RepairDetailActivity.class);
		Bundle b = new Bundle();
		// The ServerRepair is passed as a Serializable, so it is serialized together with its
		// RepairTypeDetail list when the Intent is delivered.
		b.putSerializable("repair", repairNearbyDatas.get(position));
		detailIntent.putExtras(b);
		startActivity(detailIntent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_repair_nearby_list_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics library can time how long the page
		// is visible; each onResume needs its matching onPause.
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
