package com.welrerio.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.welrerio.life.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: runs an Activity (the system property activity, else the manifest's
 * launcher and the screen it hands on to) against the backend stand-in, prints the texts it
 * shows and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("backend stand-in at " + Backend.get().url());
		Context context = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty()
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, name);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Intent next = name.isEmpty() && activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		if (next != null) {
			// the launcher handed on to another screen: that one is the start
			cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(cls, next).setup().get();
		}
		try {
			TestApp.until(() -> false);
		} catch (AssertionError timedOut) {
			// the screen has had its time to load
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		String png = "target/" + cls.getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png);
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
