/*
 * Runs the SMS-code login screen: the user enters a phone number and requests a code, and the
 * server's reply returns that code, which is kept in smsCode. A background countdown and an SMS
 * inbox observer both report to the main-thread handler, which updates the button and can fill in
 * the received code automatically. Pressing next (by hand or through performClick) checks the
 * phone and the code against smsCode, then posts the login. A successful login writes the login
 * state to PrefUtil and finishes with RESULT_OK.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InputSmsCodeActivity extends Activity implements View.OnClickListener {

	private Button btn_common_back;
	private EditText edit_inputPhone;
	private ImageView img_del_input;
	private EditText edit_inputSmsCode;
	private Button btn_getSmsCode;
	private Button btn_next;
	private Dialog cusProDialog;

	/**
	 * Becomes true once the server reports that a code was sent; from then on, leaving the screen
	 * asks for confirmation.
	 */
	private boolean flag = false;
	/**
	 * Stays null until a code request succeeds, so any typed code fails the equals check before
	 * that.
	 */
	private String smsCode;
	private String phone;
	/**
	 * The countdown thread reads this every second; clearing it ends the loop early.
	 */
	private boolean doTimeCal = false;
	/**
	 * Set once the observer has extracted a code, so later inbox changes no longer auto-fill.
	 */
	private boolean hasOber=false;
	/**
	 * Set when a login request starts, so an auto-filled code arriving afterwards does not click
	 * next a second time.
	 */
	private boolean hasClickToLogin=false;
	private SmsContentObserver smsContentObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_loginstep_inputsmscode);
		initView();
	}

	private void initView() {
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_getSmsCode = (Button) findViewById(R.id.btn_getSmsCode);
		btn_getSmsCode.setOnClickListener(this);
		edit_inputSmsCode = (EditText) findViewById(R.id.edit_inputSmsCode);
		img_del_input = (ImageView) findViewById(R.id.img_del_input);
		img_del_input.setOnClickListener(this);
		edit_inputPhone = (EditText) findViewById(R.id.edit_inputPhone);
		edit_inputPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the phone field has text; INVISIBLE keeps its
				// layout space when empty.
				if (s.length() > 0) {
					img_del_input.setVisibility(View.VISIBLE);
				} else {
					img_del_input.setVisibility(View.INVISIBLE);
				}
			}
		});
		cusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		// The dialog cannot be dismissed by the user, so the request callbacks and parse methods
		// are what dismiss it.
		cusProDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			doJudgeBack();
			break;
		case R.id.btn_next:
			// The phone is reread on each press, so editing the field after requesting a code
			// changes the number sent to login.
			phone = edit_inputPhone.getText().toString().trim();
			if (phone != null && !"".equals(phone)) {
				if (!CheckUtil.isCellphone(phone)) {
					MainToast.show(InputSmsCodeActivity.this,
							"手机号填写有误", Toast.LENGTH_SHORT);
					return;
				}
			}else {
				MainToast.show(InputSmsCodeActivity.this,
						"请输入手机号", Toast.LENGTH_SHORT);
				return;
			}
			String inputCode=edit_inputSmsCode.getText().toString().trim();
			if (inputCode != null && !"".equals(inputCode)) {
				// The typed code must equal the code the server returned; a null smsCode never
				// matches and shows the wrong-code message.
				if (!inputCode.equals(smsCode)) {
					MainToast.show(InputSmsCodeActivity.this,
							"验证码错误", Toast.LENGTH_SHORT);
					return;
				}
			}else {
				MainToast.show(InputSmsCodeActivity.this,
						"请输入验证码", Toast.LENGTH_SHORT);
				return;
			}
			if (!CheckUtil.checkNet(this)) {
				MainToast.show(InputSmsCodeActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				return;
			}
			cusProDialog.show();
			// Set before the request so that a code auto-filled during login cannot trigger the
			// check again.
			hasClickToLogin=true;
			smsLogin(phone);
			break;
		case R.id.img_del_input:
			edit_inputPhone.setText("");
			break;
		case R.id.btn_getSmsCode:
			phone = edit_inputPhone.getText().toString().trim();
			if (phone != null && !"".equals(phone)) {
				if (!CheckUtil.isCellphone(phone)) {
					MainToast.show(InputSmsCodeActivity.this,
							"手机号填写有误", Toast.LENGTH_SHORT);
					return;
				}
			} else {
				MainToast.show(InputSmsCodeActivity.this,
						"请输入手机号", Toast.LENGTH_SHORT);
				return;
			}
			if(!CheckUtil.checkNet(this)){
				MainToast.show(InputSmsCodeActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				return;
			}
			cusProDialog.show();
			getSmsCode(phone);
			break;
		default:
			break;
		}

	}

	private void getSmsCode(String phone) {
		AjaxParams params = new AjaxParams();
		params.put("tel", phone);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.MSG_CHECK_FORGET_PSW, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						if (t != null) {
							parseSmsCode(NetUtil.unescapeUnicode(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(InputSmsCodeActivity.this,
								"获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
					}

				});
	}

	private void parseSmsCode(String s) {
		try {
			// Removes this literal text first, so a reply that carries it ahead of the JSON still
			// parses.
			s = s.replace("SMTP Error: Could not authenticate.", "");
			JSONObject obj = new JSONObject(s);
			String errCode = obj.optString("errCode");
			Log.e("WelreRioLog---->", errCode);
			// optString yields an empty string when errCode is absent, so a missing code counts as
			// failure.
			if ("0".equals(errCode)) {
				smsCode = obj.optString("verifycode");
				cusProDialog.dismiss();
				MainToast.show(
						InputSmsCodeActivity.this,
						"验证码已发送至您手机，请注意查收", Toast.LENGTH_LONG);
				flag = true;
				// The countdown starts only after a successful send; a failed request leaves the
				// button enabled.
				calTime();
			} else {
				cusProDialog.dismiss();
				MainToast.show(InputSmsCodeActivity.this,
						"获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			cusProDialog.dismiss();
			e.printStackTrace();
			MainToast.show(InputSmsCodeActivity.this,
					"获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// what 0 updates the countdown text, what 1 re-enables the button, and what 2 carries
			// a code read from an SMS.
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
					String str = edit_inputSmsCode.getText().toString()
							.trim();
					if (str != null && !"".equals(str)) {
						// Puts the cursor after the filled code.
						edit_inputSmsCode.setSelection(str.length());
					}
					// Auto-submits through the same validation as a manual tap.
					btn_next.performClick();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The thread sends 61 ticks, 60 down to 0, one second apart (about a minute), then what 1. If
	 * doTimeCal is cleared, it breaks early but still sends what 1.
	 */
	private void calTime() {
		doTimeCal = true;
		btn_getSmsCode.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				for (int i = 60; i >= 0; i--) {
					if (!doTimeCal) {
						break;
					}
					Message m = handler.obtainMessage(0);
					m.arg1 = i;
					handler.sendMessage(m);
					SystemClock.sleep(1000);
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(smsContentObserver == null){
			// The observer posts onChange through this handler, so its callbacks and messages run
			// on the main thread.
			smsContentObserver = new SmsContentObserver(handler);	
		}
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
	                   true, smsContentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop at its next check.
		doTimeCal = false;
		if (smsContentObserver != null) {
			this.getContentResolver()
					.unregisterContentObserver(smsContentObserver);
			smsContentObserver=null;
		}
	}

	private void smsLogin(String strPhone) {
		AjaxParams aParams = new AjaxParams();
		aParams.put("phone", strPhone);
		// Sends the typed code, which at this point already equals smsCode.
		aParams.put("verifycode", edit_inputSmsCode.getText().toString().trim());
		FinalHttp fh=new FinalHttp();
		fh.post(URLProtocol.SMS_CODE_LOGIN, aParams,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						if (t != null) {
							Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
							parseLoginResult(NetUtil.unescapeUnicode(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cusProDialog.dismiss();
						MainToast.show(InputSmsCodeActivity.this, "登录失败，请重新操作",
								Toast.LENGTH_SHORT);
					}
				});
	}

	private void parseLoginResult(String strJson) {
		try {
			JSONObject object = new JSONObject(strJson);
			String errCode = object.optString("errCode");
			if ("0".equals(errCode)) {
				String logUid = object.optString("uid");
				PrefUtil prefUtil = PrefUtil.getInstance(this);
				prefUtil.setLogined(true);
				prefUtil.setLoginMod("phone");
				prefUtil.setUID(logUid);
				cusProDialog.dismiss();
				MainToast.show(this, "登录成功", Toast.LENGTH_SHORT);
				// The caller receives RESULT_OK only on this path; back or give-up leave the
				// default result.
				setResult(RESULT_OK);
				finish();
			} else {
				cusProDialog.dismiss();
				MainToast.show(this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			cusProDialog.dismiss();
			MainToast.show(this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Before any code is sent, it finishes at once; afterwards, "wait" only closes the dialog and
	 * "give up" finishes.
	 */
	private void doJudgeBack() {
		if (flag) {
			new AlertDialog.Builder(this)
					.setTitle("注意")
					.setMessage("验证码已发送，可能会有适当延迟，是否放弃本次登录？")
					.setPositiveButton("等待",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doJudgeBack();
			break;
		default:
			break;
		}
		// Returning true for back suppresses the default back handling, so only doJudgeBack
		// decides whether to finish; other keys fall through to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 短信内容监听器，从收到的短信中读取验证码
	 * 
	 */
	private class SmsContentObserver extends ContentObserver {

		public SmsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] {"_id", "address", "person",
					"body", "date", "type" };
			//接收到的短信
			Uri uri_Inbox = Uri.parse("content://sms/inbox");
			Cursor cur = cr.query(uri_Inbox, projection, "read = ?", new String[]{"0"}, "date desc");
			//只取第一条匹配的短信
			while (cur.moveToNext() && !hasOber) {
				String body = cur.getString(cur.getColumnIndex("body"));
				if (body.contains("欢迎注册小跑生活")) {
					hasOber=true;
					// The code is the text after the last full-width colon, up to " 【" or the end
					// of the body; for example, "...：123456 【X】" gives "123456".
					int end = body.indexOf(" 【");
					String code = body.substring(body.lastIndexOf("：") + 1,
							end < 0 ? body.length() : end);
					Message msg=handler.obtainMessage(2);
					msg.obj=code;
					handler.sendMessage(msg);
					break;
				}
			}
			cur.close();
		}
	}

}
