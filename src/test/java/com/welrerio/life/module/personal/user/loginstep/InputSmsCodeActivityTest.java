/*
 * Takes the SMS-code login screen through its refusals and then a successful login, against the
 * Backend fetched once for the class. It checks a malformed phone, a code typed before any was
 * requested, a wrong code, and the right code paired with a different phone. It then pairs the
 * right code with its phone, which finishes the screen with RESULT_OK and saves the login in
 * PrefUtil.
 */
package com.welrerio.life.module.personal.user.loginstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputSmsCodeActivityTest {

	private static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.get();
	}

	@Test
	public void logsInWithTheCodeSentToThePhone() {
		InputSmsCodeActivity a = Robolectric.buildActivity(InputSmsCodeActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.edit_inputPhone);
		EditText code = a.findViewById(R.id.edit_inputSmsCode);
		// Starts logged out, so the final getLogined check can only pass through this login.
		PrefUtil.getInstance(a).setLogined(false);

		// A 10-digit number starting with 2 is refused at once with "phone number entered
		// incorrectly".
		phone.setText("2380013800");
		TestApp.click(a.findViewById(R.id.btn_getSmsCode));
		assertEquals("手机号填写有误", ShadowToast.getTextOfLatestToast());

		phone.setText("13800138000");
		code.setText("err"); // no code was asked for yet
		TestApp.click(a.findViewById(R.id.btn_next));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		TestApp.click(a.findViewById(R.id.btn_getSmsCode));
		TestApp.until(() -> "验证码已发送至您手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String sent = backend.codes.get("13800138000");

		// Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 happens to
		// be the code sent.
		code.setText(sent.equals("000000") ? "111111" : "000000");
		TestApp.click(a.findViewById(R.id.btn_next));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// the code of one phone does not log in another
		phone.setText("13800138001");
		// The right code with phone 13800138001 must end on "login failed, please try again" and
		// leave the user logged out.
		code.setText(sent);
		TestApp.click(a.findViewById(R.id.btn_next));
		TestApp.until(() -> "登录失败，请重新操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PrefUtil.getInstance(a).getLogined());

		// Back to the phone the code was sent to; the code field still holds that code.
		phone.setText("13800138000");
		TestApp.click(a.findViewById(R.id.btn_next));
		TestApp.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		PrefUtil pref = PrefUtil.getInstance(a);
		assertTrue(pref.getLogined());
		// The saved uid must equal the one the backend holds for this phone.
		assertEquals(backend.users.get("13800138000").get("uid"), pref.getUID());
	}
}
