/*
 * Shows one recycling service provider's details, taken from the serialized ServerRecycle passed
 * under the "recycle" extra, and lets the user open its comments, write a comment, add it to
 * favourites or phone it. onCreate binds the views and builds the reusable phone dialog before
 * initData fills them in. Writing a comment, favouriting and calling each need a logged-in user,
 * and without one the user is sent to InputSmsCodeActivity. Favouriting and calling report to the
 * server by POST with the stored uid and the provider's id.
 */
package com.welrerio.life.module.index.items.recycle;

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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.comment.UserCommentListActivity;
import com.welrerio.life.module.comment.UserCommentWriteActivity;
import com.welrerio.life.module.index.items.recycle.entity.ServerRecycle;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击回收的一条回收信息 进入详细介绍
 * 
 */
public class RecycleDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound in initView; clicks on these buttons all arrive in onClick and are told apart by view
	 * id.
	 */
	private Button btn_recycle_detail_back;
	private Button btn_recycle_detail_collect;
	private Button btn_recyele_detail_comment;
	private Button btn_recycle_detail_call;
	private Button btn_recycle_comment_count;
	
	private ImageView img_recycle_detail_serIc;
	private ImageView img_recycle_detail_star;
	private TextView txt_recycle_detail_serName;
	private TextView txt_recycle_detail_serDistance;
	private TextView txt_recycle_detail_serExp;
	private TextView txt_recycle_detail_serType;
	private TextView txt_recycle_detail_serLimit;
	private TextView txt_recycle_detail_serDesc;
	private TextView txt_recycle_detail_hasDescTitle;
	
	/**
	 * Provider record from the intent, set in initData; the click handlers read its id, so they
	 * rely on initData having run.
	 */
	private ServerRecycle recycle;
	
	/**
	 * Provider phone number with dashes removed, used to build the tel: URI.
	 */
	private String tel;
	
	/**
	 * Built once in initView and reused; its two buttons also report to this activity's onClick.
	 */
	private Dialog bottomTelDialog;
	
	/**
	 * Image loader used to show the provider's picture.
	 */
	private BitmapUtils bu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_detail);
		// initView must run first, because initData writes into the bound views and uses the
		// loader created there.
		initView();
		initData();
	}

	private void initView() {
		btn_recycle_detail_back = (Button) findViewById(R.id.btn_recycle_detail_back);
		btn_recycle_detail_back.setOnClickListener(this);
		btn_recycle_detail_call = (Button) findViewById(R.id.btn_recycle_detail_call);
		btn_recycle_detail_call.setOnClickListener(this);
		btn_recycle_comment_count = (Button) findViewById(R.id.btn_recycle_comment_count);
		btn_recycle_comment_count.setOnClickListener(this);
		btn_recyele_detail_comment = (Button) findViewById(R.id.btn_recyele_detail_comment);
		btn_recyele_detail_comment.setOnClickListener(this);
		btn_recycle_detail_collect = (Button) findViewById(R.id.btn_recycle_detail_collect);
		btn_recycle_detail_collect.setOnClickListener(this);
		
		img_recycle_detail_serIc = (ImageView) findViewById(R.id.img_recycle_detail_serIc);
		img_recycle_detail_star = (ImageView) findViewById(R.id.img_recycle_detail_star);
		
		txt_recycle_detail_serName = (TextView) findViewById(R.id.txt_recycle_detail_serName);
		txt_recycle_detail_serDistance = (TextView) findViewById(R.id.txt_recycle_detail_serDistance);
		txt_recycle_detail_serExp = (TextView) findViewById(R.id.txt_recycle_detail_serExp);
		txt_recycle_detail_serType = (TextView) findViewById(R.id.txt_recycle_detail_serType);
		txt_recycle_detail_serLimit = (TextView) findViewById(R.id.txt_recycle_detail_serLimit);
		txt_recycle_detail_serDesc = (TextView) findViewById(R.id.txt_recycle_detail_serDesc);
		txt_recycle_detail_hasDescTitle = (TextView) findViewById(R.id.txt_recycle_detail_hasDescTitle);
		
		bottomTelDialog = createBottomTelDialog();
		bu = BitmapUtilHelper.createBitmapUtil(this);
	}

	private void initData() {
		Bundle recycleBundle = getIntent().getExtras();
		// The caller must put a ServerRecycle under "recycle"; RecycleNearbyListActivity does this
		// when a list row is tapped.
		recycle = (ServerRecycle) recycleBundle.getSerializable("recycle");
		txt_recycle_detail_serName.setText(recycle.getName());
		
		// A null, empty or literal "null" value falls back to 1 year; for example, "5" shows
		// "5年服务经验".
		if (recycle.getExp() != null && !"null".equals(recycle.getExp()) && !"".equals(recycle.getExp()))
			txt_recycle_detail_serExp.setText(recycle.getExp() + "年服务经验");
		else
			txt_recycle_detail_serExp.setText("1年服务经验");
		 
		String curType = recycle.getCurType();
		// The same three missing cases clear the type label; otherwise the type is prefixed with
		// "服务类型-".
		if(curType == null || "".equals(curType) || "null".equals(curType)){
			txt_recycle_detail_serType.setText("");
		}else{
			txt_recycle_detail_serType.setText("服务类型-"+recycle.getCurType());
		}
		
		txt_recycle_detail_serLimit.setText("服务范围-"+recycle.getLimit());
		
		// The description heading and body are hidden together, so no empty heading is left when
		// there is no description.
		if(recycle.getDesc()==null || "".equals(recycle.getDesc())){
			txt_recycle_detail_hasDescTitle.setVisibility(View.GONE);
			txt_recycle_detail_serDesc.setVisibility(View.GONE);
		}else{
			txt_recycle_detail_hasDescTitle.setVisibility(View.VISIBLE);
			txt_recycle_detail_serDesc.setVisibility(View.VISIBLE);
			txt_recycle_detail_serDesc.setText(recycle.getDesc());
		}
			
		
		// Without a distance the label reads "附近"; otherwise the value from ComUtil.FormatDistance
		// gets a "km" suffix.
		if(recycle.getDistance() != null){
			String distance = ComUtil.FormatDistance(recycle.getDistance());
			txt_recycle_detail_serDistance.setText(distance+"km");
		}else{
			txt_recycle_detail_serDistance.setText("附近");
		}
		
		// The score maps to one of ten star images in half-star steps, and each branch takes
		// values up to its bound. For example, 2.3 fails every test up to 2.0 and gets star_ic_25,
		// anything above 4.5 gets star_ic_50, and a negative value fails the first test and gets
		// star_ic_10.
		double star = ComUtil.parseStar(recycle.getStar());
		if(star>=0.0 && star<=0.5){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_05);
		}else if(star<=1.0){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_10);
		}else if(star<=1.5){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_15);
		}else if(star<=2.0){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_20);
		}else if(star<=2.5){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_25);
		}else if(star<=3.0){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_30);
		}else if(star<=3.5){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_35);
		}else if(star<=4.0){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_40);
		}else if(star<=4.5){
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_45);
		}else{
			img_recycle_detail_star.setImageResource(R.drawable.star_ic_50);
		}
		// Asks for a square picture; the flag is set on the loader before display is called.
		bu.setBitmapRound(false);
		bu.display(img_recycle_detail_serIc, recycle.getIc());
		
		// For example, "12-34" becomes "1234", which is the form placed in the tel: URI.
		tel = recycle.getTel().replace("-", "");
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen's buttons and the phone dialog's buttons, because
		// createBottomTelDialog registers this activity as their listener.
		switch (v.getId()) {
		case R.id.btn_recycle_detail_back:
			finish();
			break;

		case R.id.btn_recycle_comment_count:		//点击评价数，进入所有评价页面
			Intent comCountIntent = new Intent(this,UserCommentListActivity.class);
			Bundle comCountBundle = new Bundle();
			// The comment list is keyed by the provider id under "pid".
			comCountBundle.putString("pid", recycle.getId());
			comCountIntent.putExtras(comCountBundle);
			startActivity(comCountIntent);
			break;
			
		case R.id.btn_recycle_detail_collect:
			// Favouriting needs a uid; without a login the user goes to the SMS login screen
			// instead.
			PrefUtil prefUtil3 = PrefUtil.getInstance(this);
			if(prefUtil3.getLogined()){
				String uid = prefUtil3.getUID();
				upLoadCollect(uid);
			}else{
				startActivity(new Intent(this,InputSmsCodeActivity.class));
			}
			break;

		case R.id.btn_recyele_detail_comment:
			PrefUtil prefUtil2 = PrefUtil.getInstance(this);
			if(prefUtil2.getLogined()){
				String uid = prefUtil2.getUID();
				// The writing screen receives both the user id and the provider id.
				Intent comIntent = new Intent(this,UserCommentWriteActivity.class);
				Bundle comBundle = new Bundle();
				comBundle.putString("uid", uid);
				comBundle.putString("pid", recycle.getId());
				comIntent.putExtras(comBundle);
				startActivity(comIntent);
			}else{
				startActivity(new Intent(this,InputSmsCodeActivity.class));
			}
			break;

		case R.id.btn_recycle_detail_call:		//底部dialog显示拨打的具体电话
			PrefUtil prefUtil = PrefUtil.getInstance(this);
			// The dialog can only be opened after this login check, so the dial branch below can
			// read the stored uid.
			if(prefUtil.getLogined()){
				bottomTelDialog.show();
			}else{
				startActivity(new Intent(this,InputSmsCodeActivity.class));
			}
			break;

		case R.id.btn_bottomDialog_tel_dail:
			bottomTelDialog.dismiss();
			Log.i("WelreRioLog---->", "回收详细页拨打了电话:"+tel);
			//直接拨打电话啦
			Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));  
			startActivity(telIntent);
			
			//上传联系
			PrefUtil prefUtil4 = PrefUtil.getInstance(this);
			// The contact record is posted after the call has started, and its result is not
			// awaited.
			String uid = prefUtil4.getUID();
			upLoadContact(uid);
			break;
		case R.id.btn_bottomDialog_tel_cancel:
			bottomTelDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends nothing when offline, and neither success nor failure is shown to the user.
	 */
	private void upLoadContact(String uid){
		if(CheckUtil.checkNet(this)){
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid",uid);
			aParams.put("pid", recycle.getId());
			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_CONTACT,aParams, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuccess(String t) {
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
				}
			});
		}
	}
	
	/**
	 * When offline it shows a toast and sends nothing. Otherwise it posts uid and pid and passes
	 * the unescaped reply to parseCollectResult; a null reply is ignored and a transport failure
	 * shows the failure toast.
	 */
	private void upLoadCollect(String uid){
		if(!CheckUtil.checkNet(this)){
			ComUtil.showToast(this, "网络不可用");
		}else{
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", recycle.getId());
			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_COLLECT,aParams, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuccess(String t) {
					if(t != null)
						parseCollectResult(NetUtil.unescapeUnicode(t));
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					ComUtil.showToast(RecycleDetailActivity.this, "收藏失败");
				}
			});
		}
	}
	
	private void parseCollectResult(String strJson){
		try {
			JSONObject json = new JSONObject(strJson);
			// errCode 0 means success, 1 failure and 2 already favourited. Any other code or a
			// missing field shows nothing, and unparseable JSON only prints a stack trace.
			String strCode = json.optString("errCode");
			if("0".equals(strCode)){			//成功
				ComUtil.showToast(this, "收藏成功");
			}else if("1".equals(strCode)){		//失败
				ComUtil.showToast(this, "收藏失败");
			}else if("2".equals(strCode)){		//已经收藏过
				ComUtil.showToast(this, "请勿重复收藏");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the call dialog as a full-width sheet pinned to the bottom of the screen.
	 */
	private Dialog createBottomTelDialog(){
		Dialog cusTelDialog = null;
		View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_tel, null);
		// The minimum width equals the display width, so the sheet spans the screen.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		Button btn_bottomDialog_tel_dail = (Button) view.findViewById(R.id.btn_bottomDialog_tel_dail);
		Button btn_bottomDialog_tel_cancel = (Button) view.findViewById(R.id.btn_bottomDialog_tel_cancel);

		btn_bottomDialog_tel_dail.setOnClickListener(this);
		btn_bottomDialog_tel_cancel.setOnClickListener(this);

		cusTelDialog = new Dialog(this,R.style.cusBottomDialog);
		cusTelDialog.setContentView(view);
		// Touches outside the sheet do not close it, so the user must choose dial or cancel.
		cusTelDialog.setCanceledOnTouchOutside(false);
		
		Window dialogWindow = cusTelDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom|left gravity with zero offsets keeps the window flush with the bottom-left
		// corner.
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		lp.x = 0;       
	    lp.y = 0;
	    dialogWindow.setAttributes(lp);

		return cusTelDialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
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
	}
	
	
}
