/*
 * Shows the signed-in user's profile (phone number, name and round head icon), lets the user
 * change the icon or name, opens the order, collection and contact screens, and signs out. On
 * resume it reads the login mode from preferences and, until one fetch has finished, loads the
 * profile either from the app's server by uid or from the QQ SDK using the stored openid and
 * token. A new icon goes from the album or camera into a system crop activity, is written as a
 * JPEG file and posted to the server, whose reply supplies the URL that is shown. Name edits come
 * back from UserEditNameActivity and are posted the same way. Sign-out and the back key both
 * switch the host TabMainActivity to its index tab.
 */
package com.welrerio.life.module.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.TabMainActivity;
import com.welrerio.life.module.BaseActivity;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.personal.collection.CollectionActivity;
import com.welrerio.life.module.personal.contact.ContactActivity;
import com.welrerio.life.module.personal.order.TabOrderActivity;
import com.welrerio.life.module.personal.user.useredit.UserEditNameActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; both picture
	 * sources end in a SET_ZOOM request, so the four values must stay distinct.
	 */
	private static final int FROM_ALBUM = 0x111;//通过相册选图片
	private static final int FROM_CAP = 0x112;//通过相机拍照获取图片
	private static final int SET_ZOOM = 0x113;//裁剪图片
	private static final int EDIT_USER_NAME = 0x114;//编辑名字
	private PrefUtil prefUtil;
	/**
	 * Set after a profile fetch completes, and also after a server failure, so onResume does not
	 * fetch again; only sign-out sets it back to false.
	 */
	private boolean hasGetUserInfo = false;
	private Dialog cusBottomDialog;//自定义底部弹出框
	private Dialog mCusProDialog;//自定义加载框
	private ImageView img_personal_userHeadIcon,img_personal_arr_headic,img_personal_arr_username;
	private TextView txt_personal_phone_tag, txt_personal_tel,txt_personal_name, txt_personal_exit;
	/**
	 * loginMod is filled by initResume and gates which rows onClick lets the user edit; uid is
	 * read in checkNet only for phone login and is then sent with both upload requests.
	 */
	private String loginMod,uid,username,tel,icon;
	private BitmapUtils bu;
	/**
	 * Created only for QQ login in initResume and null otherwise, which is why onActivityResult
	 * and sign-out check it before use.
	 */
	private Tencent mTencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		TabMainActivity.activities.add(this);
		initView();
	}

	private void initView() {
		img_personal_arr_headic = (ImageView) findViewById(R.id.img_personal_arr_headic);
		img_personal_arr_username = (ImageView) findViewById(R.id.img_personal_arr_username);
		RelativeLayout rLayout_personal_toEditHeadIcon = (RelativeLayout) findViewById(R.id.rLayout_personal_toEditHeadIcon);
		rLayout_personal_toEditHeadIcon.setOnClickListener(this);
		RelativeLayout rLayout_personal_toEditName = (RelativeLayout) findViewById(R.id.rLayout_personal_toEtName);
		rLayout_personal_toEditName.setOnClickListener(this);
		RelativeLayout rLayout_personal_toCollection = (RelativeLayout) findViewById(R.id.rLayout_personal_toCollection);
		rLayout_personal_toCollection.setOnClickListener(this);
		RelativeLayout rLayout_personal_toContact = (RelativeLayout) findViewById(R.id.rLayout_personal_toContact);
		rLayout_personal_toContact.setOnClickListener(this);
		RelativeLayout rLayout_personal_toOrder = (RelativeLayout) findViewById(R.id.rLayout_personal_toOrder);
		rLayout_personal_toOrder.setOnClickListener(this);
		img_personal_userHeadIcon = (ImageView) findViewById(R.id.img_personal_userHeadIcon);
		txt_personal_phone_tag = (TextView) findViewById(R.id.txt_personal_phone_tag);
		txt_personal_tel = (TextView) findViewById(R.id.txt_personal_tel);
		txt_personal_name = (TextView) findViewById(R.id.txt_personal_name);
		txt_personal_exit = (TextView) findViewById(R.id.txt_personal_exit);
		txt_personal_exit.setOnClickListener(this);
		txt_personal_exit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_personal_exit.getPaint().setAntiAlias(true);
		// The photo-source sheet and the progress dialog are built once here and reused by every
		// click and upload.
		cusBottomDialog = createBottomDialog();
		mCusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		prefUtil = PrefUtil.getInstance(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Switching back to this tab does not refetch once info is loaded; after sign-out the flag
		// is false again, so the next resume reloads.
		if(!hasGetUserInfo){
			Log.i("WelreRioLog---->", "startToInitResume...");
			initResume();
		}else{
			Log.i("WelreRioLog---->", "notToInitResume...");
		}
		// MobclickAgent.onResume and onPause are called as a pair so the analytics session covers
		// the time this screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reads the login mode into loginMod before checkNet runs, since onClick later relies on it.
	 * For QQ login it creates the SDK instance that checkNet needs, relabels the phone tag and
	 * hides both edit arrows, because those rows take no action in that mode.
	 */
	private void initResume(){
		loginMod = prefUtil.getLoginMod();//取出本地登录模式
		Log.i("WelreRioLog---->", "本地登录模式:"+loginMod);
		if("qq".equals(loginMod)){
			//QQ授权相关
			Log.i("WelreRioLog---->", "本地QQ授权openid:"+prefUtil.getQQopenid());
			Log.i("WelreRioLog---->", "本地QQ授权expires_in:"+prefUtil.getQQexpires_in());
			mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
			txt_personal_phone_tag.setText("QQ账号登录中");
			img_personal_arr_headic.setVisibility(View.INVISIBLE);
			img_personal_arr_username.setVisibility(View.INVISIBLE);
		}
		checkNet();
	}
	
	/**
	 * Without network it blanks both fields and leaves hasGetUserInfo false, so the next resume
	 * tries again. With network it shows a loading text and picks the source by the stored login
	 * mode; a mode other than phone or qq leaves the loading text in place.
	 */
	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
			txt_personal_tel.setText("");
			txt_personal_name.setText("");
		}else{
			txt_personal_tel.setText("正在获取...");
			txt_personal_name.setText("正在获取...");
			if("phone".equals(prefUtil.getLoginMod())){
				//手机号授权登录
				uid = prefUtil.getUID();//取出存储的uid
				Log.i("WelreRioLog---->", "本地用户uid:"+uid);
				getUserInfo(getUserInfoUrl());
			}else if("qq".equals(prefUtil.getLoginMod())){
				//QQ授权登录
				mTencent.setOpenId(prefUtil.getQQopenid());//取出授权openid
				String expires_in = prefUtil.getQQexpires_in();
				// The stored expiry minus the current time gives the remaining lifetime handed to
				// the SDK; for example a stored 1000000 with the clock at 400000 yields "600000".
				// The stored value must parse as a long or parseLong throws.
				String exp = String.valueOf(Long.parseLong(expires_in)- System.currentTimeMillis());
				mTencent.setAccessToken(prefUtil.getQQaccess_token(), exp);//取出授权access_token和剩余有效期
				getQQUserInfo();
			}
		}
	}
	
	private void getQQUserInfo(){
		// Asks the QQ open API for the simple user info. The error callbacks do nothing, so on any
		// failure hasGetUserInfo stays false and the fields keep their loading text until the next
		// resume.
		mTencent.requestAsync("user/get_simple_userinfo", null,"GET", new IRequestListener() {
			
			@Override
			public void onUnknowException(Exception e, Object state) {
				
			}
			
			@Override
			public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
				
			}
			
			@Override
			public void onNetworkUnavailableException(NetworkUnavailableException e,Object state) {
				
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				
			}
			
			@Override
			public void onJSONException(JSONException e, Object state) {
				
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				
			}
			
			@Override
			public void onHttpStatusException(HttpStatusException e, Object state) {
				
			}
			
			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e,Object state) {
				
			}
			
			@Override
			public void onComplete(final JSONObject response, Object state) {
				// The views are changed through post so the updates run on the UI thread, whatever
				// thread delivers this callback.
				hasGetUserInfo = true;
				txt_personal_name.post(new Runnable() {
					@Override
					public void run() {
						txt_personal_name.setText(response.optString("nickname"));
					}
				});
				img_personal_userHeadIcon.post(new Runnable() {
					@Override
					public void run() {
						bu.setBitmapRound(true);
						bu.display(img_personal_userHeadIcon,response.optString("figureurl_qq_2"));
					}
				});
			}
		}, null);
	}
	
	/**
	 * Fetches the profile from the server and passes the body through NetUtil.unescapeUnicode
	 * before parsing; a null body leaves hasGetUserInfo false. On failure the info is still marked
	 * as fetched so each resume does not hit the network again, and the progress dialog is
	 * dismissed.
	 */
	private void getUserInfo(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (t != null) {
					parseUserInfo(NetUtil.unescapeUnicode(t));//转码，解析
					hasGetUserInfo = true;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				mCusProDialog.dismiss();
				hasGetUserInfo = true;//为避免多次重复刷新网络
				MainToast.show(PersonalActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Appends "/uid/" and the uid to PERSONAL_INFO; for example uid 42 gives PERSONAL_INFO
	 * followed by /uid/42.
	 */
	private String getUserInfoUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(URLProtocol.PERSONAL_INFO);
		sb.append("/uid/" + uid);
		return sb.toString();
	}

	private void parseUserInfo(String strJson) {
		try {
			// The reply must be a JSON array whose first object holds the profile; malformed JSON
			// or an empty array is caught and ignored, leaving the loading text shown.
			JSONObject obj = new JSONArray(strJson).getJSONObject(0);
			username = obj.optString("username");
			tel = obj.optString("tel");
			icon = obj.optString("photo");
			// optString returns the text "null" for a JSON null, so that literal is checked; an
			// absent tel key gives "" and is written as an empty field.
			if(!"null".equals(tel)){
				txt_personal_tel.setText(tel);
			}
			// A null or empty name shows the placeholder text instead.
			if(!"null".equals(username)&&!"".equals(username)){
				txt_personal_name.setText(username);
			}else{
				txt_personal_name.setText("未填写");
			}
			bu.setBitmapRound(true);
			bu.display(img_personal_userHeadIcon,icon);
		} catch (JSONException e) {

		}
	}

	/**
	 * Inflates the album/camera/cancel sheet, stretches it to the display width and pins it to the
	 * bottom-left corner with zero offsets; its buttons report to this activity's onClick. Touches
	 * outside do not close it, so the user has to close it with one of its buttons or the back
	 * key.
	 */
	private Dialog createBottomDialog() {
		View view = LayoutInflater.from(PersonalActivity.this).inflate(R.layout.view_bottom_dialog, null);
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		Button btn_bottomDialog_fromAlbum = (Button) view.findViewById(R.id.btn_bottomDialog_fromAlbum);
		Button btn_bottomDialog_fromCap = (Button) view.findViewById(R.id.btn_bottomDialog_fromCap);
		Button btn_bottomDialog_cancel = (Button) view.findViewById(R.id.btn_bottomDialog_cancel);
		btn_bottomDialog_fromAlbum.setOnClickListener(this);
		btn_bottomDialog_fromCap.setOnClickListener(this);
		btn_bottomDialog_cancel.setOnClickListener(this);
		Dialog dialog = new Dialog(PersonalActivity.this,R.style.cusBottomDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM| Gravity.LEFT);
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_personal_exit:
			// Sign-out clears the logged-in flag and hasGetUserInfo so the next visit refetches.
			// For QQ login it also switches the mode back to phone, logs out of the SDK and
			// overwrites the stored openid, token and expiry, and then it selects the index tab.
			new AlertDialog.Builder(PersonalActivity.this).setMessage("是否退出当前账号？").setPositiveButton("是",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							prefUtil.setLogined(false);
							hasGetUserInfo = false;
							txt_personal_tel.setText("正在获取...");
							txt_personal_name.setText("正在获取...");
							if("qq".equals(loginMod)){
									prefUtil.setLoginMod("phone");
									if(mTencent!=null){
										mTencent.logout(getApplicationContext());
										prefUtil.setQQopenId("no");
										prefUtil.setQQaccess_token("no");
										prefUtil.setQQexpires_in("0");
									}
							}
							TabMainActivity.mainTabHost.setCurrentTabByTag(TabMainActivity.TAB_TAG_INDEX);
							TabMainActivity.cur_rBtn = TabMainActivity.rBtn_index;
							TabMainActivity.cur_rBtn.setChecked(true);
						}
					}).setNegativeButton("否",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {

										}
								}).show();
			break;
		case R.id.rLayout_personal_toEditHeadIcon:
			// Head icon and name edits are offered only for phone login; for QQ login these rows
			// do nothing.
			if("phone".equals(loginMod)){
				cusBottomDialog.show();
			}
			break;
		case R.id.rLayout_personal_toEtName:
			if("phone".equals(loginMod)){
				startActivityForResult(new Intent(this,UserEditNameActivity.class), EDIT_USER_NAME);
			}
			break;
		case R.id.rLayout_personal_toOrder:
			startActivity(new Intent(this, TabOrderActivity.class));
			break;
		case R.id.rLayout_personal_toCollection:
			startActivity(new Intent(this, CollectionActivity.class));
			break;
		case R.id.rLayout_personal_toContact:
			startActivity(new Intent(this, ContactActivity.class));
			break;
		case R.id.btn_bottomDialog_fromAlbum:
			cusBottomDialog.dismiss();
			// The album result comes back under FROM_ALBUM carrying a content Uri, which is sent
			// on to cropping.
			Intent tbIntent = new Intent(Intent.ACTION_GET_CONTENT);
			tbIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(tbIntent, FROM_ALBUM);
			break;
		case R.id.btn_bottomDialog_fromCap:
			cusBottomDialog.dismiss();
			// The camera path needs external storage because its picture is saved to a file before
			// cropping.
			if(!FileUtil.SDCardExist()){
				ComUtil.showToast(this, "使用相机前请先插入SD卡");
				return;
			}
			Intent cpIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no output Uri set, the camera returns only a small thumbnail in the "data"
			// extra, which onActivityResult saves.
			startActivityForResult(cpIntent, FROM_CAP);
			break;
		case R.id.btn_bottomDialog_cancel:
			cusBottomDialog.dismiss();
		break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the QQ SDK first when it exists, then this screen's own
		// request codes are handled.
		if(mTencent!=null){
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case FROM_ALBUM:
			if (resultCode == RESULT_OK&&data!=null) {
				setZoom(data.getData());
			}
			break;
		case FROM_CAP:
			if (resultCode == RESULT_OK&&data!=null) {
				// The captured thumbnail is written as a JPEG named cap plus a timestamp, and its
				// file Uri is handed to the crop step; the stream is closed in finally on every
				// path.
				Bitmap tempBmp = (Bitmap) data.getExtras().get("data");
				FileOutputStream fos = null;
				try {
					File tempIc = new File(FileUtil.getUserCapIcDir(),getPicStoreName("cap"));
					fos = new FileOutputStream(tempIc);
					boolean flag = tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					if(flag){
						setZoom(Uri.fromFile(tempIc));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case SET_ZOOM:
			// The crop returns the 80x80 bitmap in the "data" extra; it is saved under the head
			// prefix and uploaded only if the write succeeds and the network is up. Any exception
			// while saving shows the upload-failed toast.
			if(resultCode==RESULT_OK){
				if(!FileUtil.SDCardExist()){
					MainToast.show(this, "未发现存储卡", Toast.LENGTH_SHORT);
				}else{
					if(data!=null){
						Bitmap tempBmp = data.getExtras().getParcelable("data");
						if(tempBmp!=null){
							FileOutputStream fos = null;
							try {
								File tempIc = new File(FileUtil.getUserHeadIcDir(),getPicStoreName("head"));
								fos = new FileOutputStream(tempIc);
								boolean flag = tempBmp.compress(Bitmap.CompressFormat.JPEG, 100,fos);
								if(flag){
									if(!CheckUtil.checkNet(this)){
										MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
									}else{
										sendSetUserHeadIcRequest(tempIc);
									}
								}
							} catch (Exception e) {
								MainToast.show(this, "抱歉，上传失败", Toast.LENGTH_SHORT);
							} finally{
								if(fos!=null){
									try {
										fos.close();
									} catch (IOException e) {
									}
								}
							}
						}
					}
				}
			}
		break;
		case EDIT_USER_NAME:
			if(resultCode == RESULT_OK&&data!=null){
				// The edited name arrives in the etName extra and is posted with modType 0, the
				// username field.
				String etName = data.getExtras().getString("etName");
				if(!CheckUtil.checkNet(this)){
					MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
				}else{
					sendSetUserInfoRequest(0, etName);
				}
			}
			break;
		}
	}
	
    /**
     * Starts the crop action with a 1:1 aspect and 80x80 output; return-data puts the result
     * bitmap into the returned Intent, which the SET_ZOOM branch reads.
     */
    private void setZoom(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SET_ZOOM);
	}
    
    /**
     * Joins the type prefix, the current time as the fourteen digits yyyyMMddHHmmss and ".jpg";
     * two saves with the same prefix in the same second get the same name.
     */
    private String getPicStoreName(String type) {
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    	String fName = format.format(new Date(System.currentTimeMillis()));
    	return type+fName+".jpg";
    }
    
    /**
     * Posts the uid and the file as the multipart field Users[photo]. The progress dialog opens in
     * onStart and is dismissed by parseUploadIc or onFailure. A FileNotFoundException from adding
     * the file shows the failure toast instead.
     */
    private boolean sendSetUserHeadIcRequest(File headIcFile){
    	try {
    		AjaxParams aParams = new AjaxParams();
        	aParams.put("uid", uid);
        	aParams.put("Users[photo]", headIcFile);
        	FinalHttp fh = new FinalHttp();
        	fh.post(URLProtocol.UPLOAD_IC, aParams,new AjaxCallBack<String>() {
        		@Override
        		public void onStart() {
        			mCusProDialog.show();
        		}

        		@Override
        		public void onSuccess(String t) {
        			if (t != null) {
        				parseUploadIc(NetUtil.unescapeUnicode(t));
        			}
        		}
        		
        		@Override
        		public void onFailure(Throwable t, int errorNo,String strMsg) {
        			mCusProDialog.dismiss();
        			MainToast.show(PersonalActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
        		}
        	});
		} catch (FileNotFoundException e) {
			MainToast.show(this, "抱歉，上传失败", Toast.LENGTH_SHORT);
		}
    	return false;
    }
    
    /**
     * errCode "0" means success, and photoUrl is then displayed as a round image; any other code
     * or bad JSON shows the failure toast. Every branch dismisses the progress dialog opened in
     * onStart.
     */
    private void parseUploadIc(String strJson){
    	try {
			JSONObject obj = new JSONObject(strJson);
			String errCode = obj.optString("errCode");
			if("0".equals(errCode)){
				String photoUrl = obj.optString("photoUrl");
				bu.setBitmapRound(true);
				bu.display(img_personal_userHeadIcon,photoUrl);
				mCusProDialog.dismiss();
			}else{
				mCusProDialog.dismiss();
				MainToast.show(this, "抱歉，上传失败", Toast.LENGTH_SHORT);
			}
			
		} catch (JSONException e) {
			mCusProDialog.dismiss();
			MainToast.show(this, "抱歉，上传失败", Toast.LENGTH_SHORT);
		}
    }
    
    /**
     * modType 0 sends the value as username and 1 as email; any other value sends only the uid.
     * The reply is handled on the callback by parseModResult.
     */
    private boolean sendSetUserInfoRequest(final int modType,final String modInfo){
    	AjaxParams aParams = new AjaxParams();
    	aParams.put("uid", uid);
    	if(modType == 0){
    		aParams.put("username",modInfo);
    	}else if(modType == 1){
    		aParams.put("email",modInfo);
    	}
    	FinalHttp fh = new FinalHttp();
    	fh.configCharset("utf-8");
    	fh.post(URLProtocol.MOD_NAME_OR_EMAIL, aParams,new AjaxCallBack<String>() {
    		@Override
    		public void onStart() {
    		}

    		@Override
    		public void onSuccess(String t) {
    			if (t != null) {
    				parseModResult(NetUtil.unescapeUnicode(t),modType,modInfo);
    			}
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo,String strMsg) {
    			mCusProDialog.dismiss();
    			MainToast.show(PersonalActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
    		}
    	});
    	return false;
    }
    
    /**
     * Only errCode "0" counts as success, and it puts modInfo into the name label; every other
     * code and unparsable JSON show the same failure toast.
     */
    private void parseModResult(String strJson,int modType,String modInfo){
    	try {
			JSONObject obj = new JSONObject(strJson);
			String errCode = obj.optString("errCode");
			if("0".equals(errCode)){
				MainToast.show(this, "修改成功", Toast.LENGTH_SHORT);
				txt_personal_name.setText(modInfo);
			}else if("1".equals(errCode)){
				MainToast.show(this, "修改失败", Toast.LENGTH_SHORT);
			}else{
				MainToast.show(this, "修改失败", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			MainToast.show(this, "修改失败", Toast.LENGTH_SHORT);
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: instead of closing the screen it selects the index tab, the
		// same as sign-out, and returns true; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			TabMainActivity.mainTabHost.setCurrentTabByTag(TabMainActivity.TAB_TAG_INDEX);
			TabMainActivity.cur_rBtn = TabMainActivity.rBtn_index;
			TabMainActivity.cur_rBtn.setChecked(true);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
