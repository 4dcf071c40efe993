/*
 * Runs the app's "more" settings screen and routes each tap on its rows to a feature: opening
 * other screens, calling support, clearing the image cache, checking for updates, or sharing. One
 * onClick switch handles taps from both the screen layout and the bottom share dialog, because
 * both register this activity as their listener. Cache clearing deletes files on a worker thread,
 * and a main-thread Handler then restores the row. The isClearing and isCheckingVersion flags stop
 * the same operation from starting twice while it is already running.
 */
package com.welrerio.life.module.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.TabMainActivity;
import com.welrerio.life.module.BaseActivity;
import com.welrerio.life.module.more.about.AboutUsActivity;
import com.welrerio.life.module.more.apprec.AppRecommendActivity;
import com.welrerio.life.module.more.checkupdate.CheckVersionUpdate;
import com.welrerio.life.module.more.FeedBackActivity;
import com.welrerio.life.module.more.sinashare.SinaShareActivity;
import com.welrerio.life.module.more.sweep.SweepCapActivity;
import com.welrerio.life.module.more.txwbshare.TXWBShareActivity;
import com.welrerio.life.module.more.weixinshare.WeiXinShare;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.MainToast;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
    
    private RelativeLayout rLayout_sweep;
    private RelativeLayout rLayout_more_apprcm;
    private RelativeLayout rLayout_more_feedb;
	private RelativeLayout rLayout_personal_callus;
	private RelativeLayout rLayout_personal_share;
	private RelativeLayout rLayout_about_us;
	private RelativeLayout rLayout_more_check_update;
	/**
	 * The clear-cache row's arrow, progress bar and label are switched as a group: progress and a
	 * busy text while deleting, and the arrow again once the handler receives CLEAR_DOWN.
	 */
	private RelativeLayout rLayout_more_clearPicCache;		//清理缓存
	private ImageView img_more_arr_clearPicCache;			//图片缓存向右箭头
	private ProgressBar pb_more_clearPicCache;
	private TextView txt_more_cacheSize;
	/**
	 * Built once in initView and reused, so every share tap shows the same dialog instance.
	 */
	private Dialog bottomShareDialog;
	
	/**
	 * Created in initView and also given activity results in onActivityResult, so QQ share flows
	 * can finish.
	 */
	private Tencent mTencent;
	
	/**
	 * Only message code the handler acts on; the worker thread sends it once deletion returns.
	 */
	private static final int CLEAR_DOWN=306;
	/**
	 * Set when the user confirms clearing and reset by the handler, so taps on the row are ignored
	 * while a deletion runs.
	 */
	private boolean isClearing=false;
	/**
	 * Static, so it is shared by every instance in the process; this class only sets it to true
	 * before starting a check and never clears it.
	 */
	public static boolean isCheckingVersion=false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_DOWN:
				pb_more_clearPicCache.setVisibility(View.GONE);
				img_more_arr_clearPicCache.setVisibility(View.VISIBLE);
				isClearing=false;
				txt_more_cacheSize.setText("清理缓存");
				MainToast.show(MoreActivity.this, "清理成功", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
    	// Registers this instance in TabMainActivity's shared activity list.
    	TabMainActivity.activities.add(this);
        initView();

    }
    
    /**
     * Must run after setContentView, since every lookup reads views from that layout.
     */
    private void initView() {
    	//二维码
    	rLayout_sweep=(RelativeLayout)findViewById(R.id.rLayout_sweep);
    	rLayout_sweep.setOnClickListener(this);
    	
    	//应用推荐
       rLayout_more_apprcm=(RelativeLayout)findViewById(R.id.rLayout_more_apprcm);
       rLayout_more_apprcm.setOnClickListener(this);
       
       //意见反馈
       rLayout_more_feedb=(RelativeLayout)findViewById(R.id.rLayout_more_feedb);
       rLayout_more_feedb.setOnClickListener(this);
       
       //关于
       rLayout_about_us=(RelativeLayout)findViewById(R.id.rLayout_about_us);
       rLayout_about_us.setOnClickListener(this);
       
       //联系客服
       rLayout_personal_callus=(RelativeLayout)findViewById(R.id.rLayout_personal_callus);
       rLayout_personal_callus.setOnClickListener(this);
       
       //清除缓存
       rLayout_more_clearPicCache=(RelativeLayout)findViewById(R.id.rLayout_more_clearPicCache);
       rLayout_more_clearPicCache.setOnClickListener(this);
       
       //检查更新
       rLayout_more_check_update=(RelativeLayout)findViewById(R.id.rLayout_more_check_update);
       rLayout_more_check_update.setOnClickListener(this);
       
       //分享
       rLayout_personal_share=(RelativeLayout)findViewById(R.id.rLayout_personal_share);
       rLayout_personal_share.setOnClickListener(this);
       
       //图片缓存
       img_more_arr_clearPicCache=(ImageView)findViewById(R.id.img_more_arr_clearPicCache);
       pb_more_clearPicCache=(ProgressBar)findViewById(R.id.pb_more_clearPicCache);
       txt_more_cacheSize=(TextView)findViewById(R.id.txt_more_cacheSize);
       
       //分享窗口
       bottomShareDialog=createBottomShareDialog();
       // The dialog wires its buttons to this activity, so share-choice ids also arrive in onClick
       // below.
       mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
    public void onClick(View v) {
        // Ids come from both activity_more and the share dialog layout; any id not listed falls
        // through with no action.
        switch (v.getId()) {
        case R.id.rLayout_more_apprcm:
            Intent intent_apprec=new Intent(this,AppRecommendActivity.class);
            startActivity(intent_apprec);
            break;
        case R.id.rLayout_sweep:
            Intent intent_sweep=new Intent(this,SweepCapActivity.class);
            startActivity(intent_sweep);
            break;
        case R.id.rLayout_more_feedb:
            Intent intent_feedb=new Intent(this,FeedBackActivity.class);
            startActivity(intent_feedb);
            break;
		case R.id.rLayout_personal_callus:
			// Asks for confirmation before dialling; the cancel button has no body because the
			// AlertDialog closes itself when a button is pressed.
			AlertDialog.Builder callBuilder=new AlertDialog.Builder(this)
			.setTitle("飞鸟科技")
			.setMessage("呼叫客服(10000000000)？")
			.setPositiveButton("呼叫", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL starts the call directly rather than opening the dialer with the
					// number filled in.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "10000000000"));  
					startActivity(intent); 
				}
			})
			.setNegativeButton("取消", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			callBuilder.show();
			break;
		case R.id.rLayout_personal_share:
			bottomShareDialog.show();
			break;
		case R.id.rLayout_more_clearPicCache:
			// Without storage, or while a clear is already running, the tap is ignored silently
			// and no dialog appears.
			if(FileUtil.SDCardExist()&&!isClearing)
			{
				new AlertDialog.Builder(MoreActivity.this)
				.setMessage("是否清除缓存？")
				.setPositiveButton("清除", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The busy state is set before the thread starts, so the row already shows
						// progress while files are being deleted.
						isClearing=true;
						pb_more_clearPicCache.setVisibility(View.VISIBLE);
						img_more_arr_clearPicCache.setVisibility(View.GONE);
						txt_more_cacheSize.setText("正在清理...");
						clearCache();
						
					}
				})
				.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
			break;
		case R.id.rLayout_more_check_update:
			// The network is checked before the flag, so an offline tap shows a toast and leaves
			// isCheckingVersion unchanged.
			if(!CheckUtil.checkNet(MoreActivity.this))
			{
				MainToast.show(MoreActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}
			else
			{
				if(!isCheckingVersion)
				{
					isCheckingVersion=true;
					CheckVersionUpdate.checkVersion(MoreActivity.this,false);
				}
			}
			break;
		case R.id.rLayout_about_us:
			Intent intent_about_us=new Intent(this,AboutUsActivity.class);
			startActivity(intent_about_us);
			break;
		// Each share choice first dismisses the bottom dialog, then hands fixed content to its
		// target.
		case R.id.lLayout_share_to_qq://腾讯QQ分享
			bottomShareDialog.dismiss();
			Bundle params = new Bundle();
			params.putString("targetUrl", "http://www.feiniao.example");
			params.putString("title", "怕麻烦，叫飞鸟");
			params.putString("imageUrl", "http://www.feiniao.example/icon/default/images/img/xp_official_logo.png");
			params.putString("summary", "家政、搬家、维修、回收，飞鸟生活有你想要的各种服务信息，快下载体验吧");
			params.putString("appName", "飞鸟生活");
			params.putString("site", "飞鸟生活YOUR_QQ_APP_ID");
			// All three callbacks are empty, so the outcome of the share, whether success, error
			// or cancel, is not acted on here.
			mTencent.shareToQQ(MoreActivity.this, params, new IUiListener() {
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onComplete(JSONObject obj) {
				}
				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.lLayout_share_to_sina://分享到新浪
			bottomShareDialog.dismiss();
			// The Sina share screen receives only the text under "shareContent", while the TXWB
			// screen below also gets "sharePicUrl".
			Intent xlwbIntent=new Intent(MoreActivity.this,SinaShareActivity.class);
			Bundle xlwbBundle=new Bundle();
			xlwbBundle.putString("shareContent", "家政、搬家、维修、回收，飞鸟生活有你想要的各种服务信息，快下载体验吧");
			xlwbIntent.putExtras(xlwbBundle);
			startActivity(xlwbIntent);
			break;
		case R.id.lLayout_share_to_weixin://微信分享
			bottomShareDialog.dismiss();
			WeiXinShare.shareWebPageToWeiXin(getApplicationContext(),"http://www.feiniao.example",
					"怕麻烦，叫飞鸟", "家政、搬家、维修、回收，飞鸟生活有你想要的各种服务信息，快下载体验吧",
					"http://www.feiniao.example/icon/default/images/img/xp_official_logo.png");
			break;
		case R.id.lLayout_share_to_wxpy://微信朋友圈分享
			bottomShareDialog.dismiss();
			WeiXinShare.shareWebPageToWXPY(getApplicationContext(),"http://www.feiniao.example",
					"怕麻烦，叫飞鸟", "家政、搬家、维修、回收，飞鸟生活有你想要的各种服务信息，快下载体验吧",
					"http://www.feiniao.example/icon/default/images/img/xp_official_logo.png");
			break;
		case R.id.lLayout_share_to_txwb://腾讯微博分享
			bottomShareDialog.dismiss();
			Intent txwbIntent=new Intent(MoreActivity.this,TXWBShareActivity.class);
			Bundle txwbBundle=new Bundle();
			txwbBundle.putString("shareContent", "家政、搬家、维修、回收，飞鸟生活有你想要的各种服务信息，快下载体验吧");
			txwbBundle.putString("sharePicUrl", "http://www.feiniao.example/icon/default/images/img/xp_official_logo.png");
			txwbIntent.putExtras(txwbBundle);
			startActivity(txwbIntent);
			break;
		case R.id.txt_share_sel_cancel:
			bottomShareDialog.dismiss();
			break;
		}
    }
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Deletion runs off the main thread; the handler message is sent once delAllFile returns,
		// and the success toast follows without checking what was deleted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.delAllFile(FileUtil.getCacheDir());
				handler.sendEmptyMessage(CLEAR_DOWN);
			}
		}).start();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only the no-storage case changes the label; when storage is present the label keeps its
		// last text.
		if(!FileUtil.SDCardExist())
		{
			txt_more_cacheSize.setText("未发现存储卡");
		}
	}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back never finishes this activity; it switches the host to the home tab and checks
        // that tab's button instead. Other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            TabMainActivity.mainTabHost.setCurrentTabByTag(TabMainActivity.TAB_TAG_INDEX);
            TabMainActivity.cur_rBtn=TabMainActivity.rBtn_index;
            TabMainActivity.cur_rBtn.setChecked(true);
        }                             
           // Returning true for Back consumes the key, so the default handling that would finish
           // the activity never runs.
           return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing results to Tencent first lets the SDK deliver its share callbacks; the null
		// check covers a result arriving before initView has created it.
		if(mTencent!=null)
		{
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * 底部分享对话框
     */
    private Dialog createBottomShareDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_bottom_dialog_share, null);
		// Setting the minimum width to the display width makes the dialog content span the full
		// screen width.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		LinearLayout lLayout_share_to_qq=(LinearLayout)view.findViewById(R.id.lLayout_share_to_qq);
		lLayout_share_to_qq.setOnClickListener(this);
		LinearLayout lLayout_share_to_sina=(LinearLayout)view.findViewById(R.id.lLayout_share_to_sina);
		lLayout_share_to_sina.setOnClickListener(this);
		LinearLayout lLayout_share_to_weixin=(LinearLayout)view.findViewById(R.id.lLayout_share_to_weixin);
		lLayout_share_to_weixin.setOnClickListener(this);
		LinearLayout lLayout_share_to_wxpy=(LinearLayout)view.findViewById(R.id.lLayout_share_to_wxpy);
		lLayout_share_to_wxpy.setOnClickListener(this);
		LinearLayout lLayout_share_to_txwb=(LinearLayout)view.findViewById(R.id.lLayout_share_to_txwb);
		lLayout_share_to_txwb.setOnClickListener(this);
		TextView txt_share_sel_cancel=(TextView)view.findViewById(R.id.txt_share_sel_cancel);
		txt_share_sel_cancel.setOnClickListener(this);

		Dialog dialog = new Dialog(this, R.style.cusBottomDialog);
		dialog.setContentView(view);
		 // Tapping outside does not close the dialog; the cancel row or a share choice dismisses
		 // it through onClick.
		 dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom-left gravity with both offsets at zero pins the dialog to the bottom edge of the
		// screen.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		return dialog;
	}
}
