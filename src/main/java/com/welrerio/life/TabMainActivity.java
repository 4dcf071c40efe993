/*
 * Hosts four tab screens in a TabHost and drives the switching from a radio group: each checked
 * button shows the tab with the matching tag and is remembered in cur_rBtn. onCreate must run
 * initView, setContentIntent and setTabs in that order, because setTabs uses the TabHost fetched
 * in initView and the intents built in setContentIntent. The personal tab opens only when the
 * login flag is set. Otherwise the SMS login screen is started for a result and the previously
 * checked button is checked again. The TabHost, the activities list and two of the buttons are
 * static, so they outlive any one instance.
 */
package com.welrerio.life;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.welrerio.life.module.index.IndexActivity;
import com.welrerio.life.module.more.MoreActivity;
import com.welrerio.life.module.personal.PersonalActivity;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.tips.TipsActivity;
import com.welrerio.life.module.utils.PrefUtil;

import java.util.ArrayList;

public class TabMainActivity extends TabActivity implements OnCheckedChangeListener {
    private RadioGroup rGroup_main_taps;
    private RadioButton rBtn_tips, rBtn_personal, rBtn_more;

    /**
     * Static, so it holds the host of the most recently created TabMainActivity and is null until
     * one has run initView.
     */
    public static TabHost mainTabHost;

    /**
     * Each intent becomes the content of one tab, so the named activity runs embedded in that tab.
     */
    private Intent indexIntent, tipsIntent, personalIntent, moreIntent;

    // 【更多】
    private static final String TAB_TAG_MORE = "moreTag";

    // 【优惠】
    private static final String TAB_TAG_TIPS = "tipsTag";

    // 【个人】
    private static final String TAB_TAG_PERSONAL = "personalTag";

    // 【首页】
    public static final String TAB_TAG_INDEX = "indexTag";

    // 【退出程序】
    public static ArrayList<Activity> activities = new ArrayList<Activity>();

    // 【首页】默认选择；cur_rBtn 记录当前选中的按钮
    public static RadioButton rBtn_index, cur_rBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        // 【退出程序】
        activities.add(this);
        initView();
        setContentIntent();
        setTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a single entry, matching the single add in onCreate.
        activities.remove(this);
    }

    /**
     * 【功能：添加组件】
     */
    private void initView() {
        rGroup_main_taps = (RadioGroup) findViewById(R.id.rGroup_main_taps);
        rBtn_index = (RadioButton) findViewById(R.id.rBtn_index);
        rBtn_tips = (RadioButton) findViewById(R.id.rBtn_tips);
        rBtn_personal = (RadioButton) findViewById(R.id.rBtn_personal);
        rBtn_more = (RadioButton) findViewById(R.id.rBtn_more);

        // 【添加点击监听器】
        rGroup_main_taps.setOnCheckedChangeListener(this);
        // 【获取TabHost实例】
        mainTabHost = getTabHost();
    }

    /**
     * 【功能：设置Intent】
     */
    private void setContentIntent() {
        indexIntent = new Intent(this, IndexActivity.class);
        tipsIntent = new Intent(this, TipsActivity.class);
        personalIntent = new Intent(this, PersonalActivity.class);
        moreIntent = new Intent(this, MoreActivity.class);
    }

    /**
     * 【功能：设置所有的tab标签】
     */
    private void setTabs() {
        // 【首页】
        mainTabHost.addTab(createTabSpec(TAB_TAG_INDEX, R.string.index, R.drawable.rbtn_index,
                indexIntent));
        // 【优惠】
        mainTabHost.addTab(createTabSpec(TAB_TAG_TIPS, R.string.tips, R.drawable.rbtn_tips,
                tipsIntent));
        // 【个人】
        mainTabHost.addTab(createTabSpec(TAB_TAG_PERSONAL, R.string.personal,
                R.drawable.rbtn_personal, personalIntent));
        // 【更多】
        mainTabHost.addTab(createTabSpec(TAB_TAG_MORE, R.string.more, R.drawable.rbtn_more,
                moreIntent));

        // 【默认选择首页】
        mainTabHost.setCurrentTabByTag(TAB_TAG_INDEX);
        // Checking the index button keeps the radio group in step with the tab chosen above. The
        // listener is already attached, so onCheckedChanged may also run here and set the same tab
        // and cur_rBtn.
        rBtn_index.setChecked(true);
        cur_rBtn = rBtn_index;
    }

    /**
     * 功能：设置tabSpec】
     */
    private TabSpec createTabSpec(String tag, int title, int icon, Intent intent) {
        // The tag is what setCurrentTabByTag later matches, so each tab needs its own tag.
        TabSpec tabSpec = mainTabHost.newTabSpec(tag);
        tabSpec.setIndicator(getResources().getString(title), getResources().getDrawable(icon));
        tabSpec.setContent(intent);
        return tabSpec;
    }

    /*** RadioButton点击监听器 */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rBtn_index:
                mainTabHost.setCurrentTabByTag(TAB_TAG_INDEX);
                cur_rBtn = rBtn_index;
                break;

            case R.id.rBtn_tips:
                mainTabHost.setCurrentTabByTag(TAB_TAG_TIPS);
                cur_rBtn = rBtn_tips;
                break;

            case R.id.rBtn_personal:
                // 【获取偏好设置】
                PrefUtil prefUtil = PrefUtil.getInstance(this);
                // 【已经登录】
                if (prefUtil.getLogined()) {
                    mainTabHost.setCurrentTabByTag(TAB_TAG_PERSONAL);
                    cur_rBtn = rBtn_personal;
                } else {
                    // Request code 10 is what onActivityResult matches to switch to this tab after
                    // a successful login.
                    Intent intent_login = new Intent(this, InputSmsCodeActivity.class);
                    startActivityForResult(intent_login, 10);
                    // Re-checking the previous button undoes the personal button's check. This
                    // re-enters onCheckedChanged with that button's id and reselects the tab
                    // already showing. For example, on the tips tab, tapping personal while logged
                    // out leaves tips checked and shown.
                    cur_rBtn.setChecked(true);
                }
                break;

            case R.id.rBtn_more:
                mainTabHost.setCurrentTabByTag(TAB_TAG_MORE);
                cur_rBtn = rBtn_more;
                break;

            default:
                break;
        }
    }

    /**
     * 方法描述：实现是登陆成功后跳转到【个人】
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 【个人】
            case 10:
                // 【登陆成功】
                if (Activity.RESULT_OK == resultCode) {
                    // Only RESULT_OK switches; a cancelled login leaves the tab that was restored
                    // in onCheckedChanged.
                    mainTabHost.setCurrentTabByTag(TAB_TAG_PERSONAL);
                    cur_rBtn = rBtn_personal;
                    // setChecked fires onCheckedChanged for the personal button, and that branch
                    // reads the login flag again, so it repeats the switch only if the flag is now
                    // set.
                    cur_rBtn.setChecked(true);
                }
                break;

            default:
                break;
        }

    }

}
