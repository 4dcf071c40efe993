/*
 * Runs the registration screen: the user gets an SMS verification code for a phone number, then
 * submits the phone, password and code. getAuthCode validates the phone and posts it to
 * URLProtocol.MSG_CHECK. parseMsgResult keeps the reply's verifycode in code and disables the
 * request button. registerCheck validates all three fields, compares the entered code with code,
 * and only then calls registerRequest. parseRegResult, on success, returns the phone number as the
 * regPhone extra with RESULT_OK, which UserLoginActivity uses to fill in its phone field. A code
 * request must succeed before registration can pass the code check, because code stays null until
 * then.
 */
package com.welrerio.life.module.personal.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 注册
 * 
 * 1、输入手机号
 * 2、:点击获取验证码，提示已发送
 * 3、:判断验证码是否正确（string比较）
 * 4、:点击注册，判断（网络状况）
 * 5、注册成功，将手机号通过setResult返回调用页面
 */
public class UserRegisterActivity extends Activity implements View.OnClickListener{
	
	/**btn返回**/
	private Button btn_personal_userRegister_back;
	/**输入手机号**/
	private EditText edit_personal_userRegister_inputPhone;
	/**输入密码**/
	private EditText edit_personal_userRegister_inputPsw;
	/**输入验证码**/
	private EditText edit_personal_userRegister_inputCheck;
	/**点击获取验证码**/
	private Button btn_personal_userRegister_getCheck;
	/**点击注册**/
	private Button btn_personal_userRegister_register;
	/**
	 * Shown only by registerRequest; dismissed in its onFailure or after parseRegResult handles a
	 * reply.
	 */
	private Dialog mCusdialog;
	/**手机号码错误提示*/
	private TextView txt_personal_userRegister_phoneError;
	/**验证码错误提示*/
	private TextView txt_personal_userRegister_checkError;
	/**密码错误提示*/
	private TextView txt_personal_userRegister_pswError;
	/*接收到的code*/
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_register);
		// Must run after setContentView so findViewById can resolve the views in this layout.
		initView();
	}
	
	/**初始化*/
	private void initView(){
		btn_personal_userRegister_back = (Button) findViewById(R.id.btn_personal_userRegister_back);
		btn_personal_userRegister_back.setOnClickListener(this);
		//输入手机号
		edit_personal_userRegister_inputPhone = (EditText) findViewById(R.id.edit_personal_userRegister_inputPhone);
		//输入验证码
		edit_personal_userRegister_inputCheck = (EditText) findViewById(R.id.edit_personal_userRegister_inputCheck);
		//输入密码
		edit_personal_userRegister_inputPsw = (EditText) findViewById(R.id.edit_personal_userRegister_inputPsw);
		// This button starts enabled. parseMsgResult disables it after a successful send, and
		// nothing in this class enables it again, so each visit to the screen can get one code.
		btn_personal_userRegister_getCheck = (Button) findViewById(R.id.btn_personal_userRegister_getCheck);
		btn_personal_userRegister_getCheck.setOnClickListener(this);
		btn_personal_userRegister_register = (Button) findViewById(R.id.btn_personal_userRegister_register);
		btn_personal_userRegister_register.setOnClickListener(this);
		//手机号码错误提示
		txt_personal_userRegister_phoneError = (TextView) findViewById(R.id.txt_personal_userRegister_phoneError);
		txt_personal_userRegister_checkError = (TextView) findViewById(R.id.txt_personal_userRegister_checkError);
		txt_personal_userRegister_pswError = (TextView) findViewById(R.id.txt_personal_userRegister_pswError);
		mCusdialog = ComUtil.createCusProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_personal_userRegister_back:
			//返回，结束当前页面
			finish();
			break;
		case R.id.btn_personal_userRegister_getCheck:
			//获取验证码
			getAuthCode();
			break;
		case R.id.btn_personal_userRegister_register:
			//注册校验
			registerCheck();
			break;
		default:break;
		}
	}
	
	/**点击获取验证码,验证码请求**/
	private void getAuthCode(){
		//输入手机号码
		String inPhone = edit_personal_userRegister_inputPhone.getText().toString();
		//首先判断手机号码是否输入
		if(inPhone != null && !"".equals(inPhone)){
			//是否是正确的手机号
			if(!CheckUtil.isCellphone(inPhone)){
				// getAuthCode only changes the phone label; the password and code labels keep
				// whatever registerCheck last showed.
				txt_personal_userRegister_phoneError.setVisibility(ViewGroup.VISIBLE);
				txt_personal_userRegister_phoneError.setText("手机号码有误");
			}else{
				//清除错误提示
				txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
				//验证网络
				if(!CheckUtil.checkNet(this)){
					// With no network only a toast appears and no code request is sent.
					ComUtil.showToast(UserRegisterActivity.this, "网络不可用");
				}else{
					//正确的手机号,发送验证码请求
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("tel", inPhone);
					// onStart is empty, so no progress dialog appears while the code request runs.
					fh.post(URLProtocol.MSG_CHECK, params, new AjaxCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String t) {
							// A null body is ignored, with no toast and no change to code.
							if(t != null){
								parseMsgResult(NetUtil.unescapeUnicode(t));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							ComUtil.showToast(UserRegisterActivity.this, "获取验证码失败,请重新操作");
						}
					});
				}
			}
		}else{
			txt_personal_userRegister_phoneError.setVisibility(ViewGroup.VISIBLE);
			txt_personal_userRegister_phoneError.setText("请输入手机号");
		}
	}
	
	/**发送验证码请求后的数据处理*/
	private void parseMsgResult(String strJson){
		JSONObject obj;
		try{
			obj = new JSONObject(strJson);
			// "0" stores the code and disables the button, "2" means the number is already
			// registered, and anything else, including a missing field (""), shows the general
			// failure toast. A reply that is not JSON changes nothing and shows no message.
			String errCode = obj.optString("errCode");
			if("0".equals(errCode)){
				//可以注册，发送验证码
				code = obj.optString("verifycode");
				ComUtil.showToastLong(UserRegisterActivity.this, "验证码已发送至您手机,请不要重复获取验证码");
				//获取按钮改为不可点,防止重复发送验证码
				btn_personal_userRegister_getCheck.setEnabled(false);
			}else if("2".equals(errCode)){
				ComUtil.showToast(UserRegisterActivity.this, "该手机号已被注册");
			}else{
				ComUtil.showToast(UserRegisterActivity.this, "获取验证码失败");
			}
		}catch(JSONException e){
		}
	}
	
	/**点击注册按钮**/
	private void registerCheck(){
		//输入手机号码
		String inPhone = edit_personal_userRegister_inputPhone.getText().toString();
		//输入密码
		String inPsw = edit_personal_userRegister_inputPsw.getText().toString();
		//输入验证码
		String inCode = edit_personal_userRegister_inputCheck.getText().toString();
		//首先判断手机号码是否输入
		if(inPhone != null && !"".endsWith(inPhone)){
			//手机号码是否正确
			if(!CheckUtil.isCellphone(inPhone)){
				// Reached when the phone is not empty: "".endsWith(inPhone) is true only for an
				// empty inPhone, so the outer test behaves like the equals checks elsewhere. Here
				// the format check failed.
				txt_personal_userRegister_pswError.setVisibility(ViewGroup.INVISIBLE);
				txt_personal_userRegister_checkError.setVisibility(ViewGroup.INVISIBLE);
				txt_personal_userRegister_phoneError.setVisibility(ViewGroup.VISIBLE);
				txt_personal_userRegister_phoneError.setVisibility(ViewGroup.VISIBLE);
				txt_personal_userRegister_phoneError.setText("手机号码有误");
			}else{
				if(inPsw != null && !"".equals(inPsw)){
					//密码是否正确
					if(inPsw.length() < 6){
						// Checks run in this order: phone present, phone format, password present,
						// password length, code present, code match, network. Each failing branch
						// shows only its own label.
						txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
						txt_personal_userRegister_checkError.setVisibility(ViewGroup.INVISIBLE);
						txt_personal_userRegister_pswError.setVisibility(ViewGroup.VISIBLE);
						txt_personal_userRegister_pswError.setText("密码至少为6位");
					}else{
						if(inCode != null && !"".equals(inCode)){
							//验证码是否正确
							if(!inCode.equals(code)){
								// Before a successful code request, code is null and
								// inCode.equals(null) is false, so registration always stops here.
								// For example, if the server sent "4821" and the user typed
								// "4812", the result is "验证码错误".
								txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
								txt_personal_userRegister_pswError.setVisibility(ViewGroup.INVISIBLE);
								txt_personal_userRegister_checkError.setVisibility(ViewGroup.VISIBLE);
								txt_personal_userRegister_checkError.setText("验证码错误");
							}else{
								//清除错误提示
								txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
								// All three labels are cleared before the network check. With no
								// network only a toast appears.
								txt_personal_userRegister_pswError.setVisibility(ViewGroup.INVISIBLE);
								txt_personal_userRegister_checkError.setVisibility(ViewGroup.INVISIBLE);
								//验证网络
								if(!CheckUtil.checkNet(this)){
									ComUtil.showToast(UserRegisterActivity.this, "当前网络不可用");
								}else{
									//网络可用，说明注册逻辑正确,发送注册的网络请求
									registerRequest(inPhone, inPsw, inCode);
								}
							}
						}else{
							txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
							txt_personal_userRegister_pswError.setVisibility(ViewGroup.INVISIBLE);
							txt_personal_userRegister_checkError.setVisibility(ViewGroup.VISIBLE);
							txt_personal_userRegister_checkError.setText("请输入验证码");
						}
					}
				}else{
					txt_personal_userRegister_phoneError.setVisibility(ViewGroup.INVISIBLE);
					txt_personal_userRegister_checkError.setVisibility(ViewGroup.INVISIBLE);
					txt_personal_userRegister_pswError.setVisibility(ViewGroup.VISIBLE);
					txt_personal_userRegister_pswError.setText("请输入密码");
				}
			}
		}else{
			txt_personal_userRegister_pswError.setVisibility(ViewGroup.INVISIBLE);
			txt_personal_userRegister_checkError.setVisibility(ViewGroup.INVISIBLE);
			txt_personal_userRegister_phoneError.setVisibility(ViewGroup.VISIBLE);
			txt_personal_userRegister_phoneError.setText("请输入手机号");
		}
	}
	
	/**注册请求*/
	private void registerRequest(String strPhone,String strPassword,String strCode){
		AjaxParams aParams = new AjaxParams();
		aParams.put("tel", strPhone);
		aParams.put("password", strPassword);
		//验证码由服务器核对
		aParams.put("verifycode", strCode);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.REG, aParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// Dismissed either in onFailure or after parseRegResult handles the reply.
				mCusdialog.show();
			}

			@Override
			public void onSuccess(String t) {
				if(t != null){
					parseRegResult(NetUtil.unescapeUnicode(t));
					Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mCusdialog.dismiss();
				ComUtil.showToast(UserRegisterActivity.this, "注册失败,请重新操作");
			}
		});
	}
	
	/**注册请求后的数据解析**/
	private void parseRegResult(String strJson){
		JSONObject obj;
		try {
			obj = new JSONObject(strJson);
			String regResult = obj.optString("errCode");
			// regPhone is read from the phone field when the reply arrives. UserLoginActivity
			// receives it under REG_REQ_CODE.
			if("0".equals(regResult)){
				ComUtil.showToast(UserRegisterActivity.this, "注册成功");
				//注册成功，将手机号返回给调用页面并结束当前页面
				Intent intent = new Intent();
				intent.putExtra("regPhone", edit_personal_userRegister_inputPhone.getText().toString());
				// The result must be set before finish so that it is sent to the calling activity.
				setResult(RESULT_OK, intent);
				finish();
			}else if("1".equals(regResult)){
				ComUtil.showToast(UserRegisterActivity.this, "注册失败,请重新操作");
			}else if("2".equals(regResult)){
				ComUtil.showToast(UserRegisterActivity.this, "该手机号已被注册");
			}
			// Runs after every errCode branch. Values other than "0", "1" and "2" only close the
			// dialog and show no message.
			mCusdialog.dismiss();
		} catch (JSONException e) {
			// A body that is not JSON closes the dialog and shows the same message as a failed
			// request.
			mCusdialog.dismiss();
			ComUtil.showToast(UserRegisterActivity.this, "注册失败,请重新操作");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics library sees each period
		// this page is visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
