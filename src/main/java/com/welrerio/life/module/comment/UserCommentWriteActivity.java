/*
 * Lets the user pick a star rating and write text, then posts score, content, pid and uid to the
 * comment upload URL. Before submitting, the code checks for a network and for non-blank text. The
 * errCode in the JSON reply decides the outcome: 0 returns RESULT_OK and closes the screen, while
 * 1 or 2 show a message and disable the submit button. Each rating change updates both the score
 * to be sent and a label naming its band. Touching outside the focused text box hides the soft
 * keyboard.
 */
package com.welrerio.life.module.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;
import com.welrerio.life.module.utils.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentWriteActivity extends Activity implements OnClickListener,
        OnRatingBarChangeListener {
    private Button btn_common_back, btn_comment_write_submit;
    private RatingBar ratBar_comment_write_ServerQuality;
    private TextView txt_comment_write_rat;
    private EditText edit_comment_write;

    /** 默认5颗星 */
    private String paramScore = "5.0";
    /** 写评论时需要穿的参数 */
    private String paramUid, paramPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_write);
        initView();
        initIntent();
    }

    /** 获取pid和uid(参数) */
    private void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paramUid = bundle.getString("uid");
            paramPid = bundle.getString("pid");
        }
    }

    private void initView() {
        // 【返回】
        btn_common_back = (Button) findViewById(R.id.btn_common_back);
        btn_common_back.setOnClickListener(this);
        // 【提交】
        btn_comment_write_submit = (Button) findViewById(R.id.btn_comment_write_submit);
        btn_comment_write_submit.setOnClickListener(this);
        // 【星级】
        ratBar_comment_write_ServerQuality = (RatingBar) findViewById(R.id.ratBar_comment_write_ServerQuality);
        ratBar_comment_write_ServerQuality.setOnRatingBarChangeListener(this);
        txt_comment_write_rat = (TextView) findViewById(R.id.txt_comment_write_rat);
        // 【评论】
        edit_comment_write = (EditText) findViewById(R.id.edit_comment_write);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_back:
                finish();
                break;
            case R.id.btn_comment_write_submit:
                checkInput();
                break;
            default:
                break;
        }
    }

    private void checkInput() {
        if (!CheckUtil.checkNet(this)) {
            MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
        } else {
            /** 获取评论 */
            String inCom = edit_comment_write.getText().toString().trim();
            if (inCom == null || "".equals(inCom)) {
                MainToast.show(this, "请输入您的评论内容", Toast.LENGTH_SHORT);
            } else {
                /** 提交 */
                sendCommentData(inCom);
            }
        }
    }

    private void sendCommentData(String content) {
        /** 提交参数 */
        AjaxParams aParams = new AjaxParams();
        aParams.put("score", paramScore);
        aParams.put("content", content);
        aParams.put("pid", paramPid);
        aParams.put("uid", paramUid);
        FinalHttp fh = new FinalHttp();
        fh.post(URLProtocol.UPLOAD_COMMENT, aParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String t) {
                // A null body is ignored, so no message appears.
                if (t != null) {
                    parseCommentResult(NetUtil.unescapeUnicode(t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                MainToast.show(UserCommentWriteActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
            }
        });
    }

    private void parseCommentResult(String strJson) {
        try {
            JSONObject obj = new JSONObject(strJson);
            // optString yields an empty string when errCode is missing, so a reply without it, or
            // with any other code, changes nothing on screen.
            String errCode = obj.optString("errCode");
            if ("0".equals(errCode)) {
                /** 评价成功 */
                MainToast.show(this, "评价成功", Toast.LENGTH_SHORT);
                // RESULT_OK is what the comment list checks before it reloads its first page.
                setResult(RESULT_OK);
                finish();
            } else if ("2".equals(errCode)) {
                /** 您从未联系过对方，无法评价 */
                MainToast.show(this, "您从未联系过对方，无法评价", Toast.LENGTH_SHORT);
                // After this refusal the button stays disabled until the screen is opened again.
                btn_comment_write_submit.setEnabled(false);
            } else if ("1".equals(errCode)) {
                /** 评价失败 */
                MainToast.show(this, "评价失败", Toast.LENGTH_SHORT);
                btn_comment_write_submit.setEnabled(false);
            }
        } catch (JSONException e) {
            // A body that is not a JSON object lands here, and unlike codes 1 and 2 it leaves the
            // button enabled.
            MainToast.show(this, "评价失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        paramScore = String.valueOf(rating);
        // Each band includes its upper bound: 1.0 gets the first label, 3.0 and 2.5 both get the
        // third, and anything above 4, such as 4.5, gets the last.
        if (rating >= 0 && rating <= 1) {
            txt_comment_write_rat.setText("差(" + paramScore + ")");
        } else if (rating > 1 && rating <= 2) {
            txt_comment_write_rat.setText("一般(" + paramScore + ")");
        } else if (rating > 2 && rating <= 3) {
            txt_comment_write_rat.setText("良好(" + paramScore + ")");
        } else if (rating > 3 && rating <= 4) {
            txt_comment_write_rat.setText("优秀(" + paramScore + ")");
        } else {
            txt_comment_write_rat.setText("十分满意(" + paramScore + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN is checked, and the event is always passed on, so the touched view
            // still receives it after the keyboard is hidden.
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // getLocationInWindow gives the box's position in window coordinates, the same frame
            // as the activity's touch event, so the two can be compared directly.
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside; for a box at
            // left 20 and width 300, only x strictly between 20 and 320 counts as inside.
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // When nothing has focus, or the focused view is not an EditText, the keyboard is never
        // hidden.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // The token is null when the view is not attached to a window, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
