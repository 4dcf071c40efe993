/*
 * Shows a pageable, filterable list of household service workers and opens a detail screen for the
 * tapped one. On start it checks the network and fills default query parameters. It then takes a
 * coordinate either from the preferences cache or from one Baidu location fix. Next it makes sure
 * the district and service-type lists in ModelStaticData are loaded, chaining district, type and
 * list requests. Every list request is built by getUrl from the shared param fields, which the
 * popup menus, pull-to-refresh, footer paging and filter results change before calling getData or
 * addData.
 */
package com.welrerio.life.module.index.items.household;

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
import android.widget.LinearLayout.LayoutParams;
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
import com.welrerio.life.module.index.items.household.adapter.HouseHoldListAdapter;
import com.welrerio.life.module.index.items.household.entity.Area;
import com.welrerio.life.module.index.items.household.entity.District;
import com.welrerio.life.module.index.items.household.entity.HouseKeepTypeDetail;
import com.welrerio.life.module.index.items.household.entity.SerType;
import com.welrerio.life.module.index.items.household.entity.ServerHouseKeep;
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
 * 家政服务列表
 * 
 * @包名: com.welrerio.life.module.index.items.household
 * @对象: HouseHoldListActivity
 */
public class HouseHoldListActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Set to true after the first usable location callback has been handled. Later callbacks from
	 * the periodic scan then only stop the client and never start a second load chain.
	 */
	private boolean isRequest = false;
	// --------------------------------顶部控件--------------------------------
	private Button btn_to_top;
	/**
	 * The nearby-map button only opens the map once paramIscorp is set, so it does nothing when
	 * the network check failed at start.
	 */
	private Button btn_household_list_back, btn_household_list_map_nearby;
	private LinearLayout lLayout_down_switch_household_zone;
	private TextView txt_down_switch_household_zone;
	private LinearLayout lLayout_down_switch_household_type;
	private TextView txt_down_switch_household_type;
	private LinearLayout lLayout_down_switch_household_sort;
	private TextView txt_down_switch_household_sort;
	private PullToRefreshListView list_household_pull;
	/**
	 * Footer row added below the list. Tapping it loads the next page, and changeFootState
	 * switches it between a text label and a loading layout and disables it when no more data is
	 * returned.
	 */
	private RelativeLayout rLayout_footView;
	private TextView txt_list_foot;
	private LinearLayout lLayout_list_foot;

	// --------------------------------局部变量--------------------------------
	private static final int CODE_FILTER = 1;

	// --------------------------------customDialog--------------------------------
	private CusProSmallBgDialog cusProDialog;

	// ------------------------------查找参数--------------------------------------
	private String paramCoordinate, paramCityId, paramDistrictId, paramAreaId,
			paramIscorp, paramExp, paramPrice, paramOrder, paramTypeId,
			paramPage;
	/**
	 * Display name of the selected service type, passed to the nearby-map screen together with
	 * paramTypeId.
	 */
	private String typeName;

	// --------------------------------上拉刷新数据--------------------------------
	private HouseHoldListAdapter houseHoldListAdapter;
	/**
	 * Rows backing the current adapter. getData replaces it with page one, addData appends later
	 * pages, and onItemClick reads from it. It is null when the first page parsed as empty or
	 * invalid.
	 */
	private List<ServerHouseKeep> houseHoldListDatas;

	// ==========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initView looks them up, and initView must run before netCheck
		// because netCheck shows cusProDialog.
		setContentView(R.layout.activity_house_hold_list);
		initView();
		netCheck();
	}

	// --------------------------------界面初始化--------------------------------
	private void initView() {
		btn_to_top = (Button) findViewById(R.id.btn_to_top);
		// Scroll-to-top button; its visibility is toggled by the scroll listener and by its own
		// click.
		btn_to_top.setOnClickListener(this);
		// --------------------------------顶部界面--------------------------------
		btn_household_list_back = (Button) findViewById(R.id.btn_household_list_back);
		btn_household_list_back.setOnClickListener(this);
		btn_household_list_map_nearby = (Button) findViewById(R.id.btn_household_list_map_nearby);
		btn_household_list_map_nearby.setOnClickListener(this);
		lLayout_down_switch_household_zone = (LinearLayout) findViewById(R.id.lLayout_down_switch_household_zone);
		lLayout_down_switch_household_zone.setOnClickListener(this);
		txt_down_switch_household_zone = (TextView) findViewById(R.id.txt_down_switch_household_zone);
		lLayout_down_switch_household_type = (LinearLayout) findViewById(R.id.lLayout_down_switch_household_type);
		lLayout_down_switch_household_type.setOnClickListener(this);
		txt_down_switch_household_type = (TextView) findViewById(R.id.txt_down_switch_household_type);
		lLayout_down_switch_household_sort = (LinearLayout) findViewById(R.id.lLayout_down_switch_household_sort);
		lLayout_down_switch_household_sort.setOnClickListener(this);
		txt_down_switch_household_sort = (TextView) findViewById(R.id.txt_down_switch_household_sort);

		// --------------------------------上拉刷新列表处理类--------------------------------
		list_household_pull = (PullToRefreshListView) findViewById(R.id.list_household_pull);
		list_household_pull.setOnItemClickListener(this);
		initPullListener();
		// 为列表滚动监听
		initScrollListener();
		// The footer is inflated without a parent, and its views are looked up from footLayout
		// rather than the activity because it is not yet attached.
		View footLayout = getLayoutInflater().inflate(
				R.layout.view_list_footview, null);
		rLayout_footView = (RelativeLayout) footLayout
				.findViewById(R.id.rLayout_footView);
		rLayout_footView.setOnClickListener(this);
		txt_list_foot = (TextView) footLayout.findViewById(R.id.txt_list_foot);
		lLayout_list_foot = (LinearLayout) footLayout
				.findViewById(R.id.lLayout_list_foot);

		// Footer is added to the inner ListView, not the wrapper, so it scrolls with the rows.
		list_household_pull.getRefreshableView().addFooterView(footLayout);
		// Selector is set to a transparent colour resource so row presses show no highlight.
		list_household_pull.getRefreshableView().setSelector(R.color.trans);

		cusProDialog = new CusProSmallBgDialog(this);
		// Backing out of the progress dialog abandons the screen: it dismisses the dialog and
		// finishes the activity, even if requests are still in flight.
		cusProDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cusProDialog.dismiss();
				finish();
			}
		});
	}

	// --------------------------------下拉刷新监听--------------------------------
	private void initPullListener() {
		list_household_pull
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Builds the last-updated label from the current time, for example
						// "上次刷新:03-07 14:25" with the MM-dd HH:mm pattern.
						SimpleDateFormat format = new SimpleDateFormat(
								"MM-dd HH:mm", Locale.CHINESE);
						String formatTime = format.format(new Date());
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + formatTime);
						// 获取数据
						paramPage = "1";
						getData(getUrl());
					}
				});
	}

	private void initScrollListener() {
		list_household_pull.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Shows the to-top button only when scrolling stops with the first visible
				// position past zero, i.e. somewhere below the top.
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() != 0) {
						btn_to_top.setVisibility(View.VISIBLE);
					}
					break;
				// Hides the button as soon as the user drags again; fling state leaves it
				// unchanged.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

	// --------------------------------网络判断--------------------------------
	private void netCheck() {
		// Without a network only a toast is shown and no parameters are set, so the param fields
		// stay null and the list stays empty.
		if (!CheckUtil.checkNet(getApplicationContext())) {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		} else {
			// 初始化查找参数
			paramTypeId = "5";
			paramPage = "1";
			paramCityId = "1";
			paramDistrictId = "0";
			paramAreaId = "0";
			paramIscorp = "all";
			paramExp = "0-0";
			paramPrice = "0-0";
			paramOrder = "recorder";
			typeName = "钟点工";
			// Relocates when the stored fix is older than 1000 * 60 * 10 = 600000 ms (ten
			// minutes). For example, a fix stored 11 minutes ago takes this branch, while one from
			// 5 minutes ago reuses the cached coordinate.
			if (System.currentTimeMillis()
					- PrefUtil.getInstance(this).getLocateTime() > (1000 * 60 * 10)) {
				cusProDialog.setMsg("获取地理位置...");
				cusProDialog.show();
				initLocClient();
			} else {
				paramCoordinate = PrefUtil.getInstance(this).getLocateCoor();
				// A recent but empty cached coordinate also forces relocation; the server-error
				// path below stores an empty string, so a failed fix is retried on the next visit.
				if (paramCoordinate == null || "".equals(paramCoordinate)) {
					cusProDialog.setMsg("获取地理位置...");
					cusProDialog.show();
					initLocClient();
				} else {
					// Cached coordinate is fresh, so the location client is skipped and data
					// loading starts directly.
					cusProDialog.setMsg("正在载入数据...");
					cusProDialog.show();
					startOptionData();
				}
			}
		}
	}

	// --------------------------------定位参数配置--------------------------------
	private LocationClientOption locationOption() {
		LocationClientOption option = new LocationClientOption();
		// Requests GPS, coordinates in the bd09ll type, a fix every 5000 ms, and no cached
		// location, so each callback reflects a new fix.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		return option;
	}

	// --------------------------------百度地理位置服务--------------------------------
	private LocationClient mLocClient;
	/**
	 * Last latitude and longitude received, or the fixed fallback pair when the server reports an
	 * error; joined as "lon,lat" into paramCoordinate.
	 */
	private double locLat;
	private double locLon;

	private void initLocClient() {
		// The client uses the application context and is stopped in onDestroy or by the next
		// callback after the first one is handled.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// The scan repeats every five seconds. After the first handled fix, the next
					// non-null callback stops the client rather than reloading.
					if (isRequest) {
						if (mLocClient != null && mLocClient.isStarted()) {
							mLocClient.stop();
						}
					} else {
						// On a server-error fix a toast is shown and fixed fallback coordinates
						// are used for this request. The cached coordinate is cleared to "" so the
						// next visit relocates instead of reusing it.
						if (location.getLocType() == BDLocation.TypeServerError) {
							MainToast.show(HouseHoldListActivity.this,
									"无法获取当前地理位置", Toast.LENGTH_SHORT);
							locLat = 39.945;
							locLon = 116.404;
							PrefUtil.getInstance(HouseHoldListActivity.this)
									.setLocateCoor("");
						} else {
							locLat = location.getLatitude();
							locLon = location.getLongitude();
							// Stores the coordinate as longitude first, e.g. 116.3,39.9, matching
							// the order used for paramCoordinate and the URL.
							PrefUtil.getInstance(HouseHoldListActivity.this)
									.setLocateCoor(
											String.valueOf(locLon) + ","
													+ String.valueOf(locLat));
						}
						// 记录用户定位时间
						PrefUtil.getInstance(HouseHoldListActivity.this)
								.setLocateTime(System.currentTimeMillis());
						// Set before startOptionData so that any callback arriving during the
						// requests is ignored.
						isRequest = true;
						paramCoordinate = String.valueOf(locLon) + ","
								+ String.valueOf(locLat);
						// The dialog is already showing from netCheck; only its message changes
						// here.
						cusProDialog.setMsg("正在载入数据...");
						startOptionData();
					}
				}
			}

		});
		mLocClient.setLocOption(locationOption());
		mLocClient.start();
	}

	// 改变底部样式
	private void changeFootState(boolean click, boolean end) {
		// click true shows the text label (idle footer); false shows the loading layout while a
		// page request runs.
		if (click) {
			txt_list_foot.setVisibility(View.VISIBLE);
			lLayout_list_foot.setVisibility(View.GONE);
		} else {
			txt_list_foot.setVisibility(View.GONE);
			lLayout_list_foot.setVisibility(View.VISIBLE);
		}
		// end true labels the footer "暂无数据" and disables it so no further page is requested; false
		// restores "获取更多..." and re-enables it.
		if (end) {
			txt_list_foot.setText("暂无数据");
			rLayout_footView.setEnabled(false);
		} else {
			txt_list_foot.setText("获取更多...");
			rLayout_footView.setEnabled(true);
		}
	}

	// --------------------------------开启网络请求--------------------------------
	private void startOptionData() {
		// Runs the first step that still lacks data: districts, then service types, then the list.
		// Each fetch chains into the next through parseDis and parseSerType, so once the static
		// lists are cached a later visit goes straight to getData.
		if ((ModelStaticData.disDatas == null)
				|| (ModelStaticData.disDatas.size() <= 0)) {
			Log.i("WelreRioLog---->", "不存在区域商圈数据");
			getDistrict(URLProtocol.AREA);
		} else {
			Log.i("WelreRioLog---->", "已存在区域商圈数据");
			if ((ModelStaticData.serTypeDatas == null)
					|| (ModelStaticData.serTypeDatas.size() <= 0)) {
				Log.i("WelreRioLog---->", "不存在家政类别数据");
				getSerType(URLProtocol.SERV_TYPE);
			} else {
				Log.i("WelreRioLog---->", "已存在家政类别数据");
				getData(getUrl());
			}
		}

	}

	// --------------------------------获取远程请求地址--------------------------------
	private String getUrl() {
		// With the defaults this yields URLProtocol.LIST followed by
		// "/type_id/5/page/1/coordinate/<lon,lat>/city_id/1/district_id/0/area_id/0/iscorp/all/exp/0-0/price/0-0/order/recorder".
		// Values are appended unencoded, so each must be a plain path segment.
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

	// ==========================================================================
	// ==========================================================================
	// --------------------------------获取家政数据--------------------------------
	private void getData(String url) {
		Log.i("WelreRioLog---->", "发送家政请求-->page:" + paramPage + ",type_id:" + paramTypeId);
		FinalHttp fh = new FinalHttp();
		// Loads page one (or a refreshed page) and replaces the whole list.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				// A null body leaves the dialog and the refresh indicator as they are; only a
				// non-null body reaches initHouseHoldListAdapter, which dismisses them.
				if (t != null) {
					houseHoldListDatas = parseData(NetUtil.unescapeUnicode(t));
					initHouseHoldListAdapter();
					// parseData returns null for "[]" or unparsable JSON, and the footer is then
					// set to its disabled no-data state.
					if (houseHoldListDatas == null) {
						changeFootState(true, true);
					} else {
						changeFootState(true, false);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the dialog and pull-refresh spinner are cleared here because
				// initHouseHoldListAdapter, which normally does it, is not reached.
				cusProDialog.dismiss();
				list_household_pull.onRefreshComplete();
				MainToast.show(HouseHoldListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});

	}

	// ==========================================================================
	// --------------------------------获取更多家政数据--------------------------------
	private void addData(String url) {
		Log.i("WelreRioLog---->", "获取更多家政数据-->page:" + paramPage + ",type_id:"
				+ paramTypeId);
		FinalHttp fh = new FinalHttp();
		// Fetches the page already incremented by the footer click and appends it to the current
		// list without rebuilding the adapter.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					List<ServerHouseKeep> moreListDatas = parseData(NetUtil
							.unescapeUnicode(t));
					// An empty or unparsable page marks the end: the footer is disabled and the
					// list is left as it was.
					if (moreListDatas != null) {
						// Appends into the same list object the adapter was built with, so
						// notifyDataSetChanged shows the new rows.
						houseHoldListDatas.addAll(moreListDatas);
						houseHoldListAdapter.notifyDataSetChanged();
						changeFootState(true, false);
					} else {
						changeFootState(true, true);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Rolls paramPage back to the page before the failed request, so the next footer
				// tap asks for the same page again. For example, page 3 fails and paramPage
				// returns to 2.
				paramPage = String.valueOf(Integer.parseInt(paramPage) - 1);
				changeFootState(true, false);
				MainToast.show(HouseHoldListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});

	}

	// --------------------------------列表适配器初始化--------------------------------
	private void initHouseHoldListAdapter() {
		// A new adapter is built on every full load so the list reflects houseHoldListDatas; this
		// also clears the dialog and the refresh state.
		houseHoldListAdapter = new HouseHoldListAdapter(this,
				houseHoldListDatas,
				BitmapUtilHelper.createBitmapUtil(HouseHoldListActivity.this));
		list_household_pull.setAdapter(houseHoldListAdapter);
		cusProDialog.dismiss();
		list_household_pull.onRefreshComplete();
	}

	// --------------------------------解析远程数据--------------------------------
	private List<ServerHouseKeep> parseData(String strJson) {
		List<ServerHouseKeep> list;
		// An exact "[]" body means no results and yields null rather than an empty list; callers
		// treat null as the end of data.
		if ("[]".equals(strJson)) {
			list = null;
		} else {
			list = new ArrayList<ServerHouseKeep>();
			try {
				// Expects a top-level array of worker objects. Flat fields use optString, so
				// missing keys become empty strings instead of errors.
				JSONArray array = new JSONArray(strJson);
				for (int i = 0; i < array.length(); i++) {
					ServerHouseKeep houseKeepItem = new ServerHouseKeep();

					JSONObject obj = array.getJSONObject(i);

					houseKeepItem.setTel(obj.optString("telphone"));// 手机号
					houseKeepItem.setId(obj.optString("pid"));// 员工编号
					houseKeepItem.setName(obj.optString("name"));// 姓名
					houseKeepItem.setAge(obj.optString("birthday"));// 年龄
					houseKeepItem.setIc(obj.optString("photo"));// 头像
					houseKeepItem.setProp(obj.optString("iscorp"));// 公司/个人
					houseKeepItem.setComp(obj.optString("corp_name"));// 所属公司
					houseKeepItem.setCompIc(obj.optString("logo"));// 公司Logo
					houseKeepItem.setIns(obj.optString("isasured"));// 保险
					houseKeepItem.setExp(obj.optString("servchg_experience"));// 经验
					houseKeepItem.setType(obj.optString("servtypes"));// 服务类型
					houseKeepItem.setCurType(obj.optString("servchg_typename"));// 当前服务类别
					houseKeepItem.setTypeId(obj.optString("serv_type"));
					houseKeepItem.setRace(obj.optString("race"));// 民族
					houseKeepItem.setHome(obj.optString("hometown"));// 家乡
					houseKeepItem.setLimit(obj.optString("servareas"));// 服务区域
					houseKeepItem.setLimitId(obj.optString("servarea"));// 服务区域编号
					houseKeepItem.setPrice(obj.optString("servchg_charge"));// 价格
					houseKeepItem.setStar(obj.optString("servscores"));// 星级评定
					houseKeepItem.setDistance(obj.optString("distance"));// 距离
					houseKeepItem.setCoordinate(obj.optString("coordinate"));// 地理坐标
					houseKeepItem.setDesc(obj.optString("advantage").replace(
							"rn", ""));// 个人优势
					houseKeepItem.setIslocallang(obj.optString("islocallang"));// 是否会本地方言
					houseKeepItem
							.setIsputonglang(obj.optString("isputonglang"));// 是否会普通话
					houseKeepItem.setIshealth(obj.optString("ishealth"));// 是否拥有健康证
					// servcharge is read with getJSONArray, so a worker without it throws and the
					// catch below turns the whole page into null.
					JSONArray typeArray = obj.getJSONArray("servcharge");

					List<HouseKeepTypeDetail> typeList = new ArrayList<HouseKeepTypeDetail>();

					// Each servcharge entry becomes one HouseKeepTypeDetail with type id, type
					// name, experience and charge.
					for (int j = 0; j < typeArray.length(); j++) {
						HouseKeepTypeDetail typeDetailItem = new HouseKeepTypeDetail();

						JSONObject typeItem = typeArray.getJSONObject(j);

						typeDetailItem.setTypeId(typeItem.optString("typeid"));// 服务类别
						typeDetailItem
								.setTypename(typeItem.optString("typename"));// 服务类别名称
						typeDetailItem
								.setExperience(typeItem.optString("experience"));// 经验限制
						typeDetailItem.setCharge(typeItem.optString("charge"));// 价格

						typeList.add(typeDetailItem);
					}

					houseKeepItem.setTypeDetailList(typeList);

					list.add(houseKeepItem);
				}
			} catch (JSONException e) {
				// Any JSON error discards rows already parsed and returns null, which callers show
				// as the no-data footer.
				list = null;
			}
		}
		return list;
	}

	// ==========================================================================
	// --------------------------------获取区域商圈数据--------------------------------
	private void getDistrict(String url) {
		FinalHttp fh = new FinalHttp();
		// First step of the chain. On success parseDis fills the district cache and then requests
		// service types; on failure the chain stops and only a toast is shown.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				// A null body stops the chain here, with the progress dialog left showing.
				if (t != null) {
					parseDis(NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(HouseHoldListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	// --------------------------------获取服务员类别--------------------------------
	private void getSerType(String url) {
		FinalHttp fh = new FinalHttp();
		// Second step of the chain. On success parseSerType fills the type cache and then requests
		// the list.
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
				MainToast.show(HouseHoldListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	// --------------------------------解析服务员类别数据--------------------------------
	private void parseSerType(String strJson) {
		// The cache is replaced before parsing, so it is non-null even if parsing fails; a partly
		// filled list then stays cached and startOptionData will not refetch it.
		ModelStaticData.serTypeDatas = new ArrayList<SerType>();
		try {
			// Reads the types as plain text, not as JSON. It takes the substring starting
			// nodeStr.length() + 3 characters after the node name and ending at the first "}",
			// then removes all double quotes.
			String nodeStr = "servtypese2";
			// 截取节点后到第一个"}"之间的类别列表
			String nodeStr_2 = strJson.substring(
					strJson.indexOf(nodeStr) + nodeStr.length() + 3,
					strJson.indexOf("}")).replace("\"", "");
			// The remaining text is split into comma-separated id:name pairs. For example,
			// 5:钟点工,6:保姆 gives two SerType entries.
			String[] typeArr = nodeStr_2.split(",");

			for (int i = 0; i < typeArr.length; i++) {

				// Each pair must contain a colon. An entry without one makes secArr[1] throw, and
				// the silent catch then ends the chain before getData.
				String[] secArr = typeArr[i].split(":");

				SerType serTypeItem = new SerType();
				serTypeItem.setType_id(secArr[0]);
				serTypeItem.setType_name(secArr[1]);

				ModelStaticData.serTypeDatas.add(serTypeItem);
			}

			// Last step of the chain, reached only when every pair parsed.
			getData(getUrl());

		} catch (Exception e) {
		}
	}

	// --------------------------------解析区域商圈数据--------------------------------
	private void parseDis(String strJson) {
		// The cache is rebuilt from scratch with a synthetic 全市 entry, id "0", at index 0, so
		// choosing it sends district_id 0.
		ModelStaticData.disDatas = new ArrayList<District>();
		District allDis = new District("0", "全市", null, null);
		ModelStaticData.disDatas.add(allDis);

		// Only the entry whose city_id is "1" is read, matching the default paramCityId.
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
				// areas is kept as raw text on the district and also drives parsing. Exactly "[]"
				// means the district has no sub-areas and its area list stays null.
				String areas = obj.optString("areas");
				disItem.setAreas(areas);

				if (!"[]".equals(areas)) {
					List<Area> areaList = new ArrayList<Area>();
					Area allArea = new Area("0", "全区");
					areaList.add(allArea);
					// Otherwise areas must be an object mapping area id to name. A synthetic 全区
					// entry with id "0" is inserted first, so a district with two areas yields a
					// three-item list.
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

			// Service types are requested only after every district parsed. A JSONException skips
			// this call and the error is swallowed, ending the chain with the dialog still shown.
			getSerType(URLProtocol.SERV_TYPE);
		} catch (JSONException e) {
		}
	}

	// ==========================================================================
	// ==========================================================================
	// ------------------------------------初始化控件事件--------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_household_list_back:
			finish();
			break;
		case R.id.btn_household_list_map_nearby:
			// paramIscorp is null only when netCheck found no network, so the map is not opened in
			// that state.
			if (paramIscorp != null) {
				Intent mapIntent = new Intent(this,
						HouseHoldNearbyMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeName", typeName);
				bundle.putString("typeId", paramTypeId);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
			}
			break;
		case R.id.lLayout_down_switch_household_zone:
			showDownPWDis(lLayout_down_switch_household_zone,
					txt_down_switch_household_zone);
			break;
		case R.id.lLayout_down_switch_household_type:
			showDownPWType(lLayout_down_switch_household_type,
					txt_down_switch_household_type);
			break;
		case R.id.lLayout_down_switch_household_sort:
			showDownPWSort(lLayout_down_switch_household_sort,
					txt_down_switch_household_sort);
			break;
		case R.id.btn_to_top:
			// Selects position 1 rather than 0, the same one-row offset that onItemClick corrects
			// with position - 1.
			list_household_pull.getRefreshableView().setSelection(1);
			btn_to_top.setVisibility(View.GONE);
			break;
		case R.id.rLayout_footView:
			// 获取下一页数据
			paramPage = String.valueOf(Integer.parseInt(paramPage) + 1);
			// Shows the loading layout in the footer while the next page is fetched.
			changeFootState(false, false);
			addData(getUrl());
			break;

		}
	}

	// --------------------------------选择类别下拉菜单--------------------------------
	private DownPopupWindowTypeListAdapter serTypeListAdapter;

	private void showDownPWType(LinearLayout lLayout, final TextView txt) {
		// Only opens once the type cache exists; before the load chain runs the tap does nothing.
		if (ModelStaticData.serTypeDatas != null) {

			View downView = getLayoutInflater().inflate(
					R.layout.view_down_popupwindow_type, null);

			ListView list_down_popupwindow = (ListView) downView
					.findViewById(R.id.list_down_popupwindow);

			serTypeListAdapter = new DownPopupWindowTypeListAdapter(
					ModelStaticData.serTypeDatas, this);
			list_down_popupwindow.setAdapter(serTypeListAdapter);

			// Popup sizes come from the display size: half its width and half its height for this
			// menu.
			int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			int disHeight = getWindowManager().getDefaultDisplay().getHeight();

			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 2);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			// A background drawable is set together with outside-touchable and focusable so
			// touches outside the popup and the back key dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());

			// The x offset centres the popup under the anchor. With a 1080 px display and a 360 px
			// anchor the popup is 540 px wide and the offset is -(540 - 360) / 2 = -90, so it
			// overhangs 90 px on each side.
			pw.showAsDropDown(lLayout, -(disWidth / 2 - lLayout.getWidth()) / 2,
					0);

			list_down_popupwindow.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads from the same static list the adapter shows, so position is the type
					// index.
					SerType serTypeItem = ModelStaticData.serTypeDatas
							.get(position);
					typeName = serTypeItem.getType_name();
					txt.setText(typeName);
					paramTypeId = serTypeItem.getType_id();
					// A new type resets page and the company, experience and price filters to
					// their defaults, while district, area and sort order are kept.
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

	// --------------------------------选择排序下拉菜单--------------------------------
	private void showDownPWSort(LinearLayout lLayout, final TextView txt) {
		// Menu rows are matched by index to order keys in the switch below, so this list and that
		// switch must stay in the same order.
		final List<String> sortList = new ArrayList<String>();
		sortList.add("默认排序");
		sortList.add("距离最近");
		sortList.add("价格最低");
		sortList.add("经验最高");

		View downView = getLayoutInflater().inflate(
				R.layout.view_down_popupwindow_sort, null);

		ListView list_down_popupwindow = (ListView) downView
				.findViewById(R.id.list_down_popupwindow);

		list_down_popupwindow
				.setAdapter(new DownPopupWindowSortListAdapter(sortList, this));

		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		int disHeight = getWindowManager().getDefaultDisplay().getHeight();

		final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
				disHeight / 3);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		pw.showAsDropDown(lLayout, 0, 0);

		list_down_popupwindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Index to order key: 0 is recorder, 1 is distance, 2 is price, 3 is experience.
				switch (position) {
				case 0:
					paramOrder = "recorder";
					break;
				case 1:
					paramOrder = "distance";
					break;
				case 2:
					paramOrder = "price";
					break;
				case 3:
					paramOrder = "experience";
					break;
				}
				paramPage = "1";
				txt.setText(sortList.get(position));
				pw.dismiss();
				
				// The label and order change even without a network, but a reload only happens
				// once the parameters were initialised.
				if (paramIscorp != null) {
					cusProDialog.show();
					getData(getUrl());
				}

			}
		});

	}

	// --------------------------------选择商圈下拉菜单--------------------------------
	private DownPopupWindowDisListAdapter disListAdapter;
	/**
	 * Area list of the district chosen last, read by the area click handler. It is held in a field
	 * because that handler reads it after the district click returns.
	 */
	private List<Area> areaDatas;
	private DownPopupWindowAreaListAdapter areaListAdapter;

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

			// District popup starts at half the display width showing only the district column;
			// the area column appears after a district is tapped.
			disListAdapter = new DownPopupWindowDisListAdapter(
					ModelStaticData.disDatas, this);
			list_down_dis.setAdapter(disListAdapter);

			final int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			final int disHeight = getWindowManager().getDefaultDisplay().getHeight();

			final PopupWindow pw = new PopupWindow(downView, disWidth / 2,
					disHeight / 2);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAsDropDown(lLayout, 0, 0);

			list_down_dis.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// First district tap widens the popup to the full display width and gives the
					// district and area columns layout weights 2 and 1.
					lLayout_pw_down_area.setVisibility(View.VISIBLE);
					pw.update(disWidth, disHeight / 2);
					LayoutParams paramsDis = (LayoutParams) lLayout_pw_down_dis
							.getLayoutParams();
					paramsDis.weight = 2;
					lLayout_pw_down_dis.setLayoutParams(paramsDis);

					LayoutParams paramsArea = (LayoutParams) lLayout_pw_down_area
							.getLayoutParams();
					paramsArea.weight = 1;
					lLayout_pw_down_area.setLayoutParams(paramsArea);

					District disItem = ModelStaticData.disDatas.get(position);
					String disName = disItem.getDistrict_name();
					txt.setText(disName);
					// The district id is applied at once, before an area is chosen, and the area
					// id is reset to "0" in both branches below.
					paramDistrictId = disItem.getDistrict_id();
					// 更新区域点击高亮
					disListAdapter.setSelectItem(position);
					// Highlights the tapped district; the list is invalidated so every row redraws
					// its selection state.
					disListAdapter.notifyDataSetInvalidated();
					areaDatas = disItem.getAreaList();

					// A district without sub-areas, including the synthetic 全市, loads immediately
					// and closes the popup.
					if (areaDatas == null) {
						paramPage = "1";
						paramAreaId = "0";
						pw.dismiss();
						cusProDialog.show();
						getData(getUrl());
					} else {
						paramAreaId = "0";
						// For a district with areas, the area column is filled and loading waits
						// for an area tap. If the popup is dismissed first, the district filter is
						// set but no request is sent.
						areaListAdapter = new DownPopupWindowAreaListAdapter(
								areaDatas, HouseHoldListActivity.this);
						list_down_street.setAdapter(areaListAdapter);

						list_down_street
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										pw.dismiss();
										// Index 0 is the synthetic 全区 entry, so choosing it sends
										// area_id 0.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表点击进入详情
		Intent detailIntent = new Intent(this, HouseHoldDetailActivity.class);
		Bundle bundle = new Bundle();
		// The list position is one ahead of the data index, so the first data row at position 1
		// maps to element 0. The chosen worker is passed as a Serializable extra.
		ServerHouseKeep houseKeep = houseHoldListDatas.get(position - 1);
		bundle.putSerializable("houseKeep", houseKeep);
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	@Override
	protected void onDestroy() {
		// Stops the location client if it is still scanning, so it does not keep delivering fixes
		// after the activity is gone.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	// --------------------------------刷新列表--------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CODE_FILTER:
			// Only a RESULT_OK with non-null data and initialised parameters applies the filter;
			// cancelling leaves the current query unchanged.
			if (resultCode == RESULT_OK) {
				if (paramIscorp != null) {
					if (data != null) {
						Bundle extras = data.getExtras();
						// The result must carry Iscorp, exp and price extras; each replaces its
						// parameter as-is, and the list reloads from page one.
						paramIscorp = extras.getString("Iscorp");
						paramExp = extras.getString("exp");
						paramPrice = extras.getString("price");
						paramPage = "1";
						cusProDialog.show();
						getData(getUrl());
					}
				}
			}
			break;
		}
	}

	// -----------------------------------友盟---------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
