/*
 * Finds the user's position once on an AMap map, fetches the nearby companies that offer the
 * chosen service type, and places a marker for each company that has a usable coordinate. Turning
 * on the my-location layer makes the map call activate, which starts network location updates. The
 * first AMapLocation is then passed to the map's location dot, the camera moves to it, and the
 * "lon,lat" string is stored and used in the company request. After that, updates are stopped at
 * once. Each parsed NearbyComp is attached to its Marker, so getInfoWindow and onInfoWindowClick
 * can read it back; tapping an info window opens RepairNearbyListActivity for that company.
 */
package com.welrerio.life.module.index.items.repair;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.index.items.household.entity.NearbyComp;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as its own LocationSource lets the activity decide when location starts and stops,
 * instead of leaving that to the map.
 */
public class RepairNearbyMapActivity extends Activity implements View.OnClickListener, LocationSource,
	AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,AMapLocationListener{

	private Button						btn_repair_nearby_map_back;			// 返回按钮
	private MapView            			gd_map_view; 						// 高德地图界面	
	private Dialog 						cusProDialog;						// loading界面
	
	private AMap               			aMap;                           	// 高德地图对象  
	/**
	 * Holds the markers from the latest setMarkers call, so activate can remove them before a new
	 * lookup adds more.
	 */
	private List<Marker>				marList;							// 标记对象List
	private LocationManagerProxy 		locationManagerProxy;        		// 定位管理对象
	/**
	 * Non-null only between activate and deactivate; onLocationChanged ignores any fix that
	 * arrives while this is null.
	 */
	private LocationSource.OnLocationChangedListener 	locationChangedListener; 			// 成功获取位置信息的回调接口
	
	private String 						typeId;								// 服务类型Id
	/**
	 * Written in onLocationChanged just before getNearByCompUrl reads it, in the form
	 * longitude,latitude.
	 */
	private String 						coordinate;							// 当前地点坐标信息
	private String 						typeName; 							// 类型名称
	private List<NearbyComp> 			nearByCompDatas; 					// 附近地址数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_nearby_map);
		
		initView();
		// The saved state is forwarded before initMap calls getMap, so the map view is created
		// with that state.
		gd_map_view.onCreate(savedInstanceState);
		initMap();
	}
	/**
	 * 初始化组件
	 */
	private void initView(){
		gd_map_view = (MapView) findViewById(R.id.gd_map_view);
		btn_repair_nearby_map_back = (Button)findViewById(R.id.btn_repair_nearby_map_back);
		btn_repair_nearby_map_back.setOnClickListener(this);
		// Created here, because activate can show it as soon as setUpMap enables the location
		// layer.
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(RepairNearbyMapActivity.this);
		cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		//获取上个页面所传value
		typeId = getIntent().getExtras().getString("typeId");
		//获取类型名称
		typeName = getIntent().getExtras().getString("typeName");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_repair_nearby_map_back:
			finish();
			break;
		}
	}
	/**
	 * 初始化地图
	 */
	private void initMap(){
		// The guard keeps setUpMap, and with it listener registration, to a single run.
		if(aMap==null) {
			aMap = gd_map_view.getMap();
			setUpMap();
		}
	}
	/**
	 * 高德地图设置 
	 */
	private void setUpMap(){
		//设置自定义定位蓝点 
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.trans));
		myLocationStyle.strokeColor(getResources().getColor(R.color.gd_circle_out));
		myLocationStyle.strokeWidth(2);
		aMap.setMyLocationStyle(myLocationStyle);
		//设置定位蓝点的旋转角度
		aMap.setMyLocationRotateAngle(180);
		//设置定位资源，否则不能定位 
		aMap.setLocationSource(this);
	    //设置定位按钮是否显示 
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
	    //设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false 
		aMap.setMyLocationEnabled(true);
		//地图加载完成的监听事件
		aMap.setOnMapLoadedListener(this);
		//地图上的mark点击监听事件
		aMap.setOnMarkerClickListener(this);
		//infoWindow的点击监听事件
		aMap.setOnInfoWindowClickListener(this);
		//自定义infowindow窗口
		aMap.setInfoWindowAdapter(this);
	}
	@Override
	public void onMapLoaded() {
		
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		//如果有标志位，将之前的标志位全部消除
		if(marList!=null){
			// The markers from a previous lookup are removed, so a new activation starts from an
			// empty map.
			for(int i=0;i<marList.size();i++){
				marList.get(i).destroy();
			}
		}
		//显示loading界面
		cusProDialog.show();
		Log.i("WelreRioLog---->", "激活定位...");
		locationChangedListener = listener;
		// A new proxy is built only when none exists. Because deactivate nulls the field, each
		// activation after a deactivate gets a fresh proxy. Updates are requested at most every
		// 5000 ms or 10 m, but only the first fix is used.
		if (locationManagerProxy == null) {
			locationManagerProxy = LocationManagerProxy.getInstance(this);
			//使用网络定位请求位置更新
			locationManagerProxy.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		Log.i("WelreRioLog---->", "停止定位...");
		locationChangedListener = null;
		// This can run more than once, for example after the first fix and again in onPause; later
		// calls only clear the fields.
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destory();
		}
		locationManagerProxy = null;
	}
	/**
	 * 标记点击事件,返回false使用默认处理
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning false keeps the map's default handling, which opens the info window built by
		// getInfoWindow.
		return false;
	}
	/**
	 * 点击信息窗口,跳转到该公司的维修人员列表
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The object is the NearbyComp set in setMarkers. Its corpid is sent together with typeId
		// and typeName, which are the three extras RepairNearbyListActivity reads.
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		Intent listIntent = new Intent(RepairNearbyMapActivity.this, RepairNearbyListActivity.class);
		Bundle b = new Bundle();
		b.putString("typeId", typeId);
		b.putString("corpId", nearbyComp.getCorpid());
		b.putString("typeName", typeName);
		listIntent.putExtras(b);
		startActivity(listIntent);
	}
	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow returns a view, that view is used as the whole window and this
		// method does not affect it.
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		// A fresh view is inflated on each call and filled with the company name and address taken
		// from the marker's object.
		View infoWindow = getLayoutInflater().inflate(R.layout.view_amap_infowindow, null);
		TextView txt_info1 = (TextView)infoWindow.findViewById(R.id.txt_info1);
		TextView txt_info2 = (TextView)infoWindow.findViewById(R.id.txt_info2);
		txt_info1.setText(nearbyComp.getName());
		txt_info2.setText(nearbyComp.getAddress());
		return infoWindow;
	}
	/**
	 * These plain Location callbacks come with the listener interface and do nothing; only the
	 * AMapLocation overload below reacts to fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (locationChangedListener != null) {
			// With no fix, location is stopped and the dialog closed, and no company request is
			// sent.
			if (aLocation == null) {
				MainToast.show(RepairNearbyMapActivity.this, "无法获取当前位置", Toast.LENGTH_SHORT);
				deactivate();
				cusProDialog.dismiss();
			} else {
				//获取位置信息
				locationChangedListener.onLocationChanged(aLocation);
				// Turns the location dot to match the map camera's current bearing.
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				double locLat = aLocation.getLatitude();
				double locLon = aLocation.getLongitude();
				String desc = "";
				Bundle locBundle = aLocation.getExtras();
				if (locBundle != null) {
					// desc is used only in the log lines below.
					desc = locBundle.getString("desc");
				}
				Log.i("WelreRioLog---->", "定位信息------------------");
				Log.i("WelreRioLog---->", "经度Lon:"+ locLon+ ",纬度Lat:"+ locLat);
				Log.i("WelreRioLog---->", "位置描述:" + desc);
				LatLng latLng = new LatLng(locLat,locLon);
				//移动地图到当前位置
				animToGeoPoint(latLng);
				//拼接坐标字符串: 经度,纬度
				coordinate = String.valueOf(locLon)+","+String.valueOf(locLat);
                // Example: longitude 116.4 and latitude 39.9 give coordinate "116.4,39.9". The
                // request is sent before deactivate, so only this first fix is ever used.
                getPointData(getNearByCompUrl());
				deactivate();
			}
		}
	}
	/**
	 * 将地图镜头移动到指定坐标
	 * @param llp
	 */
	private void animToGeoPoint(LatLng llp) {
		// Target llp, zoom 12, tilt 0, bearing 30; the camera then animates there over 500 ms.
		CameraPosition cameraPosition = new CameraPosition(llp, 12.0f, 0, 30);
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
		aMap.animateCamera(update, 500, null);
	}
	/**
	 * 获取附近公司的Url
	 * @return
	 */
	private String getNearByCompUrl(){
		// Example: with typeId "3" and coordinate "116.4,39.9" the URL is NEARBY_COMP followed by
		// "/typeid/3/coordinate/116.4,39.9".
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.NEARBY_COMP);
		sb.append("/typeid/"+typeId);
		sb.append("/coordinate/"+coordinate);
		Log.i("WelreRioLog---->", "获取公司的URL:typeid["+typeId+"],coordinate:["+coordinate+"]");
		return sb.toString();
	}
	/**
	 * 获取附近地址的数据
	 */
	private void getPointData(String url){
		//创建FinalHttp
		FinalHttp fh = new FinalHttp();
		//调用get方法
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String t) {
				// The dialog is closed after parsing whatever the outcome. A null result, from an
				// empty array or malformed JSON, shows a toast instead of markers.
				if(t!=null){
					//进行公司点数据解析
					nearByCompDatas = parsePoint(NetUtil.unescapeUnicode(t));
					//解析完数据后关闭loading界面
					cusProDialog.dismiss();
					//对结果进行判断是否有数据
					if(nearByCompDatas!=null){
						//显示附近的点
						setMarkers();
					}else{
						MainToast.show(RepairNearbyMapActivity.this, "附近无"+typeName+"相关维修公司,请选择其它分类", Toast.LENGTH_LONG);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RepairNearbyMapActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * 解析附近的地址数据
	 * @param s
	 * @return
	 */
	private List<NearbyComp> parsePoint(String s){
		//如果没有数据返回[]为空
		if("[]".equals(s)){
			return null;
		}else{
			//创建一个List存储解析的数据
			List<NearbyComp> list = new ArrayList<NearbyComp>();
			// Any JSONException discards the whole response, including companies already parsed.
			try {
				//将JSON数据转化为Json数组
				JSONArray jsonArray = new JSONArray(s);
				for(int i=0;i<jsonArray.length();i++){
					NearbyComp compItem = new NearbyComp();
					//将单个数据转化为Json对象
					JSONObject obj = jsonArray.getJSONObject(i);
					compItem.setAddress(obj.optString("address"));
					compItem.setCorpid(obj.optString("corpid"));
					compItem.setIscorp(obj.optString("iscorp"));
					compItem.setLogo(obj.optString("logo"));
					compItem.setName(obj.optString("name"));
					compItem.setPhonenum(obj.optString("phonenum"));
					//取坐标字符串并存储到javabean类中
					String coordinate = obj.optString("coordinate");
					compItem.setCoordinate(coordinate);
					//拆分坐标得到经度和纬度, Mapx存纬度, Mapy存经度
					String[] coors = coordinate.split(",");
					// Example: "116.4,39.9" splits into ["116.4", "39.9"]. An empty coordinate
					// splits into [""], which has length 1, so that company is skipped. If every
					// company is skipped, the list is empty but not null, so no markers appear and
					// no toast is shown.
					if (coors.length < 2) {
						continue; // 无坐标的公司不能标注
					}
					// The server sends longitude first. Mapx stores the latitude and Mapy the
					// longitude, so setMarkers can build LatLng(latitude, longitude) from Mapx and
					// Mapy in that order.
					String lon = coors[0];
					String lat = coors[1];
					compItem.setMapx(lat);
					compItem.setMapy(lon);
					//存储数据到集合中
					list.add(compItem);
				}
			} catch (JSONException e) {
				return null;
			}
			//返回解析后的公司数据集合
			return list;
		}
	}
	/**
	 * 设置标点
	 */
	private void setMarkers(){
		// Replaces the previous list; the coordinate strings are converted to doubles here, not in
		// parsePoint.
		marList = new ArrayList<Marker>();
		//遍历放置标记
		for(int i=0;i<nearByCompDatas.size();i++){
			NearbyComp item = nearByCompDatas.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions()
									//MarkerOptions经纬度
									.position(new LatLng(Double.valueOf(item.getMapx()),Double.valueOf(item.getMapy())))
									//标题
									.title(item.getName())
									//图标
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.b_poi))
									//是否按近大远小显示
									.perspective(true)
									//是否可以拖拽
									.draggable(false));
			//存对象
			marker.setObject(item);
			// Kept so the next activate can destroy this marker.
			marList.add(marker);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to be given the activity's lifecycle calls for the map to pause, resume
		// and release correctly.
		gd_map_view.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		gd_map_view.onPause();
		// Stopping location here means no updates arrive while the screen is hidden.
		deactivate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gd_map_view.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the map's state into the Bundle that onCreate later hands back to
		// gd_map_view.onCreate.
		gd_map_view.onSaveInstanceState(outState);
	}
}
