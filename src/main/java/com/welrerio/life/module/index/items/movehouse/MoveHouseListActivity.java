/*
 * Shows a paged, filterable list of move-house service providers loaded from the server. At
 * startup it checks the network, shows a progress dialog and waits for the first location fix.
 * That fix fills the request parameters and starts the district fetch, and the parsed districts
 * then trigger the first list request. The param fields are shared state: getUrl joins them into
 * each request URL, and every pull-to-refresh, sort choice, district choice, area choice and
 * footer click changes some of them before reloading or appending. The progress dialog, the footer
 * state and the pull-to-refresh indicator are updated from the network callbacks.
 */
package com.welrerio.life.module.index.items.movehouse;

import android.app.Activity;
import android.app.Dialog;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowAreaListAdapter;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowDisListAdapter;
import com.welrerio.life.module.index.items.household.adapter.DownPopupWindowSortListAdapter;
import com.welrerio.life.module.index.items.household.entity.Area;
import com.welrerio.life.module.index.items.household.entity.District;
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
 * Acts as the single click handler for the toolbar buttons, the two filter labels, the back-to-top
 * button and the list footer, and as the item click handler that opens a provider's detail screen.
 */
public class MoveHouseListActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	
	private Button btn_movehouse_list_back;
	private Button btn_movehouse_list_map_nearby;
	private PullToRefreshListView list_movehouse_pull;
	private TextView txt_down_switch_movehouse_zone;
	private TextView txt_down_switch_movehouse_sort;
	private FinalBitmap fb;
	private MoveHouseListAdapter moveHouseListAdapter;
	
	private DownPopupWindowDisListAdapter disListAdapter;
	private DownPopupWindowAreaListAdapter areaListAdapter;
	
	private Dialog mCusProDialog;
	
	private RelativeLayout rLayout_footView; 
	private TextView txt_list_foot; 
	private LinearLayout lLayout_list_foot; 
	
	private Button btn_to_top;
	
	private List<ServerMoveHouse> moveHouseListData;
	private List<Area> areaDatas;
	private List<District> disDatas;
	
	/**
	 * All parameters stay null until the first location fix sets them, so a non-null paramIscorp
	 * is used elsewhere as the sign that startup has finished.
	 */
	private String paramTypeId;
	/**
	 * Held as a decimal string: reloads set it to "1", and footer paging parses it, adds one, and
	 * subtracts one again if the request fails.
	 */
	private String paramPage;
	private String paramCoordinate;
	private String paramCityId;
	private String paramDistrictId;
	private String paramAreaId;
	private String paramIscorp;
	private String paramExp;
	private String paramPrice;
	private String paramOrder;
	
	private LocationClient mLocClient;
	/**
	 * Keeps the coordinates of the first fix, or the fallback coordinates when locating fails, and
	 * paramCoordinate is built from them.
	 */
	private LocationData locData;
	
	/**
	 * False until the first location fix has been handled; after that, each later fix only stops
	 * the location client instead of reloading the list.
	 */
	private boolean isRequest=false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_list);
		// initView must run before netCheck, because netCheck shows mCusProDialog, which is only
		// created in initView.
		initView();
		netCheck();
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		btn_to_top = (Button) findViewById(R.id.btn_to_top);
		btn_to_top.setOnClickListener(this);
		
		btn_movehouse_list_back = (Button) findViewById(R.id.btn_movehouse_list_back);
		btn_movehouse_list_back.setOnClickListener(this);
		btn_movehouse_list_map_nearby = (Button) findViewById(R.id.btn_movehouse_list_map_nearby);
		btn_movehouse_list_map_nearby.setOnClickListener(this);
		txt_down_switch_movehouse_zone = (TextView) findViewById(R.id.txt_down_switch_movehouse_zone);
		txt_down_switch_movehouse_zone.setOnClickListener(this);
		txt_down_switch_movehouse_sort = (TextView) findViewById(R.id.txt_down_switch_movehouse_sort);
		txt_down_switch_movehouse_sort.setOnClickListener(this);
		
		list_movehouse_pull = (PullToRefreshListView) findViewById(R.id.list_movehouse_pull);
		list_movehouse_pull.setOnItemClickListener(this);
		initPullListener();
		initScrollListener();
		
		//加入自定义脚
		View footLayout = getLayoutInflater().inflate(R.layout.view_list_footview, null);
		// The footer's outer layout takes the "load more" clicks; the text view and the loading
		// row inside it are toggled by changeFootState.
		rLayout_footView = (RelativeLayout) footLayout.findViewById(R.id.rLayout_footView);
		rLayout_footView.setOnClickListener(this);
		txt_list_foot = (TextView) footLayout.findViewById(R.id.txt_list_foot);
		lLayout_list_foot = (LinearLayout) footLayout.findViewById(R.id.lLayout_list_foot);
		list_movehouse_pull.getRefreshableView().addFooterView(footLayout);
		list_movehouse_pull.getRefreshableView().setSelector(R.color.trans);
		
		//初始化缓存
		fb = FinalBitmap.create(this);
		// The disk cache is 6*1024*1024 = 6,291,456 bytes and the memory cache is 3*1024*1024 =
		// 3,145,728 bytes.
		fb.configDiskCachePath(FileUtil.getAppPicCacheDir());
		fb.configDiskCacheSize(6*1024*1024);
		fb.configMemoryCacheSize(3*1024*1024);
		
		//初始化进度条
		mCusProDialog = ComUtil.createCusProgressDialog(this);
		// Cancelling the progress dialog closes the whole screen, so backing out during a load
		// leaves the activity rather than showing an empty list.
		mCusProDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化下拉刷新监听器
	 */
	private void initPullListener() {
		list_movehouse_pull.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows month, day and a 24-hour time of the refresh; the reload then
				// keeps every current filter and only resets the page to 1.
				SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINESE);
		        String formatTime = format.format(new Date());
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + formatTime);
		        paramPage="1";
		        getData(getUrl());
			}
		});
	}
	
	/**
	 * 初始化滚动监听器
	 */
	private void initScrollListener() {
		list_movehouse_pull.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops away from the first row, the back-to-top button appears; a
				// touch scroll hides it again. Fling changes are ignored, so the button keeps its
				// last state during a fling.
				switch(scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					if(view.getFirstVisiblePosition()==0){
						Log.i("WelreRioLog---->", "已到列表顶部");
					}else{
						btn_to_top.setVisibility(View.VISIBLE);
					}
					break;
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
	
	/**
	 * 检查网络层
	 */
	private void netCheck(){
		// Without a network only a toast is shown: no dialog, no location request and no list load
		// happen, so the list stays empty.
		if(!CheckUtil.checkNet(getApplicationContext())){
			ComUtil.showToast(MoveHouseListActivity.this, "网络不可用");
		}else{
			mCusProDialog.show();
			initLocClient();
		}
	}
	
	/**
	 * 地图相关操作
	 */
	private LocationClientOption locationOption(){
		// With a 5000 ms scan span the client calls back repeatedly, which is why the listener has
		// to stop it once the first fix has been used.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");//设置坐标类型
		option.setScanSpan(5000);//设置定位间隔
		option.disableCache(true);//禁止启用缓存定位
		return option;
	}
	
	private void initLocClient(){
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {

			}
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only the first non-null fix does any work. A server-side locate error falls back
				// to fixed coordinates instead of aborting, so the list still loads.
				if (location != null) {
					if(isRequest){
						if(mLocClient!=null&&mLocClient.isStarted()){
							mLocClient.stop();
						}
					}else{
						if (location.getLocType() == BDLocation.TypeServerError) {
							ComUtil.showToast(MoveHouseListActivity.this, "无法获取当前地理位置");
							locData.latitude = 39.945;
							locData.longitude = 116.404;
							Log.i("WelreRioLog---->", "采用默认位置:("+locData.latitude+","+locData.longitude+")");
						} else {
							locData.latitude = location.getLatitude();
							locData.longitude = location.getLongitude();
							Log.i("WelreRioLog---->", "当前位置:("+locData.latitude+","+locData.longitude+")");
						}
						
						// Set before the requests start, so fixes that arrive while the district
						// or list requests are still running stop the client instead of issuing a
						// second load.
						isRequest=true;
						//第一次加载列表信息
						paramCoordinate=locData.longitude+","+locData.latitude;
						paramTypeId="15";
						paramPage="1";
						paramCityId="1";
						// A district or area id of "0" means no restriction; it matches the "全市"
						// and "全区" entries that parseDis puts at the head of each list.
						paramDistrictId="0";
						paramAreaId="0";
						paramIscorp="all";
						paramExp="0-0";
						paramPrice="0-0";
						// "recorder" is the same value that sort item 0 ("默认排序") sets, so the sort
						// label and the first request agree.
						paramOrder="recorder";
						// The list request is not sent here: parseDis sends it after the district
						// data has been parsed, so the zone filter has data once the list appears.
						getDistrict(URLProtocol.AREA);
					}
				}
			}
		});
		mLocClient.setLocOption(locationOption());
		mLocClient.start();
	}
	
	/**
	 * Three states are used: (false,false) while a page loads, with the loading row shown;
	 * (true,false) when more can be requested; (true,true) when a request returned no data, with
	 * the footer disabled so it cannot be clicked.
	 */
	private void changeFootState(boolean click,boolean end) {
		if(click){
			txt_list_foot.setVisibility(View.VISIBLE);
			lLayout_list_foot.setVisibility(View.GONE);
		}else{
			txt_list_foot.setVisibility(View.GONE);
			lLayout_list_foot.setVisibility(View.VISIBLE);
		}
		if(end){
			txt_list_foot.setText("暂无更多数据");
			rLayout_footView.setEnabled(false);
		}else{
			txt_list_foot.setText("点击查看更多");
			rLayout_footView.setEnabled(true);
		}
	}
	
	/**
	 * Each parameter becomes a path segment. With the startup defaults the suffix is
	 * "/type_id/15/page/1/coordinate/116.404,39.945/city_id/1/district_id/0/area_id/0/iscorp/all/exp/0-0/price/0-0/order/recorder".
	 * Values are appended as they are, without URL encoding.
	 */
	private String getUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.LIST);
		sb.append("/type_id/"+paramTypeId);
		sb.append("/page/"+paramPage);
		sb.append("/coordinate/"+paramCoordinate);
		sb.append("/city_id/"+paramCityId);
		sb.append("/district_id/"+paramDistrictId);
		sb.append("/area_id/"+paramAreaId);
		sb.append("/iscorp/"+paramIscorp);
		sb.append("/exp/"+paramExp);
		sb.append("/price/"+paramPrice);
		sb.append("/order/"+paramOrder);
		return sb.toString();
	}
	
	/**
	 * 获取地区列表数据
	 * @param url
	 */
	private void getDistrict(String url) {
		FinalHttp fh = new FinalHttp();
	    // Runs once at startup. A failure dismisses the dialog and shows a toast, and no list
	    // request is made.
	    fh.get(url, new AjaxCallBack<String>() {
	        @Override
	        public void onStart() {
	        	
	        }
			
			@Override
			public void onSuccess(String t) {
				if(t!=null){
					parseDis(NetUtil.unescapeUnicode(t));
				}
			}
	        
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        	mCusProDialog.dismiss();
	        	ComUtil.showToast(MoveHouseListActivity.this, "获取数据失败");
	        }
	    });
	}
	
	private void parseDis(String strJson) {
		// Only the city whose city_id is "1" is read, which matches the paramCityId default. If
		// the array has no such city, the list holds just the "全市" entry.
		String city_id="1";
		disDatas = new ArrayList<District>();
		// The "全市" entry with id "0" is always at index 0, so selecting it in the popup clears the
		// district filter.
		disDatas.add(new District("0", "全市", null, null));
		try {
			JSONArray array = new JSONArray(strJson);
			JSONObject objCity = null;
			for(int n=0;n<array.length();n++){
				JSONObject jsonObject = array.getJSONObject(n);
				if(city_id.equals(jsonObject.optString("city_id"))){
					objCity=jsonObject;
					break;
				}
			}
			// 没有该城市时只有"全市"
			JSONArray disArray = objCity == null ? new JSONArray() : objCity.getJSONArray("districts");
			for(int i=0;i<disArray.length();i++){
				District disItem = new District();
				JSONObject obj = disArray.getJSONObject(i);
				disItem.setDistrict_id(obj.optString("district_id"));
				String district_name = obj.optString("district_name");
				disItem.setDistrict_name(district_name);
				// The raw areas text is kept on the district as well. The literal "[]" means the
				// district has no areas, its area list stays null, and choosing it in the popup
				// reloads the list at once.
				String areas = obj.optString("areas");
				disItem.setAreas(areas);
				if(!"[]".equals(areas)){
					List<Area> areaList = new ArrayList<Area>();
					areaList.add(new Area("0","全区"));
					// Otherwise areas must be a JSON object that maps each area id to its name.
					// Any other shape throws here, and the catch block ends startup with the
					// failure toast.
					JSONObject areaObj = obj.getJSONObject("areas");
					@SuppressWarnings("unchecked")
					Iterator<String> it = areaObj.keys();
					while(it.hasNext()){
						Area areaItem = new Area();
						String area_id = it.next().toString();
						String area_name = areaObj.optString(area_id);
						areaItem.setArea_id(area_id);
						areaItem.setArea_name(area_name);
						areaList.add(areaItem);
					}
					disItem.setAreaList(areaList);
				}
				disDatas.add(disItem);
			}
			
			// The first list request is sent only after the whole district array parsed without
			// error.
			getData(getUrl());
		} catch (JSONException e) {
			mCusProDialog.dismiss();
			ComUtil.showToast(MoveHouseListActivity.this, "获取数据失败");
		}
	}
	
	/**
	 * 初始获取列表数据
	 * @param url
	 */
	private void getData(String url) {
		Log.i("WelreRioLog---->", "发送搬家请求:"+url);
		FinalHttp fh = new FinalHttp();
	    fh.get(url, new AjaxCallBack<String>() {
	        @Override
	        public void onStart() {
	        	
	        }
			
			@Override
			public void onSuccess(String t) {
				if(t!=null){
					moveHouseListData=parseData(NetUtil.unescapeUnicode(t));
					initMoveHouseListAdapter();
					if(moveHouseListData==null){
						changeFootState(true,true);
					}else{
						changeFootState(true,false);
					}
				}
			}
	        
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        	// A failed load also ends the pull-to-refresh animation; otherwise the header
	        	// would keep spinning.
	        	mCusProDialog.dismiss();
	        	list_movehouse_pull.onRefreshComplete();
	        	ComUtil.showToast(MoveHouseListActivity.this, "获取数据失败");
	        }
	    });
	}
	
	/**
	 * Returns null for the exact text "[]" and for any JSONException, including a record without a
	 * servcharge array, because getJSONArray throws. Text such as "[ ]" does not match the "[]"
	 * check and parses to an empty, non-null list.
	 */
	private List<ServerMoveHouse> parseData(String strJson) {
		List<ServerMoveHouse> list;
		if("[]".equals(strJson)){
			list = null;
		}else{
			list = new ArrayList<ServerMoveHouse>();
			try {
				JSONArray array = new JSONArray(strJson);
				for(int i=0;i<array.length();i++){
					ServerMoveHouse moveHouseItem = new ServerMoveHouse();
					JSONObject obj = array.getJSONObject(i);
					moveHouseItem.setServ_time(obj.optString("serv_time"));//服务时间
					moveHouseItem.setTel(obj.optString("telphone"));//联系方式
					moveHouseItem.setId(obj.optString("pid"));//用户ID
					moveHouseItem.setName(obj.optString("name"));//用户名字
					moveHouseItem.setAge(obj.optString("birthday"));//生日/年龄
					moveHouseItem.setIc(obj.optString("photo"));//用户头像
					moveHouseItem.setProp(obj.optString("iscorp"));//是否公司
					moveHouseItem.setComp(obj.optString("corp_name"));//公司名称
					moveHouseItem.setCompIc(obj.optString("logo"));//公司头像
					moveHouseItem.setIns(obj.optString("isasured"));//是否保险
					moveHouseItem.setExp(obj.optString("servchg_experience"));//服务经验
					moveHouseItem.setType(obj.optString("servtypes"));//服务类型
					moveHouseItem.setTypeId(obj.optString("serv_type"));//服务类型id
					moveHouseItem.setRace(obj.optString("race"));//民族
					moveHouseItem.setHome(obj.optString("hometown"));//籍贯
					moveHouseItem.setLimit(obj.optString("servareas"));//服务分区
					moveHouseItem.setLimitId(obj.optString("servarea"));//服务分区id
					moveHouseItem.setPrice(obj.optString("servchg_charge"));//服务收费
					moveHouseItem.setStar(obj.optString("servscores"));//服务星级
					moveHouseItem.setDistance(obj.optString("distance"));//距离
					moveHouseItem.setCoordinate(obj.optString("coordinate"));//坐标
					moveHouseItem.setDesc(obj.optString("advantage").replace("rn", ""));//服务介绍
					moveHouseItem.setIslocallang(obj.optString("islocallang"));//会说当地方言
					moveHouseItem.setIsputonglang(obj.optString("isputonglang"));//会说普通话
					moveHouseItem.setIshealth(obj.optString("ishealth"));//健康状况
					//详细服务收费列表
					JSONArray typeArray = obj.getJSONArray("servcharge");
					List<MoveHouseTypeDetail> typeList = new ArrayList<MoveHouseTypeDetail>();
					for(int j=0;j<typeArray.length();j++){
						MoveHouseTypeDetail typeDetailItem = new MoveHouseTypeDetail();
						JSONObject typeItem = typeArray.getJSONObject(j);
						typeDetailItem.setTypeId(typeItem.optString("typeid"));
						typeDetailItem.setTypename(typeItem.optString("typename"));
						typeDetailItem.setExperience(typeItem.optString("experience"));
						typeDetailItem.setCharge(typeItem.optString("charge"));
						typeList.add(typeDetailItem);
					}
					//将细服务收费列表封装到实体中
					moveHouseItem.setTypeDetailList(typeList);
					list.add(moveHouseItem);
				}
			} catch (JSONException e) {
				list = null;
			}
		}
		
		return list;
	}
	
	/**
	 * 初始化列表适配器
	 */
	private void initMoveHouseListAdapter() {
		// Called for every first-page load, so the new adapter also resets the list to the top; it
		// then dismisses the dialog and ends any pull-to-refresh in progress.
		moveHouseListAdapter = new MoveHouseListAdapter(MoveHouseListActivity.this, moveHouseListData, fb);
		list_movehouse_pull.setAdapter(moveHouseListAdapter);
		mCusProDialog.dismiss();
		list_movehouse_pull.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_top:
			// Selects row 1, not row 0, then hides the button right away instead of waiting for
			// the next scroll event.
			list_movehouse_pull.getRefreshableView().setSelection(1);
			btn_to_top.setVisibility(View.GONE);
			break;
		case R.id.btn_movehouse_list_back:
			finish();
			break;
		case R.id.btn_movehouse_list_map_nearby:
			// The map screen opens only after startup has set the parameters, and it receives only
			// the type id, not the current filters.
			if(paramIscorp!=null){
				Intent mapIntent = new Intent(MoveHouseListActivity.this,MoveHouseNearbyMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeId", paramTypeId);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
			}
			
			break;
		case R.id.txt_down_switch_movehouse_zone:
			showDownPWDis(txt_down_switch_movehouse_zone);
			break;
		case R.id.txt_down_switch_movehouse_sort:
			showDownPWSort(txt_down_switch_movehouse_sort);
			break;
		case R.id.rLayout_footView:
			// The page number goes up before the request, for example from "2" to "3". addData
			// subtracts one on failure, so the next footer click asks for "3" again.
			paramPage=String.valueOf(Integer.parseInt(paramPage)+1);
			changeFootState(false,false);
			addData(getUrl());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新列表数据
	 * @param url
	 */
	private void addData(String url) {
		Log.i("WelreRioLog---->", "发送搬家请求:"+url);
		FinalHttp fh = new FinalHttp();
	    fh.get(url, new AjaxCallBack<String>() {
	        @Override
	        public void onStart() {
	        	
	        }
			
			@Override
			public void onSuccess(String t) {
				if(t!=null){
					List<ServerMoveHouse> moreListDatas = parseData(NetUtil.unescapeUnicode(t));
					if(moreListDatas!=null){
						moveHouseListData.addAll(moreListDatas);
						moveHouseListAdapter.notifyDataSetChanged();
						changeFootState(true,false);
					}else{
						changeFootState(true,true);
					}
				}
			}
	        
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        	// Undoes the increment made in onClick and re-enables the footer so the same page
	        	// can be requested again.
	        	paramPage=String.valueOf(Integer.parseInt(paramPage)-1);
	        	changeFootState(true,false);
	        	ComUtil.showToast(MoveHouseListActivity.this, "获取数据失败");
	        }
	    });
	}
	
	/**
	 * 显示筛选窗口(排序)
	 * @param txt
	 */
	private void showDownPWSort(final TextView txt){
		// The labels' order must match the positions in the switch below: 0 recorder, 1 distance,
		// 2 price, 3 experience.
		final List<String> sortList = new ArrayList<String>();
		sortList.add("默认排序");
		sortList.add("距离最近");
		sortList.add("价格最低");
		sortList.add("经验最高");
		
		View downView = getLayoutInflater().inflate(R.layout.view_down_popupwindow_sort, null);
		ListView list_down_popupwindow = (ListView) downView.findViewById(R.id.list_down_popupwindow);
		list_down_popupwindow.setAdapter(new DownPopupWindowSortListAdapter(sortList, MoveHouseListActivity.this));
		
		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		int disHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The popup is half the screen width and a third of its height: on a 1080x1920 display
		// that is 540x640.
		final PopupWindow pw = new PopupWindow(downView, disWidth/2, disHeight/3);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// With a background drawable set and outside touches enabled, a touch outside the popup
		// closes it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(txt, 0, 0);
		
		list_down_popupwindow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch (position) {
				case 0:
					paramOrder="recorder";
					break;
				case 1:
					paramOrder="distance";
					break;
				case 2:
					paramOrder="price";
					break;
				case 3:
					paramOrder="experience";
					break;
				}
				// A new order always restarts at page 1. The label changes even before startup,
				// but the request is sent only once the parameters exist.
				paramPage="1";
				txt.setText(sortList.get(position));
				pw.dismiss();
				if(paramIscorp!=null){
					mCusProDialog.show();
					getData(getUrl());
				}
			}
		});
	}
	
	/**
	 * 显示筛选窗口(地区)
	 * @param txt
	 */
	private void showDownPWDis(final TextView txt) {
		// Does nothing until parseDis has filled disDatas, so tapping the zone label before the
		// district data arrives has no effect.
		if(disDatas!=null){
			View downView = getLayoutInflater().inflate(R.layout.view_down_popupwindow_left_dis, null);
			final ListView list_down_dis = (ListView) downView.findViewById(R.id.list_down_dis);
			final ListView list_down_street = (ListView) downView.findViewById(R.id.list_down_street);
			final LinearLayout lLayout_pw_down_area = (LinearLayout) downView.findViewById(R.id.lLayout_pw_down_area);
			final LinearLayout lLayout_pw_down_dis = (LinearLayout) downView.findViewById(R.id.lLayout_pw_down_dis);
			
			disListAdapter = new DownPopupWindowDisListAdapter(disDatas, MoveHouseListActivity.this);
			list_down_dis.setAdapter(disListAdapter);
			
			final int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			final int disHeight = getWindowManager().getDefaultDisplay().getHeight();
			// The popup starts at half width and half height, with only the district column in
			// use.
			final PopupWindow pw = new PopupWindow(downView, disWidth/2, disHeight/2);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAsDropDown(txt, 0, 0);
			
			list_down_dis.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Choosing a district shows the area column, widens the popup to the full
					// screen width, and gives the district and area columns layout weights of 2
					// and 1.
					lLayout_pw_down_area.setVisibility(View.VISIBLE);
					pw.update(disWidth, disHeight/2);
					
					LayoutParams paramsDis = (LayoutParams) lLayout_pw_down_dis.getLayoutParams();
					paramsDis.weight = 2.0F;
					lLayout_pw_down_dis.setLayoutParams(paramsDis);
					
					LayoutParams paramsArea = (LayoutParams) lLayout_pw_down_area.getLayoutParams();
					paramsArea.weight = 1.0F;
					lLayout_pw_down_area.setLayoutParams(paramsArea);
					
					// The list position indexes disDatas directly, so position 0 is the "全市"
					// entry.
					District disItem = disDatas.get(position);
					String disName = disItem.getDistrict_name();
					txt.setText(disName);
					
					paramDistrictId =disItem.getDistrict_id();
					disListAdapter.setSelectItem(position);
					// The selected row is passed to the adapter, and the list is invalidated so
					// the new highlight is drawn.
					disListAdapter.notifyDataSetInvalidated();
					
					// A district without areas reloads at once. Otherwise the area column is
					// filled (index 0 is "全区") and the reload waits for an area tap.
					areaDatas=disItem.getAreaList();
					if(areaDatas==null){
						paramPage="1";
						paramAreaId="0";
						pw.dismiss();
						//请求列表信息
						mCusProDialog.show();
						getData(getUrl());
					}else{
						// The area filter is cleared as soon as a district is picked, so an area
						// from the previous district is not sent with the new district id.
						paramAreaId="0";
						areaListAdapter = new DownPopupWindowAreaListAdapter(areaDatas, MoveHouseListActivity.this);
						list_down_street.setAdapter(areaListAdapter);
						
						list_down_street.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								pw.dismiss();
								// Uses the areaDatas field, which holds the area list of the
								// district chosen last.
								Area areaItem = areaDatas.get(position);
								paramAreaId=areaItem.getArea_id();
								paramPage="1";
								//请求列表信息
								mCusProDialog.show();
								getData(getUrl());
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detailIntent = new Intent(MoveHouseListActivity.this,MoveHouseDetailActivity.class);
		Bundle bundle = new Bundle();
		// Position 1 maps to data index 0, so position - 1 is used. The whole provider entity is
		// sent as a Serializable extra under "moveHouse".
		bundle.putSerializable("moveHouse", moveHouseListData.get(position-1));
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the bitmap loader and stops the location client if it is still running, for
		// example when the screen is closed before a second fix arrives.
		fb.onDestroy();
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes the resume event to the bitmap loader and the Umeng analytics agent; onPause
		// below passes the matching pause event.
		fb.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		fb.onPause();
		MobclickAgent.onPause(this);
	}
}
