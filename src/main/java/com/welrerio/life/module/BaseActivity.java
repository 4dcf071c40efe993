/*
 * Keeps each subclass instance in TabMainActivity's shared activities list from creation to
 * destruction, so exitApp can finish every registered screen at once.
 */
package com.welrerio.life.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welrerio.life.TabMainActivity;

import java.util.Collections;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabMainActivity.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 子类可能又添加了一次
        TabMainActivity.activities.removeAll(Collections.singleton(this));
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
