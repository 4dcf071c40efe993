/*
 * Runs a password-reset screen in which the user enters a phone number, requests an SMS code, then
 * submits a new password with that code. getAuthCode posts the phone number, and parseMsgResult
 * stores the code the server returns in the code field. It then disables the request button and
 * starts calTime, whose background thread drives the button label through handler messages.
 * modCheck checks the phone, the password and the typed code against code before modPswRequest
 * posts the change, and parseModPswResult reports the outcome, closing the screen on success.
 * hasSendCode makes leaving ask for confirmation, and onDestroy clears doTimeCal to end the
 * countdown early.
 */
package com.welrerio.life.module.personal.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UserLoginModPswActivity extends Activity implements View.OnClickListener {

	private Button btn_personal_userLogin_modPsw_back,
			btn_personal_userLogin_modPsw_getCheck,
			btn_personal_userLogin_modPsw_mod;

	/**
	 * Error labels under the three inputs; each validation path hides the other two and shows only
	 * the one that failed.
	 */
	private TextView txt_personal_userLogin_modPsw_phoneError,
			txt_personal_userLogin_modPsw_checkError,
			txt_personal_userLogin_modPsw_pswError;

	private EditText edit_personal_userLogin_modPsw_inputPhone,
			edit_personal_userLogin_modPsw_inputCheck,
			edit_personal_userLogin_modPsw_inputPsw;

	/**
	 * Progress dialog for the password-change request; it is made non-cancelable so it stays up
	 * until a failure or parse path dismisses it.
	 */
	private Dialog mCusdialog;

	/**
	 * Verification code from a successful SMS request; it stays null until one succeeds, so
	 * modCheck rejects any typed code before then.
	 */
	private String code;
	/**
	 * hasSendCode is set only on a successful send and never cleared, so every later back press
	 * asks for confirmation; doTimeCal is polled by the countdown thread once per tick.
	 */
	private boolean hasSendCode = false, doTimeCal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_login_modpsw);
		initView();
	}

	private void initView() {

		btn_personal_userLogin_modPsw_back = (Button) findViewById(R.id.btn_personal_userLogin_modPsw_back);
		btn_personal_userLogin_modPsw_back.setOnClickListener(this);
		btn_personal_userLogin_modPsw_getCheck = (Button) findViewById(R.id.btn_personal_userLogin_modPsw_getCheck);
		btn_personal_userLogin_modPsw_getCheck.setOnClickListener(this);
		btn_personal_userLogin_modPsw_mod = (Button) findViewById(R.id.btn_personal_userLogin_modPsw_mod);
		btn_personal_userLogin_modPsw_mod.setOnClickListener(this);

		txt_personal_userLogin_modPsw_phoneError = (TextView) findViewById(R.id.txt_personal_userLogin_modPsw_phoneError);
		txt_personal_userLogin_modPsw_checkError = (TextView) findViewById(R.id.txt_personal_userLogin_modPsw_checkError);
		txt_personal_userLogin_modPsw_pswError = (TextView) findViewById(R.id.txt_personal_userLogin_modPsw_pswError);

		edit_personal_userLogin_modPsw_inputPhone = (EditText) findViewById(R.id.edit_personal_userLogin_modPsw_inputPhone);
		edit_personal_userLogin_modPsw_inputCheck = (EditText) findViewById(R.id.edit_personal_userLogin_modPsw_inputCheck);
		edit_personal_userLogin_modPsw_inputPsw = (EditText) findViewById(R.id.edit_personal_userLogin_modPsw_inputPsw);

		mCusdialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		mCusdialog.setCancelable(false);

	}

	@Override
	public void onClick(View v) {
		// Routes the three buttons by view id; any other clicked view is ignored.
		switch (v.getId()) {
		case R.id.btn_personal_userLogin_modPsw_back:
			doJudgeBack();
			break;
		case R.id.btn_personal_userLogin_modPsw_getCheck:
			getAuthCode();
			break;
		case R.id.btn_personal_userLogin_modPsw_mod:
			modCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the phone in two steps (empty, then format) and checks the network before posting
	 * only the phone as "tel"; the response body is decoded with NetUtil.unescapeUnicode before
	 * parsing.
	 */
	private void getAuthCode() {
		String inPhone = edit_personal_userLogin_modPsw_inputPhone.getText()
				.toString();
		if (inPhone != null && !"".equals(inPhone)) {
			if (!CheckUtil.isCellphone(inPhone)) {
				txt_personal_userLogin_modPsw_phoneError.setVisibility(View.VISIBLE);
				txt_personal_userLogin_modPsw_phoneError.setText("手机号码有误");
			} else {
				txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
				if (!CheckUtil.checkNet(this)) {
					MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
				} else {
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("tel", inPhone);
					fh.post(URLProtocol.MSG_CHECK_FORGET_PSW, params,
							new AjaxCallBack<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(String t) {
									if (t != null) {
										parseMsgResult(NetUtil.unescapeUnicode(t));
									}
								}

								// A failed request leaves the button enabled and the countdown
								// unstarted, so the user can simply tap again.
								@Override
								public void onFailure(Throwable t,
										int errorNo, String strMsg) {
									MainToast.show(UserLoginModPswActivity.this,
											"获取验证码失败,请重新操作",
											Toast.LENGTH_SHORT);
								}
							});
				}
			}
		} else {
			txt_personal_userLogin_modPsw_phoneError.setVisibility(View.VISIBLE);
			txt_personal_userLogin_modPsw_phoneError.setText("请输入手机号");
		}
	}

	/**
	 * optString returns an empty string for a missing "errCode", so a reply without it takes the
	 * failure branch; a reply that is not valid JSON changes nothing and shows no message.
	 */
	private void parseMsgResult(String strJson) {
		JSONObject obj;
		try {
			obj = new JSONObject(strJson);
			String errCode = obj.optString("errCode");
			if ("0".equals(errCode)) {
				code = obj.optString("verifycode");
				MainToast.show(UserLoginModPswActivity.this, "验证码已发送至您手机,请注意查收",
						Toast.LENGTH_SHORT);
				// The button stays disabled through the countdown and is re-enabled only by
				// handler message 1.
				btn_personal_userLogin_modPsw_getCheck.setText("已发送");
				btn_personal_userLogin_modPsw_getCheck.setEnabled(false);
				hasSendCode = true;
				doTimeCal = true;
				calTime();
			} else {
				MainToast.show(this, "获取验证码失败", Toast.LENGTH_SHORT);
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity; what 0 shows the seconds left from arg1 on the button, and what 1 restores the
	 * button for a new request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int s = msg.arg1;
				btn_personal_userLogin_modPsw_getCheck.setText("重新获取(" + s
						+ "s)");
				break;
			case 1:
				btn_personal_userLogin_modPsw_getCheck.setEnabled(true);
				btn_personal_userLogin_modPsw_getCheck.setText("获取验证码");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Counts i from 60 down to 0, posting one label per value and sleeping a second after each, so
	 * the label runs "(60s)" to "(0s)" over about 61 seconds. Message 1 is sent after the loop
	 * whether it ran out or broke on doTimeCal being false.
	 */
	private void calTime() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 60; i >= 0; i--) {
					if (doTimeCal) {
						Message msg = handler.obtainMessage(0);
						msg.arg1 = i;
						handler.sendMessage(msg);
						SystemClock.sleep(1 * 1000);
					} else {
						break;
					}
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Checks in a fixed order (phone, password, code, then network) and stops at the first
	 * failure; for example a valid phone with the five-character password "abc12" shows only the
	 * password-length error and the code is never looked at.
	 */
	private void modCheck() {
		String inPhone = edit_personal_userLogin_modPsw_inputPhone.getText()
				.toString();
		String inPsw = edit_personal_userLogin_modPsw_inputPsw.getText()
				.toString();
		String inCode = edit_personal_userLogin_modPsw_inputCheck.getText()
				.toString();
		// "".endsWith(inPhone) is true only when inPhone is empty, so this branch is taken for any
		// non-empty input.
		if (inPhone != null && !"".endsWith(inPhone)) {
			if (!CheckUtil.isCellphone(inPhone)) {
				txt_personal_userLogin_modPsw_pswError.setVisibility(View.INVISIBLE);
				txt_personal_userLogin_modPsw_checkError.setVisibility(View.INVISIBLE);
				txt_personal_userLogin_modPsw_phoneError.setVisibility(View.VISIBLE);
				txt_personal_userLogin_modPsw_phoneError.setVisibility(View.VISIBLE);
				txt_personal_userLogin_modPsw_phoneError.setText("手机号码有误");
			} else {
				if (inPsw != null && !"".equals(inPsw)) {
					if (inPsw.length() < 6) {
						txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
						txt_personal_userLogin_modPsw_checkError.setVisibility(View.INVISIBLE);
						txt_personal_userLogin_modPsw_pswError.setVisibility(View.VISIBLE);
						txt_personal_userLogin_modPsw_pswError.setText("密码至少为6位");
					} else {
						if (inCode != null && !"".equals(inCode)) {
							// Compares with the code stored by parseMsgResult; if none was
							// received, code is null and equals returns false, so any input shows
							// the wrong-code error.
							if (!inCode.equals(code)) {
								txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
								txt_personal_userLogin_modPsw_pswError.setVisibility(View.INVISIBLE);
								txt_personal_userLogin_modPsw_checkError.setVisibility(View.VISIBLE);
								txt_personal_userLogin_modPsw_checkError.setText("验证码错误");
							} else {
								txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
								txt_personal_userLogin_modPsw_pswError.setVisibility(View.INVISIBLE);
								txt_personal_userLogin_modPsw_checkError.setVisibility(View.INVISIBLE);
								if (!CheckUtil.checkNet(this)) {
									MainToast.show(this, "当前网络不可用",
											Toast.LENGTH_SHORT);
								} else {
									modPswRequest(inPhone, inPsw, inCode);
								}
							}
						} else {
							txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
							txt_personal_userLogin_modPsw_pswError.setVisibility(View.INVISIBLE);
							txt_personal_userLogin_modPsw_checkError.setVisibility(View.VISIBLE);
							txt_personal_userLogin_modPsw_checkError.setText("请输入验证码");
						}
					}
				}else{
					txt_personal_userLogin_modPsw_phoneError.setVisibility(View.INVISIBLE);
					txt_personal_userLogin_modPsw_checkError.setVisibility(View.INVISIBLE);
					txt_personal_userLogin_modPsw_pswError.setVisibility(View.VISIBLE);
					txt_personal_userLogin_modPsw_pswError.setText("请输入密码");
				}
			}
		} else {
			txt_personal_userLogin_modPsw_pswError.setVisibility(View.INVISIBLE);
			txt_personal_userLogin_modPsw_checkError.setVisibility(View.INVISIBLE);
			txt_personal_userLogin_modPsw_phoneError.setVisibility(View.VISIBLE);
			txt_personal_userLogin_modPsw_phoneError.setText("请输入手机号");
		}
	}

	/**
	 * 修改密码请求
	 * 
	 * @param strPhone
	 * @param strPassword
	 * @param strCode 短信验证码，由服务器核对
	 */
	private void modPswRequest(String strPhone, String strPassword, String strCode) {
		// Sends the phone, the new password and the typed code as "tel", "newpassword" and
		// "verifycode".
		AjaxParams aParams = new AjaxParams();
		aParams.put("tel", strPhone);
		aParams.put("newpassword", strPassword);
		aParams.put("verifycode", strCode);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.FORGET_PSW_MOD_NEW, aParams, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				// Shows the blocking dialog for the whole request; the failure callback and both
				// parse outcomes dismiss it.
				mCusdialog.show();
			}

			@Override
			public void onSuccess(String t) {
				if (t != null) {
					// Parses first, then logs the same decoded body.
					parseModPswResult(NetUtil.unescapeUnicode(t));
					Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusdialog.dismiss();
				MainToast.show(UserLoginModPswActivity.this, "修改失败",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * errCode "0" toasts success and finishes the screen, "1" reports failure and "2" reports an
	 * unregistered phone; any other value shows no message but still dismisses the dialog. Invalid
	 * JSON dismisses the dialog and reports failure.
	 */
	private void parseModPswResult(String strJson) {
		JSONObject obj;
		try {
			obj = new JSONObject(strJson);
			String errCode = obj.optString("errCode");
			if ("0".equals(errCode)) {
				MainToast.show(this, "修改成功", Toast.LENGTH_SHORT);
				finish();
			} else if ("1".equals(errCode)) {
				MainToast.show(this, "修改失败", Toast.LENGTH_SHORT);
			} else if ("2".equals(errCode)) {
				MainToast.show(this, "该手机号还未注册", Toast.LENGTH_SHORT);
			}
			mCusdialog.dismiss();

		} catch (JSONException e) {
			mCusdialog.dismiss();
			MainToast.show(UserLoginModPswActivity.this, "修改失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Once a code has been sent, asks before leaving: the positive button only closes the dialog
	 * so editing continues, and the negative one finishes the activity; setCancelable(false)
	 * forces a choice.
	 */
	private void doJudgeBack() {
		if (hasSendCode) {
			new AlertDialog.Builder(UserLoginModPswActivity.this)
					.setTitle("注意")
					.setMessage("验证码已发送，可能会有适当延迟，是否放弃本次修改？")
					.setPositiveButton("继续修改",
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
		// Back goes through doJudgeBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doJudgeBack();
		}
		// Returns true for back, so the event is consumed, and short-circuits past super; other
		// keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs for each screen.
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
		// Makes the countdown loop break on its next check; the thread still posts message 1
		// afterwards.
		doTimeCal = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a new touch (ACTION_DOWN) can close the keyboard; the event is still passed on
		// below, so the tapped view receives it as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// True when the focused view is an EditText and the touch lies outside it
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The bounds test is strict, so a touch exactly on an edge counts as outside: with
			// left 20 and width 300, right is 320 and x = 320 hides the keyboard.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, which getWindowToken returns for a view not attached to a window, skips
		// the call; HIDE_NOT_ALWAYS does not hide a keyboard that was shown explicitly.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
