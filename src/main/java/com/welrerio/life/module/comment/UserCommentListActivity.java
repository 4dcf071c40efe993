/*
 * Shows the paged comments for one pid, fetched as JSON from the comment URL, and lets a logged-in
 * user open the writing screen. The first page is loaded in onCreate under a progress dialog. Each
 * footer tap raises page, requests that page and appends the parsed items, while the footer's text
 * and enabled state show whether more may exist. The fields page, commentDatas and commentAdapter
 * are read and replaced by the click handler and by both network callbacks. A successful write
 * resets page to 1 and reloads the list from scratch.
 */
package com.welrerio.life.module.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.comment.adapter.UserCommentListAdapter;
import com.welrerio.life.module.comment.entity.ServerComment;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.CheckUtil;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentListActivity extends Activity implements OnClickListener {
    private Button btn_common_back, btn_comment_list_toComment;
    private ListView list_comment_list;
    /** 写评论时的传递参数 */
    private String pid;
    /**
     * Null when the first page was empty or failed to parse; addCommentData then creates the list
     * on the first page that yields items.
     */
    private List<ServerComment> commentDatas;// 评论的信息数据
    private UserCommentListAdapter commentAdapter;
    private Dialog mCusProDialog;// 对话框
    private RelativeLayout rLayout_footView;// 点击加载更多
    private TextView txt_list_foot;// 点击查看更多/暂无更多评论
    private LinearLayout lLayout_list_foot;// 加载中
    /** 当前页数 */
    private String page = "1";
    /**
     * Request code that ties the write screen's result to a reload in onActivityResult.
     */
    private static final int WRITE_COM_CODE = 279;// 写评论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
        checkNet();
    }

    private void initView() {
        // 【返回】
        btn_common_back = (Button) findViewById(R.id.btn_common_back);
        btn_common_back.setOnClickListener(this);
        // 【写点评】
        btn_comment_list_toComment = (Button) findViewById(R.id.btn_comment_list_toComment);
        btn_comment_list_toComment.setOnClickListener(this);
        // 【ListView】
        list_comment_list = (ListView) findViewById(R.id.list_comment_list);
        /** 添加footView */
        View footLayout = getLayoutInflater().inflate(R.layout.view_list_footview, null);
        rLayout_footView = (RelativeLayout) footLayout.findViewById(R.id.rLayout_footView);
        rLayout_footView.setOnClickListener(this);
        txt_list_foot = (TextView) footLayout.findViewById(R.id.txt_list_foot);
        lLayout_list_foot = (LinearLayout) footLayout.findViewById(R.id.lLayout_list_foot);
        // The footer is attached here, before either callback sets an adapter; older Android
        // versions require that order for footers.
        list_comment_list.addFooterView(footLayout);

        /** 获取传递过来的pid */
        Bundle bundle = getIntent().getExtras();
        // This screen must be started with extras holding pid, which then goes into every request
        // URL.
        pid = bundle.getString("pid");
    }

    /** 检查网络 */
    private void checkNet() {
        // Without network only a toast is shown: no dialog is created and nothing is requested.
        if (!CheckUtil.checkNet(this)) {
            MainToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
        } else {
            /** 进度条 */
            mCusProDialog = ComUtil.createCusProgressSmallBlackBgDialog(this);
            // Cancelling the loading dialog closes the whole screen rather than leaving an empty
            // list behind.
            mCusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mCusProDialog.show();

            String comUrl = getComUrl();
            getCommentData(comUrl);
        }
    }

    /** 拼装url */
    private String getComUrl() {
        /** 拼装地址 */
        StringBuffer sb = new StringBuffer();
        sb.append(URLProtocol.COMMENT);
        // For example, pid 42 and page 3 give COMMENT followed by /pid/42/page/3.
        sb.append("/pid/" + pid);
        sb.append("/page/" + page);
        return sb.toString();
    }

    /** 获取评论 */
    private void getCommentData(String comUrl) {
        FinalHttp fh = new FinalHttp();
        fh.get(comUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    // The body is unescaped before parsing. The result replaces commentDatas
                    // rather than appending, which lets the same method serve the reload after a
                    // new comment.
                    commentDatas = parseComData(NetUtil.unescapeUnicode(t));
                    initComListAdapter();
                    // A null list puts the footer in its end state and disables it; otherwise the
                    // footer offers the next page.
                    if (commentDatas == null) {
                        changeFootState(true, true);
                    } else {
                        changeFootState(true, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only the dialog is closed; no adapter is set, so the list stays as it was.
                mCusProDialog.dismiss();
                MainToast.show(UserCommentListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
            }
        });
    }

    /** 加载更多评价 */
    private void addCommentData(String comUrl) {
        FinalHttp fh = new FinalHttp();
        fh.get(comUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    // Unlike getCommentData, this appends to the existing list and keeps the
                    // current adapter when one exists.
                    List<ServerComment> moreComDatas = parseComData(NetUtil.unescapeUnicode(t));
                    if (moreComDatas != null) {
                        if (commentDatas == null) {
                            // 首页未取到时，从这一页开始显示
                            commentDatas = new ArrayList<ServerComment>();
                            commentAdapter = new UserCommentListAdapter(UserCommentListActivity.this, commentDatas);
                            list_comment_list.setAdapter(commentAdapter);
                        }
                        commentDatas.addAll(moreComDatas);
                        commentAdapter.notifyDataSetChanged();
                        changeFootState(true, false);
                    } else {
                        // An empty or unparseable page marks the end: the footer reports no more
                        // comments and stops taking clicks.
                        changeFootState(true, true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Rolls page back so the next tap asks for the same page again. For example, if
                // page 3 fails, page returns to 2 and the next tap requests 3 again. When
                // commentDatas is still null, 1 falls to 0, and the next tap resets it to 1.
                page = (Integer.parseInt(page) - 1) + "";
                changeFootState(true, false);
                MainToast.show(UserCommentListActivity.this, "网络不给力呀", Toast.LENGTH_SHORT);
            }
        });
    }

    /** 解析评论数据 */
    private List<ServerComment> parseComData(String strJson) {
        /** 返回数据 */
        List<ServerComment> list = null;
        // Only the exact body [] means no comments; any other empty array parses into an empty,
        // non-null list.
        if ("[]".equals(strJson)) {
            list = null;
        } else {
            list = new ArrayList<ServerComment>();
            try {
                // A malformed body, or any element that is not an object, throws JSONException and
                // discards the whole page.
                JSONArray array = new JSONArray(strJson);
                for (int i = 0; i < array.length(); i++) {
                    ServerComment comItem = new ServerComment();
                    JSONObject obj = array.getJSONObject(i);
                    /** 姓名 */
                    String username = obj.optString("username");
                    // optString returns an empty string for a missing key, so a blank or literal
                    // null name falls back to the default display name.
                    if (username == null || "null".equals(username) || "".equals(username)) {
                        username = "小跑用户";
                    }
                    comItem.setName(username);
                    /** 内容 */
                    comItem.setContent(obj.optString("content"));
                    /** 时间 */
                    comItem.setTime(obj.optString("post_time"));
                    /** 星级 */
                    comItem.setStar(obj.optString("score"));
                    // Content, post_time and score are stored as the raw strings from the JSON,
                    // empty when absent.
                    list.add(comItem);
                }
            } catch (JSONException e) {
                list = null;
            }
        }
        return list;
    }

    /** 初始化listViewAdapter */
    private void initComListAdapter() {
        // A fresh adapter is built on every full load, even when commentDatas is null, and the
        // initial progress dialog is closed here.
        commentAdapter = new UserCommentListAdapter(this, commentDatas);
        list_comment_list.setAdapter(commentAdapter);
        mCusProDialog.dismiss();
    }

    /** 修改footerView状态 */
    private void changeFootState(boolean click, boolean end) {
        // click chooses between the tappable text and the loading row; end chooses the text and
        // whether the footer responds to taps.
        if (click) {
            txt_list_foot.setVisibility(View.VISIBLE);
            lLayout_list_foot.setVisibility(View.GONE);
        } else {
            txt_list_foot.setVisibility(View.GONE);
            lLayout_list_foot.setVisibility(View.VISIBLE);
        }
        if (end) {
            txt_list_foot.setText("暂无更多评论");
            // A disabled view does not deliver clicks, so no further page is requested once the
            // end is reached.
            rLayout_footView.setEnabled(false);
        } else {
            txt_list_foot.setText("点击查看更多");
            rLayout_footView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 【返回】
            case R.id.btn_common_back:
                finish();
                break;
            // 【写点评】
            case R.id.btn_comment_list_toComment:
                // 获取偏好设置
                PrefUtil prefUtil = PrefUtil.getInstance(this);
                // 【已经登录】
                if (prefUtil.getLogined()) {
                    String uid = prefUtil.getUID();
                    Intent writeCommentIntent = new Intent(this, UserCommentWriteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("pid", pid);
                    writeCommentIntent.putExtras(bundle);
                    // Waiting for a result lets a successful post reload the list in
                    // onActivityResult.
                    startActivityForResult(writeCommentIntent, WRITE_COM_CODE);
                } else {
                    Intent intent_login = new Intent(this, InputSmsCodeActivity.class);
                    // The login screen is started without a result, so nothing here reacts to the
                    // login; the user has to tap write again.
                    startActivity(intent_login);
                }
                break;
            case R.id.rLayout_footView:
                // 还没有评论时重新获取第一页
                page = (commentDatas == null ? 1 : Integer.parseInt(page) + 1) + "";
                // Shows the loading row until a callback restores the text.
                changeFootState(false, false);
                String comUrl_nextPage = getComUrl();
                addCommentData(comUrl_nextPage);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WRITE_COM_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    /** 若成功点评 */
                    page = "1";
                    String comUrl = getComUrl();
                    getCommentData(comUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the Umeng analytics agent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
