/*
 * Completes a phone-number login with an SMS code, first checking the entry against the code the
 * activity holds and then sending the phone and code to the server. The phone and expected code
 * come from the launching Intent, and the code is replaced whenever a resend request succeeds. A
 * background thread drives a 60-second resend countdown through the shared Handler, which also
 * receives codes that a content observer pulls from unread inbox messages and submits them
 * automatically. A successful login stores the login state, returns RESULT_OK and finishes, while
 * back asks for confirmation first.
 */
package com.welrerio.life.module.personal.user.loginstep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码输入页面
 */
public class InputSmsCodeActivitys extends Activity implements OnClickListener{
	private Button btn_common_back, btn_next, btn_getSmsCode;
	private TextView txt_phone;
	private EditText edit_inputSmsCode;
	private String smsCode, phone;
	private SmsContentObserver smsContentObserver;
	/**
	 * doTimeCal lets onDestroy stop the countdown thread, hasOber is set once a matching SMS has
	 * been used so later inbox changes are ignored, and hasClickToLogin stops auto-fill once a
	 * login request is under way.
	 */
	private boolean doTimeCal=false, hasOber=false, hasClickToLogin=false;
	/**
	 * Blocking progress dialog for network requests; it is made non-cancelable so each response or
	 * failure branch is what dismisses it.
	 */
	private Dialog cusProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_loginstep_inputsmscodes);
		// initView must run before initIntent, because initIntent writes into txt_phone; calTime
		// then starts the countdown at once with the resend button disabled.
		initView();
		initIntent();
		calTime();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		btn_common_back=(Button)findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		btn_next=(Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_getSmsCode=(Button)findViewById(R.id.btn_getSmsCode);
		btn_getSmsCode.setOnClickListener(this);
		edit_inputSmsCode=(EditText)findViewById(R.id.edit_inputSmsCode);
		txt_phone=(TextView)findViewById(R.id.txt_phone);
		cusProDialog=ComUtil.createCusProgressSmallBlackBgDialog(this);
		cusProDialog.setCancelable(false);
	}

	/**
	 * 解析Intent
	 */
	private void initIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Without extras, phone and smsCode stay null, so any typed code fails the comparison
			// below.
			phone=bundle.getString("phone");
			smsCode=bundle.getString("smsCode");
			txt_phone.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_common_back:
				doJudgeBack();
				break;
			case R.id.btn_next:
				String inputCode=edit_inputSmsCode.getText().toString().trim();
				if(inputCode!=null && !"".equals(inputCode)){
					// The entry is matched locally against smsCode, and only a match leads to a
					// network check and the server login.
					if(inputCode.equals(smsCode)){
						if(CheckUtil.checkNet(this)){
							cusProDialog.show();
							// Set before the request so a code arriving by SMS afterwards does not
							// refill the field or click next again.
							hasClickToLogin=true;
							smsLogin(phone);
						} else{
							MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
						}
					} else{
						MainToast.show(this, "验证码错误", Toast.LENGTH_SHORT);
					}
				} else{
					MainToast.show(this, "请输入验证码", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.btn_getSmsCode:
				if(CheckUtil.checkNet(this)){
					cusProDialog.show();
					getSmsCode(phone);
				} else{
					MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
				}
				break;
		}
	}

	/**
	 * 获取验证码
	 * @param phone
	 */
	private void getSmsCode(String phone){
		AjaxParams params=new AjaxParams();
		params.put("tel", phone);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.MSG_CHECK_FORGET_PSW, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if(t!=null){
					// The response has Unicode escapes undone before it is parsed as JSON.
					String strJson=NetUtil.unescapeUnicode(t);
					parseSmsCode(strJson);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(InputSmsCodeActivitys.this, "获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 解析返回
	 * @param strJson
	 */
	private void parseSmsCode(String strJson){
		try {
			JSONObject obj=new JSONObject(strJson);
			String errCode=obj.optString("errCode");
			// An errCode of "0" means the code was sent: the returned verifycode replaces smsCode
			// for later comparisons and the countdown restarts. Any other errCode and malformed
			// JSON show the same failure toast.
			if("0".equals(errCode)){
				smsCode=obj.optString("verifycode");
				cusProDialog.dismiss();
				MainToast.show(this, "验证码已发送至您手机，请注意查收", Toast.LENGTH_LONG);
				calTime();
			} else{
				cusProDialog.dismiss();
				MainToast.show(this, "获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(this, "获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 倒计时
	 */
	private void calTime(){
		doTimeCal = true;
		btn_getSmsCode.setEnabled(false);
		new Thread(){
			@Override
			public void run() {
				// Counts 60 down to 0 inclusive, one message per second, so the button reads 60s,
				// 59s … 0s. Message 1 then re-enables it, and it is also sent if doTimeCal turns
				// false and the loop exits early.
				int i = 60;
				while(i>=0){
					if(doTimeCal){
						Message msg = handler.obtainMessage(0);
						msg.arg1 =i;
						handler.sendMessage(msg);
						i--;
						SystemClock.sleep(1000);
					}else{
						break;
					}
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(smsContentObserver==null){
			smsContentObserver=new SmsContentObserver(handler);
		}
		// Watches the whole SMS provider with descendants included, so new inbox rows trigger
		// onChange, which is delivered through handler.
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes the countdown loop break on its next pass.
		doTimeCal = false;
		if(smsContentObserver!=null){
			this.getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver=null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// what 0 shows the remaining seconds, 1 restores the resend button, and 2 fills in a code
		// read from an SMS.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int s = msg.arg1;
					btn_getSmsCode.setText("重新获取(" + s + "s)");
					break;
				case 1:
					btn_getSmsCode.setEnabled(true);
					btn_getSmsCode.setText("获取验证码");
					break;
				case 2:
					if (!hasClickToLogin) {
						edit_inputSmsCode.setText((String) msg.obj);
						String str = edit_inputSmsCode.getText().toString().trim();
						if (str != null && !"".equals(str)) {
							// Moves the cursor to the end of the filled-in code.
							edit_inputSmsCode.setSelection(str.length());
						}
						// Runs the same validation and login path as a tap on the next button.
						btn_next.performClick();
					}
					break;
			}
		}
	};
	
	private class SmsContentObserver extends ContentObserver {
		public SmsContentObserver(Handler handler) {
			super(handler);
		}
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };
			// Reads only unread inbox messages, newest first, and stops at the first body
			// containing the fixed marker phrase.
			Cursor cur = cr.query(Uri.parse("content://sms/inbox"), projection,
					"read = ?", new String[] { "0" }, "date desc");
			while (cur.moveToNext() && !hasOber) {
				String body = cur.getString(cur.getColumnIndex("body"));
				if (body.contains("欢迎注册小跑生活")) {
					hasOber=true;
					// The code lies between the last full-width colon and the first " 【". For a
					// body ending in "：4821 【Sign】" this yields "4821". With no " 【" it runs to
					// the end, and with no colon lastIndexOf gives -1, so begin is 0.
					int begin = body.lastIndexOf("：") + 1;
					int end = body.indexOf(" 【");
					String code = body.substring(begin, end < 0 ? body.length() : end);
					Message msg = handler.obtainMessage(2);
					msg.obj = code;
					handler.sendMessage(msg);
					break;
				}
			}
			cur.close();
		}
	}

	/**
	 * 登录
	 * @param strPhone
	 */
	private void smsLogin(String strPhone){
		AjaxParams aParams=new AjaxParams();
		aParams.put("phone", strPhone);
		// The entered code was already matched against smsCode, and it is sent with the phone for
		// the server to confirm.
		aParams.put("verifycode", edit_inputSmsCode.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.SMS_CODE_LOGIN, aParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (t != null) {
					String strJson = NetUtil.unescapeUnicode(t);
					Log.i("WelreRioLog---->", strJson);
					parseLoginResult(strJson);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cusProDialog.dismiss();
				MainToast.show(InputSmsCodeActivitys.this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 解析登录返回
	 * @param strJson
	 */
	private void parseLoginResult(String strJson){
		try {
			JSONObject object=new JSONObject(strJson);
			String errCode=object.optString("errCode");
			// On errCode "0", the logged-in flag, login mode "phone" and the returned uid are
			// saved through PrefUtil before RESULT_OK is returned to the caller.
			if("0".equals(errCode)){
				String logUid=object.optString("uid");
				PrefUtil prefUtil=PrefUtil.getInstance(this);
				prefUtil.setLogined(true);
				prefUtil.setLoginMod("phone");
				prefUtil.setUID(logUid);
				cusProDialog.dismiss();
				MainToast.show(this, "登录成功", Toast.LENGTH_SHORT);
				setResult(Activity.RESULT_OK);
				finish();
			} else{
				cusProDialog.dismiss();
				MainToast.show(this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Asks before leaving. "Wait" only closes the dialog, and "give up" finishes without setting a
	 * result.
	 */
	private void doJudgeBack(){
		new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("验证码已发送，可能会有适当延迟，是否放弃本次登录？")
				.setPositiveButton("等待", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			doJudgeBack();
		}
		// Returns true for the back key so the default finish does not happen behind the dialog,
		// and other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
