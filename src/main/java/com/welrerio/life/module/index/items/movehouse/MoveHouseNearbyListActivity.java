/*
 * Shows a list of service workers for one company and service type, fetched from the server.
 * onCreate wires the views and image loader, reads the type and company ids from the launching
 * intent, and then checks the network. If a network is available, it shows a cancelable progress
 * dialog and issues a GET whose URL is built from those ids. The JSON reply is parsed into
 * ServerMoveHouse items, which become both the adapter's data and the list that row clicks read to
 * open the detail screen. The image loader and analytics calls follow the activity lifecycle.
 */
package com.welrerio.life.module.index.items.movehouse;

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
import com.welrerio.life.module.index.items.movehouse.adapter.MoveHouseListAdapter;
import com.welrerio.life.module.index.items.movehouse.entity.MoveHouseTypeDetail;
import com.welrerio.life.module.index.items.movehouse.entity.ServerMoveHouse;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.afinal.FinalBitmap;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveHouseNearbyListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_movehouse_nearby_list_back;
	private ListView list_movehouse_nearby;

	private MoveHouseListAdapter moveHouseNearbyAdapter;
	private FinalBitmap fb;
	private Dialog mCusDialog;

	private String typeId;// 类型Id
	private String corpId;// 公司Id

	private List<ServerMoveHouse> moveHouseNearbyDatas;// 获取的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_nearby_list);
		// initView must run first because it creates the image loader that the adapter later
		// needs, and initIntent must run before checkNet because the request URL is built from the
		// two ids it reads.
		initView();
		initIntent();
		checkNet();
	}

	/**
	 * 初始化传值
	 */
	private void initIntent() {
		// Both values are read as strings, and a key that is absent from the extras leaves its
		// field null.
		Bundle b = getIntent().getExtras();
		typeId = b.getString("typeId");
		corpId = b.getString("corpId");
	}

	/**
	 * 检测网络
	 */
	private void checkNet() {
		// With no network, only a toast is shown: no dialog is created and no request is made, so
		// the list stays empty.
		if (!CheckUtil.checkNet(this)) {
			ComUtil.showToast(this, "当前网络不可用");
		} else {
			mCusDialog = ComUtil.createCusProgressDialog(this);
			mCusDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling the progress dialog while loading, for example with the back
						// key, closes the whole screen instead of leaving an empty list behind.
						@Override
						public void onCancel(DialogInterface dialog) {
							MoveHouseNearbyListActivity.this.finish();
						}
					});
			mCusDialog.show();
			getNearbyData(getNearbyListUrl());// 获取列表数据
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		list_movehouse_nearby = (ListView) this
				.findViewById(R.id.list_movehouse_nearby);
		list_movehouse_nearby.setOnItemClickListener(this);
		btn_movehouse_nearby_list_back = (Button) this
				.findViewById(R.id.btn_movehouse_nearby_list_back);
		btn_movehouse_nearby_list_back.setOnClickListener(this);

		// 初始化 加载网络图片处理框架
		fb = FinalBitmap.create(this);
		// Images are cached on disk under the app's picture cache folder, limited to 6 × 1024 ×
		// 1024 = 6291456 bytes, with a 3145728-byte memory cache alongside.
		fb.configDiskCachePath(FileUtil.getAppPicCacheDir());
		fb.configDiskCacheSize(1024 * 1024 * 6);// 硬盘缓存参数，6M
		fb.configMemoryCacheSize(1024 * 1024 * 3);// 内存缓存参数，3M
	}

	/**
	 * 根据给出的id拼接请求字符串
	 */
	private String getNearbyListUrl() {
		// For example, with corpId "12" and typeId "3", the result is the NEARBY_PEOPLE base
		// followed by "/corpid/12/typeid/3".
		StringBuffer strBuffer = new StringBuffer(
				URLProtocol.NEARBY_PEOPLE);
		strBuffer.append("/corpid/" + corpId);
		strBuffer.append("/typeid/" + typeId);
		Log.i("WelreRioLog---->", "获取类型typeId为" + typeId + ",公司corpId为" + corpId
				+ "的下面的人员信息");
		Log.i("WelreRioLog---->", "请求的URL:" + strBuffer.toString());
		return strBuffer.toString();
	}

	/**
	 * 从服务器请求数据
	 */
	private void getNearbyData(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (null != t) {
					// The raw reply goes through NetUtil.unescapeUnicode before parsing, and the
					// list field is replaced with the parse result.
					String strJson = NetUtil.unescapeUnicode(t);
					moveHouseNearbyDatas = parseNearbyData(strJson);// 解析数据
					// A null list covers both an exact "[]" reply and a reply that failed to
					// parse, so either way the dialog is closed and a no-more-data toast is shown;
					// on success the dialog is closed by setNearbyListAdapter instead.
					if (null == moveHouseNearbyDatas) {
						mCusDialog.dismiss();
						ComUtil.showToast(MoveHouseNearbyListActivity.this,
								"无更多数据");
					} else {
						setNearbyListAdapter();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed request closes the dialog and shows a toast, and the activity stays
				// open with an empty list.
				mCusDialog.dismiss();
				Toast.makeText(MoveHouseNearbyListActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 解析数据
	 */
	private List<ServerMoveHouse> parseNearbyData(String strJson) {
		// Returns null for the exact text "[]" and for any JSONException; otherwise it returns one
		// item per array element, in server order.
		JSONArray jsonArray = null;
		if ("[]".equals(strJson)) {
			return null;
		} else {
			List<ServerMoveHouse> moveHouseList = new ArrayList<ServerMoveHouse>();
			try {
				jsonArray = new JSONArray(strJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					ServerMoveHouse moveHouseItem = new ServerMoveHouse();
					JSONObject jo = jsonArray.getJSONObject(i);
					// optString yields an empty string for a missing key, so absent scalar fields
					// never stop parsing.
					moveHouseItem.setServ_time(jo.optString("serv_time"));
					moveHouseItem.setTel(jo.optString("telphone"));
					moveHouseItem.setId(jo.optString("pid"));
					moveHouseItem.setName(jo.optString("name"));
					moveHouseItem.setAge(jo.optString("birthday"));
					moveHouseItem.setIc(jo.optString("photo"));
					moveHouseItem.setProp(jo.optString("iscorp"));
					moveHouseItem.setComp(jo.optString("corp_name"));
					moveHouseItem.setCompIc(jo.optString("logo"));
					moveHouseItem.setIns(jo.optString("isasured"));
					moveHouseItem.setExp(jo.optString("servchg_experience"));
					moveHouseItem.setType(jo.optString("servtypes"));
					moveHouseItem.setTypeId((jo.optString("serv_type")));
					moveHouseItem.setRace(jo.optString("race"));
					moveHouseItem.setHome(jo.optString("hometown"));
					moveHouseItem.setLimit(jo.optString("servareas"));
					moveHouseItem.setLimitId(jo.optString("servarea"));
					moveHouseItem.setPrice(jo.optString("servchg_charge"));
					moveHouseItem.setStar(jo.optString("servscores"));
					moveHouseItem.setCoordinate(jo.optString("coordinate"));
					moveHouseItem.setDesc(jo.optString("advantage").replace(
							"rn", ""));
					moveHouseItem.setIslocallang(jo.optString("islocallang"));
					moveHouseItem.setIsputonglang(jo.optString("isputonglang"));
					moveHouseItem.setIshealth(jo.optString("ishealth"));
					// Unlike the fields above, getJSONArray throws when "servcharge" is missing or
					// not an array, and the catch below then discards the whole list rather than
					// just this item.
					JSONArray servChargeArray = jo.getJSONArray("servcharge");
					List<MoveHouseTypeDetail> mtdList = new ArrayList<MoveHouseTypeDetail>();
					// Each servcharge entry becomes one type detail holding its type id, name,
					// experience and charge.
					for (int j = 0; j < servChargeArray.length(); j++) {
						MoveHouseTypeDetail mtd = new MoveHouseTypeDetail();
						JSONObject jsonObj = servChargeArray.getJSONObject(j);
						mtd.setTypeId(jsonObj.optString("typeid"));
						mtd.setTypename(jsonObj.optString("typename"));
						mtd.setExperience(jsonObj.optString("experience"));
						mtd.setCharge(jsonObj.optString("charge"));
						mtdList.add(mtd);
					}
					moveHouseItem.setTypeDetailList(mtdList);
					moveHouseList.add(moveHouseItem);
				}
			} catch (JSONException e) {
				return null;
			}
			return moveHouseList;
		}
	}

	/**
	 * 设置适配器
	 */
	private void setNearbyListAdapter() {
		// The adapter receives the same list instance that onItemClick indexes, so a row position
		// maps directly to its item.
		moveHouseNearbyAdapter = new MoveHouseListAdapter(this,
				moveHouseNearbyDatas, fb);
		list_movehouse_nearby.setAdapter(moveHouseNearbyAdapter);
		mCusDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_movehouse_nearby_list_back:// 返回按钮
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent movehouseDetailIntent = new Intent(
				MoveHouseNearbyListActivity.this,
				MoveHouseDetailActivity.class);
		Bundle mBundle = new Bundle();
		// The whole item, including its type detail list, is passed as a Serializable extra under
		// "moveHouse" for the detail screen to read.
		mBundle.putSerializable("moveHouse", moveHouseNearbyDatas.get(position));
		movehouseDetailIntent.putExtras(mBundle);
		startActivity(movehouseDetailIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The image loader and the analytics agent are resumed here and paused in onPause, in step
		// with the activity, and onDestroy releases the loader.
		fb.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fb.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fb.onDestroy();
	}
}
