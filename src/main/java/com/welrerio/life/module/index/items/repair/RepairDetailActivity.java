/*
 * Shows the details of one repair provider, which the launching Intent passes as a Serializable
 * ServerRepair under "repair", and handles the screen's actions. onCreate runs initView, which
 * finds the views and builds the bottom dial dialog and the BitmapUtils. It then runs initData,
 * which fills the texts, star image and icon, and stores the phone number in tel. The activity is
 * the one click listener for both its own buttons and the dialog's buttons. Calling, commenting
 * and collecting first check the login flag in PrefUtil and open InputSmsCodeActivity when it is
 * false. Dialing starts a call and posts a contact record, while collecting posts to the server
 * and reports the returned errCode in a toast.
 */
package com.welrerio.life.module.index.items.repair;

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
import com.welrerio.life.module.index.items.repair.entity.ServerRepair;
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

public class RepairDetailActivity extends Activity implements View.OnClickListener {
	
	//返回，电话，评论数目，发表评论
	private Button btn_repair_detail_back,btn_repair_detail_call,btn_repair_comment_count,btn_repair_detail_comment;
	//收藏按钮
	private Button btn_repair_detail_collect;
	//头像，名称，距离
	private ImageView img_repair_detail_serIc;
	private TextView txt_repair_detail_serName;
	private TextView txt_repair_detail_serDistance;
	//星级
	private ImageView img_repair_detail_star;
	
	//服务经验，服务类型，售后服务，服务价格，服务范围 , 附加信息(标题，内容)
	private TextView txt_repair_detail_serExp,txt_repair_detail_serType,txt_repair_detail_serAfter;
	private TextView txt_repair_detail_serPrice,txt_repair_detail_serLimit;
	private TextView txt_repair_detail_serDesc,txt_repair_detail_hasDescTitle;
	
	private BitmapUtils bu;
	
	/**
	 * Set in initData and read later by onClick and both upload methods to get the provider id.
	 */
	private ServerRepair repair;
	
	/**
	 * The provider's phone number with dashes removed, for example "010-1234" becomes "0101234".
	 * The dial button uses it to build the tel: URI.
	 */
	private String tel;
	
