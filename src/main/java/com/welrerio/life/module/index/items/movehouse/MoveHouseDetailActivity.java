/*
 * Shows the details of one moving-service provider passed in through the launching Intent, and
 * lets the user call it, bookmark it, read its comments or write one. onCreate builds the views
 * and then fills them from the ServerMoveHouse extra; after that, every button, including the two
 * inside the bottom dial dialog, is handled by the single onClick switch. Bookmarking, writing a
 * comment and calling are only offered to logged-in users; others are sent to the login screen.
 * Bookmarks and completed dials are posted to the server with the user id as uid and the provider
 * id as pid.
 */
package com.welrerio.life.module.index.items.movehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.comment.UserCommentListActivity;
import com.welrerio.life.module.comment.UserCommentWriteActivity;
import com.welrerio.life.module.index.items.movehouse.entity.MoveHouseTypeDetail;
import com.welrerio.life.module.index.items.movehouse.entity.ServerMoveHouse;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.user.UserLoginActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalBitmap;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搬家详细页
 */
public class MoveHouseDetailActivity extends Activity implements
		View.OnClickListener {
	
	private Button btn_movehouse_detail_back,	//返回按钮
				   btn_movehouse_detail_call,	//呼叫按钮
				   btn_movehouse_detail_comment,	//写评论按钮
				   btn_movehouse_detail_collect,	//收藏按钮
				   btn_movehouse_comment_count;	//查看评论按钮
	private TextView txt_movehouse_detail_serName,	//服务商名称
					 txt_movehouse_detail_serTime,	//服务时间
					 txt_movehouse_detail_serExp,	//工作年限
					 txt_movehouse_detail_serDistance,	//距离
					 txt_movehouse_detail_serType,	//服务区域
					 txt_movehouse_detail_serLimit,	//搬家限制
					 txt_movehouse_detail_hasDescTitle,	//特殊要求
					 txt_movehouse_detail_serDesc,	//特殊要求信息
					 txt_movehouse_detail_typeName1,	//搬家类别名称1
					 txt_movehouse_detail_typeName2,	//搬家类别名称2
					 txt_movehouse_detail_typeName3,	//搬家类别名称3
					 txt_movehouse_detail_typeName4,	//搬家类别名称4
					 txt_movehouse_detail_typePrice1,	//搬家类别价钱1
					 txt_movehouse_detail_typePrice2,	//搬家类别价钱2
					 txt_movehouse_detail_typePrice3,	//搬家类别价钱3
					 txt_movehouse_detail_typePrice4;	//搬家类别价钱4
	private RelativeLayout rLayout_movehouse_detail_typeMore1,	//搬家类别1的父布局
						rLayout_movehouse_detail_typeMore2,	//搬家类别2的父布局
						rLayout_movehouse_detail_typeMore3,	//搬家类别3的父布局
						rLayout_movehouse_detail_typeMore4;	//搬家类别4的父布局
	private ImageView img_movehouse_detail_serIc,//服务商头像
	        		  img_movehouse_detail_star;//星级
	/**
	 * Image loader for the provider avatar; configured at the end of initView and kept in step
	 * with the activity lifecycle in onResume, onPause and onDestroy.
	 */
	private FinalBitmap fb;
	/**
	 * Read from the Intent in initData; its id is the pid sent to the comment screens and to both
	 * upload requests.
	 */
	private ServerMoveHouse moveHouse;//搬家信息
	/**
	 * Built once in initView; its dial and cancel buttons report back to this activity's onClick.
	 */
	private Dialog bottomTelDialog;//拨号确认对话框
	/**
	 * Set at the end of initData with every hyphen removed, so "010-1234" becomes "0101234" before
	 * it goes into the tel: URI.
	 */
	private String tel;//搬家或的电话号码
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_detail);
		// initView must run first, because initData writes into the views and the FinalBitmap
		// instance that initView creates.
		initView();
		initData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		
		//后退按钮
		this.btn_movehouse_detail_back = (Button) findViewById(R.id.btn_movehouse_detail_back);
		// Every clickable view registers this activity as its listener, so all clicks land in
		// onClick and are told apart by view id.
		this.btn_movehouse_detail_back.setOnClickListener(this);
		//拨号按钮
		this.btn_movehouse_detail_call = (Button) findViewById(R.id.btn_movehouse_detail_call);
		this.btn_movehouse_detail_call.setOnClickListener(this);
		//评论数
        this.btn_movehouse_comment_count = (Button) findViewById(R.id.btn_movehouse_comment_count);
        this.btn_movehouse_comment_count.setOnClickListener(this);
		//评论按钮
		this.btn_movehouse_detail_comment = (Button) findViewById(R.id.btn_movehouse_detail_comment);
		this.btn_movehouse_detail_comment.setOnClickListener(this);
		//收藏按钮
		this.btn_movehouse_detail_collect = (Button) findViewById(R.id.btn_movehouse_detail_collect);
		this.btn_movehouse_detail_collect.setOnClickListener(this);
		//服务商名字
		this.txt_movehouse_detail_serName = (TextView) findViewById(R.id.txt_movehouse_detail_serName);
		//服务商图标
		this.img_movehouse_detail_serIc = (ImageView) findViewById(R.id.img_movehouse_detail_serIc);
		this.img_movehouse_detail_star = (ImageView)findViewById(R.id.img_movehouse_detail_star);
		//距离
		this.txt_movehouse_detail_serDistance = (TextView) findViewById(R.id.txt_movehouse_detail_serDistance);
		//工作年限
		this.txt_movehouse_detail_serExp = (TextView) findViewById(R.id.txt_movehouse_detail_serExp);
		//服务区域
		this.txt_movehouse_detail_serType = (TextView) findViewById(R.id.txt_movehouse_detail_serType);
		//搬家限制
		this.txt_movehouse_detail_serLimit = (TextView) findViewById(R.id.txt_movehouse_detail_serLimit);
		//特殊要求
		this.txt_movehouse_detail_serDesc = (TextView) findViewById(R.id.txt_movehouse_detail_serDesc);
		// The heading is kept separately so initData can hide it together with the description
		// text when there is no special requirement.
		this.txt_movehouse_detail_hasDescTitle = (TextView) findViewById(R.id.txt_movehouse_detail_hasDescTitle);
		//服务时间
		this.txt_movehouse_detail_serTime = (TextView) findViewById(R.id.txt_movehouse_detail_serTime);
		
		//搬家类别父布局
		this.rLayout_movehouse_detail_typeMore1 = (RelativeLayout)findViewById(R.id.rLayout_movehouse_detail_typeMore1);
		this.rLayout_movehouse_detail_typeMore2 = (RelativeLayout)findViewById(R.id.rLayout_movehouse_detail_typeMore2);
		this.rLayout_movehouse_detail_typeMore3 = (RelativeLayout)findViewById(R.id.rLayout_movehouse_detail_typeMore3);
		this.rLayout_movehouse_detail_typeMore4 = (RelativeLayout)findViewById(R.id.rLayout_movehouse_detail_typeMore4);
		//搬家类别名称
		this.txt_movehouse_detail_typeName1 = (TextView)findViewById(R.id.txt_movehouse_detail_typeName1);
		this.txt_movehouse_detail_typeName2 = (TextView)findViewById(R.id.txt_movehouse_detail_typeName2);
		this.txt_movehouse_detail_typeName3 = (TextView)findViewById(R.id.txt_movehouse_detail_typeName3);
		this.txt_movehouse_detail_typeName4 = (TextView)findViewById(R.id.txt_movehouse_detail_typeName4);
		//搬家类别价格
		this.txt_movehouse_detail_typePrice1 = (TextView)findViewById(R.id.txt_movehouse_detail_typePrice1);
		this.txt_movehouse_detail_typePrice2 = (TextView)findViewById(R.id.txt_movehouse_detail_typePrice2);
		this.txt_movehouse_detail_typePrice3 = (TextView)findViewById(R.id.txt_movehouse_detail_typePrice3);
		this.txt_movehouse_detail_typePrice4 = (TextView)findViewById(R.id.txt_movehouse_detail_typePrice4);
		
		//初始化底部拨号自定义对话框
		bottomTelDialog = createBottomTelDialog();
		
		// The loader is set up here, before initData calls display on it.
		fb=FinalBitmap.create(MoveHouseDetailActivity.this);
    	fb.configDiskCachePath(FileUtil.getAppPicCacheDir());
        // 1024*1024*6 is 6,291,456 bytes (6 MB) of disk cache; the next line sets 3 MB (3,145,728
        // bytes) of memory cache.
        fb.configDiskCacheSize(1024*1024*6);// 配置磁盘缓存空间大小
        fb.configMemoryCacheSize(1024*1024*3);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The launching Intent must carry extras holding a serializable "moveHouse"; without them
		// this line throws. In the next few steps a service time that is null, empty or the
		// literal text "null" shows "全天". A work-experience value that is null or "null" shows
		// "1年以上"; otherwise the value is prefixed to "年以上", so "5" becomes "5年以上".
		moveHouse = (ServerMoveHouse)getIntent().getExtras().getSerializable("moveHouse");
		//服务商名字
		this.txt_movehouse_detail_serName.setText(moveHouse.getName());
		//服务时间
		if(moveHouse.getServ_time() != null && !"".equals(moveHouse.getServ_time()) && !"null".equals(moveHouse.getServ_time()))
		    this.txt_movehouse_detail_serTime.setText(moveHouse.getServ_time());
		else
			this.txt_movehouse_detail_serTime.setText("全天");
		//工作年限
		if(moveHouse.getExp() == null || "null".equals(moveHouse.getExp()))
		    this.txt_movehouse_detail_serExp.setText("1年以上");
		else
		this.txt_movehouse_detail_serExp.setText(moveHouse.getExp()+"年以上");
		//服务区域
		this.txt_movehouse_detail_serType.setText(moveHouse.getType());
		//搬家限制
		this.txt_movehouse_detail_serLimit.setText(moveHouse.getLimit());
		//特殊要求
		if(moveHouse.getDesc() == null || "".equals(moveHouse.getDesc()))
		{
			// With no description, both the heading and the text are hidden so no empty section
			// shows.
			this.txt_movehouse_detail_hasDescTitle.setVisibility(View.GONE);
			this.txt_movehouse_detail_serDesc.setVisibility(View.GONE);
		}else{
			this.txt_movehouse_detail_hasDescTitle.setVisibility(View.VISIBLE);
			this.txt_movehouse_detail_serDesc.setVisibility(View.VISIBLE);
			this.txt_movehouse_detail_serDesc.setText(moveHouse.getDesc());
		}
		//距离
		if(moveHouse.getDistance() == null)
			this.txt_movehouse_detail_serDistance.setText("附近");
		else
			this.txt_movehouse_detail_serDistance.setText(ComUtil.FormatDistance(moveHouse.getDistance())+"km");
		
		// A missing rating counts as 0. Each branch covers half a star with
		// an inclusive upper bound, so 2.3 shows star_ic_25 and anything above 4.5 shows
		// star_ic_50.
		double star = ComUtil.parseStar(moveHouse.getStar());
		if(0 <= star && star <= 0.5){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_05);
		}else if(star <= 1.0){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_10);
		}else if(star <= 1.5){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_15);
		}else if(star <= 2.0){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_20);
		}else if(star <= 2.5){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_25);
		}else if(star <= 3.0){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_30);
		}else if(star <= 3.5){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_35);
		}else if(star <= 4.0){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_40);
		}else if(star <= 4.5){
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_45);
		}else{
			this.img_movehouse_detail_star.setImageResource(R.drawable.star_ic_50);
		}
		
		//搬家类别动态加载
		List<MoveHouseTypeDetail> typeDetailList = moveHouse.getTypeDetailList();
		// Shows one row per type entry, filling rows from the top in list order. For example, a
		// list of two fills and shows rows 1 and 2 and leaves rows 3 and 4 untouched. A list of
		// any other size, including empty or more than four, matches no case, so this code makes
		// no row visible.
		switch(typeDetailList.size()){
			case 1:
				this.rLayout_movehouse_detail_typeMore1.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName1.setText(typeDetailList.get(0).getTypename());
				// The charge is shown with "元起" appended, so a charge of 200 reads "200元起".
				this.txt_movehouse_detail_typePrice1.setText(typeDetailList.get(0).getCharge()+"元起");
				break;
			case 2:
				this.rLayout_movehouse_detail_typeMore1.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName1.setText(typeDetailList.get(0).getTypename());
				this.txt_movehouse_detail_typePrice1.setText(typeDetailList.get(0).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore2.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName2.setText(typeDetailList.get(1).getTypename());
				this.txt_movehouse_detail_typePrice2.setText(typeDetailList.get(1).getCharge()+"元起");
				break;
			case 3:
				this.rLayout_movehouse_detail_typeMore1.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName1.setText(typeDetailList.get(0).getTypename());
				this.txt_movehouse_detail_typePrice1.setText(typeDetailList.get(0).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore2.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName2.setText(typeDetailList.get(1).getTypename());
				this.txt_movehouse_detail_typePrice2.setText(typeDetailList.get(1).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore3.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName3.setText(typeDetailList.get(2).getTypename());
				this.txt_movehouse_detail_typePrice3.setText(typeDetailList.get(2).getCharge()+"元起");
				break;
			case 4:
				this.rLayout_movehouse_detail_typeMore1.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName1.setText(typeDetailList.get(0).getTypename());
				this.txt_movehouse_detail_typePrice1.setText(typeDetailList.get(0).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore2.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName2.setText(typeDetailList.get(1).getTypename());
				this.txt_movehouse_detail_typePrice2.setText(typeDetailList.get(1).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore3.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName3.setText(typeDetailList.get(2).getTypename());
				this.txt_movehouse_detail_typePrice3.setText(typeDetailList.get(2).getCharge()+"元起");
				
				this.rLayout_movehouse_detail_typeMore4.setVisibility(View.VISIBLE);
				this.txt_movehouse_detail_typeName4.setText(typeDetailList.get(3).getTypename());
				this.txt_movehouse_detail_typePrice4.setText(typeDetailList.get(3).getCharge()+"元起");
				break;
		}
		
		//服务商头像
		try{
		// Any exception from loading the avatar is caught and logged with the current time of day,
		// so initData still goes on to read the phone number.
		this.fb.display(img_movehouse_detail_serIc, moveHouse.getIc());
		}catch(Exception e){
		        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
	            Log.i("WelreRioLog---->", "内存异常..."+format.format(new Date()));
		}
		
		//电话号码
		tel = moveHouse.getTel().replace("-", "");
	}

	@Override
	public void onClick(View v) {
		// Besides the page buttons, this switch also handles the dial and cancel buttons of
		// bottomTelDialog, because createBottomTelDialog registers this activity as their
		// listener.
		switch (v.getId()) {
			//返回按钮
			case R.id.btn_movehouse_detail_back:
				this.finish();
				break;
			// Opens the comment list for this provider, passing its id as "pid"; no login is
			// needed for this.
			case R.id.btn_movehouse_comment_count:
				Intent comCountIntent = new Intent(MoveHouseDetailActivity.this,UserCommentListActivity.class);
                Bundle comCountBundle = new Bundle();
                comCountBundle.putString("pid", moveHouse.getId());
                comCountIntent.putExtras(comCountBundle);
                startActivity(comCountIntent);
				break;
			//收藏按钮
			case R.id.btn_movehouse_detail_collect:
				// Bookmarking needs a logged-in user; otherwise the login screen opens and nothing
				// is uploaded.
				PrefUtil prefUtil = PrefUtil.getInstance(MoveHouseDetailActivity.this);
				if(prefUtil.getLogined()){
					String uid = prefUtil.getUID();
					upLoadCollect(uid);
				}else{
					startActivity(new Intent(MoveHouseDetailActivity.this,UserLoginActivity.class));
				}
				
				break;
			//评论按钮
			case R.id.btn_movehouse_detail_comment:
				// Reuses the local from the bookmark case; the write-comment screen gets both the
				// user id and the provider id.
				prefUtil = PrefUtil.getInstance(MoveHouseDetailActivity.this);
				if(prefUtil.getLogined()){
					String uid = prefUtil.getUID();
					Intent comIntent = new Intent(MoveHouseDetailActivity.this,UserCommentWriteActivity.class);
					Bundle comBundle = new Bundle();
					comBundle.putString("uid", uid);
					comBundle.putString("pid", moveHouse.getId());
					comIntent.putExtras(comBundle);
					startActivity(comIntent);
				}else{
					startActivity(new Intent(MoveHouseDetailActivity.this,UserLoginActivity.class));
				}
				break;
			//呼叫按钮
			case R.id.btn_movehouse_detail_call:
			    // The dial dialog is only shown to logged-in users, so the dial case below can
			    // read the uid without checking login again.
			    prefUtil = PrefUtil.getInstance(MoveHouseDetailActivity.this);
                if(prefUtil.getLogined()){
                    bottomTelDialog.show();
                }else{
                    startActivity(new Intent(MoveHouseDetailActivity.this,UserLoginActivity.class));
                }
				
				break;
				
			//拨打电话
			case R.id.btn_bottomDialog_tel_dail:
				// The dialog is dismissed before the call screen starts.
				bottomTelDialog.dismiss();
				//呼叫
				Log.i("WelreRioLog---->", "搬家详细页拨打了电话:"+tel);
				// ACTION_CALL places the call directly instead of only opening the dialer with the
				// number filled in.
				Intent telIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
				startActivity(telIntent);
				//上传拨号信息
				prefUtil = PrefUtil.getInstance(MoveHouseDetailActivity.this);
				// The uid comes from preferences; the login check was done when the call button
				// opened the dialog.
				String uid = prefUtil.getUID();
				upLoadContact(uid);
				break;
				
			//对话框取消
			case R.id.btn_bottomDialog_tel_cancel:
				bottomTelDialog.dismiss();
				break;
				
		}
		
	}
	
	
	/**
	 * 上传拨号信息
	 */
	private void upLoadContact(String uid){
		// Without a network connection the dial record is not sent, and the user is not told.
		if(CheckUtil.checkNet(MoveHouseDetailActivity.this)){
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", moveHouse.getId());
			FinalHttp fh = new FinalHttp();
			// The server's reply is not used; none of the callbacks does anything, so the user
			// sees no result either way.
			fh.post(URLProtocol.UPLOAD_CONTACT, aParams, new AjaxCallBack<String>(){

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String t) {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
				
			});
		}
	}
	
	/**
	 * 上传收藏信息
	 * @param uid
	 */
	private void upLoadCollect(String uid){
		// Unlike upLoadContact, a missing connection is reported to the user with a toast.
		if(!CheckUtil.checkNet(MoveHouseDetailActivity.this)){
			ComUtil.showToast(MoveHouseDetailActivity.this, "网络不可用");
		}else{
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", moveHouse.getId());
			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_COLLECT, aParams, new AjaxCallBack<String>(){

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String t) {
					// The response is passed through NetUtil.unescapeUnicode before JSON parsing,
					// and a null body is ignored.
					if(t!=null){
						parseCollectResult(NetUtil.unescapeUnicode(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A transport failure shows the same "收藏失败" toast as server error code "1".
					ComUtil.showToast(MoveHouseDetailActivity.this, "收藏失败");
				}
				
			});
		}
	}
	
	/**
	 * 分析收藏请求
	 * @param strJson
	 */
	private void parseCollectResult(String strJson){
		try {
			JSONObject jObj = new JSONObject(strJson);
			// optString gives an empty string for a missing key, so a reply without errCode, or
			// with any code other than 0, 1 or 2, shows no toast.
			String errCode = jObj.optString("errCode");
			if("0".equals(errCode)){
				ComUtil.showToast(MoveHouseDetailActivity.this, "收藏成功");
			}else if("1".equals(errCode)){
				ComUtil.showToast(MoveHouseDetailActivity.this, "收藏失败");
			}else if("2".equals(errCode)){
				ComUtil.showToast(MoveHouseDetailActivity.this, "请勿重复收藏");
			}
			
		} catch (JSONException e) {
			// A reply that is not valid JSON only prints a stack trace; the user sees nothing.
			e.printStackTrace();
		}
	}
	
	/*加载底部拨号对话框*/
    private Dialog createBottomTelDialog(){
    	// Inflated with a null parent, so the layout gets its size from the dialog it is placed
    	// into.
    	View view = LayoutInflater.from(MoveHouseDetailActivity.this).inflate(R.layout.view_bottom_dialog_tel, null);
    	//设置横向充满屏幕
    	view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
    	// Both buttons use this activity as their click listener, which is why their ids appear in
    	// onClick.
    	Button btn_bottomDialog_tel_dail = (Button)view.findViewById(R.id.btn_bottomDialog_tel_dail);
    	Button btn_bottomDialog_tel_cancel = (Button)view.findViewById(R.id.btn_bottomDialog_tel_cancel);
    	
    	btn_bottomDialog_tel_dail.setOnClickListener(MoveHouseDetailActivity.this);
    	btn_bottomDialog_tel_cancel.setOnClickListener(MoveHouseDetailActivity.this);
    	// The cusBottomDialog style is applied to the dialog's window.
    	Dialog dialog = new Dialog(MoveHouseDetailActivity.this, R.style.cusBottomDialog);
    	dialog.setContentView(view);
    	// Touching outside does not close the dialog, so the user has to choose dial or cancel.
    	dialog.setCanceledOnTouchOutside(false);
    	Window dialogWindow = dialog.getWindow();
    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	// Bottom-left gravity with zero x and y offsets pins the dialog to the bottom edge;
    	// together with the minimum width set to the display width, it stretches across the
    	// screen.
    	dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
    	lp.x=0;
    	lp.y=0;
    	dialogWindow.setAttributes(lp);
    	return dialog;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the image loader; onPause and onDestroy do the same for their
		// lifecycle steps.
		fb.onResume();
		// The Umeng analytics session for this page starts here and ends in the matching onPause
		// call.
		MobclickAgent.onResume(MoveHouseDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fb.onPause();
		MobclickAgent.onPause(MoveHouseDetailActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the image loader shut down once the activity is gone.
		fb.onDestroy();
	}
	
}
