/*
 * Shows a paged list of repair workers loaded from the server, filtered through three drop-down
 * pop-ups for district and area, sort order and service type. onCreate runs initView and then
 * netCheck. netCheck either reuses a cached coordinate or starts a location client, and both paths
 * lead to startOptionData. That call fetches and parses the district data, then the service types,
 * then the first list page, and each parse method starts the next request. Every list request is
 * built by getUrl from the param* fields, which the pop-ups, pull-to-refresh and the footer
 * change. The district and type lists are kept in ModelStaticData's static fields, so later
 * screens can skip those two requests.
 */
package com.welrerio.life.module.index.items.repair;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.ModelStaticData;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowAreaListAdapter;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowDisListAdapter;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowSortListAdapter;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowTypeListAdapter;
import com.welrerio.life.module.index.items.household.entity.Area;
import com.welrerio.life.module.index.items.household.entity.District;
import com.welrerio.life.module.index.items.household.entity.SerType;
import com.welrerio.life.module.index.items.repair.adapter.RepairListAdapter;
import com.welrerio.life.module.index.items.repair.entity.RepairTypeDetail;
import com.welrerio.life.module.index.items.repair.entity.ServerRepair;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.CusProSmallBgDialog;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list's item clicks open a detail screen, and clicks on the header buttons, filter bars and
 * footer are all routed through onClick.
 */
