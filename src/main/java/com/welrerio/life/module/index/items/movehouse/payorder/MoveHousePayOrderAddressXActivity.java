/*
 * Lets the user pick a start or destination address and hands it back to the calling activity
 * through setResult. Typing in the address field makes a text watcher query a remote place-search
 * endpoint and show up to ten results. An empty field shows locally stored history from the
 * address DAO instead. The district grid and the voice dialog only write into the field, so they
 * reach the search through that same watcher. The isHistory flag, shared by the watcher and the
 * list click handler, decides whether a row click returns a result or only fills the field.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.welrerio.life.R;
import com.welrerio.life.module.index.items.movehouse.payorder.adapter.AddressAdapter;
import com.welrerio.life.module.index.items.movehouse.payorder.dao.AddressDao;
import com.welrerio.life.module.index.items.movehouse.payorder.dao.impl.AddressDaoImpl;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.Address;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveHousePayOrderAddressXActivity extends Activity implements
		OnItemClickListener, OnClickListener, RecognizerDialogListener {

	private TextView tv_clear_history;
	private ProgressBar pb_zairu;
	private ImageView img_voice1, img_voice_clear;
	private Button btn_address_back, btn_address_ok;
	private EditText et_address;
	private LinearLayout ll_null;
	private ListView lv;
	private GridView gv_list;
	private AddressAdapter adapter;
	private List<Address> list;
	private FinalHttp fh;
	/**
	 * name holds the field text with every space removed; temp holds the first search result's
	 * address, which is compared against name to decide whether OK is enabled.
	 */
	private String name, temp;
	// the place search's host; the system property amap.host points it elsewhere
	private String placeSearchUrl = System.getProperty("amap.host", "http://restapi.amap.com") + "/v3/place/text?keywords=";
	/**
	 * Appended after the encoded keyword; the types value is already percent-encoded, so it is
	 * concatenated as is rather than passed through Uri.encode.
	 */
	private String placeSearchParams = "&types=地点%7C公交%7C小区&city=010&extensions=base&key=YOUR_AMAP_KEY";
	private AddressDao addressDao;
	/**
	 * True while the list shows stored history rather than search results; the watcher clears it
	 * on non-empty input and sets it again when the field empties.
	 */
	private boolean isHistory = true;
	private String strStreetStart, strStreetEnd;// 标记要输入的是  起始点 还是  目的地
	// 语音识别接口
	private RecognizerDialog recognizerDialog;
	/**
	 * Collects recognizer text across onResults calls; onEnd empties and nulls it so each voice
	 * session starts fresh.
	 */
	private StringBuffer sb;
	
	/**
	 * Labels for the district grid; grid positions index straight into this array.
	 */
	private String[] addressList = { "崇文区", "宣武区", "东城区", "西城区", "海淀区", "朝阳区",
			"丰台区", "石景山" };
	
	
	private TextWatcher myTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tv_clear_history.setVisibility(View.GONE);
			img_voice1.setVisibility(View.GONE);
			img_voice_clear.setVisibility(View.GONE);
			// trim followed by replace drops every space, so "海淀 区" is searched as "海淀区".
			name = et_address.getText().toString().trim()// 去除所有空格
					.replace(" ", "");
			if (name != null && name.length() > 0) {
				isHistory = false;
				pb_zairu.setVisibility(View.VISIBLE);
				// Each text change sends its own request, and every response that arrives rewrites
				// list and the adapter.
				fh.get(placeSearchUrl + Uri.encode(name) + placeSearchParams, new AjaxCallBack<String>() {
					public void onStart() {
					}

					public void onSuccess(String t) {
						if (t != null && t.length() > 0) {
							pb_zairu.setVisibility(View.GONE);
							img_voice_clear.setVisibility(View.VISIBLE);
							list = new ArrayList<Address>();
							Address s;
							try {
								JSONArray jsonArray = new JSONObject(t)
										.getJSONArray("pois");
								JSONObject jsonObject;
								int index = jsonArray.length();
								// Caps the rows at ten: 25 pois give index 10, while 4 pois give
								// index 4.
								if (jsonArray.length() >= 10) {
									index = 10;
								}
								for (int i = 0; i < index; i++) {
									jsonObject = jsonArray.getJSONObject(i);
									s = new Address(jsonObject
											.getString("name"), jsonObject
											.getString("address"));
									list.add(s);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// With no rows the empty view appears and the adapter's highlight
							// index is cleared.
							if (list != null && list.size() > 0) {
								temp = list.get(0).getAddress();
								adapter.setIndex(et_address.getText()
										.toString());
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								ll_null.setVisibility(View.GONE);
							} else {
								ll_null.setVisibility(View.VISIBLE);
								list = null;
								adapter.setIndex("");
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
							// OK is enabled when the typed text contains the first result's
							// address. The start/end checks below run afterwards and override this
							// whenever that extra is set. For example, with strStreetStart "朝阳区"
							// and name "朝阳区公园", OK is enabled whatever temp is.
							if (temp != null && name != null && name.length() > 0
									&& temp.length() > 0) {
								if (name.indexOf(temp) >= 0) {
									btn_address_ok.setEnabled(true);
								} else {
									btn_address_ok.setEnabled(false);
								}
							}
							if (strStreetStart != null && name != null
									&& name.length() > 0) {
								if (name.indexOf(strStreetStart) >= 0) {
									btn_address_ok.setEnabled(true);
								} else {
									btn_address_ok.setEnabled(false);
								}
							}
							if (strStreetEnd != null && name != null
									&& name.length() > 0) {
								if (name.indexOf(strStreetEnd) >= 0) {
									btn_address_ok.setEnabled(true);
								} else {
									btn_address_ok.setEnabled(false);
								}
							}
						}
					}

					// On failure the list keeps its previous contents and only the spinner is
					// hidden.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						pb_zairu.setVisibility(View.GONE);
						Toast.makeText(MoveHousePayOrderAddressXActivity.this,
								"网络不给力啊。。。", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				// An empty field returns to history mode: results are cleared, OK is disabled, and
				// stored history is reloaded.
				list = null;
				adapter.setIndex("");
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				ll_null.setVisibility(View.VISIBLE);
				img_voice_clear.setVisibility(View.GONE);
				img_voice1.setVisibility(View.VISIBLE);
				btn_address_ok.setEnabled(false);
				isHistory = true;
				initAddressHistory();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {

		}
	};

	/** ****************************** 界面、事件 **************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_house_pay_order_address_x);
		initView();
		// toggleSoftInput flips the keyboard state, so calling it while the keyboard is already
		// open closes it.
		showSoftInput();
		initAddressHistory();
		// initData runs only when connected. It is the step that sets strStreetStart or
		// strStreetEnd and prefills the field, and that prefill fires the watcher's first search.
		checkNet();

	}

	private void checkNet() {
		if (CheckUtil.checkNet(getApplicationContext())) {
			initData();
		} else {
			MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
		}
	}

	private void initView() {
		addressDao = new AddressDaoImpl(this);
		tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
		tv_clear_history.setOnClickListener(this);
		pb_zairu = (ProgressBar) findViewById(R.id.pb_zairu);

		img_voice1 = (ImageView) findViewById(R.id.img_voice1);
		img_voice1.setOnClickListener(this);

		img_voice_clear = (ImageView) findViewById(R.id.img_voice_clear);
		img_voice_clear.setOnClickListener(this);

		btn_address_back = (Button) findViewById(R.id.btn_address_back);
		btn_address_back.setOnClickListener(this);
		btn_address_ok = (Button) findViewById(R.id.btn_address_ok);
		btn_address_ok.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address_name);
		et_address.addTextChangedListener(myTextWatcher);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		ll_null.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv_address);
		lv.setSelector(R.color.trans);
		adapter = new AddressAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		gv_list=(GridView)findViewById(R.id.gv_list);
		gv_list.setSelector(R.color.trans);
		gv_list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 2 and 3 insert only the first two characters. The cursor goes to
				// length-1, which for a three-character label is 2, the end of the inserted text;
				// for example "东城区" becomes "东城" with selection 2.
				switch (position) {
					case 2:
					case 3:
						et_address.setText(addressList[position].substring(0, 2));
						et_address.setSelection(addressList[position].length()-1);
						break;
					default:
						et_address.setText(addressList[position]);
						et_address.setSelection(addressList[position].length());
						break;
				}
				// Shares the toggling behaviour noted in onCreate: a second grid tap can close the
				// keyboard.
				showSoftInput();
			}
		});
		MyAddressAdapter adapter = new MyAddressAdapter();
		gv_list.setAdapter(adapter);
		fh = new FinalHttp();
		
		//语音识别
		recognizerDialog=new RecognizerDialog(this, "appid=YOUR_APP_ID");
		recognizerDialog.setListener(this);
	}

	private void initData() {
		// A "type" extra of "start" selects start-point mode; any other value reads strStreetEnd.
		// Only the field read here is set, so the watcher checks just one of the two.
		if (getIntent().getExtras().getString("type").equals("start")) {
			strStreetStart = getIntent().getExtras().getString("strStreetStart");
			if (strStreetStart != null && strStreetStart.length() > 0) {
				btn_address_ok.setEnabled(true);
				et_address.setText(strStreetStart);
				if (strStreetStart != null && strStreetStart.length() > 0) {
					et_address
							.setSelection(strStreetStart.length());
				}
			} else {
				btn_address_ok.setEnabled(false);
			}
		} else {
			strStreetEnd = getIntent().getExtras().getString("strStreetEnd");
			if (strStreetEnd != null && strStreetEnd.length() > 0) {
				btn_address_ok.setEnabled(true);
				et_address.setText(strStreetEnd);
				if (strStreetEnd != null && strStreetEnd.length() > 0) {
					et_address.setSelection(strStreetEnd.length());
				}
			} else {
				btn_address_ok.setEnabled(false);
			}
		}
	}

	/**
	 * 查询历史搜索记录
	 */
	private void initAddressHistory() {
		// Replaces whatever list held. The clear link appears only in history mode, so history
		// reloaded during a search does not show it.
		list = addressDao.selectAll();
		if (list != null && list.size() > 0) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			if (isHistory)
				tv_clear_history.setVisibility(View.VISIBLE);
		} else {
			adapter.setList(null);
			adapter.notifyDataSetChanged();
			tv_clear_history.setVisibility(View.GONE);

		}
	}

	/**
	 * Both ways of choosing an address call this before finishing, so chosen addresses show up in
	 * later history lists.
	 */
	public void addAddressHistory(Address address) {// 最近搜索的---  历史搜索
		addressDao.add(address);// 添加到本地
	}

	/** 触摸事件 **/
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down outside the focused EditText the keyboard is hidden; the event is
		// still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * rectangle. The comparisons are strict, so a touch exactly on its border counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean hide = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				hide = false;
			} else {
				hide = true;
			}
		}
		return hide;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.move_house_pay_order_address_x, menu);
		return true;
	}

	// 显示软键盘
	private void showSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In search mode a row click returns that result. In history mode it only copies the
		// address into the field, which starts a new search through the watcher.
		if (!isHistory) {
			adapter.setSelectItem(position);
			adapter.notifyDataSetInvalidated();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// list here is the current search results, the same list the adapter shows, so
			// position matches the tapped row.
			bundle.putString("address", list.get(position).getAddress());
			bundle.putString("location", list.get(position).getLocation());
			intent.putExtras(bundle);
			addAddressHistory(new Address(list.get(position).getAddress(), list
					.get(position).getLocation()));

			// 返回目的地坐标
			setResult(RESULT_OK, intent);
			// 关闭Activity
			finish();

		} else {
			et_address.setText(list.get(position).getAddress());
			et_address
					.setSelection(et_address.getText().toString().length());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address_back:
			finish();
			break;
		case R.id.img_voice1:// 语音输入
			showIsrDialog();
			break;
		case R.id.img_voice_clear:
			et_address.setText("");
			img_voice1.setVisibility(View.VISIBLE);
			img_voice_clear.setVisibility(View.GONE);
			break;
		case R.id.btn_address_ok:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("address", et_address.getText().toString());
			// OK returns the typed text with this fixed location string rather than one taken from
			// the search results. Its history entry is stored with an empty location.
			bundle.putString("location", "116.704783,39.84056");
			intent.putExtras(bundle);
			addAddressHistory(new Address(et_address.getText().toString(), ""));

			// 返回目的地坐标
			setResult(RESULT_OK, intent);
			// 关闭Activity
			finish();
			break;
		case R.id.tv_clear_history:// 清空历史搜索
			// After deleting, initAddressHistory finds no rows and clears the adapter.
			addressDao.deleteAll();
			tv_clear_history.setVisibility(View.GONE);
			initAddressHistory();
			break;

		default:
			break;
		}

	}

	
		/** ***********************语音识别  调用讯飞库 ********************************** */

	private void showIsrDialog() {
		recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		// The "poi" engine plus these timing parameters configure the session before show opens
		// the dialog; the listener set in initView receives onResults and onEnd.
		recognizerDialog.setEngine("poi", "vad_bos=4000,vad_eos=2000", null);// 引擎   开始录音时间    结束录音时间
		recognizerDialog.show();
	}

	/**
	 * Runs whether or not error is set. Recognized text is appended after the existing field text
	 * instead of replacing it, with any "null" substrings removed, and the cursor moves to the
	 * end.
	 */
	public void onEnd(SpeechError error) {

		if (sb != null && !TextUtils.isEmpty(sb.toString())) {
			String preTxt = et_address.getText().toString();
			et_address.setText(preTxt + sb.toString().replace("null", ""));
			String curTxt = et_address.getText().toString();
			if (curTxt != null && curTxt.length() > 0) {
				et_address.setSelection(curTxt.length());
			}
		}

		// 清空
		if (sb != null) {
			sb.setLength(0);
			sb = null;
		}
	}
	
	// 语音识别回调
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		if (sb == null) {
			sb = new StringBuffer();
		}
		// Only the first candidate of each batch is appended.
		sb.append(results.get(0).text);
	}

	
	private class ViewHolder {
		TextView tv;
	}

	/**
	 * Serves addressList to the grid and reuses row views by storing a ViewHolder in each view's
	 * tag.
	 */
	private class MyAddressAdapter extends BaseAdapter {

		public int getCount() {
			return addressList == null ? 0 : addressList.length;
		}
		public Object getItem(int position) {
			// addressList is assigned at construction and never reassigned in this class, so in
			// practice the label string is returned.
			return addressList == null ? 0 : addressList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LinearLayout.inflate(
						MoveHousePayOrderAddressXActivity.this,
						R.layout.simple_address_list, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.simple_tv_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(addressList[position]);
			return convertView;
		}
	}
}
