/*
 * An Android map screen that finds the device's position once, asks a server for nearby companies
 * of the category passed in the launching intent, and draws one marker per company. onCreate reads
 * the category, then sets this activity as the map's location source and listener. When the map
 * activates location, the first fix moves the camera, stores a "lon,lat" string, starts the HTTP
 * request and stops further updates. The response is parsed into NearbyComp items. Each item is
 * attached to its marker, so the info window and its click handler can read it back and open the
 * company list screen.
 */
package com.welrerio.life.module.index.items.household;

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
 * 附近地图定位主类
 */
public class HouseHoldNearbyMapActivity extends Activity implements View.OnClickListener,
		LocationSource, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMapLocationListener {

	private MapView gd_map_view;
	private Button btn_household_nearby_map_back;

	/**
	 * Shown in activate and dismissed on a null fix or when the request returns; cancelling it
	 * finishes the activity.
	 */
	private Dialog cusProDialog;

	private AMap aMap;
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private LocationManagerProxy locationManagerProxy;
	/**
	 * Null when the server answers exactly "[]" or the JSON fails to parse.
	 */
	private List<NearbyComp> nearByCompDatas;
	/**
	 * Markers from the last setMarkers call; activate destroys them before a new search.
	 */
	private List<Marker> marList;
	private String typeName;
	private String typeId;
	/**
	 * Longitude first, then latitude, from the latest fix; read by getNearByCompUrl.
	 */
	private String coordinate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_household_nearby_map);
		initView();
		// The MapView must receive onCreate with the saved state before initMap calls getMap.
		gd_map_view.onCreate(savedInstanceState);// 必须要写
		initMap();

	}

	private void initView() {
		gd_map_view = (MapView) findViewById(R.id.gd_map_view);
		btn_household_nearby_map_back = (Button) findViewById(R.id.btn_household_nearby_map_back);
		btn_household_nearby_map_back.setOnClickListener(this);
		// 进度条
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HouseHoldNearbyMapActivity.this.finish();
				
			}
		});
		
		// 从上一页面得到的参数
		typeId = this.getIntent().getExtras().getString("typeId");
		// The intent must carry an extras bundle; both strings go into the request URL and toast
		// and are forwarded to the list screen.
		typeName = this.getIntent().getExtras().getString("typeName");
	}

	private void initMap() {
		// Guard so listeners and style are registered only once.
		if (aMap == null) {
			aMap = gd_map_view.getMap();
			setUpMap();
		}
	}

	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.trans));// 设置圆形的填充颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.gd_circle_out));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(2.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Overwritten with the camera bearing on each fix.
		aMap.setMyLocationRotateAngle(180);
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		//设置地图加载监听
		aMap.setOnMapLoadedListener(this);
		// 设置Marker点击监听
		aMap.setOnMarkerClickListener(this);
		//设置InfoWindow点击监听
		aMap.setOnInfoWindowClickListener(this);
		//设置自定义InfoWindow
		aMap.setInfoWindowAdapter(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_household_nearby_map_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 激活定位，清除已有标注
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Clears markers of the previous search so a new activation starts from an empty map.
		if (marList!=null) {
			for (int i = 0; i < marList.size(); i++) {
				marList.get(i).destroy();
			}
		}
		
		cusProDialog.show();
		Log.i("WelreRioLog---->", "激活定位...");
		locationChangedListener = listener;
		// A proxy exists only while updates run; deactivate nulls it so the next activate requests
		// again (provider "lbs", 5000 ms interval, 10 m distance).
		if (locationManagerProxy == null) {
			locationManagerProxy = LocationManagerProxy
					.getInstance(HouseHoldNearbyMapActivity.this);
			locationManagerProxy.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		Log.i("WelreRioLog---->", "停止定位...");
		locationChangedListener = null;
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destory();
		}
		// Reset even when already null, so activate always sees a clean state.
		locationManagerProxy = null;
	}

	/**
	 * 地图加载完毕的监听回调
	 */
	@Override
	public void onMapLoaded() {
		Log.i("WelreRioLog---->", "onMapLoaded...");
	}

	/**
	 * marker的监听
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker handling, which shows the info window
		// that getInfoWindow builds.
		return false;
	}

	/**
	 * marker窗口的点击监听  这是用来传递参数来打开公司列表
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The object was attached in setMarkers; its corpid selects the company on the list
		// screen.
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		Intent intent = new Intent(HouseHoldNearbyMapActivity.this,
				HouseHoldNearbyListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		bundle.putString("corpId", nearbyComp.getCorpid());
		bundle.putString("typeName", typeName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	/**
	 * marker窗口的一些定制 ，用了getInfoWindow，这个可以不用
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole window, so no content view is needed here.
		return null;
	}

	/**
	 * marker窗口的内容布局 
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the full window from the NearbyComp on the marker: name on the first line,
		// address on the second.
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		View view = getLayoutInflater().inflate(R.layout.view_amap_infowindow,
				null);
		TextView txt_info1 = (TextView) view.findViewById(R.id.txt_info1);
		TextView txt_info2 = (TextView) view.findViewById(R.id.txt_info2);
		txt_info1.setText(nearbyComp.getName());
		txt_info2.setText(nearbyComp.getAddress());
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		gd_map_view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gd_map_view.onPause();
		// Stops location updates while the screen is hidden.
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
		gd_map_view.onSaveInstanceState(outState);
	}


	/**
	 * These android.location.LocationListener callbacks do nothing; only the AMapLocation overload
	 * below acts on fixes.
	 */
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
	 * 定位成功监听回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes that arrive after deactivate cleared the listener are ignored.
		if (locationChangedListener != null) {
			if (aLocation == null) {
				MainToast.show(this, "无法获取当前位置", Toast.LENGTH_SHORT);
				deactivate();
				cusProDialog.dismiss();
			} else {
				locationChangedListener.onLocationChanged(aLocation);
				// Turns the location icon to match the current camera bearing.
				final float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				double locLat = aLocation.getLatitude();
				double locLon = aLocation.getLongitude();
				
				String desc = "";
				Bundle locBundle = aLocation.getExtras();
				if (locBundle != null) {
					desc = locBundle.getString("desc");
				}
				Log.i("WelreRioLog---->", "定位信息------------------");
				Log.i("WelreRioLog---->", "经度Lon:" + locLon
						+ ",纬度Lat:" + locLat);
				Log.i("WelreRioLog---->", "位置描述:" + desc);
				
				LatLng latLng = new LatLng(locLat, locLon);
				//在地图中移动到当前位置 用动画
				animToGeoPoint(latLng);
				
				//开始定位到的地点就加载点的数据
				coordinate = locLon + "," + locLat;
				getPointData(getNearByCompUrl());
				
				// Only the first fix is used: updates stop, so companies load once per activation.
				this.deactivate();
			}

		}
	}

	/**
	 * 设置地图动画
	 * @param latLngPoint
	 */
	private void animToGeoPoint(LatLng latLngPoint) {
		// Centres on the point with zoom 12, tilt 0 and bearing 30.
		CameraPosition cameraPosition = new CameraPosition(latLngPoint, 12, 0, 30);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
		aMap.animateCamera(cameraUpdate, 500, null);  //500 为动画效果的时间
	}
	
	
	/**
	 * 获取附近公司的url
	 */
	private String getNearByCompUrl() {
		StringBuffer sb = new StringBuffer();
		// Example result: NEARBY_COMP + "/typeid/3/coordinate/121.47,31.23".
		sb.append(URLProtocol.NEARBY_COMP);
		sb.append("/typeid/" + typeId);
		sb.append("/coordinate/" + coordinate);
		Log.i("WelreRioLog---->", "获取公司的URL:typeid["+typeId+"],coordinate:["+coordinate+"]");
		return sb.toString();
	}
	
	/**
	 * 接口获取标注点的数据
	 */
	private void getPointData(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					// The body goes through NetUtil.unescapeUnicode before JSON parsing.
					nearByCompDatas = parsePoint(NetUtil.unescapeUnicode(t));
					cusProDialog.dismiss();
					// Null covers both an empty answer and a parse failure; either way the user is
					// told to pick another category.
					if (nearByCompDatas!=null) {
						setMarkers();
					} else {
						MainToast.show(HouseHoldNearbyMapActivity.this, "附近无"+typeName+"相关家政公司,请选择其它分类", Toast.LENGTH_LONG);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(HouseHoldNearbyMapActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});

	}
	
	/**
	 * 解析Point的Json数据
	 * @param s
	 * @return
	 */
	private List<NearbyComp> parsePoint(String s) {
		List<NearbyComp> list;
		// Only the exact text "[]" counts as empty; an array whose entries all lack coordinates
		// gives an empty, non-null list, so neither markers nor the toast appear.
		if ("[]".equals(s)) {
			list = null;
		} else {
			list = new ArrayList<NearbyComp>();
			try {
				JSONArray jsonArray = new JSONArray(s);
				for (int i = 0; i < jsonArray.length(); i++) {
					NearbyComp compItem = new NearbyComp();
					JSONObject obj = jsonArray.getJSONObject(i);
					compItem.setAddress(obj.optString("address"));
					compItem.setCorpid(obj.optString("corpid"));
					compItem.setIscorp(obj.optString("iscorp"));
					compItem.setLogo(obj.optString("logo"));
					compItem.setName(obj.optString("name"));
					compItem.setPhonenum(obj.optString("phonenum"));

					// 将接口 得到处理的角标值
					String coordinate = obj.optString("coordinate");
					compItem.setCoordinate(coordinate);
					// optString returns "" for a missing key, which splits to one element, so such
					// entries are skipped along with any value lacking a comma.
					String[] coors = coordinate.split(",");
					if (coors.length < 2) {
						continue; // 无坐标的公司不能标注
					}
					String lon = coors[0];
					String lat = coors[1];

					// mapx holds latitude and mapy longitude; setMarkers builds LatLng(mapx, mapy)
					// and relies on that order.
					compItem.setMapx(lat);
					compItem.setMapy(lon);

					list.add(compItem);

				}

			} catch (JSONException e) {
				// One malformed entry discards the whole list, including entries already parsed.
				list = null;
			}
		}
		return list;
	}
	

	/**
	 * 设置标注
	 */
	private void setMarkers() {
		// A fresh list per response; older markers were already destroyed in activate.
		marList = new ArrayList<Marker>();
		for (int i = 0; i < nearByCompDatas.size(); i++) {
			NearbyComp item = nearByCompDatas.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(Double.valueOf(item.getMapx()), Double
									.valueOf(item.getMapy())))
					.title(item.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.b_poi))
					.perspective(true).draggable(false));
			//将每个公司的数据用于标注点
			marker.setObject(item);
			marList.add(marker);
		}
	}
	
	
}