	//Dialog
	private Dialog bottomTelDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_repair_detail);
		// initView must run first because initData writes into the views and uses the bu that
		// initView creates.
		this.initView();
		this.initData();
	}
	private void initView(){
		//返回
		btn_repair_detail_back = (Button)findViewById(R.id.btn_repair_detail_back);
		btn_repair_detail_back.setOnClickListener(this);
		//电话
		btn_repair_detail_call = (Button)findViewById(R.id.btn_repair_detail_call);
		btn_repair_detail_call.setOnClickListener(this);
		//评论数目
		btn_repair_comment_count = (Button)findViewById(R.id.btn_repair_comment_count);
		btn_repair_comment_count.setOnClickListener(this);
		//发表评论
		btn_repair_detail_comment = (Button)findViewById(R.id.btn_repair_detail_comment);
		btn_repair_detail_comment.setOnClickListener(this);
		//收藏
		btn_repair_detail_collect = (Button)findViewById(R.id.btn_repair_detail_collect);
		btn_repair_detail_collect.setOnClickListener(this);
		//头像
		img_repair_detail_serIc = (ImageView)findViewById(R.id.img_repair_detail_serIc);
		//星级
		img_repair_detail_star = (ImageView)findViewById(R.id.img_repair_detail_star);
		//名称
		txt_repair_detail_serName = (TextView)findViewById(R.id.txt_repair_detail_serName);
		//距离
		txt_repair_detail_serDistance = (TextView)findViewById(R.id.txt_repair_detail_serDistance);
		//服务经验，服务类型
		txt_repair_detail_serExp = (TextView)findViewById(R.id.txt_repair_detail_serExp);
		txt_repair_detail_serType = (TextView)findViewById(R.id.txt_repair_detail_serType);
		//服务价格，服务范围
		txt_repair_detail_serPrice = (TextView)findViewById(R.id.txt_repair_detail_serPrice);
		txt_repair_detail_serLimit = (TextView)findViewById(R.id.txt_repair_detail_serLimit);

		//附加信息，售后服务
		txt_repair_detail_serDesc = (TextView)findViewById(R.id.txt_repair_detail_serDesc);
		txt_repair_detail_hasDescTitle = (TextView)findViewById(R.id.txt_repair_detail_hasDescTitle);
		txt_repair_detail_serAfter = (TextView)findViewById(R.id.txt_repair_detail_serAfter);
		
		
		// The dialog is built once and reused for every call tap. Its dial and cancel buttons
		// report to this activity's onClick.
		bottomTelDialog = this.createBottomTelDialog();
		
		bu = BitmapUtilHelper.createBitmapUtil(this);
	}
	private void initData(){

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the launcher must put a ServerRepair in the extras under "repair". With no
		// extras, bundle is null and this line throws.
		repair = (ServerRepair)bundle.getSerializable("repair");
		
		//名称
		txt_repair_detail_serName.setText(repair.getName());
		
		// Null, empty or "null" shows "无售后". Otherwise any "售后" already in the value is stripped
		// before the prefix is added once, so "售后3个月" and "3个月" both display as "售后3个月".
		if(repair.getServ_time()==null || "".equals(repair.getServ_time())||"null".equals(repair.getServ_time())){//售后
			txt_repair_detail_serAfter.setText("无售后");
		}else{
			txt_repair_detail_serAfter.setText("售后"+repair.getServ_time().replace("售后", ""));
		}
		
		
		//服务经验
		if(repair.getExp()==null||"null".equals(repair.getExp())||"".equals(repair.getExp())){
			// Missing experience defaults to one year, the same rule that RecycleListAdapter uses
			// for list rows.
			txt_repair_detail_serExp.setText("1年服务经验");
		}else{
			txt_repair_detail_serExp.setText(repair.getExp()+"年服务经验");
		}
		//服务类型
		String curType = repair.getCurType();
		// A missing type or price leaves its view visible but empty, instead of hiding it the way
		// the description is hidden below.
		if(curType!=null&&!"".equals(curType)&&!"null".equals(curType)){
			txt_repair_detail_serType.setText("服务类型-"+curType);
		}else{
			txt_repair_detail_serType.setText("");
		}
		
		//服务价格
		String price = repair.getPrice();
		if(price==null||"".equals(price)||"null".equals(price)){
			txt_repair_detail_serPrice.setText("");
		}else{
			// For example, a price of "50" displays as "50元起".
			txt_repair_detail_serPrice.setText(price+"元起");
		}
		
		//服务范围
		txt_repair_detail_serLimit.setText("服务范围-"+repair.getLimit());
		
		//附加信息
		
		if(repair.getDesc()==null||"".equals(repair.getDesc())){
			// The description and its title are shown or hidden together, so the title never
			// appears above an empty body.
			txt_repair_detail_serDesc.setVisibility(View.GONE);
			txt_repair_detail_hasDescTitle.setVisibility(View.GONE);
		}else{
			txt_repair_detail_serDesc.setVisibility(View.VISIBLE);
			txt_repair_detail_hasDescTitle.setVisibility(View.VISIBLE);
			txt_repair_detail_serDesc.setText(repair.getDesc());
		}

		//距离
		if(repair.getDistance()==null){
			// Same distance rule as the list rows: null shows "附近", otherwise the formatted value
			// plus "km".
			txt_repair_detail_serDistance.setText("附近");
		}else{
			String d = ComUtil.FormatDistance(repair.getDistance());
			txt_repair_detail_serDistance.setText(d+"km");
		}
		//星级
		double star = ComUtil.parseStar(repair.getStar());
		// Same half-star mapping as the list adapter. For example, a star value of 3.7 falls past
		// the 3.5 bound and shows star_ic_40.
		if(star>=0&&star<=0.5){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_05);
		}else if(star<=1){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_10);
		}else if(star<=1.5){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_15);
		}else if(star<=2){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_20);
		}else if(star<=2.5){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_25);
		}else if(star<=3){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_30);
		}else if(star<=3.5){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_35);
		}else if(star<=4){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_40);
		}else if(star<=4.5){
			img_repair_detail_star.setImageResource(R.drawable.star_ic_45);
		}else{
			img_repair_detail_star.setImageResource(R.drawable.star_ic_50);
		}
		//加载商家的图片
		bu.setBitmapRound(false);
		bu.display(img_repair_detail_serIc, repair.getIc());
		
		//店家电话
		tel = repair.getTel().replace("-", "");
		
	}
	@Override
	public void onClick(View view) {
		// One switch serves the activity's buttons and the two dialog buttons, because
		// createBottomTelDialog registers this activity as their listener.
		switch(view.getId()){
			case R.id.btn_repair_detail_back:
				//返回
				this.finish();
				break;
			case R.id.btn_repair_detail_call: {
				//电话
				PrefUtil prefUtil2 = PrefUtil.getInstance(this);
				boolean logined = prefUtil2.getLogined();
				if(logined){
					//如果已经登录，拨打电话
					bottomTelDialog.show();
				}else{
					//如果没有登录，跳转到登录
					Intent goLogin = new Intent(RepairDetailActivity.this,InputSmsCodeActivity.class);
					startActivity(goLogin);
				}
				break;
			}
			case R.id.btn_repair_comment_count: {
				//评论总数
				Intent comCountIntent = new Intent(this,UserCommentListActivity.class);
				Bundle comCountBundle = new Bundle();
				// The comment list receives only the provider id, under "pid".
				comCountBundle.putString("pid", repair.getId());
				comCountIntent.putExtras(comCountBundle);
				startActivity(comCountIntent);
				break;
			}
			case R.id.btn_repair_detail_comment: {
				//发表评论 
				PrefUtil prefUtil = PrefUtil.getInstance(this);
				// Writing a comment needs both the user's uid and the provider's pid, so the login
				// is checked before either is read.
				if(prefUtil.getLogined()){
					String uid = prefUtil.getUID();
					Intent comIntent = new Intent(this,UserCommentWriteActivity.class);
					Bundle comBundle = new Bundle();
					comBundle.putString("uid",uid);
					comBundle.putString("pid", repair.getId());
					comIntent.putExtras(comBundle);
					startActivity(comIntent);
				}else{
					//如果没有登录，跳转到登录
					Intent goLogin = new Intent(RepairDetailActivity.this,InputSmsCodeActivity.class);
					startActivity(goLogin);
				}
				break;
			}
			case R.id.btn_repair_detail_collect: {
				//收藏
				PrefUtil prefUtil3 = PrefUtil.getInstance(this);
				if(prefUtil3.getLogined()){
					String uid = prefUtil3.getUID();
					upLoadCollect(uid);
				}else{
					//如果没有登录，跳转到登录
					Intent goLogin = new Intent(RepairDetailActivity.this,InputSmsCodeActivity.class);
					startActivity(goLogin);
				}
				break;
			}
			case R.id.btn_bottomDialog_tel_dail: {
				//拨号
				bottomTelDialog.dismiss();
				Log.i("WelreRioLog---->", "维修详细页拨打了电话:"+tel);
				Intent telIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));  
				startActivity(telIntent);
				
				//上传数据
				PrefUtil prefUtil4 = PrefUtil.getInstance(this);
				// No login check is made here, because the dialog is reached only through the call
				// button, which opens it only when the user is logged in.
				String uid = prefUtil4.getUID();
				upLoadContact(uid);
				
				break;
			}
			case R.id.btn_bottomDialog_tel_cancel:
				bottomTelDialog.dismiss();
				break;
		}
	}
	//上传联系商家的数据,uid,pid(商家id)--------------------------------------------------------------------------------------------------
	private void upLoadContact(String uid){
		// The contact record is sent without waiting for a result. When offline nothing is sent
		// and no message is shown, and every callback is empty, so the server's answer is ignored.
		if(CheckUtil.checkNet(this)){
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", repair.getId());
			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_CONTACT,aParams,new AjaxCallBack<String>(){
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
	//上传收藏数据,uid,pid----------------------------------------------------------------------------------------------------------
	private void upLoadCollect(String uid){
		// Unlike the contact upload, this upload tells the user about every outcome: no network, a
		// request failure, or the server's result code.
		if(CheckUtil.checkNet(this)){
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", repair.getId());
			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_COLLECT,aParams,new AjaxCallBack<String>(){
				@Override
				public void onStart() {
					
				}
				@Override
				public void onSuccess(String t) {
					// The body goes through NetUtil.unescapeUnicode before JSON parsing. A null
					// body is ignored without a toast.
					if(t!=null){
						String js = NetUtil.unescapeUnicode(t);
						parseCollectResult(js);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ComUtil.showToast(RepairDetailActivity.this, "收藏失败");
				}
			});
		}else{
			ComUtil.showToast(this, "网络不可用");
		}
	}
	//解析收藏结果--------------------------------------------------------------------------------------------------------------------
	private void parseCollectResult(String strJson){
		try {
			JSONObject json = new JSONObject(strJson);
			// optString gives "" when errCode is absent, which matches no branch, so no toast
			// appears. The codes are "0" for success, "1" for failure and "2" for a duplicate; any
			// other value is silent, and malformed JSON is only logged.
			String errCode = json.optString("errCode");
			if("0".equals(errCode)){
				//收藏成功
				ComUtil.showToast(this, "收藏成功");
			}else if("1".equals(errCode)){
				//收藏失败
				ComUtil.showToast(this, "收藏失败");
			}else if("2".equals(errCode)){
				//不能重复收藏
				ComUtil.showToast(this, "请勿重复收藏");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private Dialog createBottomTelDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_tel, null);
		
		// The minimum width is set to the full display width so the dialog spans the bottom edge
		// of the screen.
		view.setMinimumWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		
		Button btn_bottomDialog_tel_dail = (Button)view.findViewById(R.id.btn_bottomDialog_tel_dail);
		Button btn_bottomDialog_tel_cancel = (Button)view.findViewById(R.id.btn_bottomDialog_tel_cancel);
		
		btn_bottomDialog_tel_dail.setOnClickListener(this);
		btn_bottomDialog_tel_cancel.setOnClickListener(this);
		
		final Dialog dialog = new Dialog(this,R.style.cusBottomDialog);
		dialog.setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的前面
		// Touching outside does not close the dialog, so it ends through cancel, dial or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		 
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM| Gravity.LEFT );//设置Dialog从窗体底部弹出
		// Together with BOTTOM|LEFT gravity, zero offsets pin the dialog's window to the
		// bottom-left corner.
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		
		return dialog;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The Umeng session calls come in a pair, onResume here and onPause below, so the time on
	    // this screen is counted.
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
		// Dismissing here keeps the dialog's window from staying attached after the activity is
		// destroyed while the dialog is showing.
		bottomTelDialog.dismiss();
	}

}