public class RepairListActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private Button btn_to_top;
	private Button btn_repair_list_back;
	private Button btn_repair_list_map_nearby;
	private LinearLayout lLayout_down_switch_repair_zone;
	private TextView txt_down_switch_repair_zone;
	private LinearLayout lLayout_down_switch_repair_sort;
	private TextView txt_down_switch_repair_sort;
	private LinearLayout lLayout_down_switch_repair_type;
	private TextView txt_down_switch_repair_type;

	private PullToRefreshListView list_repair_pull;
	/**
	 * Footer row under the list. A tap loads the next page, and it is disabled once a page comes
	 * back empty.
	 */
	private RelativeLayout rLayout_footView;

	/**
	 * One progress dialog is shared by location, option loading and every list request. Cancelling
	 * it closes the activity.
	 */
	private CusProSmallBgDialog cusProDialog;

	private LocationClient mLocClient;
	/**
	 * Coordinate used to build paramCoordinate, in longitude,latitude order.
	 */
	private double locLat;
	private double locLon;
	
	/**
	 * Becomes true after the first usable location callback. The location client keeps firing
	 * every scan span, so later callbacks use this flag to stop the client instead of loading
	 * again.
	 */
	private boolean isRequest = false;

	/**
	 * Each param* value is one path segment of the list URL assembled in getUrl. paramPage is a
	 * decimal string that the footer increments and that every filter change resets to "1".
	 */
	private String paramPage;
	private String paramPrice;
	private String paramExp;
	private String paramTypeId;
	private String paramCityId;
	private String paramIscorp;
	private String paramOrder;
	private String paramDistrictId;
	private String paramAreaId;
	private String paramCoordinate;
	/**
	 * Label of the selected service type, passed to the nearby-map screen along with paramTypeId.
	 */
	private String typeName;

	private DownPopupWindowDisListAdapter disListAdapter;
	private DownPopupWindowAreaListAdapter areaListAdapter;
	private DownPopupWindowTypeListAdapter serTypeListAdapter;
	/**
	 * Area list of the district last tapped in the district pop-up. Its row positions index into
	 * this list.
	 */
	private List<Area> areaDatas;

	private RepairListAdapter repairListAdapter;
	/**
	 * Rows currently shown. getData replaces the list, and addData appends to it.
	 */
	private List<ServerRepair> repairListDatas;

	private TextView txt_list_foot;
	private LinearLayout lLayout_list_foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must finish before netCheck, because netCheck shows cusProDialog, which
		// initView creates.
		setContentView(R.layout.activity_repair_list);

		initView();
		netCheck();
	}

	private void initView() {
		btn_to_top = (Button) findViewById(R.id.btn_to_top);
		btn_to_top.setOnClickListener(this);

		btn_repair_list_back = (Button) findViewById(R.id.btn_repair_list_back);
		btn_repair_list_back.setOnClickListener(this);

		btn_repair_list_map_nearby = (Button) findViewById(R.id.btn_repair_list_map_nearby);
		btn_repair_list_map_nearby.setOnClickListener(this);

		lLayout_down_switch_repair_zone = (LinearLayout) findViewById(R.id.lLayout_down_switch_repair_zone);
		lLayout_down_switch_repair_zone.setOnClickListener(this);
		txt_down_switch_repair_zone = (TextView) findViewById(R.id.txt_down_switch_repair_zone);

		lLayout_down_switch_repair_sort = (LinearLayout) findViewById(R.id.lLayout_down_switch_repair_sort);
		lLayout_down_switch_repair_sort.setOnClickListener(this);
		txt_down_switch_repair_sort = (TextView) findViewById(R.id.txt_down_switch_repair_sort);

		lLayout_down_switch_repair_type = (LinearLayout) findViewById(R.id.lLayout_down_switch_repair_type);
		lLayout_down_switch_repair_type.setOnClickListener(this);
		txt_down_switch_repair_type = (TextView) findViewById(R.id.txt_down_switch_repair_type);

		list_repair_pull = (PullToRefreshListView) findViewById(R.id.list_repair_pull);
		list_repair_pull.setOnItemClickListener(this);

		initPullListener();
		initScrollListener();

		// The footer is inflated without a parent and added as a list footer, so it scrolls after
		// the last row.
		View footLayout = getLayoutInflater().inflate(
				R.layout.view_list_footview, null);
		rLayout_footView = (RelativeLayout) footLayout
				.findViewById(R.id.rLayout_footView);
		rLayout_footView.setOnClickListener(this);
		txt_list_foot = (TextView) footLayout.findViewById(R.id.txt_list_foot);
		lLayout_list_foot = (LinearLayout) footLayout
				.findViewById(R.id.lLayout_list_foot);
		list_repair_pull.getRefreshableView().addFooterView(footLayout);

		// A transparent selector hides the default highlight when a row is pressed.
		list_repair_pull.getRefreshableView().setSelector(R.color.trans);
		
		cusProDialog = new CusProSmallBgDialog(RepairListActivity.this);
		// Cancelling the progress dialog, for example with back while loading, leaves the screen
		// rather than showing a half-loaded list.
		cusProDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cusProDialog.dismiss();
				finish();
			}
		});
	}

	private void initPullListener() {
		list_repair_pull
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The formatted time is written to the pull header as the last-refresh
						// label, e.g. "上次刷新:03-14 09:05".
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM-dd HH:mm", Locale.CHINESE);
						String formatTime = sdf.format(new Date());
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + formatTime);
						// A pull always reloads page 1 through getData, which replaces the whole
						// list and adapter instead of appending.
						paramPage = "1";
						getData(getUrl());
					}
				});
	}

	private void initScrollListener() {
		list_repair_pull.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// After scrolling stops away from the top, the back-to-top button appears. It is
				// hidden again as soon as the finger starts dragging.
				case SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() != 0) {
						btn_to_top.setVisibility(View.VISIBLE);
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					btn_to_top.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Without a network, nothing is requested and the param fields stay null. onClick and the sort
	 * pop-up check paramIscorp against null for this reason.
	 */
	private void netCheck() {
		if (CheckUtil.checkNet(getApplicationContext())) {
			// Default filters: type 38, page 1, city 1, every district and area, every provider
			// kind, experience and price ranges "0-0", default ordering.
			paramTypeId = "38";
			paramPage = "1";
			paramCityId = "1";
			paramDistrictId = "0";
			paramAreaId = "0";
			paramIscorp = "all";
			paramExp = "0-0";
			paramPrice = "0-0";
			paramOrder = "recorder";
			typeName = "房屋家具";
			// locate again when the cached location is older than 10 minutes
			if ((System.currentTimeMillis() - PrefUtil.getInstance(
					RepairListActivity.this).getLocateTime()) > (600 * 1000)) {
				cusProDialog.setMsg("获取地理位置...");
				cusProDialog.show();
				initLocClient();
			} else {
				// The cached coordinate is reused only when it is recent and non-empty. A failed
				// location stores "", so the next visit locates again even within ten minutes.
				paramCoordinate = PrefUtil.getInstance(RepairListActivity.this)
						.getLocateCoor();
				if (paramCoordinate == null || "".equals(paramCoordinate)) {
					cusProDialog.setMsg("获取地理位置...");
					cusProDialog.show();
					initLocClient();
				} else {
					cusProDialog.setMsg("正在载入数据...");
					cusProDialog.show();
					startOptionData();
				}
			}
		} else {
			MainToast.show(RepairListActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Uses GPS with bd09ll coordinates and no cached fixes. The 5000 ms scan span makes the client
	 * report repeatedly until stopped.
	 */
	private LocationClientOption locationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000); // 扫描频率
		option.disableCache(true);// 禁止启用缓存定位
		return option;
	}

	private void initLocClient() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only the first non-null callback loads data. Later callbacks arrive with
				// isRequest set and just stop the client.
				if (location != null) {
					if (isRequest) {
						if (mLocClient != null && mLocClient.isStarted())
							mLocClient.stop();
					} else {
						// locating failed: fall back to a default coordinate
						if (location.getLocType() == BDLocation.TypeServerError) {
							MainToast.show(RepairListActivity.this,
									"无法获取当前地理位置", Toast.LENGTH_SHORT);
							// On a server-side locating error, a fixed fallback coordinate is used
							// for this request. The stored coordinate is cleared so it is not
							// reused next time.
							locLat = 39.945;
							locLon = 116.404;
							PrefUtil.getInstance(RepairListActivity.this)
									.setLocateCoor("");
						} else {
							locLat = location.getLatitude();
							locLon = location.getLongitude();
							PrefUtil.getInstance(RepairListActivity.this)
									.setLocateCoor(
											String.valueOf(locLon) + ","
													+ String.valueOf(locLat));
						}
						// The locate time is saved in both branches. After a failure, the
						// coordinate check in netCheck still forces a new location on the next
						// visit.
						PrefUtil.getInstance(RepairListActivity.this)
								.setLocateTime(System.currentTimeMillis());
						isRequest = true;
						// Built as "lon,lat", e.g. 116.404 and 39.945 give "116.404,39.945", the
						// same order that is cached in the preferences.
						paramCoordinate = String.valueOf(locLon) + ","
								+ String.valueOf(locLat);
						cusProDialog.setMsg("正在载入数据...");
						startOptionData();
					}
				}
			}
		});
		mLocClient.setLocOption(locationOption());
		mLocClient.start();
	}

	/**
	 * click chooses between the text label and the loading layout. end chooses between the
	 * disabled "暂无数据" state and the enabled "获取更多..." state. (false,false) shows loading while a
	 * page is in flight, and (true,true) marks the end of the data.
	 */
	private void changeFootState(boolean click, boolean end) {
		if (click) {
			txt_list_foot.setVisibility(View.VISIBLE);
			lLayout_list_foot.setVisibility(View.GONE);
		} else {
			txt_list_foot.setVisibility(View.GONE);
			lLayout_list_foot.setVisibility(View.VISIBLE);
		}

		if (end) {
			txt_list_foot.setText("暂无数据");
			rLayout_footView.setEnabled(false);
		} else {
			txt_list_foot.setText("获取更多...");
			rLayout_footView.setEnabled(true);
		}
	}

	/**
	 * Starts the request chain at the first missing piece. Missing districts lead to getDistrict,
	 * then parseDis, getSerType, parseSerType and getData. Missing types lead to getSerType and
	 * then the rest. When both are cached, only getData runs. parseDis always refetches types,
	 * even if they are cached.
	 */
	private void startOptionData() {
		if (ModelStaticData.disDatas == null || ModelStaticData.disDatas.size() <= 0) {
			Log.i("WelreRioLog---->", "不存在区域商圈数据");
			getDistrict(URLProtocol.AREA);
		} else {
			Log.i("WelreRioLog---->", "已存在区域商圈数据");
			if (ModelStaticData.repairSerTypeDatas == null
					|| ModelStaticData.repairSerTypeDatas.size() <= 0) {
				Log.i("WelreRioLog---->", "不存在维修类别数据");
				getSerType(URLProtocol.SERV_TYPE);
			} else {
				Log.i("WelreRioLog---->", "已存在维修类别数据");
				getData(getUrl());
			}
		}
	}

	/**
	 * With the defaults and the fallback coordinate, this gives LIST +
	 * "/type_id/38/page/1/coordinate/116.404,39.945/city_id/1/district_id/0/area_id/0/iscorp/all/exp/0-0/price/0-0/order/recorder".
	 */
	private String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.LIST);
		sb.append("/type_id/" + paramTypeId);
		sb.append("/page/" + paramPage);
		sb.append("/coordinate/" + paramCoordinate);
		sb.append("/city_id/" + paramCityId);
		sb.append("/district_id/" + paramDistrictId);
		sb.append("/area_id/" + paramAreaId);
		sb.append("/iscorp/" + paramIscorp);
		sb.append("/exp/" + paramExp);
		sb.append("/price/" + paramPrice);
		sb.append("/order/" + paramOrder);
		return sb.toString();
	}

	/**
	 * Every request in this class builds a new FinalHttp. Success passes the unescaped body to a
	 * parser, and failure hides the dialog and shows a toast.
	 */
	private void getDistrict(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					parseDis(NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Rebuilds ModelStaticData.disDatas from the response. It keeps only the entry whose city_id
	 * equals "1" and always starts with a "0"/"全市" district for the whole city.
	 */
	private void parseDis(String strJson) {
		ModelStaticData.disDatas = new ArrayList<District>();
		ModelStaticData.disDatas.add(new District("0", "全市", null, null));
		String city_id = "1";
		try {
			JSONArray array = new JSONArray(strJson);
			JSONObject objCity = null;

			for (int n = 0; n < array.length(); n++) {
				JSONObject jsonObject = array.getJSONObject(n);
				if (city_id.equals(jsonObject.optString("city_id"))) {
					objCity = jsonObject;
					break;
				}
			}

			// 没有该城市时只有"全市"
			JSONArray disArray = objCity == null ? new JSONArray() : objCity.getJSONArray("districts");
			for (int i = 0; i < disArray.length(); i++) {
				District disItem = new District();
				JSONObject obj = disArray.getJSONObject(i);
				disItem.setDistrict_id(obj.optString("district_id"));
				String district_name = obj.optString("district_name");
				disItem.setDistrict_name(district_name);
				String areas = obj.optString("areas");
				disItem.setAreas(areas);
				// An "areas" value of "[]" means the district has no areas, so no area list is
				// set. The district pop-up then loads data as soon as that district is tapped.
				if (!"[]".equals(areas)) {
					List<Area> areaList = new ArrayList<Area>();
					// For a non-empty areas object, each key is an area id and its value is the
					// name. For example {"12":"A"} gives ("0","全区"), ("12","A"), with the
					// whole-district entry always first.
					areaList.add(new Area("0", "全区"));
					JSONObject areaObj = obj.getJSONObject("areas");
					@SuppressWarnings("rawtypes")
					Iterator it = areaObj.keys();
					while (it.hasNext()) {
						Area areaItem = new Area();
						String area_id = it.next().toString();
						String area_name = areaObj.optString(area_id);
						areaItem.setArea_id(area_id);
						areaItem.setArea_name(area_name);
						areaList.add(areaItem);
					}
					disItem.setAreaList(areaList);
				}
				ModelStaticData.disDatas.add(disItem);
			}
			// Only after districts parse does the chain move on to service types.
			getSerType(URLProtocol.SERV_TYPE);
		} catch (JSONException e) {
			// Resetting to null rather than keeping the partial list makes startOptionData request
			// districts again next time.
			ModelStaticData.disDatas = null;
			cusProDialog.dismiss();
			MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
		}
	}

	private void getSerType(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					parseSerType(NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Rebuilds ModelStaticData.repairSerTypeDatas from the "servtypese2" object of the top-level
	 * entry whose type_id is "3". Each key is a type id and each value a name. Unlike districts,
	 * no "all" entry is prepended.
	 */
	private void parseSerType(String strJson) {
		ModelStaticData.repairSerTypeDatas = new ArrayList<SerType>();
		String type_id = "3";
		try {
			JSONArray array = new JSONArray(strJson);
			JSONObject objType = null;

			for (int n = 0; n < array.length(); n++) {
				JSONObject jsonObject = array.getJSONObject(n);
				if (type_id.equals(jsonObject.optString("type_id"))) {
					objType = jsonObject;
					break;
				}
			}

			JSONObject serTypeObj = objType.getJSONObject("servtypese2");
			@SuppressWarnings("rawtypes")
			Iterator it = serTypeObj.keys();
			while (it.hasNext()) {
				SerType serTypeItem = new SerType();
				String serTypeId = it.next().toString();
				String serTypeName = serTypeObj.optString(serTypeId);
				serTypeItem.setType_id(serTypeId);
				serTypeItem.setType_name(serTypeName);
				ModelStaticData.repairSerTypeDatas.add(serTypeItem);
			}

			// The list request runs only once both option lists are in place, so the pop-ups have
			// data once the first page appears.
			getData(getUrl());
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Used for the first page, pull-to-refresh and every filter change. The response replaces the
	 * current list instead of extending it.
	 */
	private void getData(String url) {
		Log.i("WelreRioLog---->", "发送维修请求-->page:" + paramPage + ",type_id:"
				+ paramTypeId);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					repairListDatas = parseData(NetUtil.unescapeUnicode(t));
					initRepairListAdapter();
					// A null result, from an empty "[]" page or a parse error, still gets an
					// adapter. The footer is then switched to its disabled end state.
					if (repairListDatas == null) {
						changeFootState(true, true);
					} else {
						changeFootState(true, false);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				// The pull header has to be released on failure too, otherwise it stays in the
				// refreshing state.
				list_repair_pull.onRefreshComplete();
				MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Returns null, never an empty list, for a "[]" body or malformed JSON. Both callers treat
	 * null as "no more data".
	 */
	private List<ServerRepair> parseData(String strJson) {
		List<ServerRepair> list = null;
		if ("[]".equals(strJson)) {
			list = null;
		} else {
			list = new ArrayList<ServerRepair>();
			try {
				JSONArray array = new JSONArray(strJson);
				for (int i = 0; i < array.length(); i++) {
					ServerRepair repairItem = new ServerRepair();
					JSONObject obj = array.getJSONObject(i);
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
					repairItem.setDistance(obj.optString("distance"));
					repairItem.setCoordinate(obj.optString("coordinate"));
					repairItem.setDesc(obj.optString("advantage").replace("rn",
							""));

					repairItem.setIslocallang(obj.optString("islocallang"));
					repairItem.setIsputonglang(obj.optString("isputonglang"));
					repairItem.setIshealth(obj.optString("ishealth"));

					// Each worker's "servcharge" array becomes a list of per-type details holding
					// id, name, experience and charge. A worker without that array makes the whole
					// page parse to null.
					JSONArray typeArray = obj.getJSONArray("servcharge");
					List<RepairTypeDetail> typeList = new ArrayList<RepairTypeDetail>();
					for (int j = 0; j < typeArray.length(); j++) {
						RepairTypeDetail typeDetailItem = new RepairTypeDetail();
						JSONObject typeItem = typeArray.getJSONObject(j);
						typeDetailItem.setTypeId(typeItem.optString("typeid"));
						typeDetailItem
								.setTypename(typeItem.optString("typename"));
						typeDetailItem.setExperience(typeItem
								.optString("experience"));
						typeDetailItem.setCharge(typeItem.optString("charge"));
						typeList.add(typeDetailItem);
					}
					repairItem.setTypeDetailList(typeList);
					list.add(repairItem);
				}
			} catch (JSONException e) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * A new adapter is set on every full load. Dismissing the dialog and completing the refresh
	 * here ends both the initial load and a pull.
	 */
	private void initRepairListAdapter() {
		repairListAdapter = new RepairListAdapter(RepairListActivity.this,
				repairListDatas, BitmapUtilHelper.createBitmapUtil(this));
		list_repair_pull.setAdapter(repairListAdapter);
		cusProDialog.dismiss();
		list_repair_pull.onRefreshComplete();
	}

	/**
	 * Appends the next page to repairListDatas and notifies the existing adapter. It expects
	 * getData to have created both first.
	 */
	private void addData(String url) {
		Log.i("WelreRioLog---->", "获取更多维修数据-->page:" + paramPage + ",type_id:"
				+ paramTypeId);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					List<ServerRepair> moreListDatas = parseData(NetUtil
							.unescapeUnicode(t));
					if (moreListDatas != null) {
						repairListDatas.addAll(moreListDatas);
						repairListAdapter.notifyDataSetChanged();
						changeFootState(true, false);
					} else {
						changeFootState(true, true);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The footer tap raised the page before the request, so on failure it is lowered
				// again and the next tap asks for the same page. For example, "2" became "3" and
				// goes back to "2".
				paramPage = String.valueOf(Integer.parseInt(paramPage) - 1);
				changeFootState(true, false);
				MainToast.show(RepairListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_top:
			// Selection 1 is the first data row, after the list's top row. This matches the
			// position - 1 offset used in onItemClick.
			list_repair_pull.getRefreshableView().setSelection(1);
			btn_to_top.setVisibility(View.GONE);
			break;
		case R.id.btn_repair_list_back:
			finish();
			break;
		case R.id.btn_repair_list_map_nearby:
			// paramIscorp is non-null only after netCheck set the defaults, so the map opens only
			// once the type parameters exist.
			if (paramIscorp != null) {
				Intent mapIntent = new Intent(RepairListActivity.this,
						RepairNearbyMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeId", paramTypeId);
				bundle.putString("typeName", typeName);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
			}
			break;
		case R.id.lLayout_down_switch_repair_zone:
			showDownPWDis(lLayout_down_switch_repair_zone,
					txt_down_switch_repair_zone);
			break;
		case R.id.lLayout_down_switch_repair_type:
			showDownPWType(lLayout_down_switch_repair_type,
					txt_down_switch_repair_type);
			break;
		case R.id.lLayout_down_switch_repair_sort:
			showDownPWSort(lLayout_down_switch_repair_sort,
					txt_down_switch_repair_sort);
			break;

		case R.id.rLayout_footView:
			// The page is raised before the request, e.g. "1" becomes "2". The footer shows its
			// loading layout until addData's callback resets it.
			paramPage = String.valueOf(Integer.parseInt(paramPage) + 1);
			changeFootState(false, false);
			addData(getUrl());
			break;
		default:
			break;
		}
	}

	/**
	 * Sort choices map by position: 0 to "recorder", 1 to "distance", 2 to "experience". Picking
	 * one resets to page 1 and reloads with the other filters kept.
	 */
	private void showDownPWSort(LinearLayout lLayout, final TextView txt) {
		final List<String> sortList = new ArrayList<String>();
		sortList.add("默认排序");
		sortList.add("距离最近");
		sortList.add("经验最高");

		View downView = getLayoutInflater().inflate(
				R.layout.view_down_popupwindow_sort, null);
		ListView list_down_popupwindow = (ListView) downView
				.findViewById(R.id.list_down_popupwindow);
		list_down_popupwindow.setAdapter(new DownPopupWindowSortListAdapter(
				sortList, RepairListActivity.this));

		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		int disHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The pop-up is half the screen wide and a quarter of its height, anchored below the sort
		// bar.
		final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
				disHeight / 4);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the pop-up close it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(lLayout, 0, 0);

		list_down_popupwindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					paramOrder = "recorder";
					break;
				case 1:
					paramOrder = "distance";
					break;
				case 2:
					paramOrder = "experience";
					break;
				}
				paramPage = "1";
				txt.setText(sortList.get(position));
				pw.dismiss();
				// Without the defaults from netCheck the label still changes, but no request is
				// sent.
				if (paramIscorp != null) {
					cusProDialog.show();
					getData(getUrl());
				}
			}
		});
	}

	/**
	 * Does nothing until the service types have been loaded into ModelStaticData.
	 */
	private void showDownPWType(LinearLayout lLayout, final TextView txt) {
		if (ModelStaticData.repairSerTypeDatas != null) {
			View downView = getLayoutInflater().inflate(
					R.layout.view_down_popupwindow_type, null);
			ListView list_down_popupwindow = (ListView) downView
					.findViewById(R.id.list_down_popupwindow);
			serTypeListAdapter = new DownPopupWindowTypeListAdapter(
					ModelStaticData.repairSerTypeDatas, RepairListActivity.this);
			list_down_popupwindow.setAdapter(serTypeListAdapter);

			int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			int disHeight = getWindowManager().getDefaultDisplay().getHeight();
			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 3);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			// The x offset centres the half-width pop-up under the anchor. With a 1080 px screen
			// and a 360 px bar, -(540 - 360) / 2 = -90.
			pw.showAsDropDown(lLayout, -(disWidth / 2 - lLayout.getWidth()) / 2,
					0);

			list_down_popupwindow
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Rows map one-to-one onto repairSerTypeDatas. Picking a type resets
							// provider kind, experience and price to their defaults, but keeps
							// district, area and sort order.
							SerType serTypeItem = ModelStaticData.repairSerTypeDatas
									.get(position);
							typeName = serTypeItem.getType_name();
							txt.setText(typeName);
							paramTypeId = serTypeItem.getType_id();
							paramPage = "1";
							paramIscorp = "all";
							paramExp = "0-0";
							paramPrice = "0-0";
							pw.dismiss();
							cusProDialog.show();
							getData(getUrl());
						}
					});
		}
	}

	/**
	 * Two columns: districts on the left, and the areas of the tapped district on the right. The
	 * area column is shown after a district is tapped.
	 */
	private void showDownPWDis(LinearLayout lLayout, final TextView txt) {
		if (ModelStaticData.disDatas != null) {
			View downView = getLayoutInflater().inflate(
					R.layout.view_down_popupwindow_left_dis, null);
			ListView list_down_dis = (ListView) downView
					.findViewById(R.id.list_down_dis);
			final ListView list_down_street = (ListView) downView
					.findViewById(R.id.list_down_street);
			final LinearLayout lLayout_pw_down_area = (LinearLayout) downView
					.findViewById(R.id.lLayout_pw_down_area);
			final LinearLayout lLayout_pw_down_dis = (LinearLayout) downView
					.findViewById(R.id.lLayout_pw_down_dis);
			disListAdapter = new DownPopupWindowDisListAdapter(
					ModelStaticData.disDatas, RepairListActivity.this);
			list_down_dis.setAdapter(disListAdapter);

			final int disWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			final int disHeight = getWindowManager().getDefaultDisplay()
					.getHeight();

			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 2);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAsDropDown(lLayout, 0, 0);

			list_down_dis.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					lLayout_pw_down_area.setVisibility(View.VISIBLE);
					// The first district tap widens the pop-up to full screen width and splits it
					// 2:1 between the district and area columns.
					pw.update(disWidth, disHeight / 2);

					LinearLayout.LayoutParams paramsDis = (LinearLayout.LayoutParams) lLayout_pw_down_dis
							.getLayoutParams();
					paramsDis.weight = 2;
					lLayout_pw_down_dis.setLayoutParams(paramsDis);
					LinearLayout.LayoutParams paramsArea = (LinearLayout.LayoutParams) lLayout_pw_down_area
							.getLayoutParams();
					paramsArea.weight = 1;
					lLayout_pw_down_area.setLayoutParams(paramsArea);

					final District disItem = ModelStaticData.disDatas
							.get(position);
					String disName = disItem.getDistrict_name();
					txt.setText(disName);
					// The district id and label change as soon as a district is tapped.
					// paramAreaId goes back to "0" below; the page changes only when an area is
					// picked.
					paramDistrictId = disItem.getDistrict_id();
					// Marks the tapped row. notifyDataSetInvalidated makes the district list
					// redraw with it highlighted.
					disListAdapter.setSelectItem(position);
					disListAdapter.notifyDataSetInvalidated();

					areaDatas = disItem.getAreaList();
					// A district with no areas, including the "全市" entry built by parseDis, loads
					// at once. Otherwise the pop-up stays open until an area is chosen.
					if (areaDatas == null) {
						paramPage = "1";
						paramAreaId = "0";
						pw.dismiss();
						cusProDialog.show();
						getData(getUrl());
					} else {
						paramAreaId = "0";
						areaListAdapter = new DownPopupWindowAreaListAdapter(
								areaDatas, RepairListActivity.this);
						list_down_street.setAdapter(areaListAdapter);

						list_down_street
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										pw.dismiss();
										// Area row 0 is the "全区" entry with id "0", so it searches
										// the whole district.
										Area areaItem = areaDatas
												.get(position);
										paramAreaId = areaItem.getArea_id();
										paramPage = "1";
										cusProDialog.show();
										getData(getUrl());
									}
								});
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(RepairListActivity.this,
				RepairDetailActivity.class);
		Bundle bundle = new Bundle();
		// The clicked position counts one row before the data, so position 1 maps to
		// repairListDatas index 0. The selected worker is passed as a serializable extra.
		bundle.putSerializable("repair", repairListDatas.get(position - 1));
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	@Override
	protected void onDestroy() {
		// The client scans every five seconds, so it is stopped here if still running when the
		// screen goes away.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired with MobclickAgent so the page's visible time is
		// reported to Umeng analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
