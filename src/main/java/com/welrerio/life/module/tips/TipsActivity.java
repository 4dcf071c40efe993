/*
 * Shows the current offers list from URLProtocol.TIPS. The fetch runs from onResume while the tips
 * array is still null, so leaving the page and returning retries until a reply parses. Once the
 * array is set, this activity does not refresh the list again. Each row shows one entry's tag,
 * title and content.
 */
package com.welrerio.life.module.tips;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 优惠：当前的优惠活动列表
 */
public class TipsActivity extends Activity {

	private ListView list_tips;
	/**
	 * Stays null until a successful parse, and onResume checks it to decide whether to fetch.
	 */
	private JSONArray tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		list_tips = (ListView) findViewById(R.id.list_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 未取到优惠时，每次回到此页都重新获取
		if (tips == null) {
			// With no network nothing is fetched now, but the next onResume tries again.
			if (CheckUtil.checkNet(this)) {
				getTips();
			} else {
				MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * No progress dialog is shown here, and a failed request only shows a toast and leaves tips
	 * null.
	 */
	private void getTips() {
		new FinalHttp().get(URLProtocol.TIPS, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					// NetUtil.unescapeUnicode processes the reply before parsing. A reply that is
					// not a JSON array shows the no-offers toast and leaves tips null.
					tips = new JSONArray(NetUtil.unescapeUnicode(t));
					list_tips.setAdapter(new TipsAdapter());
				} catch (JSONException e) {
					MainToast.show(TipsActivity.this, "暂无优惠信息", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MainToast.show(TipsActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}

	private class TipsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only called once tips is set, because the adapter is attached only then.
			return tips.length();
		}

		@Override
		public Object getItem(int position) {
			return tips.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused, but its child views are looked up on every call.
				convertView = LayoutInflater.from(TipsActivity.this).inflate(R.layout.list_item_tips, parent, false);
			}
			((TextView) convertView.findViewById(R.id.txt_tip_tag)).setText(tips.optJSONObject(position).optString("tag"));
			((TextView) convertView.findViewById(R.id.txt_tip_title)).setText(tips.optJSONObject(position).optString("title"));
			((TextView) convertView.findViewById(R.id.txt_tips_content)).setText(tips.optJSONObject(position)
					.optString("content"));
			return convertView;
		}
	}
}
