/*
 * Shows the current user's contact records and lets the user call one. onCreate binds the views,
 * builds the progress and bottom call dialogs and reads the uid from preferences. checkNet then
 * either toasts that the network is down or shows the progress dialog and GETs the contact URL. A
 * successful response is unescaped, parsed into ContactInfo objects and handed to a new
 * ContactListAdapter, and the progress dialog is dismissed. Tapping a row stores its number in tel
 * and opens the bottom dialog, whose dial button starts an ACTION_CALL intent for that number.
 */
package com.welrerio.life.module.personal.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.contact.adapter.ContactListAdapter;
import com.welrerio.life.module.personal.contact.entity.ContactInfo;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.xutil.BitmapUtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * User id read from preferences and appended to the contact URL; it is set in initView, which
     * runs before checkNet.
     */
    private String paramUid;
    private Dialog mCusProDialog;
    /**
     * Parsed rows, also used by onItemClick to map a tapped position back to its record. It is
     * null when the server sent a quoted empty string or the JSON could not be parsed.
     */
    private List<ContactInfo> contactDatas;
    private ContactListAdapter contactListAdapter;

    private ListView list_contact;
    private Button btn_contact_rec_left_menu;
    /**
     * Dash-free number of the last tapped row; onItemClick sets it and the dial button reads it.
     */
    private String tel;
    private Dialog bottomTelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // initView must come first, because checkNet shows mCusProDialog and builds the URL from
        // paramUid, and both are set there.
        initView();
        checkNet();
    }

    private void initView() {
        list_contact = (ListView) findViewById(R.id.list_contact);
        list_contact.setOnItemClickListener(this);

        btn_contact_rec_left_menu = (Button) findViewById(R.id.btn_contact_rec_left_menu);
        btn_contact_rec_left_menu.setOnClickListener(this);

        mCusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
        bottomTelDialog = createBottomTelDialog();

        paramUid = PrefUtil.getInstance(this).getUID();
    }

    private void checkNet() {
        if (!CheckUtil.checkNet(ContactActivity.this)) {
            MainToast.show(ContactActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
        } else {
            mCusProDialog.show();
            getContactData(getContactUrl());
        }
    }

    private String getContactUrl() {
        StringBuffer sb = new StringBuffer();
        // For uid 42 the result is URLProtocol.CONTACT followed by /uid/42.
        sb.append(URLProtocol.CONTACT);
        sb.append("/uid/" + paramUid);
        return sb.toString();
    }

    private void getContactData(String url) {
        FinalHttp fh = new FinalHttp();

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    // The body goes through NetUtil.unescapeUnicode first, so parseContactData
                    // sees that output rather than the raw response.
                    contactDatas = parseContactData(NetUtil.unescapeUnicode(t));

                    if (contactDatas == null) {
                        MainToast.show(ContactActivity.this, "暂无联系记录", Toast.LENGTH_SHORT);
                    }

                    // This runs even when parsing yields null: the adapter is built over a null
                    // list, shows no rows, and the progress dialog is still dismissed.
                    initContactAdapter();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the progress dialog closes and a toast appears; the list keeps
                // whatever adapter it had, which is none on the first load.
                mCusProDialog.dismiss();
                MainToast.show(ContactActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns null for a body that is exactly two double-quote characters, or when the text is not
     * a JSON array of objects. Otherwise it returns one ContactInfo per array element, in array
     * order.
     */
    private List<ContactInfo> parseContactData(String strJson) {
        List<ContactInfo> list = null;
        // A quoted empty string is the no-records case; it is compared as literal text before any
        // JSON parsing.
        if ("\"\"".equals(strJson)) {
            list = null;
        } else {
            list = new ArrayList<ContactInfo>();
            try {
                JSONArray array = new JSONArray(strJson);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    ContactInfo contactInfoItem = new ContactInfo();
                    // optString gives an empty string for a missing key, so a partial object still
                    // produces a row instead of failing.
                    contactInfoItem.setName(obj.optString("name"));
                    contactInfoItem.setType(obj.optString("servtypes"));
                    contactInfoItem.setLimit(obj.optString("servareas"));
                    contactInfoItem.setIc(obj.optString("photo"));
                    contactInfoItem.setTel(obj.optString("telphone"));
                    contactInfoItem.setTime(obj.optString("addtime"));

                    list.add(contactInfoItem);
                }
            } catch (JSONException e) {
                // One malformed element discards the rows already parsed and reports null, the
                // same result as no records.
                list = null;
            }
        }
        return list;
    }

    private void initContactAdapter() {
        // A new adapter is created on each load; BitmapUtilHelper supplies the loader the rows use
        // for the photo field.
        contactListAdapter = new ContactListAdapter(this, contactDatas, BitmapUtilHelper.createBitmapUtil(this));
        list_contact.setAdapter(contactListAdapter);
        mCusProDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contactDatas directly because the adapter was built over this same
        // list.
        ContactInfo contactInfo = contactDatas.get(position);
        // Dashes are stripped before the number is kept for dialing, so 010-1234-5678 becomes
        // 01012345678.
        tel = contactInfo.getTel().replace("-", "");
        bottomTelDialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button and both bottom-dialog buttons; they are told apart
        // by view id.
        switch (v.getId()) {
            case R.id.btn_contact_rec_left_menu:
                finish();
                break;
            case R.id.btn_bottomDialog_tel_dail:
                bottomTelDialog.dismiss();
                // ACTION_CALL places the call directly rather than opening the dialer; the tel:
                // URI carries the number saved by the last row tap.
                Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(telIntent);
                break;

            case R.id.btn_bottomDialog_tel_cancel:
                bottomTelDialog.dismiss();
                break;
        }
    }

    private Dialog createBottomTelDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_tel, null);
        // The minimum width is set to the display width so the sheet spans the screen.
        view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());

        Button btn_bottomDialog_tel_dail = (Button) view.findViewById(R.id.btn_bottomDialog_tel_dail);
        Button btn_bottomDialog_tel_cancel = (Button) view.findViewById(R.id.btn_bottomDialog_tel_cancel);

        btn_bottomDialog_tel_dail.setOnClickListener(this);
        btn_bottomDialog_tel_cancel.setOnClickListener(this);

        Dialog dialog = new Dialog(this, R.style.cusBottomDialog);
        dialog.setContentView(view);
        // Outside touches do not close the sheet; the dial and cancel buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom-left gravity with zero offsets pins the dialog to the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records the span this screen is
        // in front.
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
