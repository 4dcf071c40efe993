/*
 * Shows the current user's saved entries in a list. On creation it GETs the collection URL for the
 * stored uid, parses the JSON array into CollectionInfo items and binds them to the list. Tapping
 * a row stores that row's phone number and rid in fields, then opens a bottom dialog. Its buttons
 * call the number, remove the entry, or close the dialog. Removing POSTs the rid and reloads the
 * whole list when errCode is "0". One progress dialog is shown before each request and dismissed
 * on every finishing path.
 */
package com.welrerio.life.module.personal.collection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.personal.collection.adapter.CollectionListAdapter;
import com.welrerio.life.module.personal.collection.entity.CollectionInfo;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView list_collection;
	private Button btn_collection_left_menu;
	private CollectionListAdapter collectionListAdapter;
	/**
	 * null when the server sent "null" or the JSON failed to parse. It is replaced on every
	 * reload.
	 */
	private List<CollectionInfo> collectDatas;
	private String paramUid;
	private Dialog mCusProDialog;
	private Dialog bottomTelDialog;
	/**
	 * tel and rid hold the last tapped row. The dial and remove buttons read them after
	 * onItemClick sets them.
	 */
	private String tel;
	private String rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initView();
		checkNet();
	}

	private void initView() {
		list_collection=(ListView)findViewById(R.id.list_collection);
		list_collection.setOnItemClickListener(this);
		btn_collection_left_menu=(Button)findViewById(R.id.btn_collection_left_menu);
		btn_collection_left_menu.setOnClickListener(this);
		// Both dialogs must exist before checkNet runs, because checkNet shows mCusProDialog right
		// away.
		mCusProDialog=ComUtil.createCusProgressSmallBlackBgDialog(this);
		// The dialog's three buttons all report to this activity's onClick.
		bottomTelDialog=createBottomTelDialog();
		paramUid=PrefUtil.getInstance(this).getUID();
	}

	private void checkNet() {
		// When offline, only a toast is shown; the list stays empty and no retry is scheduled.
		if(!CheckUtil.checkNet(this)){
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			mCusProDialog.show();
			getCollectData(getCollectionUrl());
		}
	}

	/**
	 * For uid "42" this yields COLLECTION + "/uid/42".
	 */
	private String getCollectionUrl() {
		StringBuffer sb=new StringBuffer();
		sb.append(URLProtocol.COLLECTION);
		sb.append("/uid/"+paramUid);
		return sb.toString();
	}

	private void getCollectData(String url) {
		FinalHttp fh=new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				if(null!=t){
					collectDatas=parseCollectData(NetUtil.unescapeUnicode(t));
					// A null list still goes to initCollectAdapter below, which builds the adapter
					// with it and dismisses the dialog again.
					if(collectDatas==null){
						mCusProDialog.dismiss();
						MainToast.show(CollectionActivity.this, "暂无收藏记录", Toast.LENGTH_SHORT);
					}
					initCollectAdapter();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusProDialog.dismiss();
				MainToast.show(CollectionActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Returns null for the literal "null" or malformed JSON; any partly built list is dropped.
	 * "[]" gives an empty list, not null, so no "no records" toast appears. A missing key becomes
	 * "" through optString.
	 */
	private List<CollectionInfo> parseCollectData(String strJson) {
		List<CollectionInfo> list=null;
		if("null".equals(strJson)){
			list=null;
		}else{
			list=new ArrayList<CollectionInfo>();
			try {
				JSONArray array=new JSONArray(strJson);
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					CollectionInfo collectionInfoItem=new CollectionInfo();
					collectionInfoItem.setRid(obj.optString("rid"));
					collectionInfoItem.setName(obj.optString("name"));
					// Server keys differ from field names: servtypes goes to type, servareas to
					// limit and photo to ic.
					collectionInfoItem.setType(obj.optString("servtypes"));
					collectionInfoItem.setLimit(obj.optString("servareas"));
					collectionInfoItem.setIc(obj.optString("photo"));
					collectionInfoItem.setTel(obj.optString("telphone"));
					collectionInfoItem.setTime(obj.optString("addtime"));
					list.add(collectionInfoItem);
				}
			} catch (JSONException e) {
				list=null;
			}
		}
		return list;
	}

	private void initCollectAdapter() {
		// A fresh adapter is built on each load, so after a removal the rows come wholly from the
		// new data.
		collectionListAdapter=new CollectionListAdapter(this, collectDatas, BitmapUtilHelper.createBitmapUtil(this));
		list_collection.setAdapter(collectionListAdapter);
		mCusProDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes collectDatas directly, because the adapter was built from this same
		// list.
		CollectionInfo collectionInfo=collectDatas.get(position);
		// Dashes are removed for the tel: URI, so "12-34-56" becomes "123456".
		tel=collectionInfo.getTel().replace("-", "");
		rid=collectionInfo.getRid();
		bottomTelDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_collection_left_menu:
			finish();
			break;
		case R.id.btn_bottomDialog_col_dail:
			bottomTelDialog.dismiss();
			// ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
			// permission.
			Intent telIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
			startActivity(telIntent);
			break;
		case R.id.btn_bottomDialog_col_cancelCol:
			bottomTelDialog.dismiss();
			delCollection();
			break;
			
		case R.id.btn_bottomDialog_col_cancel:
			bottomTelDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the rid of the row last tapped. The progress dialog is shown in onStart.
	 */
	private void delCollection() {
		if(!CheckUtil.checkNet(this)){
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}else{
			FinalHttp fh=new FinalHttp();
			AjaxParams params=new AjaxParams();
			params.put("rid", rid);
			fh.post(URLProtocol.CANCEL_COLLECTION, params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					mCusProDialog.show();
				}

				@Override
				public void onSuccess(String t) {
					if(null!=t){
						parseCancelCol(NetUtil.unescapeUnicode(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mCusProDialog.dismiss();
					MainToast.show(CollectionActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void parseCancelCol(String strJson) {
		try {
			JSONObject obj=new JSONObject(strJson);
			String code=obj.optString("errCode");
			// On "0" the dialog stays up through the reload; initCollectAdapter dismisses it. Any
			// other code or bad JSON ends with a failure toast.
			if("0".equals(code)){
				getCollectData(getCollectionUrl());
			}else{
				mCusProDialog.dismiss();
				MainToast.show(this, "操作失败", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			mCusProDialog.dismiss();
			MainToast.show(this, "操作失败", Toast.LENGTH_SHORT);
		}
	}

	private Dialog createBottomTelDialog() {
		View view=LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_col, null);
		// The minimum width is set to the display width so the sheet spans the screen.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		Button btn_bottomDialog_col_dail=(Button)view.findViewById(R.id.btn_bottomDialog_col_dail);
		Button btn_bottomDialog_col_cancelCol=(Button)view.findViewById(R.id.btn_bottomDialog_col_cancelCol);
		Button btn_bottomDialog_col_cancel=(Button)view.findViewById(R.id.btn_bottomDialog_col_cancel);
		btn_bottomDialog_col_dail.setOnClickListener(this);
		btn_bottomDialog_col_cancelCol.setOnClickListener(this);
		btn_bottomDialog_col_cancel.setOnClickListener(this);
		
		Dialog dialog=new Dialog(this,R.style.cusBottomDialog);
		dialog.setContentView(view);
		// Outside taps don't close it, so the user leaves it through its buttons.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom-left gravity with zero offsets pins the dialog to the bottom edge.
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call, this reports page resume and pause to the
		// analytics library.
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
		// Both dialogs are dismissed so neither window outlives the activity.
		mCusProDialog.dismiss();
		bottomTelDialog.dismiss();
	}
}
