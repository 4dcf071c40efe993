/*
 * Runs the login screen, with a phone and password path and a QQ path. onClick routes each tap.
 * The login button runs loginCheck, which validates the fields and then calls loginRequest.
 * parseLoginResult reads the reply, stores the login state and uid through PrefUtil, and finishes.
 * The register link starts UserRegisterActivity for a result, so onActivityResult can fill in the
 * phone number it returns. The QQ button starts a Tencent login whose callback stores the openid,
 * token and expiry time. mCusProDialog is shown when the login request starts and dismissed on
 * failure or after a reply is parsed.
 */
package com.welrerio.life.module.personal.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 * 1、输入手机号、密码
 * 2、:登录成功，保存登陆状态及uid，结束当前页面
 * 3、:(未注册)跳至注册页面；成功后返回至登录页面并填充手机号
 * 4、:忘记密码，跳转至找回密码页面
 * 5、:QQ登陆
 */
public class UserLoginActivity extends Activity implements View.OnClickListener{
	
	/**btn返回**/
	private Button btn_personal_userLogin_back;
	/**点击跳至注册页面**/
	private TextView txt_personal_userLogin_toRegister;
	/**点击跳至找回密码页面**/
	private TextView txt_personal_userLogin_pswForget;
	/**登录按钮**/
	private Button btn_personal_userLogin_login;
	/**输入手机号**/
	private EditText edit_personal_userLogin_inputPhone;
	/**输入密码**/
	private EditText edit_personal_userLogin_inputPsw;
	/**手机号码错误提示*/
	private TextView txt_personal_userLogin_phoneError;
	/**密码错误提示*/
	private TextView txt_personal_userLogin_pswError;
	/**qq登陆**/
	private ImageButton imgBtn_personal_userLogin_qqLogin;
	
