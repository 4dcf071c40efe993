/*
 * Screen where the user edits text and posts it as a Weibo status. The text of the bind label
 * doubles as the binding state: onCreate and the auth callbacks set it, and onClick reads it to
 * choose between unbinding and authorizing. Sending passes three checks in order (non-empty text,
 * network, valid stored token). It then shows a non-cancelable progress dialog and posts through
 * FinalHttp. The dialog is dismissed in onFailure or parseShareResult, and the screen finishes
 * only on success. Touches outside a focused EditText hide the keyboard.
 */
package com.welrerio.life.module.more.sinashare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.welrerio.life.R;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.CusProSmallBgDialog;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareActivity extends Activity implements View.OnClickListener {

	// 后退按钮
	private Button btn_share_sina__back;
	// 提交按钮
	private Button btn_to_share;
	// 显示授权
	private TextView txt_has_oauth;
	// 输入字数限制
	private TextView txt_input_num_limit;
	// 文本输入框
	private EditText edit_sina_share_content;

	// 微博 Web 授权类
	private WeiboAuth mWeiboAuth;

	// 缓存Token类
	private SinaOAuth2PreUtil auth2PreUtil;

	/**
	 * Replaced each time isAccessValid rereads preferences and when authorization completes;
	 * shareToSinaWeibo takes its token string from here.
	 */
	private Oauth2AccessToken mAccessToken;
	// 可等待进度条
	private CusProSmallBgDialog cusProDialog;

	// 分享内容
	private String shareContent = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_sina);
		// Must run before isAccessValid, because initView creates auth2PreUtil, which
		// isAccessValid reads.
		initView();
		// 创建微博实例
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// 判断授权是否失效
		if (isAccessValid()) {
			// Used only for the log line; the expiry is shown in the device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String expires_time = format.format(new Date(mAccessToken
					.getExpiresTime()));
			 Log.i("WelreRioLog---->", "sina_expires_time:" + expires_time);
			// These exact strings are compared in onClick, so changing one here means changing it
			// there too.
			txt_has_oauth.setText("取消绑定");
		} else {
			 Log.i("WelreRioLog---->", "sina_expires_time:not valid!");
			txt_has_oauth.setText("未绑定");
		}
	}

	private void initView() {

		btn_share_sina__back = (Button) findViewById(R.id.btn_share_sina__back);
		btn_share_sina__back.setOnClickListener(this);

		btn_to_share = (Button) findViewById(R.id.btn_to_share);
		btn_to_share.setOnClickListener(this);

		txt_has_oauth = (TextView) findViewById(R.id.txt_has_oauth);
		txt_has_oauth.setOnClickListener(this);

		txt_input_num_limit = (TextView) findViewById(R.id.txt_input_num_limit);
		edit_sina_share_content = (EditText) findViewById(R.id.edit_sina_share_content);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Defaults to "" when the extra is missing, so setSelection places the cursor at the
			// end, or at 0 for empty text.
			shareContent = bundle.getString("shareContent", "");
		}
		edit_sina_share_content.setText(shareContent);
		edit_sina_share_content.setSelection(shareContent.length());
		// 文本监听
		edit_sina_share_content.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			public void afterTextChanged(Editable s) { 
				// Shows 100 minus the current length and can go negative; for example, 120
				// characters shows -20.
				txt_input_num_limit.setText(100 - s.length() + "");
			}
		});

		// Set directly because the setText above ran before the watcher was added.
		txt_input_num_limit.setText(100 - shareContent.length() + "");
		// 初始化对象
		auth2PreUtil = SinaOAuth2PreUtil.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_share_sina__back:
			finish();
			break;
		// 授权/取消授权
		case R.id.txt_has_oauth:
			if ("取消绑定".equals(txt_has_oauth.getText().toString())) {
				new AlertDialog.Builder(this)
						.setMessage("解除新浪微博授权？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// After clearing, the next send finds no valid token and
										// starts authorization, since isAccessValid rereads
										// preferences.
										auth2PreUtil.clear(SinaShareActivity.this);
										txt_has_oauth.setText("未绑定");
										MainToast.show(
												SinaShareActivity.this,
												"已解除新浪微博授权", Toast.LENGTH_SHORT);
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else if ("未绑定".equals(txt_has_oauth.getText().toString())) {
				loginToSinaWeibo();
			}
			break;
		// 发送分享
		case R.id.btn_to_share:
			// Trimmed, so text of only spaces counts as empty.
			String inputContent = edit_sina_share_content.getText().toString().trim();
			if ("".equals(inputContent) || null == inputContent) {
				MainToast.show(SinaShareActivity.this, "请输入分享内容", Toast.LENGTH_SHORT);
			} else {

				if (!CheckUtil.checkNet(SinaShareActivity.this)) {
					MainToast.show(SinaShareActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				} else {
					// 判断认证书是否有效
					if (isAccessValid()) {
						// Non-cancelable so it stays up until a request callback dismisses it.
						cusProDialog = new CusProSmallBgDialog(
								SinaShareActivity.this);
						cusProDialog.setCancelable(false);
						cusProDialog.setMsg("正在发送...");
						cusProDialog.show();
						// The fixed mention suffix is added after trimming, so the posted status
						// is longer than the counter shows.
						shareToSinaWeibo(inputContent + " 关注我们 @示例应用");
					} else {
						// With a missing or expired token, this tap authorizes instead of sending,
						// and the user must tap send again.
						loginToSinaWeibo();
					}
				}
			}
			break;
		}
	}

	/**
	 * 授权是否有效
	 * 
	 * @return true,授权有效
	 */
	private boolean isAccessValid() {
		// Reads preferences on every call, so a clear or a write takes effect at once.
		mAccessToken = auth2PreUtil.readAccessToken(this);
		return mAccessToken.isSessionValid();
	}

	/**
	 * 微博授权
	 */
	private void loginToSinaWeibo() {
		mWeiboAuth.authorize(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				MainToast.show(SinaShareActivity.this, "授权失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onComplete(Bundle values) {
				// The token is saved and the label flipped only if the parsed token is valid;
				// otherwise the failure toast shows and the stored token is unchanged.
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {

					// 保存Token
					auth2PreUtil.writeAccessToken(SinaShareActivity.this,
							mAccessToken);
					MainToast.show(SinaShareActivity.this, "授权成功", Toast.LENGTH_SHORT);
					txt_has_oauth.setText("取消绑定");
				} else {
					MainToast.show(SinaShareActivity.this, "授权失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onCancel() {
				MainToast.show(SinaShareActivity.this, "取消授权", Toast.LENGTH_SHORT);
			}
		}, 1);
	}

	/**
	 * 发送分享请求
	 */
	private void shareToSinaWeibo(String content) {
		String SINA_UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";
		AjaxParams params = new AjaxParams();
		// Sent as form parameters; the token comes from the last validity check.
		params.put("status", content);
		params.put("access_token", mAccessToken.getToken());
		FinalHttp fh = new FinalHttp();
		fh.post(SINA_UPDATE_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// Only a non-null body is parsed.
				if (null != t) {
					parseShareResult(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(SinaShareActivity.this, "发送失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 请求结果解析
	 * 
	 * @param strJson
	 */
	private void parseShareResult(String strJson) {
		try {
			JSONObject jObj = new JSONObject(strJson);
			// Success is judged by a non-empty "text" field; optString gives "" when the field is
			// absent, so a reply without it counts as failure.
			String strText = jObj.optString("text");
			if (null != strText && !"".equals(strText)) {
				MainToast.show(SinaShareActivity.this, "已发送", Toast.LENGTH_SHORT);
				cusProDialog.dismiss();
				finish();
			} else {
				cusProDialog.dismiss();
				MainToast.show(SinaShareActivity.this, "发送失败", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(SinaShareActivity.this, "发送失败", Toast.LENGTH_SHORT);
		}
	}

	/*
	 * android点击空白处隐藏键盘
	 * (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on to super, so the tap
		// still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否需要隐藏键盘
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; other focused views or no focus return
		// false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Example: an EditText at (20,300) sized 400x100 spans x 20 to 420 and y 300 to 400. A
			// down at (50,350) keeps the keyboard, and one at (50,500) hides it. The comparisons
			// are strict, so exact edges count as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
