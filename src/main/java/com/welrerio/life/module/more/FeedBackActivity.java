/*
 * Screen where the user types feedback and submits it. A click on submit checks the text and then
 * the network, and posts the text as the "content" parameter to URLProtocol.FEEDBACK. The reply is
 * unescaped and parsed as JSON. An errCode of "0" shows thanks and closes the screen, and any
 * other outcome shows an error toast. Resume and pause are reported to MobclickAgent.
 */
package com.welrerio.life.module.more;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private Button btn_feedback_back;
	private EditText edit_feedback;
	private Button btn_feedback_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		btn_feedback_back = (Button) findViewById(R.id.btn_feedback_back);
		btn_feedback_back.setOnClickListener(this);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
		btn_feedback_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_back:
			finish();
			break;
		case R.id.btn_feedback_submit:
			String content = edit_feedback.getText().toString();
			if (content == null || "".equals(content)) {
				ComUtil.showToast(FeedBackActivity.this, "请输入反馈意见");
				return;
			}
			// Text shorter than six characters is rejected with a prompt to write more. For
			// example, "hello" has five characters and is refused, while six characters pass.
			if (content.length() < 6) {
				ComUtil.showToast(FeedBackActivity.this, "再写点内容吧");
				return;
			}
			// The network is checked only after the text passes, so the user fixes the content
			// first.
			if(!CheckUtil.checkNet(this)){
				ComUtil.showToast(this, "当前网络不可用");
				return;
			}
			submitReq(content);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param content
	 *            内容
	 */
	private void submitReq(String content) {
		// A new FinalHttp is made for each submit. Its callbacks refer to this activity, so a
		// successful reply calls finish() on it.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("content", content);
		fh.post(URLProtocol.FEEDBACK, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(String t) {
						// A null body produces no toast, and the screen stays open with no
						// message.
						if (t != null) {
							parseFeedbackResult(NetUtil.unescapeUnicode(t));
							Log.i("WelreRioLog---->", "反馈结果:" + NetUtil.unescapeUnicode(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ComUtil.showToast(FeedBackActivity.this, "抱歉,提交出现了问题");
					}
				});
	}

	/**
	 * 解析反馈结果
	 * 
	 * @param strJson
	 *            返回的json字符串
	 */
	private void parseFeedbackResult(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// optString gives an empty string when errCode is missing, so such a reply counts as a
			// failure.
			String code = jsonObject.optString("errCode");
			if ("0".equals(code)) {// 提交成功
				ComUtil.showToast(FeedBackActivity.this, "谢谢您的意见");
				finish();
			} else {
				ComUtil.showToast(FeedBackActivity.this, "抱歉,提交出现了问题");
			}
		} catch (JSONException e) {
			ComUtil.showToast(FeedBackActivity.this, "抱歉,提交出现了问题");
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
}
