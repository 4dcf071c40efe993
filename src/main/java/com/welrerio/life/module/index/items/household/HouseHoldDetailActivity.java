/*
 * Shows one household service worker's profile, taken from a serialized ServerHouseKeep passed in
 * the launching intent. onCreate binds the views in initView and then fills them in initData, so
 * initView must run first. One onClick handles every button. Calling, commenting and collecting
 * need a logged-in flag; without it the user goes to the SMS code screen. Dialing posts a contact
 * record, and collecting posts a request and toasts the server's errCode. Tapping the avatar opens
 * a full-screen dialog while an AsyncTask downloads the image to a cache file and reports
 * percentage progress. The dialog's close listeners and the task share the toRunBigHeadTask flag
 * so that closing the dialog stops the download.
 */
package com.welrerio.life.module.index.items.household;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.comment.UserCommentListActivity;
import com.welrerio.life.module.comment.UserCommentWriteActivity;
import com.welrerio.life.module.index.items.household.entity.ServerHouseKeep;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseHoldDetailActivity extends Activity implements View.OnClickListener {
	// 标题
	private Button btn_household_detail_back;
	// 尾部按钮
	private Button btn_household_detail_call;
	private Button btn_household_detail_collect;
	private Button btn_household_detail_comment;
	private Button btn_household_comment_count;
	
	private ImageView img_household_detail_serIc;
	private ImageView img_household_detail_star;
	private TextView txt_household_detail_serName;
	private TextView txt_household_detail_serAge;
	private TextView txt_household_detail_serRace;
	private TextView txt_household_detail_serHome;
	private TextView txt_household_detail_serIsputonglang;
	private TextView txt_household_detail_serIslocallang;
	private TextView txt_household_detail_serExp;
	private TextView txt_household_detail_serType;
	private TextView txt_household_detail_serPrice;
	private TextView txt_household_detail_serLimit;
	private TextView txt_household_detail_serDistance;
	private TextView txt_household_detail_serDesc;
	private TextView txt_household_detail_hasDescTitle;
	// 此服务人员的所属服务公司有，时才有以下控件
	private TextView txt_household_detail_serComp;
	private TextView txt_household_detail_hasComTitle;
	private LinearLayout lLayout_household_detail_hasCom_layout;
	private ImageView img_household_detail_serCompIc;

	private BitmapUtils bu;
	/**
	 * Set once in initData; the click handlers and both uploads read its id as the "pid"
	 * parameter.
	 */
	private ServerHouseKeep houseKeep;

	private Dialog bottomTelDialog;
	/**
	 * Phone number with hyphens removed; it is used to build the tel: URI when dialing.
	 */
	private String tel;

	// 头像大图
	private ImageView img_head_dialog;
	private Dialog headDialog;
	private RelativeLayout rLayout_head_dialog;
	/**
	 * Decoded from the cached download in onPostExecute and recycled by whichever close path runs
	 * first.
	 */
	private Bitmap bigHeadBm;
	
	//进度
	private TextView txt_head_dialog;
	private RelativeLayout rLayout_head_dialog_progress;
	/**
	 * Written on the UI thread by the dialog close listeners and read by the background download
	 * loop; volatile makes the cleared value visible to that loop, so it stops at the next chunk.
	 */
	private volatile boolean toRunBigHeadTask = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_household_detail);

		initView();
		initData();
	}

	private void initView() {
		btn_household_detail_back = (Button) findViewById(R.id.btn_household_detail_back);
		btn_household_detail_back.setOnClickListener(this);

		btn_household_detail_call = (Button) findViewById(R.id.btn_household_detail_call);
		btn_household_detail_call.setOnClickListener(this);
		
		btn_household_comment_count=(Button)findViewById(R.id.btn_household_comment_count);
		btn_household_comment_count.setOnClickListener(this);
		
		btn_household_detail_comment = (Button) findViewById(R.id.btn_household_detail_comment);
		btn_household_detail_comment.setOnClickListener(this);

		btn_household_detail_collect = (Button) findViewById(R.id.btn_household_detail_collect);
		btn_household_detail_collect.setOnClickListener(this);

		img_household_detail_serIc = (ImageView) findViewById(R.id.img_household_detail_serIc);
		img_household_detail_serIc.setOnClickListener(this);

		img_household_detail_star = (ImageView) findViewById(R.id.img_household_detail_star);

		img_household_detail_serCompIc = (ImageView) findViewById(R.id.img_household_detail_serCompIc);

		txt_household_detail_serName = (TextView) findViewById(R.id.txt_household_detail_serName);

		txt_household_detail_serAge = (TextView) findViewById(R.id.txt_household_detail_serAge);

		txt_household_detail_serRace = (TextView) findViewById(R.id.txt_household_detail_serRace);

		txt_household_detail_serHome = (TextView) findViewById(R.id.txt_household_detail_serHome);

		txt_household_detail_serIsputonglang = (TextView) findViewById(R.id.txt_household_detail_serIsputonglang);

		txt_household_detail_serIslocallang = (TextView) findViewById(R.id.txt_household_detail_serIslocallang);

		txt_household_detail_serExp = (TextView) findViewById(R.id.txt_household_detail_serExp);

		txt_household_detail_serType = (TextView) findViewById(R.id.txt_household_detail_serType);
		txt_household_detail_serPrice = (TextView) findViewById(R.id.txt_household_detail_serPrice);
		txt_household_detail_serLimit = (TextView) findViewById(R.id.txt_household_detail_serLimit);
		txt_household_detail_serDistance = (TextView) findViewById(R.id.txt_household_detail_serDistance);
		txt_household_detail_serDesc = (TextView) findViewById(R.id.txt_household_detail_serDesc);
		txt_household_detail_hasDescTitle = (TextView) findViewById(R.id.txt_household_detail_hasDescTitle);
		// 此服务人员的所属服务公司有，时才有以下控件
		txt_household_detail_serComp = (TextView) findViewById(R.id.txt_household_detail_serComp);
		txt_household_detail_hasComTitle = (TextView) findViewById(R.id.txt_household_detail_hasComTitle);
		lLayout_household_detail_hasCom_layout = (LinearLayout) findViewById(R.id.lLayout_household_detail_hasCom_layout);

		// Built once and reused; its dial and cancel buttons use this activity as their listener,
		// so their clicks arrive in onClick.
		bottomTelDialog = createBottomTelDialog();

		bu = BitmapUtilHelper.createBitmapUtil(this);

	}

	private void initData() {
		// The launching intent must carry a ServerHouseKeep under "houseKeep"; every field filled
		// below and every later request reads from it.
		houseKeep = (ServerHouseKeep) getIntent().getExtras().getSerializable("houseKeep");

		txt_household_detail_serName.setText(houseKeep.getName());

		txt_household_detail_serAge.setText(ComUtil.getAge(houseKeep.getAge()) + "岁");// 要计算年龄

		// Strips any existing "族" and then appends one, so "汉族" and "汉" both display as "汉族".
		txt_household_detail_serRace.setText(houseKeep.getRace().replace("族", "") + "族");

		// String.valueOf turns a null home into the text "null", which the check below catches.
		// Spaces are removed first, so a value of only spaces ends up empty.
		String home = String.valueOf(houseKeep.getHome()).replace(" ", "");
		if (home == null || "".equals(home) || "null".equals(home)) {
			txt_household_detail_serHome.setText("");
		} else {
			txt_household_detail_serHome.setText(home + "人");// 可能会有空格
		}

		String isPutong = houseKeep.getIsputonglang();
		// Only the exact string "是" counts as yes; null or any other value shows the negative
		// text.
		if ("是".equals(isPutong)) {
			txt_household_detail_serIsputonglang.setText("懂普通话");
		} else {
			txt_household_detail_serIsputonglang.setText("不懂普通话");
		}

		String isLocal = houseKeep.getIslocallang();
		if ("是".equals(isLocal)) {
			txt_household_detail_serIslocallang.setText("懂本地话");
		} else {
			txt_household_detail_serIslocallang.setText("不懂本地话");
		}

		String exp = houseKeep.getExp();
		if (exp == null || "".equals(exp) || "null".equals(exp)) {
			txt_household_detail_serExp.setText("");
		} else {
			txt_household_detail_serExp.setText(exp + "年经验");// 可能有""=暂无经验；
		}

		String curType = houseKeep.getCurType();
		if (curType == null || "".equals(curType) || "null".equals(curType)) {
			txt_household_detail_serType.setText("");
		} else {
			txt_household_detail_serType.setText("服务类型-" + curType);
		}

		String price = houseKeep.getPrice();
		if (price == null || "".equals(price) || "null".equals(price)) {
			txt_household_detail_serPrice.setText("");
		} else {
			// The unit depends on the service type: "钟点工" gets a per-hour price and every other
			// type, including an empty one, gets per-month. For example, price "30" with type
			// "钟点工" shows "30元/小时".
			if ("钟点工".equals(curType)) {
				txt_household_detail_serPrice.setText(price + "元/小时");
			} else {
				txt_household_detail_serPrice.setText(price + "元/月");
			}
		}

		txt_household_detail_serLimit.setText("服务范围-" + houseKeep.getLimit());

		// The description title and body are shown or hidden together, so an empty description
		// leaves no heading behind.
		if (houseKeep.getDesc() == null || "".equals(houseKeep.getDesc())) {
			txt_household_detail_hasDescTitle.setVisibility(View.GONE);
			txt_household_detail_serDesc.setVisibility(View.GONE);
		} else {
			txt_household_detail_hasDescTitle.setVisibility(View.VISIBLE);
			txt_household_detail_serDesc.setVisibility(View.VISIBLE);
			txt_household_detail_serDesc.setText(houseKeep.getDesc());
		}

		// With no distance the text "附近" is shown instead of a number.
		if (houseKeep.getDistance() == null) {
			txt_household_detail_serDistance.setText("附近");
		} else {
			txt_household_detail_serDistance.setText(ComUtil.FormatDistance(houseKeep.getDistance()) + "km");
		}

		// Each branch covers a half-star band whose upper bound is inclusive. For example, 2.3
		// fails every test up to 2.0, matches the 2.5 test and shows star_ic_25. Anything above
		// 4.5 shows star_ic_50. A negative value skips the first branch and matches the 1.0 test.
		double star = ComUtil.parseStar(houseKeep.getStar());
		if (star >= 0.0 && star <= 0.5) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_05);
		} else if (star <= 1.0) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_10);
		} else if (star <= 1.5) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_15);
		} else if (star <= 2.0) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_20);
		} else if (star <= 2.5) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_25);
		} else if (star <= 3.0) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_30);
		} else if (star <= 3.5) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_35);
		} else if (star <= 4.0) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_40);
		} else if (star <= 4.5) {
			img_household_detail_star.setImageResource(R.drawable.star_ic_45);
		} else {
			img_household_detail_star.setImageResource(R.drawable.star_ic_50);
		}

		bu.setBitmapRound(false);
		bu.display(img_household_detail_serIc, houseKeep.getIc());

		// Only the literal text "null" hides the company block; any other value, including an
		// empty one, shows the name and the company icon.
		if (!"null".equals(houseKeep.getComp())) {
			txt_household_detail_hasComTitle.setVisibility(View.VISIBLE);
			lLayout_household_detail_hasCom_layout.setVisibility(View.VISIBLE);
			txt_household_detail_serComp.setText(houseKeep.getComp());
			bu.setBitmapRound(false);
			bu.display(img_household_detail_serCompIc, houseKeep.getCompIc());
		} else {
			txt_household_detail_hasComTitle.setVisibility(View.GONE);
			lLayout_household_detail_hasCom_layout.setVisibility(View.GONE);
		}

		// For example, "0571-1234" is stored as "05711234".
		tel = houseKeep.getTel().replace("-", "");
	}

	@Override
	public void onClick(View v) {
		// Handles the page buttons, the avatar and the two buttons of the bottom phone dialog,
		// which createBottomTelDialog registers with this listener.
		switch (v.getId()) {
		case R.id.btn_household_detail_back:// 返回
			finish();
			break;
		case R.id.btn_household_detail_call:// 拨打电话
			PrefUtil calPrefUtil = PrefUtil.getInstance(this);
			// Without login the phone dialog never opens, so dialing and the contact upload cannot
			// happen for a user who is not logged in.
			if (calPrefUtil.getLogined()) {//判断是否需要登录
				bottomTelDialog.show();
			} else {
				startActivity(new Intent(this, InputSmsCodeActivity.class));
			}
			break;
		case R.id.btn_household_detail_comment:// 评论
			PrefUtil prefUtil = PrefUtil.getInstance(this);
			if (prefUtil.getLogined()) {
				String uid = prefUtil.getUID();

				Intent intent = new Intent(this, UserCommentWriteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("pid", houseKeep.getId());
				intent.putExtras(bundle);
				startActivity(intent);

			} else {
				startActivity(new Intent(this, InputSmsCodeActivity.class));
			}
			break;
		case R.id.btn_household_comment_count://查看评论
			// Viewing comments only needs the worker id and has no login check.
			Intent intent = new Intent(this, UserCommentListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pid", houseKeep.getId());
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
		case R.id.btn_household_detail_collect:
			PrefUtil prefUtil3 = PrefUtil.getInstance(this);
			if (prefUtil3.getLogined()) {
				String uid = prefUtil3.getUID();
				upLoadCollect(uid);
			} else {
				startActivity(new Intent(this, InputSmsCodeActivity.class));
			}
			break;
		case R.id.img_household_detail_serIc:
			showBigHeadDialog();
			break;
		// The dialog is dismissed before the call starts. The contact record is posted after
		// startActivity, using whatever UID the preferences currently hold.
		case R.id.btn_bottomDialog_tel_dail:// 拨打后，上传拨打记录到服务器
			bottomTelDialog.dismiss();
			Log.i("WelreRioLog---->", "家政详细页拨打了电话:" + tel);
			Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(telIntent);
			PrefUtil telPrefUtil = PrefUtil.getInstance(this);
			String uid = telPrefUtil.getUID();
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
	 * Sends without reporting: with no network nothing is sent, and the empty callbacks ignore
	 * both the result and any failure.
	 */
	private void upLoadContact(String uid) {
		if (CheckUtil.checkNet(this)) {
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", houseKeep.getId());

			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_CONTACT, aParams, new AjaxCallBack<String>() {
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
	 * With no network the user only gets a toast and nothing is sent; otherwise the reply is
	 * passed on to parseCollectResult.
	 */
	private void upLoadCollect(String uid) {
		if (!CheckUtil.checkNet(this)) {
			ComUtil.showToast(HouseHoldDetailActivity.this, "网络不可用");
		} else {
			AjaxParams aParams = new AjaxParams();
			aParams.put("uid", uid);
			aParams.put("pid", houseKeep.getId());

			FinalHttp fh = new FinalHttp();
			fh.post(URLProtocol.UPLOAD_COLLECT, aParams, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String t) {
					// The reply is unicode-unescaped before JSON parsing; a null reply is dropped
					// without a message.
					if (t != null) {
						t = NetUtil.unescapeUnicode(t);
						parseCollectResult(t);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ComUtil.showToast(HouseHoldDetailActivity.this, "收藏失败");
				}
			});
		}
	}

	/**
	 * errCode "0" means success, "1" failure and "2" already collected. A missing or other code
	 * shows nothing, and malformed JSON only prints a stack trace.
	 */
	private void parseCollectResult(String strJson) {
		JSONObject json;
		try {
			json = new JSONObject(strJson);
			String errCode = json.optString("errCode");
			if ("0".equals(errCode)) {
				ComUtil.showToast(HouseHoldDetailActivity.this, "收藏成功");
			} else if ("1".equals(errCode)) {
				ComUtil.showToast(HouseHoldDetailActivity.this, "收藏失败");
			} else if ("2".equals(errCode)) {
				ComUtil.showToast(HouseHoldDetailActivity.this, "请勿重复收藏");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Dialog createBottomTelDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_tel, null);
		// Setting the minimum width to the display width makes the dialog span the whole bottom
		// edge.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());

		Button btn_bottomDialog_tel_dail = (Button) view.findViewById(R.id.btn_bottomDialog_tel_dail);
		Button btn_bottomDialog_tel_cancel = (Button) view.findViewById(R.id.btn_bottomDialog_tel_cancel);
		btn_bottomDialog_tel_dail.setOnClickListener(this);
		btn_bottomDialog_tel_cancel.setOnClickListener(this);

		Dialog dialog = new Dialog(this, R.style.cusBottomDialog);
		dialog.setContentView(view);
		// Touching outside does not close it; only the cancel or dial buttons dismiss it.
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Bottom-left gravity with zero x and y offsets pins the dialog to the bottom-left corner.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so page analytics are recorded for
		// each visible period.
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

	// 点击头像，显示大头像
	private void showBigHeadDialog() {
		// A new view and dialog are built on every avatar tap. img_head_dialog, headDialog and the
		// progress fields are overwritten, so a running task updates the newest dialog's views.
		View view = LayoutInflater.from(this).inflate(R.layout.view_head_large_dialog, null);
		img_head_dialog = (ImageView) view.findViewById(R.id.img_head_dialog);
		img_head_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The image tap, the background tap and the cancel listener all do the same three
				// steps: clear the flag to stop the download, recycle any decoded bitmap, then
				// dismiss.
				toRunBigHeadTask=false;
				
				if (null != bigHeadBm && !bigHeadBm.isRecycled()) {
					bigHeadBm.recycle();
				}
				headDialog.dismiss();
			}
		});
		
		rLayout_head_dialog = (RelativeLayout) view.findViewById(R.id.rLayout_head_dialog);
		rLayout_head_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				toRunBigHeadTask=false;
				
				if (null != bigHeadBm && !bigHeadBm.isRecycled()) {
					bigHeadBm.recycle();
				}
				headDialog.dismiss();
			}
		});

		rLayout_head_dialog_progress = (RelativeLayout) view.findViewById(R.id.rLayout_head_dialog_progress);
		txt_head_dialog = (TextView) view.findViewById(R.id.txt_head_dialog);
		
		// The dialog window is sized to the display's full width and height.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		headDialog = new Dialog(this, R.style.cusLargeHeadDialog);
		headDialog.setContentView(view);
		headDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				toRunBigHeadTask=false;
				
				if (null != bigHeadBm && !bigHeadBm.isRecycled()) {
					bigHeadBm.recycle();
				}
				headDialog.dismiss();
			}
		});
		

		Window window = headDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = width;
		wl.height = height;
		window.setAttributes(wl);
		headDialog.show();

		// 获得大头像
		if (FileUtil.SDCardExist()) {
			// The flag is set before execute so the download loop's first check passes. Without an
			// SD card no task starts and nothing updates the dialog.
			toRunBigHeadTask=true;
			HeadLargeTask headLargeTask = new HeadLargeTask();
			// Downloads the same ic URL that was shown as the thumbnail.
			headLargeTask.execute(houseKeep.getIc());
		}
	}

	/**
	 * Streams the avatar URL into a fixed cache file, publishing percentage text as it goes. It
	 * returns true only when the stream ends while the dialog is still open, and onPostExecute
	 * then decodes the file into the dialog.
	 */
	class HeadLargeTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length; progress is then
				// never published, but the download still proceeds.
				int tol = conn.getContentLength();

				// The file name is fixed, so each download overwrites the previous one.
				File file = new File(FileUtil.getCacheDir(), "/lar_hea_ca.xp");
				FileOutputStream fos = new FileOutputStream(file);

				int len = 0;
				int cur = 0;
				byte[] buf = new byte[1024];
				// The flag is checked before each read of up to 1024 bytes. Once a close listener
				// clears it, the loop exits after the current chunk and the task returns false.
				while (toRunBigHeadTask) {

					len = is.read(buf);

					if (len == -1) {
						break;
					}
					fos.write(buf, 0, len);

					cur += len;
					if (len > 0 && tol > 0) {
						// Integer percentage of the bytes read so far, e.g. 51200 of 204800 bytes
						// gives "25%".
						String per = (cur * 100 / tol) + "%";
						publishProgress(per);
					}

				}

				fos.close();
				is.close();

				// True only if the loop ended at end-of-stream with the flag still set; a dialog
				// closed mid-download yields false.
				if (toRunBigHeadTask) {
					return true;
				} else {
					return false;
				}

			} catch (MalformedURLException e) {
				// A bad URL or any I/O error reports failure, so onPostExecute decodes nothing and
				// only hides the progress overlay.
				return false;
			} catch (IOException e) {
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread, writing the latest percentage into the dialog.
			txt_head_dialog.setText(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			// The cached file is decoded only on success, and only if it exists; it is decoded at
			// full size into bigHeadBm, which the close paths later recycle.
			if (succ) {
				File file = new File(FileUtil.getCacheDir(), "/lar_hea_ca.xp");
				if (file.exists()) {
					bigHeadBm = BitmapFactory.decodeFile(file.getAbsolutePath());
					img_head_dialog.setImageBitmap(bigHeadBm);
				}
			}
			
			// The progress overlay is hidden and the flag cleared whatever the outcome, so a later
			// tap starts from a clean state.
			rLayout_head_dialog_progress.setVisibility(View.GONE);
			toRunBigHeadTask=false;
		}

	}

}
