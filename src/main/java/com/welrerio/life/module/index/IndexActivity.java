/*
 * Shows the app's home screen: a row of service tiles, an auto-rotating banner pager loaded from
 * the server, a city-switch dialog and a server-driven notice dialog. On resume it fetches the
 * notice and banner data over the network, each until one fetch succeeds, then parses the JSON
 * into dialog text or TopInfo pages with matching indicator dots. A Handler re-posts one Runnable
 * every 6 seconds to advance the pager. The hasVpRunnableCallback flag and the onResume, onPause
 * and touch handlers keep at most one such post queued. Tile taps play a scale animation and open
 * the target screen only when it ends.
 */
package com.welrerio.life.module.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.TabMainActivity;
import com.welrerio.life.module.BaseActivity;
import com.welrerio.life.module.index.items.household.HouseHoldListActivity;
import com.welrerio.life.module.index.items.movehouse.payorder.MoveHousePayOrderAddrAndTime;
import com.welrerio.life.module.index.items.orderhourly.OrderHourlyTimeAndType;
import com.welrerio.life.module.index.items.recycle.RecycleListActivity;
import com.welrerio.life.module.index.items.repair.RepairListActivity;
import com.welrerio.life.module.index.items.topvp.IndexViewPagerAdapter;
import com.welrerio.life.module.index.items.topvp.TopInfo;
import com.welrerio.life.module.more.checkupdate.CheckVersionUpdate;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.order.TabOrderActivity;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.jazzyviewpager.JazzyViewPager;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own tiles and for views inside the dialogs it builds, and
 * as the pager's page listener for keeping the dots in sync.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView txt_home_city_switch;
	private ImageView img_household_modu;
	private ImageView img_to_movehouse_modu;// 去搬家模块
	private ImageView img_to_repair_modu;// 去维修模块
	private ImageView img_to_recycle_modu;// 去回收模块
	private ImageView img_orderhourly_modu;
	private ImageView img_to_order_modu;
	/**
	 * One indicator per banner page, indexed like the pager's positions; rebuilt by initDots
	 * whenever banner data arrives.
	 */
	private ImageView[] imgDots;
	private LinearLayout llayout_dotView;
	private RelativeLayout rLayout_index_top;
	private JazzyViewPager vPager_index;
	private LinearLayout lLayout_index_vp;
	/**
	 * Null until a banner fetch succeeds, and also null if that response fails to parse; callers
	 * read its size only after checking hasTopInfo.
	 */
	private List<TopInfo> topDatas;
	private Handler handler = new Handler();
	/**
	 * Copied from topDatas.size() before initDots runs, so the dots array and onPageSelected loop
	 * share the same bound.
	 */
	private int dotCount;
	private static final long VP_RUNNABLE_DELAY = 6 * 1000;// 6秒自动滑动一次
	/**
	 * Advances one page and wraps: with 3 pages and current item 2, (2 + 1) % 3 = 0 returns to the
	 * first page. It then re-posts itself, so rotation continues until something removes the
	 * callback.
	 */
	private Runnable vpSwitchRunnable = new Runnable() {
		@Override
		public void run() {
			if (hasTopInfo && topDatas.size() > 0) {
				vPager_index.setCurrentItem(
						(vPager_index.getCurrentItem() + 1) % topDatas.size());
				// This re-post leaves hasVpRunnableCallback true, which still correctly marks a
				// callback as pending.
				handler.postDelayed(vpSwitchRunnable, VP_RUNNABLE_DELAY);
			}
		}
	};
	/**
	 * Time of the last Back press, in milliseconds; zero means the next press only shows the exit
	 * hint.
	 */
	private long lastBackClickTime = 0;
	/**
	 * Set only after a non-empty banner list is parsed; it stops further fetches in onResume and
	 * gates every post of the rotation runnable.
	 */
	private boolean hasTopInfo = false;
	/**
	 * Guards against posting the runnable twice, which would make the pager advance twice per
	 * interval; every removeCallbacks resets it.
	 */
	private boolean hasVpRunnableCallback = false;
	/**
	 * Decides what the notice OK button does: true just closes the dialog, false closes it and
	 * exits the app. It is set from the server's "cancel" field.
	 */
	private boolean isNoticeCanceled = true;
	/**
	 * Becomes true on the first non-null notice response, so later resumes do not show the notice
	 * again.
	 */
	private boolean hasGotNotice = false;
	private Dialog cityDialog;
	private Dialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Registers this instance in the static list held by TabMainActivity.
		TabMainActivity.activities.add(IndexActivity.this);
		initView();
		// The version check runs only when a network is available at creation; it is not retried
		// later.
		if (CheckUtil.checkNet(IndexActivity.this)) {
			CheckVersionUpdate.checkVersion(IndexActivity.this, true);
		}
	}

	private void initView() {

		txt_home_city_switch = (TextView) findViewById(R.id.txt_home_city_switch);
		txt_home_city_switch.setOnClickListener(this);
		img_household_modu = (ImageView) findViewById(R.id.img_household_modu);
		img_household_modu.setOnClickListener(this);
		img_to_movehouse_modu = (ImageView) findViewById(R.id.img_to_movehouse_module);
		img_to_movehouse_modu.setOnClickListener(this);
		img_to_repair_modu = (ImageView) findViewById(R.id.img_to_repair_modu);
		img_to_repair_modu.setOnClickListener(this);
		img_to_recycle_modu = (ImageView) findViewById(R.id.img_to_recycle_modu);
		img_to_recycle_modu.setOnClickListener(this);
		img_orderhourly_modu = (ImageView) findViewById(R.id.img_orderhourly_modu);
		img_orderhourly_modu.setOnClickListener(this);
		img_to_order_modu = (ImageView) findViewById(R.id.img_to_order_modu);
		img_to_order_modu.setOnClickListener(this);

		rLayout_index_top = (RelativeLayout) findViewById(R.id.rLayout_index_top);
		lLayout_index_vp = (LinearLayout) findViewById(R.id.lLayout_index_vp);
		vPager_index = (JazzyViewPager) findViewById(R.id.vPager_index);
		// Sets the cube transition animation used between banner pages.
		vPager_index.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		vPager_index.setOnPageChangeListener(this);
		// Pauses auto-rotation while a finger is on the pager and restarts the 6-second countdown
		// on release, so a manual swipe is not followed at once by an automatic one.
		vPager_index.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (handler != null && vpSwitchRunnable != null) {
						handler.removeCallbacks(vpSwitchRunnable);
						hasVpRunnableCallback = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (handler != null && vpSwitchRunnable != null) {
						handler.removeCallbacks(vpSwitchRunnable);
						hasVpRunnableCallback = false;
					}
					break;
				// Re-posts only if banner data exists and no callback is pending, which keeps a
				// single queued runnable.
				case MotionEvent.ACTION_UP:
					if (handler != null && vpSwitchRunnable != null) {
						if (hasTopInfo && topDatas.size() > 0) {
							if (!hasVpRunnableCallback) {
								handler.postDelayed(vpSwitchRunnable, VP_RUNNABLE_DELAY);
								hasVpRunnableCallback = true;
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the pager still handles the
				// swipe itself.
				return false;
			}
		});
		llayout_dotView = (LinearLayout) findViewById(R.id.llayout_dotView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rLayout_index_top.getLayoutParams();
			// Keeps the banner area at 48 percent of its width, for example 480 px high for a 1000
			// px wide area. This runs on focus gain because the width is not measured yet in
			// onCreate.
			params.height = (int) (rLayout_index_top.getWidth() * 0.48);
			rLayout_index_top.setLayoutParams(params);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Skips the request when offline; onResume will call this again while hasTopInfo is false.
	 */
	private void initTop() {
		if (CheckUtil.checkNet(IndexActivity.this)) {
			getTopInfo();
		}
	}

	/**
	 * 顶部轮播图信息
	 */
	private void getTopInfo() {
		// The response string has its Unicode escapes expanded before parsing. An empty or
		// unparseable list leaves hasTopInfo false, so the next resume fetches again.
		FinalHttp fh = new FinalHttp();
		fh.get(URLProtocol.INDEX_TOP_INFO,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (t != null) {
							topDatas = parseTopInfo(NetUtil.unescapeUnicode(t));
							if (topDatas != null && topDatas.size() > 0) {
								hasTopInfo = true;
								dotCount = topDatas.size();
								initDots();
								// The background is made transparent and the pager shown only
								// after data exists, so the layout's default look stays while
								// there is nothing to page through.
								rLayout_index_top.setBackgroundColor(getResources().getColor(R.color.trans));
								lLayout_index_vp.setVisibility(View.VISIBLE);
								vPager_index.setAdapter(new IndexViewPagerAdapter(topDatas, IndexActivity.this, 
										BitmapUtilHelper.createBitmapUtil(IndexActivity.this), 
										vPager_index));
								// Starts rotation as soon as data arrives, using the same
								// single-post guard as onResume and the touch handler.
								if (handler != null && vpSwitchRunnable != null) {
									if (hasTopInfo && topDatas.size() > 0) {
										if (!hasVpRunnableCallback) {
											handler.postDelayed(vpSwitchRunnable, VP_RUNNABLE_DELAY);
											hasVpRunnableCallback = true;
										}
									}
								}
							}
						}
					}

					// Failures are ignored; the fetch is retried on the next resume.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}
				});
	}

	/**
	 * Turns a JSON array of banner objects into TopInfo entries. Missing keys become empty strings
	 * through optString, and any malformed array or element makes the whole result null instead of
	 * a partial list.
	 */
	private List<TopInfo> parseTopInfo(String strJson) {
		List<TopInfo> list = new ArrayList<TopInfo>();
		try {
			JSONArray array = new JSONArray(strJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TopInfo info = new TopInfo();
				info.setHid(obj.optString("hid"));
				info.setTitle(obj.optString("title"));
				info.setHeadpic(obj.optString("headpic"));
				info.setUrl(obj.optString("url"));
				info.setClick(obj.optString("click"));
				// The JSON key is spelled "urlsouce"; it must match the server's field name
				// exactly.
				info.setUrlsrc(obj.optString("urlsouce"));
				info.setDesc(obj.optString("description"));
				info.setContent_url(obj.optString("content_url"));
				list.add(info);
			}
		} catch (JSONException e) {
			// Callers treat null the same as an empty list.
			list = null;
		}
		return list;
	}

	/**
	 * 生成小点
	 */
	private void initDots() {
		// The first dot starts white because the pager opens on page 0; onPageSelected recolours
		// the dots after that.
		imgDots = new ImageView[dotCount];
		// Clears dots from an earlier fill so the count always matches the current data.
		llayout_dotView.removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			ImageView dotView = new ImageView(IndexActivity.this);
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.dot_white);
			} else {
				dotView.setBackgroundResource(R.drawable.dot_gray);
			}
			imgDots[i] = dotView;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density-scaled units.
			params.setMargins(5, 7, 5, 7);
			dotView.setLayoutParams(params);
			llayout_dotView.addView(dotView);
		}
	}

	/**
	 * Handles both the tiles and the views inside the dialogs created below, because those dialogs
	 * also register this activity as their click listener.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.txt_home_city_switch) {

			cityDialog = createCityDialog(IndexActivity.this);
			cityDialog.show();
		} else if (v.getId() == R.id.lLayout_city_dialog) {
			cityDialog.dismiss();
		} else if (v.getId() == R.id.btn_notice_ok) {
			// Both branches dismiss the notice. Only the false case, set when the server sends
			// cancel "1", then exits the whole app.
			if (isNoticeCanceled) {
				noticeDialog.dismiss();
			} else {
				noticeDialog.dismiss();
				exitApp(IndexActivity.this);
			}
		} else if (v.getId() == R.id.img_to_order_modu) {
			// Clears any running animation so a repeat tap restarts the scale effect. Each tap
			// starts its screen after the animation ends, not at tap time.
			img_to_order_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Users who are not logged in are sent to the SMS code screen instead of their
					// orders.
					if (!PrefUtil.getInstance(IndexActivity.this).getLogined()) {
						startActivity(new Intent(IndexActivity.this, InputSmsCodeActivity.class));
					} else {
						startActivity(new Intent(IndexActivity.this, TabOrderActivity.class));
					}
				}
			});
			img_to_order_modu.startAnimation(scaleAnim);
		} else if (v.getId() == R.id.img_household_modu) {
			
			img_household_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(IndexActivity.this, HouseHoldListActivity.class));			
				}
			});
			img_household_modu.startAnimation(scaleAnim);
		} else if (v.getId() == R.id.img_to_movehouse_module) {

			img_to_movehouse_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(IndexActivity.this, MoveHousePayOrderAddrAndTime.class));
				}
			});
			img_to_movehouse_modu.startAnimation(scaleAnim);
		} else if (v.getId() == R.id.img_to_repair_modu) {

			img_to_repair_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(IndexActivity.this, RepairListActivity.class));
				}
			});
			img_to_repair_modu.startAnimation(scaleAnim);
		} else if (v.getId() == R.id.img_to_recycle_modu) {

			img_to_recycle_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(IndexActivity.this, RecycleListActivity.class));
				}
			});
			img_to_recycle_modu.startAnimation(scaleAnim);
		} else if (v.getId() == R.id.img_orderhourly_modu) {

			img_orderhourly_modu.clearAnimation();
			final Animation scaleAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.index_img_scale);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(IndexActivity.this, OrderHourlyTimeAndType.class));
				}
			});
			img_orderhourly_modu.startAnimation(scaleAnim);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Relies on imgDots having dotCount entries, which initDots guarantees before the adapter
		// is set.
		for (int i = 0; i < dotCount; i++) {
			if (i == position) {
				imgDots[i].setBackgroundResource(R.drawable.dot_white);
			} else {
				imgDots[i].setBackgroundResource(R.drawable.dot_gray);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries the notice request on every resume until one response arrives, so the notice
		// appears at most once per activity instance.
		if (!hasGotNotice) {
			checkNotice();
		}
		if (!hasTopInfo) {
			initTop();
		}
		// Resetting the time means the first Back press after returning always shows the hint
		// instead of exiting.
		lastBackClickTime = 0;
		MobclickAgent.onResume(IndexActivity.this);
		// Restarts rotation after onPause removed it, but only when banner data is already loaded.
		if (handler != null && vpSwitchRunnable != null) {
			if (hasTopInfo && topDatas.size() > 0) {
				if (!hasVpRunnableCallback) {
					handler.postDelayed(vpSwitchRunnable, VP_RUNNABLE_DELAY);
					hasVpRunnableCallback = true;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(IndexActivity.this);
		// Stops rotation while the screen is not visible, and clears the flag so onResume can post
		// again.
		if (handler != null && vpSwitchRunnable != null) {
			handler.removeCallbacks(vpSwitchRunnable);
			hasVpRunnableCallback = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second Back press within 2000 ms exits. For example, presses at t=0 and t=1500
			// exit, while presses at t=0 and t=2500 only show the hint twice.
			if ((System.currentTimeMillis() - lastBackClickTime) > 2000) {
				MainToast.show(IndexActivity.this, "再按一次退出小跑生活", Toast.LENGTH_SHORT);
				lastBackClickTime = System.currentTimeMillis();
			} else {
				exitApp(IndexActivity.this);
			}
		}
		// Back is handled here and does not finish the activity; other keys reach the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a fresh dialog on each call, sized from the screen width. A 1080 px wide screen gives
	 * an 864 x 540 px window.
	 */
	public Dialog createCityDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_city_dialog, null);
		LinearLayout lLayout_city_dialog = (LinearLayout) view.findViewById(R.id.lLayout_city_dialog);
		// Routes taps on the dialog body back to onClick, which closes the dialog.
		lLayout_city_dialog.setOnClickListener(this);
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		Dialog dialog = new Dialog(context, R.style.cusProgressDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.8);
		wl.height = width / 2;
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	/**
	 * 检查公告信息
	 */
	private void checkNotice() {
		// Offline resumes skip the request, and hasGotNotice stays false so a later resume tries
		// again.
		if (CheckUtil.checkNet(IndexActivity.this)) {
			FinalHttp fh = new FinalHttp();
			fh.get(URLProtocol.INDEX_NOTICE, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t != null) {
						// Set before parsing, so a malformed response still counts as received and
						// is not requested again.
						hasGotNotice = true;
						
						try {
							JSONObject obj = new JSONObject(NetUtil.unescapeUnicode(t));
							String has = obj.optString("notice");
							String title = obj.optString("title");
							String content = obj.optString("content");
							String cancel = obj.optString("cancel");
							if ("1".equals(cancel)) {
								isNoticeCanceled = false;
							} else {
								isNoticeCanceled = true;
							}
							// The dialog is shown only when the "notice" field equals that exact
							// literal, and not after the activity has started finishing, since a
							// late callback could otherwise show a dialog on a closing window.
							if ("有".equals(has) && !isFinishing()) {
								noticeDialog = createNoticeDialog(IndexActivity.this, title, content);
								noticeDialog.show();
							}
						} catch (JSONException e) {
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
				}
			});
		}
	}
	
	/**
	 * Builds a modal notice at 95 percent of screen width and 70 percent of height. Its only way
	 * out is the OK button, which onClick handles.
	 */
	private Dialog createNoticeDialog(Context context, String title, String content) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_notice_dialog, null);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(title);
		TextView txt_desc = (TextView) view.findViewById(R.id.txt_desc);
		StringBuffer sb = new StringBuffer();
		// Splits on the full-width semicolon and puts a blank line after each part. For example
		// "a；b" becomes "a", blank line, "b", blank line.
		String[] strs = content.split("；");
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			sb.append("\n\n");
		}
		txt_desc.setText(sb.toString());
		Button btn_notice_ok = (Button) view.findViewById(R.id.btn_notice_ok);
		btn_notice_ok.setOnClickListener(this);
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		Dialog dialog = new Dialog(context, R.style.cusProgressDialog_has_dim);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.95);
		wl.height = (int) (height * 0.7);
		window.setAttributes(wl);
		// Both back and outside touches are disabled, so the OK button, and through it the
		// isNoticeCanceled choice, decides how the notice closes.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		return dialog;
	}
}
