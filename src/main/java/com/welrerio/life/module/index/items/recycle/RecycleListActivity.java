/*
 * Shows a pageable, filterable list of recycling service providers near the device and opens
 * detail or nearby-map screens from it. Startup runs one chain: netCheck picks a fresh location or
 * a cached coordinate, startOptionData fetches district and service-type data only if the shared
 * static lists in ModelStaticData are empty, and then getData loads page one. Every request is
 * built by getUrl from the param* fields, so the drop-down filters, pull-to-refresh and the
 * footer's "more" button each work by changing those fields and requesting again. The progress
 * dialog opened at startup is dismissed by the last step of the chain or by any failure handler.
 */
package com.welrerio.life.module.index.items.recycle;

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
import com.welrerio.life.module.index.items.recycle.adapter.RecycleListAdapter;
import com.welrerio.life.module.index.items.recycle.entity.RecycleTypeDetail;
import com.welrerio.life.module.index.items.recycle.entity.ServerRecycle;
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
 * Activity that handles its own button and footer clicks (onClick) and list-row taps
 * (onItemClick).
 */
public class RecycleListActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private Button btn_to_top;
	private Button btn_recycle_list_back;
	private Button btn_recycle_list_map_nearby;
	private LinearLayout lLayout_down_switch_recycle_zone;
	private TextView txt_down_switch_recycle_zone;
	private LinearLayout lLayout_down_switch_recycle_type;
	private TextView txt_down_switch_recycle_type;
	private LinearLayout lLayout_down_switch_recycle_sort;
	private TextView txt_down_switch_recycle_sort;
	private PullToRefreshListView list_recycle_pull;
	private RelativeLayout rLayout_footView;
	private TextView txt_list_foot;
	private LinearLayout lLayout_list_foot;

	private CusProSmallBgDialog cusProDialog;

	/**
	 * Current page set shown by the adapter; getData replaces it and addData appends to it.
	 */
	private List<ServerRecycle> recycleListDatas;
	private RecycleListAdapter recycleListAdapter;
	private LocationClient mLocClient;
	/**
	 * Coordinates from the last location fix, or the fixed fallback pair written when the location
	 * server reports an error.
	 */
	private double locLat, locLon;
	/**
	 * Each value becomes one path segment in getUrl; netCheck sets the defaults, and the filters
	 * and paging overwrite single values.
	 */
	private String paramTypeId, paramPage, paramCoordinate, paramCityId,
			paramDistrictId, paramAreaId, paramIscorp, paramExp, paramPrice,
			paramOrder;
	/**
	 * Label passed to the nearby-map screen; it changes when a type is picked in the type
	 * drop-down.
	 */
	private String typeName;

	private List<Area> areaDatas;
	private DownPopupWindowDisListAdapter disListAdapter;
	private DownPopupWindowAreaListAdapter areaListAdapter;
	private DownPopupWindowTypeListAdapter serTypeListAdapter;
	/**
	 * Becomes true after the first location fix is handled, so later periodic fixes only stop the
	 * client and do not reload data.
	 */
	private boolean isRequest = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_list);
		// Views and listeners must exist before netCheck, because netCheck shows cusProDialog
		// right away.
		initView();
		netCheck();
	}

	private void initView() {
		btn_to_top = (Button) this.findViewById(R.id.btn_to_top);
		btn_to_top.setOnClickListener(this);

		btn_recycle_list_back = (Button) this
				.findViewById(R.id.btn_recycle_list_back);
		btn_recycle_list_back.setOnClickListener(this);

		btn_recycle_list_map_nearby = (Button) this
				.findViewById(R.id.btn_recycle_list_map_nearby);
		btn_recycle_list_map_nearby.setOnClickListener(this);

		lLayout_down_switch_recycle_zone = (LinearLayout) this
				.findViewById(R.id.lLayout_down_switch_recycle_zone);
		lLayout_down_switch_recycle_zone.setOnClickListener(this);
		txt_down_switch_recycle_zone = (TextView) this
				.findViewById(R.id.txt_down_switch_recycle_zone);

		lLayout_down_switch_recycle_type = (LinearLayout) this
				.findViewById(R.id.lLayout_down_switch_recycle_type);
		lLayout_down_switch_recycle_type.setOnClickListener(this);
		txt_down_switch_recycle_type = (TextView) this
				.findViewById(R.id.txt_down_switch_recycle_type);

		lLayout_down_switch_recycle_sort = (LinearLayout) this
				.findViewById(R.id.lLayout_down_switch_recycle_sort);
		lLayout_down_switch_recycle_sort.setOnClickListener(this);
		txt_down_switch_recycle_sort = (TextView) this
				.findViewById(R.id.txt_down_switch_recycle_sort);

		list_recycle_pull = (PullToRefreshListView) this
				.findViewById(R.id.list_recycle_pull);
		list_recycle_pull.setOnItemClickListener(this);
		initPullListener();
		initScrollListener();

		View footLayout = getLayoutInflater().inflate(
				R.layout.view_list_footview, null);
		rLayout_footView = (RelativeLayout) footLayout
				.findViewById(R.id.rLayout_footView);
		// The footer acts as the "load more" button; changeFootState enables or disables it.
		rLayout_footView.setOnClickListener(this);
		txt_list_foot = (TextView) footLayout.findViewById(R.id.txt_list_foot);
		lLayout_list_foot = (LinearLayout) footLayout
				.findViewById(R.id.lLayout_list_foot);
		list_recycle_pull.getRefreshableView().addFooterView(footLayout);

		// A transparent selector so tapped rows do not show the default highlight.
		list_recycle_pull.getRefreshableView().setSelector(R.color.trans);

		cusProDialog = new CusProSmallBgDialog(this);
		// Cancelling the progress dialog closes the whole screen instead of leaving a list with
		// nothing loaded.
		cusProDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				cusProDialog.dismiss();
				finish();
			}
		});

	}

	/**
	 * Pull-to-refresh always goes back to page 1 and calls getData, which replaces the list
	 * instead of appending to it.
	 */
	private void initPullListener() {
		list_recycle_pull
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Puts the refresh time into the header label, for example "03-14 09:05"
						// with the pattern MM-dd HH:mm.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM-dd HH:mm", Locale.CHINESE);
						String curData = sdf.format(new Date());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新:" + curData);
						paramPage = "1";
						getData(getUrl());
					}
				});
	}

	private void initScrollListener() {
		// The back-to-top button shows only when scrolling stops somewhere other than the first
		// row, and hides as soon as the user drags again.
		list_recycle_pull.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() != 0) {
						btn_to_top.setVisibility(View.VISIBLE);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					btn_to_top.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Without a network the param fields stay null, and the map button and sort filter check
	 * paramIscorp for null, so they do nothing.
	 */
	private void netCheck() {
		if (!CheckUtil.checkNet(this.getApplicationContext())) {
			MainToast.show(RecycleListActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT);
		} else {
			paramTypeId = "11";
			paramPage = "1";
			paramCityId = "1";
			paramDistrictId = "0";
			paramAreaId = "0";
			paramIscorp = "all";
			paramExp = "0-0";
			paramPrice = "0-0";
			paramOrder = "recorder";
			typeName = "回收家电";
			long locTime = PrefUtil.getInstance(this).getLocateTime();

			// A fix older than 1000 * 60 * 10 = 600000 ms (ten minutes) is treated as stale and a
			// new location is requested.
			if ((System.currentTimeMillis() - locTime) > 1000 * 60 * 10) {
				cusProDialog.setMsg("获取地理位置...");
				cusProDialog.show();
				initLocClient();
			} else {
				paramCoordinate = PrefUtil.getInstance(this).getLocateCoor();
				// A fresh timestamp with an empty stored coordinate also triggers a new fix; the
				// server-error path stores "" as the coordinate but still updates the timestamp.
				if (paramCoordinate != null && !"".equals(paramCoordinate)) {
					cusProDialog.setMsg("正在载入数据...");
					cusProDialog.show();
					startOptionData();
				} else {
					cusProDialog.setMsg("获取地理位置...");
					cusProDialog.show();
					initLocClient();
				}
			}
		}
	}

	/**
	 * Asks for GPS, bd09ll coordinates, a fix every 5000 ms and no cached result, so
	 * onReceiveLocation keeps firing until the client is stopped.
	 */
	private LocationClientOption locationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		return option;
	}

	private void initLocClient() {
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceivePoi(BDLocation arg0) {

			}

			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// The first fix sets isRequest; the next periodic fix lands here and stops the
					// client, so only one fix drives the data load.
					if (isRequest) {
						if (mLocClient != null && mLocClient.isStarted()) {
							mLocClient.stop();
						}
					} else {
						if (location.getLocType() == BDLocation.TypeServerError) {
							MainToast.show(
									RecycleListActivity.this,
									"无法获取当前地理位置",
									Toast.LENGTH_SHORT);
							locLat = 39.945;
							locLon = 116.404;
							// Stores an empty coordinate, so the next netCheck within ten minutes
							// requests a fresh fix instead of trusting the fallback.
							PrefUtil.getInstance(RecycleListActivity.this)
									.setLocateCoor("");
						} else {
							locLat = location.getLatitude();
							locLon = location.getLongitude();
							PrefUtil.getInstance(RecycleListActivity.this)
									.setLocateCoor(
											String.valueOf(locLon) + ","
													+ String.valueOf(locLat));
						}
						PrefUtil.getInstance(RecycleListActivity.this)
								.setLocateTime(System.currentTimeMillis());
						isRequest = true;
						// Coordinates go into the URL as "longitude,latitude"; for example lon
						// 116.3 and lat 39.9 give "116.3,39.9".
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
	 * click true shows the text label and hides the loading row, and false does the reverse; end
	 * true disables the footer with the "no data" text, while false enables it with the "more"
	 * text.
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
	 * The district and service-type lists are static, so they are fetched only once per process; a
	 * missing district list also refetches types, because parseDis moves on to getSerType.
	 */
	private void startOptionData() {
		if (ModelStaticData.disDatas != null
				&& ModelStaticData.disDatas.size() > 0) {
			Log.i("WelreRioLog---->", "已存在区域商圈数据");
			if (ModelStaticData.recycleSerTypeDatas != null
					&& ModelStaticData.recycleSerTypeDatas.size() > 0) {
				Log.i("WelreRioLog---->", "已存在回收类别数据");
				getData(getUrl());
			} else {
				Log.i("WelreRioLog---->", "不存在回收类别数据");
				getSerType(URLProtocol.SERV_TYPE);
			}
		} else {
			Log.i("WelreRioLog---->", "不存在区域商圈数据");
			getDistrict(URLProtocol.AREA);
		}

	}

	/**
	 * With the defaults the result is LIST +
	 * "/type_id/11/page/1/coordinate/<lon,lat>/city_id/1/district_id/0/area_id/0/iscorp/all/exp/0-0/price/0-0/order/recorder".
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

	private void getDistrict(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			public void onStart() {
			}

			// A null body leaves the progress dialog showing, because nothing further is called.
			public void onSuccess(String t) {
				if (t != null) {
					parseDis(NetUtil.unescapeUnicode(t));
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RecycleListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Builds the shared district list for city "1", with a leading "0" entry whose area list is
	 * null, so picking it in the drop-down reloads at once.
	 */
	private void parseDis(String strJson) {
		String city_id = "1";
		// The shared list is replaced before parsing; the catch block sets it back to null, so
		// startOptionData fetches it again next time.
		ModelStaticData.disDatas = new ArrayList<District>();

		District allDistrict = new District("0", "全市", null, null);
		ModelStaticData.disDatas.add(allDistrict);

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

				String district_id = obj.optString("district_id"), district_name = obj
						.optString("district_name");
				disItem.setDistrict_id(district_id);
				disItem.setDistrict_name(district_name);

				// 商圈部分
				String areas = obj.optString("areas");
				disItem.setAreas(areas);

				if (!("[]".equals(areas))) {
					List<Area> areaList = new ArrayList<Area>();

					// areaAll
					Area areaAll = new Area("0", "全区");
					// Every area list starts with a "0" entry, so area id "0" can be chosen to
					// mean the whole district.
					areaList.add(areaAll);

					JSONObject areaObj = obj.getJSONObject("areas");
					Iterator<?> it = areaObj.keys();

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
			// The type fetch only starts after districts parse without error, which keeps the
			// chain in order.
			getSerType(URLProtocol.SERV_TYPE);
		} catch (JSONException e) {
			ModelStaticData.disDatas = null;
			cusProDialog.dismiss();
			MainToast.show(RecycleListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
		}
	}

	private void getSerType(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			public void onStart() {
			}

			public void onSuccess(String t) {
				if (t != null) {
					String type = NetUtil.unescapeUnicode(t);
					parseSerType(type);
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RecycleListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Fills the shared type list from the "servtypese2" object of the entry whose type_id is "4";
	 * the object's keys are type ids and its values are names.
	 */
	private void parseSerType(String strJson) {
		String type_id = "4";
		// Replaced by an empty list before parsing, so a failed parse leaves it empty and
		// startOptionData's size check fetches it again.
		ModelStaticData.recycleSerTypeDatas = new ArrayList<SerType>();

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
			Iterator<?> it = serTypeObj.keys();
			while (it.hasNext()) {
				SerType serTypeItem = new SerType();
				String serTypeId = it.next().toString();
				String serTypeName = serTypeObj.optString(serTypeId);
				serTypeItem.setType_id(serTypeId);
				serTypeItem.setType_name(serTypeName);
				ModelStaticData.recycleSerTypeDatas.add(serTypeItem);
			}
			// Page one is only requested after both option lists are in place.
			getData(getUrl());
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(RecycleListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
		}

	}

	private void getData(String url) {
		Log.i("WelreRioLog---->", "发送回收请求-->page:" + paramPage + ",type_id:"
				+ paramTypeId);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			public void onStart() {
			}

			// Each response replaces the adapter entirely, which resets the scroll position and
			// suits page-1 loads from refresh or the filters.
			public void onSuccess(String t) {
				if (t != null) {
					recycleListDatas = parseData(NetUtil.unescapeUnicode(t));
					initRecycleListAdapter();
					// A null result (an empty "[]" page or unparseable JSON) marks the footer as
					// finished, so no further pages can be requested.
					if (recycleListDatas == null) {
						// 数据为空
						changeFootState(true, true);
					} else {
						// 数据改变
						changeFootState(true, false);
					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				// The pull-to-refresh header must be completed on failure too, or it stays in its
				// refreshing state.
				list_recycle_pull.onRefreshComplete();
				MainToast.show(RecycleListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Returns null for the literal "[]" body or for any JSON error, and otherwise one
	 * ServerRecycle per array element.
	 */
	private List<ServerRecycle> parseData(String strJson) {
		List<ServerRecycle> list = null;
		if ("[]".equals(strJson)) {
			return list;
		} else {
			list = new ArrayList<ServerRecycle>();
			try {
				JSONArray array = new JSONArray(strJson);
				for (int i = 0; i < array.length(); i++) {
					ServerRecycle recycleItem = new ServerRecycle();
					JSONObject obj = array.getJSONObject(i);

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
					recycleItem.setDistance(obj.optString("distance"));
					recycleItem.setCoordinate(obj.optString("coordinate"));
                    recycleItem.setDesc(obj.optString("advantage").replace("rn", ""));
                    recycleItem.setIslocallang(obj.optString("islocallang"));
                    recycleItem.setIsputonglang(obj.optString("isputonglang"));
                    recycleItem.setIshealth(obj.optString("ishealth"));

					// Each provider's "servcharge" array becomes its per-type list of experience
					// and charge; a missing array throws and makes the whole page null.
					JSONArray typeArray = obj.getJSONArray("servcharge");
					List<RecycleTypeDetail> typeList = new ArrayList<RecycleTypeDetail>();

					for (int j = 0; j < typeArray.length(); j++) {
						RecycleTypeDetail typeDetailItem = new RecycleTypeDetail();
						JSONObject typeItem = typeArray.getJSONObject(j);
						typeDetailItem.setTypeId(typeItem.optString("typeid"));
						typeDetailItem.setTypename(typeItem
								.optString("typename"));
						typeDetailItem.setExperience(typeItem
								.optString("experience"));
						typeDetailItem.setCharge(typeItem.optString("charge"));

						typeList.add(typeDetailItem);
					}
					recycleItem.setTypeDetailList(typeList);
					list.add(recycleItem);
				}
			} catch (JSONException e) {
				list = null;
			}
			return list;
		}
	}

	/**
	 * This is the final step of every getData success, so it also closes the progress dialog and
	 * the refresh header.
	 */
	private void initRecycleListAdapter() {
		recycleListAdapter = new RecycleListAdapter(RecycleListActivity.this,
				recycleListDatas, BitmapUtilHelper
						.createBitmapUtil(RecycleListActivity.this));
		list_recycle_pull.setAdapter(recycleListAdapter);
		cusProDialog.dismiss();
		list_recycle_pull.onRefreshComplete();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_top:
			// Selects row 1 rather than 0; onItemClick also treats list positions as one ahead of
			// the data index.
			list_recycle_pull.getRefreshableView().setSelection(1);
			btn_to_top.setVisibility(View.GONE);
			break;
		case R.id.btn_recycle_list_back:
			finish();
			break;
		case R.id.btn_recycle_list_map_nearby:
			// paramIscorp is only non-null after netCheck found a network, so the map button does
			// nothing otherwise.
			if (paramIscorp != null) {
				Intent mapIntent = new Intent(RecycleListActivity.this,
						RecycleNearbyMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeName", typeName);
				bundle.putString("typeId", paramTypeId);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
			}
			break;
		case R.id.lLayout_down_switch_recycle_zone:
			showDownPWDis(lLayout_down_switch_recycle_zone,
					txt_down_switch_recycle_zone);
			break;
		case R.id.lLayout_down_switch_recycle_type:
			showDownPWType(lLayout_down_switch_recycle_type,
					txt_down_switch_recycle_type);
			break;
		case R.id.lLayout_down_switch_recycle_sort:
			showDownPWSort(lLayout_down_switch_recycle_sort,
					txt_down_switch_recycle_sort);
			break;
		case R.id.rLayout_footView:
			// Moves forward one page before the request; for example "2" becomes "3", and
			// addData's failure handler turns it back to "2".
			paramPage = String.valueOf((Integer.parseInt(paramPage) + 1));
			// Switches the footer to the loading row while the request runs, which avoids taps on
			// "more".
			changeFootState(false, false);
			addData(getUrl());
			break;
		}
	}

	/**
	 * Appends the next page to the current list instead of replacing the adapter, so the scroll
	 * position is kept.
	 */
	private void addData(String url) {
		Log.i("WelreRioLog---->", "获取更多回收数据-->page:" + paramPage + ",type_id:"
				+ paramTypeId);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			public void onStart() {
			}

			public void onSuccess(String t) {
				if (t != null) {
					List<ServerRecycle> moreListDatas = parseData(NetUtil
							.unescapeUnicode(t));
					if (moreListDatas != null) {
						recycleListDatas.addAll(moreListDatas);
						recycleListAdapter.notifyDataSetChanged();
						changeFootState(true, false);
					} else {
						changeFootState(true, true);
					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Undoes the page increment from onClick, so tapping "more" again requests the
				// same page.
				paramPage = String.valueOf((Integer.parseInt(paramPage) - 1));
				changeFootState(true, false);
				MainToast.show(RecycleListActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}

		});
	}

	/**
	 * The sort popup is half the screen wide and one fifth as tall; row 0 orders by "recorder" and
	 * row 1 by "distance", and either choice goes back to page 1.
	 */
	private void showDownPWSort(LinearLayout lLayout, final TextView txt) {
		final List<String> sortList = new ArrayList<String>();
		sortList.add("默认排序");
		sortList.add("距离最近");

		View downView = getLayoutInflater().inflate(
				R.layout.view_down_popupwindow_sort, null);
		ListView list_down_popupwindow = (ListView) downView
				.findViewById(R.id.list_down_popupwindow);

		list_down_popupwindow
				.setAdapter(new DownPopupWindowSortListAdapter(sortList, this));

		int disWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int disHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
				disHeight / 5);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(lLayout, 0, 0);

		list_down_popupwindow.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					paramOrder = "recorder";
					break;
				case 1:
					paramOrder = "distance";
					break;
				}
				paramPage = "1";
				txt.setText(sortList.get(position));
				pw.dismiss();
				// Only reloads if the defaults were set, that is if netCheck found a network.
				if (paramIscorp != null) {
					cusProDialog.show();
					getData(getUrl());
				}
			}
		});

	}

	/**
	 * Does nothing until the shared type list exists; the popup is half the screen wide and one
	 * third as tall.
	 */
	private void showDownPWType(LinearLayout lLayout, final TextView txt) {
		if (ModelStaticData.recycleSerTypeDatas != null) {
			View downView = getLayoutInflater().inflate(
					R.layout.view_down_popupwindow_type, null);
			ListView list_down_popupwindow = (ListView) downView
					.findViewById(R.id.list_down_popupwindow);

			serTypeListAdapter = new DownPopupWindowTypeListAdapter(
					ModelStaticData.recycleSerTypeDatas,
					RecycleListActivity.this);

			list_down_popupwindow.setAdapter(serTypeListAdapter);

			int disWidth = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			int disHeight = this.getWindowManager().getDefaultDisplay()
					.getHeight();

			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 3);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			// Centres the popup under its anchor; for example a screen 1080 wide with an anchor
			// 360 wide gives a 540 popup and an x offset of -(540 - 360) / 2 = -90.
			pw.showAsDropDown(lLayout, -(disWidth / 2 - lLayout.getWidth()) / 2, 0);

			list_down_popupwindow
					.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							SerType serTypeItem = ModelStaticData.recycleSerTypeDatas
									.get(position);

							typeName = serTypeItem.getType_name();
							txt.setText(typeName);
							paramTypeId = serTypeItem.getType_id();
							paramPage = "1";
							// A new service type resets the corp, experience and price filters to
							// their defaults along with the page, but keeps the district, area and
							// sort choices.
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
	 * A two-column popup: tapping a district widens it to the full screen and shows its areas, and
	 * the request is sent either at once or after an area is tapped.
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
					ModelStaticData.disDatas, RecycleListActivity.this);

			list_down_dis.setAdapter(disListAdapter);

			int disWidth = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			int disHeight = this.getWindowManager().getDefaultDisplay()
					.getHeight();

			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 2);

			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAsDropDown(lLayout, 0, 0);

			list_down_dis.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					lLayout_pw_down_area.setVisibility(View.VISIBLE);
					// Widens to full screen width and gives the district and area columns weights
					// of 2 and 1.
					pw.update(disWidth, disHeight / 2);

					LinearLayout.LayoutParams paramsDis = (android.widget.LinearLayout.LayoutParams) lLayout_pw_down_dis
							.getLayoutParams();
					paramsDis.weight = 2;
					lLayout_pw_down_dis.setLayoutParams(paramsDis);

					LinearLayout.LayoutParams paramsArea = (android.widget.LinearLayout.LayoutParams) lLayout_pw_down_area
							.getLayoutParams();
					paramsArea.weight = 1;
					lLayout_pw_down_area.setLayoutParams(paramsArea);

					// Positions match disDatas directly because the popup list has no header rows.
					District disItem = ModelStaticData.disDatas.get(position);
					String disName = disItem.getDistrict_name();
					txt.setText(disName);

					// paramAreaId goes back to "0" below for the new district, until an area row
					// is tapped.
					paramDistrictId = disItem.getDistrict_id();
					// Highlights the chosen district; invalidating the data set makes every
					// visible row redraw with the new highlight.
					disListAdapter.setSelectItem(position);
					disListAdapter.notifyDataSetInvalidated();

					areaDatas = disItem.getAreaList();

					// Districts with no areas, including the leading "0" entry, reload at once and
					// close the popup.
					if (areaDatas == null) {
						paramPage = "1";
						paramAreaId = "0";
						pw.dismiss();
						cusProDialog.show();
						getData(getUrl());
					} else {
						paramAreaId = "0";
						areaListAdapter = new DownPopupWindowAreaListAdapter(
								areaDatas, RecycleListActivity.this);
						list_down_street.setAdapter(areaListAdapter);
						list_down_street
								.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The area pick keeps the district already stored in
										// paramDistrictId and only narrows it by area id.
										pw.dismiss();
										Area areaItem = areaDatas.get(position);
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

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(RecycleListActivity.this,
				RecycleDetailActivity.class);
		Bundle bundle = new Bundle();
		// Maps the row to the data list by subtracting one, so row position 1 opens the first
		// provider.
		bundle.putSerializable("recycle", recycleListDatas.get(position - 1));
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	protected void onDestroy() {
		// Stops any location client that is still running, so fixes are no longer delivered after
		// the screen is gone.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen, matched by MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