	/**
	 * Created in initView. It is used by the QQ click, and it is given every activity result in
	 * onActivityResult.
	 */
	private Tencent mTencent;
	//请求码，跳至注册页面返回数据
	private final static int REG_REQ_CODE = 278;
	//dialog
	private Dialog mCusProDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal__login);
		
		// Must run after setContentView, because findViewById only finds views in the layout that
		// has been set.
		initView();
	}
	
	/**初始化控件**/
	private void initView(){
		btn_personal_userLogin_back = (Button) findViewById(R.id.btn_personal_userLogin_back);
		btn_personal_userLogin_back.setOnClickListener(this);
		//qq登陆
		imgBtn_personal_userLogin_qqLogin = (ImageButton) findViewById(R.id.imgBtn_personal_userLogin_qqLogin);
		imgBtn_personal_userLogin_qqLogin.setOnClickListener(this);
		//登录
		btn_personal_userLogin_login = (Button) findViewById(R.id.btn_personal_userLogin_login);
		btn_personal_userLogin_login.setOnClickListener(this);
		//手机号码
		edit_personal_userLogin_inputPhone = (EditText) findViewById(R.id.edit_personal_userLogin_inputPhone);
		//密码
		edit_personal_userLogin_inputPsw = (EditText) findViewById(R.id.edit_personal_userLogin_inputPsw);
		//手机号码错误提示
		txt_personal_userLogin_phoneError = (TextView) findViewById(R.id.txt_personal_userLogin_phoneError);
		//密码错误提示
		txt_personal_userLogin_pswError = (TextView) findViewById(R.id.txt_personal_userLogin_pswError);
		//跳至注册页面
		txt_personal_userLogin_toRegister = (TextView) findViewById(R.id.txt_personal_userLogin_toRegister);
		txt_personal_userLogin_toRegister.setOnClickListener(this);
		// setFlags replaces all paint flags with the underline flag, which clears anti-aliasing;
		// the next line turns it back on.
		txt_personal_userLogin_toRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		txt_personal_userLogin_toRegister.getPaint().setAntiAlias(true);//抗锯齿
		//忘记密码
		txt_personal_userLogin_pswForget = (TextView) findViewById(R.id.txt_personal_userLogin_pswForget);
		txt_personal_userLogin_pswForget.setOnClickListener(this);
		txt_personal_userLogin_pswForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		txt_personal_userLogin_pswForget.getPaint().setAntiAlias(true);//抗锯齿
		//进度显示dialog
		mCusProDialog = ComUtil.createCusProgressDialog(this);
		//qq
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_personal_userLogin_back:
			//返回，结束当前页
			finish();
			break;
		case R.id.btn_personal_userLogin_login:
			//登录
			loginCheck();
			break;
		case R.id.txt_personal_userLogin_toRegister:
			//跳至注册界面
			Intent toRegisterIntent = new Intent(this,UserRegisterActivity.class);
			startActivityForResult(toRegisterIntent, REG_REQ_CODE);
			break;
		case R.id.txt_personal_userLogin_pswForget:
			//跳至密码找回界面
			Intent pswForgetIntent = new Intent(this,UserLoginModPswActivity.class);
			startActivity(pswForgetIntent);
			break;
		case R.id.imgBtn_personal_userLogin_qqLogin:
			//qq
			if (!mTencent.isSessionValid()) {
				mTencent.login(UserLoginActivity.this, "all", new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
						Log.i("WelreRioLog---->", "qq登录出错");
					}
					
					@Override
					public void onComplete(JSONObject obj) {
						Log.i("WelreRioLog---->", "qq登录成功");
						Log.i("WelreRioLog---->", "ret:"+obj.optString("ret"));
						Log.i("WelreRioLog---->", "expires_in:"+obj.optString("expires_in"));
						Log.i("WelreRioLog---->", "openid:"+obj.optString("openid"));
						Log.i("WelreRioLog---->", "msg:"+obj.optString("msg"));
						//保存qq登陆成功后的info及过期时间
						PrefUtil prefUtil = PrefUtil.getInstance(getApplicationContext());
						prefUtil.setQQopenId(obj.optString("openid"));
						prefUtil.setQQaccess_token(obj.optString("access_token"));
						long cTime = System.currentTimeMillis();
						// Turns the lifetime in seconds into an absolute time in milliseconds. For
						// example, now = 1,000,000 ms and expires_in "7200" gives "8200000". A
						// missing or non-numeric expires_in makes parseLong throw before the login
						// state is written.
						String expires_in = String.valueOf(cTime + Long.parseLong(obj.optString("expires_in"))*1000);
						prefUtil.setQQexpires_in(expires_in);
						//修改用户的登陆状态
						PrefUtil.getInstance(getApplicationContext()).setLoginMod("qq");
						PrefUtil.getInstance(getApplicationContext()).setLogined(true);
						//结束当前页面
						finish();
					}
					
					@Override
					public void onCancel() {
						Log.i("WelreRioLog---->", "qq登录取消");
					}
				});
			}
			break;
		default:break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before the switch and for every request code, so the Tencent SDK gets the QQ login
		// result it reports to the IUiListener.
		mTencent.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REG_REQ_CODE:
			//从注册页面返回的code
			if(resultCode == RESULT_OK && data != null){
				String regPhone = data.getExtras().getString("regPhone");
				//填充手机号
				edit_personal_userLogin_inputPhone.setText(regPhone);
				//光标至密码输入框
				edit_personal_userLogin_inputPsw.requestFocus();
			}
			break;
		default:break;
		}
	}
	
	/**登录按钮点击逻辑**/
	private void loginCheck(){
		//输入手机
		String inPhone = edit_personal_userLogin_inputPhone.getText().toString();
		//输入密码
		String inPsw = edit_personal_userLogin_inputPsw.getText().toString();
		//手机号是否为空
		if(inPhone != null && !"".equals(inPhone)){
			//手机号是否正确
			if(CheckUtil.isCellphone(inPhone)){
				//密码是否输入
				if(inPsw != null && !"".equals(inPsw)){
					//密码是否正确
					if(inPsw.length() < 6){
						// Checks run in this order: phone present, phone format, password present,
						// length, network. The first one that fails shows its message and hides
						// the other label, so only one error is visible. For example, a valid
						// phone with the password "abc12" (5 characters) ends here with "密码至少为6位".
						txt_personal_userLogin_phoneError.setVisibility(ViewGroup.INVISIBLE);
						txt_personal_userLogin_pswError.setVisibility(ViewGroup.VISIBLE);
						txt_personal_userLogin_pswError.setText("密码至少为6位");
					}else{
						//清除错误提示
						txt_personal_userLogin_phoneError.setVisibility(ViewGroup.INVISIBLE);
						// Both labels are cleared once the input is valid. If there is no network,
						// only a toast appears and no request is sent.
						txt_personal_userLogin_pswError.setVisibility(ViewGroup.INVISIBLE);
						//网络是否可用
						if(!CheckUtil.checkNet(this)){
							ComUtil.showToast(UserLoginActivity.this, "当前网络不可用");
						}else{
							//可用，登录请求
							loginRequest(inPhone, inPsw);
						}
					}
				}else{
					txt_personal_userLogin_phoneError.setVisibility(ViewGroup.INVISIBLE);
					txt_personal_userLogin_pswError.setVisibility(ViewGroup.VISIBLE);
					txt_personal_userLogin_pswError.setText("请输入密码");
				}
			}else{
				txt_personal_userLogin_pswError.setVisibility(ViewGroup.INVISIBLE);
				txt_personal_userLogin_phoneError.setVisibility(ViewGroup.VISIBLE);
				txt_personal_userLogin_phoneError.setText("手机号码有误");
			}
		}else{
			txt_personal_userLogin_pswError.setVisibility(ViewGroup.INVISIBLE);
			txt_personal_userLogin_phoneError.setVisibility(ViewGroup.VISIBLE);
			txt_personal_userLogin_phoneError.setText("请输入手机号");
		}
	}
	
	/**登陆请求**/
	private void loginRequest(String strPhone,String strPassword){
		// The account and password go to URLProtocol.LOGIN. The callback shows the dialog in
		// onStart and hands the reply to parseLoginResult.
		AjaxParams aParams = new AjaxParams();
		aParams.put("account", strPhone);
		aParams.put("password", strPassword);
		FinalHttp fh = new FinalHttp();
		fh.post(URLProtocol.LOGIN, aParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mCusProDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				if(t != null){
					Log.i("WelreRioLog---->", NetUtil.unescapeUnicode(t));
					parseLoginResult(NetUtil.unescapeUnicode(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On a transport failure parseLoginResult never runs, so the dialog has to be
				// dismissed here.
				mCusProDialog.dismiss();
				ComUtil.showToast(UserLoginActivity.this, "登录失败,请重新操作");
			}
		});
	}
	
	/**登录请求后的数据解析**/
	private void parseLoginResult(String strJson){
		JSONObject obj;
		try {
			obj = new JSONObject(strJson);
			// optString gives "" for a missing field. So only an errCode of exactly "0" counts as
			// success, and any other value, including an absent one, shows the mismatch toast.
			String errCode = obj.optString("errCode");
			if("0".equals(errCode)){
				//登录成功
				String logUid = obj.optString("uid");
				// On success the logged-in flag, the mode "phone" and the uid from the reply are
				// stored. Then finish returns to the calling screen.
				PrefUtil prefUtil = PrefUtil.getInstance(this);
				//修改登陆状态及uid
				prefUtil.setLogined(true);
				prefUtil.setLoginMod("phone");
				prefUtil.setUID(logUid);
				ComUtil.showToast(UserLoginActivity.this, "登录成功");
				//登陆成功，结束页面
				finish();
			}else{
				ComUtil.showToast(UserLoginActivity.this, "手机号和密码不匹配");
			}
			// Runs after both branches, since finish() does not stop the rest of this method.
			mCusProDialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics library records each
		// period the page is visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
