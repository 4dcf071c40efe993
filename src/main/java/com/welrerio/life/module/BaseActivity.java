package com.welrerio.life.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welrerio.life.TabMainActivity;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabMainActivity.activities.add(this);
    }

    /**
     * 功能：退出整个软件
     */
    protected void exitApp(Context context) {
        for (Activity activity : TabMainActivity.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
