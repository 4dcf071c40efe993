/*
 * Lists recommended apps fetched once from URLProtocol.APPREC, and opens an app's url when its row
 * is tapped. getApps shows a progress dialog, parses the reply into the shared apps array and only
 * then attaches AppAdapter, which reads name, description and icon from that array by position.
 * With no network at start, nothing is fetched and the list stays empty.
 */
package com.welrerio.life.module.more.apprec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐：列出推荐的应用，点击打开其下载地址
 */
public class AppRecommendActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView list_apprec;
	private Dialog cusProDialog;
	/**
	 * Set only in onSuccess. The adapter and the item click read it, and neither can run before
	 * the adapter exists, so it is already set by then.
	 */
	private JSONArray apps;
	/**
	 * One image loader, created in onCreate, serves every row.
	 */
	private BitmapUtils bu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apprec);
		findViewById(R.id.btn_common_back).setOnClickListener(this);
		list_apprec = (ListView) findViewById(R.id.list_apprec);
		list_apprec.setOnItemClickListener(this);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// The network check happens only here; this activity never retries the fetch later.
		if (CheckUtil.checkNet(this)) {
			getApps();
		} else {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}
	}

	private void getApps() {
		new FinalHttp().get(URLProtocol.APPREC, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// onStart shows the dialog, and both onSuccess and onFailure dismiss it, so it
				// closes whatever the outcome.
				cusProDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				cusProDialog.dismiss();
				try {
					// NetUtil.unescapeUnicode processes the reply before parsing. Text that is not
					// a JSON array lands in the catch and shows the no-apps toast.
					apps = new JSONArray(NetUtil.unescapeUnicode(t));
					// A new adapter is attached on each successful fetch.
					list_apprec.setAdapter(new AppAdapter());
				} catch (JSONException e) {
					MainToast.show(AppRecommendActivity.this, "暂无推荐应用", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(AppRecommendActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The position maps straight to an array index, because the adapter's rows follow the array's
	 * order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 打开应用的下载地址
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.optJSONObject(position).optString("url"))));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_common_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only called once apps is set, because the adapter is created only after a successful
			// parse.
			return apps.length();
		}

		@Override
		public Object getItem(int position) {
			return apps.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(AppRecommendActivity.this).inflate(R.layout.list_item_apprec,
						parent, false);
			}
			// Each row reads its entry again by position. A missing key gives optString's empty
			// default rather than an exception.
			JSONObject app = apps.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.txt_apprec_appName)).setText(app.optString("name"));
			((TextView) convertView.findViewById(R.id.txt_apprec_appDesc)).setText(app.optString("description"));
			// The round flag is loader state, so it is reset before each display.
			bu.setBitmapRound(false);
			bu.display((ImageView) convertView.findViewById(R.id.img_apprec_appIcon), app.optString("icon"));
			return convertView;
		}
	}
}
