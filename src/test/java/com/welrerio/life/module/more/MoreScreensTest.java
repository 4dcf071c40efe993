/*
 * Checks the smaller screens under the "more" module one by one. These are feedback, about,
 * recommended apps, QR scanning, and sharing to Weibo, Tencent Weibo and WeChat. Feedback and the
 * app list go through the in-process Backend and wait for their asynchronous replies. Scanning
 * builds a camera frame by hand and hands it to the activity as a preview callback. WeChat sharing
 * first runs with no WeChat activity registered, then again with one added to the package manager.
 */
package com.welrerio.life.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.more.about.AboutUsActivity;
import com.welrerio.life.module.more.apprec.AppRecommendActivity;
import com.welrerio.life.module.more.sinashare.SinaShareActivity;
import com.welrerio.life.module.more.sweep.SweepCapActivity;
import com.welrerio.life.module.more.txwbshare.TXWBShareActivity;
import com.welrerio.life.module.more.weixinshare.WeiXinShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
	}

	@Test
	public void feedbackNeedsSixCharactersAndIsStored() {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = a.findViewById(R.id.edit_feedback);
		// Two characters, below the six the test name asks for, so submitting only shows a toast
		// and stores nothing.
		text.setText("太慢");
		TestApp.click(a.findViewById(R.id.btn_feedback_submit));
		assertEquals("再写点内容吧", ShadowToast.getTextOfLatestToast());
		text.setText("希望增加夜间服务");
		TestApp.click(a.findViewById(R.id.btn_feedback_submit));
		// The accepted text has eight characters; the screen finishes once the Backend has stored
		// it.
		TestApp.until(a::isFinishing);
		assertEquals("谢谢您的意见", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.feedbacks.contains("希望增加夜间服务"));
		assertFalse(backend.feedbacks.contains("太慢"));
	}

	@Test
	public void aboutPageGoesBack() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		TestApp.click(a.findViewById(R.id.btn_common_back));
		assertTrue(a.isFinishing());
	}

	@Test
	public void recommendedAppsOpenTheirDownload() {
		AppRecommendActivity a = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_apprec);
		TestApp.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The second app's row starts a VIEW Intent for its download link.
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.life-service.example/download/worker.apk", view.getDataString());
	}

	@Test
	public void scanningDecodesAQrCodeFromTheCamera() throws Exception {
		SweepCapActivity a = Robolectric.buildActivity(SweepCapActivity.class).setup().get();
		// Robolectric's camera has a preview size, and the frame below is built to exactly that
		// size.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("http://www.life-service.example/app", BarcodeFormat.QR_CODE,
				Math.min(size.width, size.height), Math.min(size.width, size.height));
		// A YUV 4:2:0 frame holds width×height luma bytes plus half as many chroma bytes; a
		// 320×240 preview would need 76800 + 38400 = 115200 bytes. Chroma bytes are left at 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The square QR code sits at the top left. Dark modules get luma 0 and every other
				// pixel 255, so the area outside the code reads as white.
				boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// the device hands its preview frames to the screen
		camera.setPreviewCallback(a);
		// Delivers the frame to the activity as the camera would; the activity was registered as
		// the callback on the line above.
		shadowOf(camera).invokePreviewCallback(frame);
		// Waits until a txt_code view exists in the activity, then checks that it holds the
		// encoded link.
		TestApp.until(() -> a.findViewById(R.id.txt_code) != null);
		assertEquals("http://www.life-service.example/app", ((TextView) a.findViewById(R.id.txt_code)).getText().toString());
	}

	@Test
	public void weiboSharingCountsAndAsksToSignIn() {
		Intent share = new Intent().putExtra("shareContent", "快来试试小跑生活").putExtra("sharePicUrl", "");
		SinaShareActivity sina = Robolectric.buildActivity(SinaShareActivity.class, share).setup().get();
		assertEquals("未绑定", ((TextView) sina.findViewById(R.id.txt_has_oauth)).getText().toString());
		// The limit counts down from 100, and the 8-character share text leaves 92; with no extras
		// the empty screen below shows the full 100.
		assertEquals("92", ((TextView) sina.findViewById(R.id.txt_input_num_limit)).getText().toString());
		TestApp.click(sina.findViewById(R.id.btn_to_share));
		// With no account bound, pressing share only shows this toast.
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		SinaShareActivity empty = Robolectric.buildActivity(SinaShareActivity.class).setup().get();
		assertEquals("100", ((TextView) empty.findViewById(R.id.txt_input_num_limit)).getText().toString());

		// Clears earlier toasts so the check below sees only the Tencent screen's toast.
		ShadowToast.reset();
		TXWBShareActivity tx = Robolectric.buildActivity(TXWBShareActivity.class, share).setup().get();
		// Here the limit is 140, so the same 8 characters leave 132.
		assertEquals("132", ((TextView) tx.findViewById(R.id.txt_input_num_limit)).getText().toString());
		TestApp.click(tx.findViewById(R.id.btn_to_share));
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinSharingHandsTheLinkToWeChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WeiXinShare.shareWebPageToWeiXin(app, "http://www.life-service.example", "标题", "说明", "");
		// With no WeChat activity known to the package manager, sharing stops at this toast.
		assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());

		ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		// Registers WeChat's timeline share activity with a SEND text/plain filter, so the second
		// share call finds a target.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(moments);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(moments,
				new android.content.IntentFilter(Intent.ACTION_SEND, "text/plain"));
		WeiXinShare.shareWebPageToWXPY(app, "http://www.life-service.example", "标题", "说明", "");
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(moments, sent.getComponent());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.life-service.example"));
	}
}
