/*
 * Finds the user's position once and shows the nearby recycling companies of one chosen type as
 * markers on an AMap map. onCreate reads typeId and typeName from the intent and registers this
 * activity as the map's location source, so the map calls activate, which shows a progress dialog
 * and starts location updates. The first non-null fix centres the camera, builds the "lon,lat"
 * coordinate, requests the company list over HTTP and then deactivates. The parsed NearbyComp
 * items become markers that carry their item, and tapping a marker's info window opens
 * RecycleNearbyListActivity with that company's corpid.
 */
package com.welrerio.life.module.index.items.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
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
 * 附近的同城回收公司地图模式
 */
public class RecycleNearbyMapActivity extends Activity implements
		OnClickListener, LocationSource, OnMapLoadedListener,
		OnMarkerClickListener, OnInfoWindowClickListener, InfoWindowAdapter,
		AMapLocationListener {

	private Button btn_recycle_nearby_map_back;
	private MapView gd_map_view;
	private AMap aMap;
	private OnLocationChangedListener locationChangedListener;
	private LocationManagerProxy locationManagerProxy;

	private Dialog cusProDialog;
	private String typeId;
	private String typeName;
	/**
	 * Written only in onLocationChanged as longitude then latitude, and read by getNearByCompUrl,
	 * so the URL is built only after a fix has arrived.
	 */
	private String coordinate;// 如：112.782119,30.409406"经度在前纬度在后，经度间用英文逗号分割"
	/**
	 * Filled by setMarkers; activate destroys every marker in it before locating again.
	 */
	private List<Marker> marList;
	/**
	 * Null when the response body is exactly "[]" or is not valid JSON.
	 */
	private List<NearbyComp> nearByCompDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_nearby_map);
		initView();
		// The MapView gets the saved state before initMap calls getMap on it.
		gd_map_view.onCreate(savedInstanceState);// 定位生命周期--创建
		initMap();
	}

	private void initView() {
		gd_map_view = (MapView) findViewById(R.id.gd_map_view);
		btn_recycle_nearby_map_back = (Button) findViewById(R.id.btn_recycle_nearby_map_back);
		btn_recycle_nearby_map_back.setOnClickListener(this);

		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// Cancelling the wait closes the page, because the dialog covers both locating and the
		// company request.
		cusProDialog.setOnCancelListener(new OnCancelListener() {// 退出该页面
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});

		// Both extras are required; the caller must put a Bundle with typeId and typeName on the
		// intent.
		typeId = getIntent().getExtras().getString("typeId");
		typeName = getIntent().getExtras().getString("typeName");
	}

	private void initMap() {
		// The guard keeps setUpMap from running more than once on the same map.
		if (aMap == null) {
			aMap = gd_map_view.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));// 设置定位蓝点的Style
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.trans));// 设置圆形的填充颜色
		myLocationStyle.strokeColor(getResources().getColor(
				R.color.gd_circle_out));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Only an initial angle; each fix replaces it with the camera's bearing.
		aMap.setMyLocationRotateAngle(180);

		// With this activity as source and the location layer enabled, the map drives activate and
		// deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recycle_nearby_map_back:// 返回
			finish();
			break;
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {

		// 防止menu再次点击--无论怎么样都清空原来的点--重新开始定位
		if (marList != null) {
			// Markers from an earlier search are removed from the map, but the list itself is
			// replaced only when setMarkers runs again.
			for (int i = 0; i < marList.size(); i++) {
				marList.get(i).destroy();
			}
		}
		// 开启定位框
		cusProDialog.show();
		Log.i("WelreRioLog---->", "激活定位...");
		locationChangedListener = listener;
		// Only one proxy exists at a time; deactivate sets it to null, so a later activate creates
		// a fresh one.
		if (locationManagerProxy == null) {
			locationManagerProxy = LocationManagerProxy.getInstance(this);
			// 定位间隔5000毫秒，最小距离10米
			locationManagerProxy.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		Log.i("WelreRioLog---->", "停止定位...");
		// With the listener cleared, onLocationChanged ignores any fix that still arrives.
		locationChangedListener = null;
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(this);// 移除定位请求
			locationManagerProxy.destory();// 销毁定位
		}
		locationManagerProxy = null;
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning false leaves the event unconsumed, so the map's default marker handling still
		// runs and shows the info window.
		return false;
	}

	/**
	 * 方法必须重写 点击每个marker的点击窗口时候产生的方法
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// 获取item数据
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		// 启动新Activity
		Intent intent = new Intent(this, RecycleNearbyListActivity.class);
		// Passes on the same typeId and typeName this page received, plus the corpid of the
		// NearbyComp attached to the tapped marker in setMarkers.
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		bundle.putString("corpId", nearbyComp.getCorpid());
		bundle.putString("typeName", typeName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 设置自定义窗口样式需要重写
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Unused, because getInfoWindow below returns the complete window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The item was attached with setObject in setMarkers.
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		// 设置样式
		View view = getLayoutInflater().inflate(
				R.layout.view_amap_infowindow, null);
		TextView txt_info1 = (TextView) view.findViewById(R.id.txt_info1);
		TextView txt_info2 = (TextView) view.findViewById(R.id.txt_info2);
		txt_info1.setText(nearbyComp.getName());
		txt_info2.setText(nearbyComp.getAddress());

		return view;
	}

	/*------------------------------------------------------
	 * 地图生命周期
	 *------------------------------------------------------*/
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gd_map_view.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		gd_map_view.onPause();
		// Stopping location here also clears the listener, so no fix is handled while the page is
		// paused.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gd_map_view.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gd_map_view.onSaveInstanceState(outState);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 监听lbams定位接口回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The listener is null after deactivate, which makes this handler act on the first fix
		// only.
		if (locationChangedListener != null) {
			// A null fix ends the attempt: toast, stop updates and close the dialog, so no request
			// is sent.
			if (aLocation == null) {
				MainToast.show(this, "无法获取当前位置", Toast.LENGTH_SHORT);
				deactivate();
				cusProDialog.dismiss();
			} else {
				locationChangedListener.onLocationChanged(aLocation);// 显示系统小蓝点

				// Turns the location marker to match the camera's current bearing.
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);

				double locLat = aLocation.getLatitude();
				double locLon = aLocation.getLongitude();
				String desc = "";
				Bundle locBundle = aLocation.getExtras();
				if (locBundle != null) {
					desc = locBundle.getString("desc");
				}
				Log.i("WelreRioLog---->", "定位信息------------------");
				Log.i("WelreRioLog---->", "经度Lon:" + locLon + ",纬度Lat:" + locLat);
				Log.i("WelreRioLog---->", "位置描述:" + desc);
				LatLng latLng = new LatLng(locLat, locLon);// 定位到经纬度
				animToGeoPoint(latLng);
				// For example, longitude 112.782119 and latitude 30.409406 give
				// "112.782119,30.409406".
				coordinate = locLon + "," + locLat;// 准备发送请求
				getPointData(getNearByCompUrl());
				// The request is already running; its callbacks, not this step, close the dialog.
				deactivate();// 不需要自动定位--只需要定位一次
			}
		}
	}

	/**
	 * 设置地图中心点并设置缩放级别
	 * @param latLngPoint 中心点经纬度
	 */
	private void animToGeoPoint(LatLng latLngPoint) {
		// 1. 定义一个 CameraPosition 对象，设置放大比例和经纬度
		CameraPosition cameraPosition = new CameraPosition(latLngPoint,
				12, 0, 30);

		// 2. 调用 animateCamera
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		// The CameraPosition above sets zoom 12, tilt 0 and bearing 30; the move animates over 500
		// ms with no finish callback.
		aMap.animateCamera(update, 500, null);
	}

	/**
	 * 获取公司源url
	 * 
	 * @return
	 */
	private String getNearByCompUrl() {
		// The result has the form NEARBY_COMP + "/typeid/" + typeId + "/coordinate/" + lon,lat;
		// for typeId "3" it ends in "/typeid/3/coordinate/112.782119,30.409406".
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.NEARBY_COMP);
		sb.append("/typeid/" + typeId);
		sb.append("/coordinate/" + coordinate);
		Log.i("WelreRioLog---->", "获取公司的URL:typeid[" + typeId + "],coordinate:[" + coordinate
				+ "]");
		return sb.toString();
	}

	/**
	 * 请求公司列表
	 */
	private void getPointData(String url) {

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				// When the body is null, nothing changes here, and the dialog stays open.
				if (t != null) {
					nearByCompDatas = parsePoint(NetUtil
							.unescapeUnicode(t));
					// The dialog is closed before the result is shown, whether or not any
					// companies were found.
					cusProDialog.dismiss();
					// Null covers both "[]" and unparsable JSON, so both show the "none nearby"
					// toast. A list left empty because every entry lacked coordinates still
					// reaches setMarkers, which then adds nothing.
					if (nearByCompDatas != null) {
						setMarkers();
					} else {
						MainToast.show(
								RecycleNearbyMapActivity.this,
								"附近无" + typeName + "相关回收公司,请选择其它分类",
								Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(RecycleNearbyMapActivity.this, "网络不给力呀",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 解析公司列表
	 * 
	 * @param s
	 * @return
	 */
	private List<NearbyComp> parsePoint(String s) {

		// Only the exact text "[]" takes this path; an array written as "[ ]" parses into an empty
		// list below.
		if ("[]".equals(s)) {
			return null;
		}

		List<NearbyComp> list = new ArrayList<NearbyComp>();

		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(s);
			for (int i = 0; i < jsonArray.length(); i++) {
				NearbyComp compItem = new NearbyComp();

				JSONObject obj = jsonArray.getJSONObject(i);
				compItem.setAddress(obj.optString("address"));
				compItem.setCorpid(obj.optString("corpid"));
				compItem.setIscorp(obj.optString("iscorp"));
				compItem.setLogo(obj.optString("logo"));
				compItem.setName(obj.optString("name"));
				compItem.setPhonenum(obj.optString("phonenum"));

				// This local shadows the field of the same name, which keeps the user's own
				// position.
				String coordinate = obj.optString("coordinate");
				compItem.setCoordinate(coordinate);

				// A company without "lon,lat" is left off the map.
				String[] coors = coordinate.split(",");
				// A missing key gives "", which splits into one part and is skipped.
				// "112.78,30.40" splits into lon "112.78" and lat "30.40".
				if (coors.length < 2) {
					continue;
				}
				String lon = coors[0];
				String lat = coors[1];
				// Mapx holds latitude and mapy holds longitude, which matches setMarkers passing
				// mapx first to LatLng(latitude, longitude).
				compItem.setMapx(lat);// 纬度
				compItem.setMapy(lon);// 经度

				list.add(compItem);
			}

		} catch (JSONException e) {
			// One malformed entry discards the whole list, including entries parsed before it.
			return null;
		}
		return list;
	}

	/**
	 * 设置所有marks
	 */
	private void setMarkers() {
		// A new list is made for each response; the markers from the previous one were destroyed
		// in activate.
		marList = new ArrayList<Marker>();
		for (int i = 0; i < nearByCompDatas.size(); i++) {
			NearbyComp item = nearByCompDatas.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(Double.valueOf(item.getMapx()), Double
									.valueOf(item.getMapy())))
					.title(item.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.b_poi))
					.perspective(true)
					// Marker 是否开启近大远小效果
					.draggable(false));

			// Attaching the item lets getInfoWindow and onInfoWindowClick read the company back
			// from the marker.
			marker.setObject(item);

			marList.add(marker);
		}
	}

}
