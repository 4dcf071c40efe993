/*
 * Drives the login, register and password-reset screens under Robolectric against the in-process
 * Backend, and checks both what the screens show and what the backend and PrefUtil end up holding.
 * Each test builds its activities directly, types into their fields, clicks through TestApp.click,
 * and passes TestApp.until either a toast text or the activity finishing as its condition. setUp
 * clears only the logged-in flag, not the backend, so users and codes stay from test to test, and
 * each test works with phone numbers of its own.
 */
package com.welrerio.life.module.personal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

	/**
	 * Kept so the tests can read the codes and user records the backend stored, which no screen
	 * shows.
	 */
	private Backend backend;
	/**
	 * App preferences where a successful login leaves the logged-in flag, the uid and the login
	 * mode.
	 */
	private PrefUtil pref;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
		pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
		// Starts each test logged out, so a login left over from an earlier test cannot make a
		// later getLogined check pass by accident.
		pref.setLogined(false);
	}

	/**
	 * setText replaces the whole text, so typing into a field again overwrites what is there
	 * rather than adding to it.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads a label's current text; the reset screen shows its errors in labels rather than in
	 * toasts.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Compares only the start of the latest toast ("verification code sent"), so the longer full
	 * wording also counts; the result is false while no toast has been shown.
	 */
	private static boolean codeSent() {
		String toast = ShadowToast.getTextOfLatestToast();
		return toast != null && toast.startsWith("验证码已发送");
	}

	/**
	 * Opens a fresh login screen, enters the phone and password and taps login. The wait ends when
	 * the screen finishes (a success) or when the "phone and password do not match" toast shows,
	 * so this returns for both right and wrong passwords.
	 */
	private void logIn(String phone, String password) {
		// Without this reset, a mismatch toast left by an earlier call would meet the wait
		// condition before the new login had answered.
		ShadowToast.reset();
		UserLoginActivity l = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(l, R.id.edit_personal_userLogin_inputPhone, phone);
		type(l, R.id.edit_personal_userLogin_inputPsw, password);
		TestApp.click(l.findViewById(R.id.btn_personal_userLogin_login));
		TestApp.until(() -> l.isFinishing() || "手机号和密码不匹配".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the register screen from the login link, shows that a code only works for the phone it
	 * was sent to, logs in with a wrong and then a right password, and finally finds the phone
	 * taken.
	 */
	@Test
	public void registersThenLogsInWithThePassword() {
		UserLoginActivity l = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		TestApp.click(l.findViewById(R.id.txt_personal_userLogin_toRegister));
		// The register screen is built from the intent the login screen fired, so it starts just
		// as it would from that link.
		Intent toRegister = shadowOf(l).getNextStartedActivity();
		UserRegisterActivity r = Robolectric.buildActivity(UserRegisterActivity.class, toRegister).setup().get();
		type(r, R.id.edit_personal_userRegister_inputPhone, "13911110001");
		TestApp.click(r.findViewById(R.id.btn_personal_userRegister_getCheck));
		TestApp.until(PasswordLoginTest::codeSent);
		// The test has no phone to receive the SMS, so it reads the code the backend recorded for
		// 13911110001.
		type(r, R.id.edit_personal_userRegister_inputCheck, backend.codes.get("13911110001"));
		type(r, R.id.edit_personal_userRegister_inputPsw, "secret1");
		// the code was sent to another phone than the one registered
		type(r, R.id.edit_personal_userRegister_inputPhone, "13911110009");
		TestApp.click(r.findViewById(R.id.btn_personal_userRegister_register));
		// Expects "registration failed, please try again"; the next check confirms that no account
		// was made for 13911110009.
		TestApp.until(() -> "注册失败,请重新操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.users.containsKey("13911110009"));
		// Goes back to the phone the code was sent to; the code and password typed earlier are
		// still in their fields.
		type(r, R.id.edit_personal_userRegister_inputPhone, "13911110001");
		TestApp.click(r.findViewById(R.id.btn_personal_userRegister_register));
		TestApp.until(r::isFinishing);
		// On success the register screen hands the phone back to its caller in the result extra
		// "regPhone".
		assertEquals("13911110001", shadowOf(r).getResultIntent().getStringExtra("regPhone"));

		// A wrong password must end on the mismatch toast with the flag still false.
		logIn("13911110001", "wrong12");
		assertFalse(pref.getLogined());
		logIn("13911110001", "secret1");
		assertTrue(pref.getLogined());
		// A right login stores the uid the backend gave this user, and "phone" as the login mode.
		assertEquals(backend.users.get("13911110001").get("uid"), pref.getUID());
		assertEquals("phone", pref.getLoginMod());

		// the phone is taken now
		UserRegisterActivity again = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(again, R.id.edit_personal_userRegister_inputPhone, "13911110001");
		TestApp.click(again.findViewById(R.id.btn_personal_userRegister_getCheck));
		// Asking for a code for a phone that is already registered must give "this phone number is
		// already registered".
		TestApp.until(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Seeds an account with a password, then checks that the reset screen refuses a code that was
	 * never sent and a short password. It then accepts a valid reset, logs in with the new
	 * password, and refuses a reset for a phone that has no account.
	 */
	@Test
	public void resetPasswordLogsInAfterwards() {
		// backend.user creates the record for the phone on first use, so this makes the account
		// without going through the register screen.
		backend.user("13922220002").put("password", "oldpass");
		UserLoginModPswActivity m = Robolectric.buildActivity(UserLoginModPswActivity.class).setup().get();
		type(m, R.id.edit_personal_userLogin_modPsw_inputPhone, "13922220002");
		type(m, R.id.edit_personal_userLogin_modPsw_inputCheck, "err"); // no code was asked for yet
		type(m, R.id.edit_personal_userLogin_modPsw_inputPsw, "newpass");
		TestApp.click(m.findViewById(R.id.btn_personal_userLogin_modPsw_mod));
		// The assertion follows the click with no wait, so this code error is set on the screen at
		// once.
		assertEquals("验证码错误", text(m, R.id.txt_personal_userLogin_modPsw_checkError));
		TestApp.click(m.findViewById(R.id.btn_personal_userLogin_modPsw_getCheck));
		TestApp.until(PasswordLoginTest::codeSent);
		type(m, R.id.edit_personal_userLogin_modPsw_inputCheck, backend.codes.get("13922220002"));
		// the login screen takes no password shorter than 6
		type(m, R.id.edit_personal_userLogin_modPsw_inputPsw, "new1");
		TestApp.click(m.findViewById(R.id.btn_personal_userLogin_modPsw_mod));
		// "new1" has 4 characters, under the minimum of 6, so the label reads "password must be at
		// least 6 characters" and the screen stays open.
		assertEquals("密码至少为6位", text(m, R.id.txt_personal_userLogin_modPsw_pswError));
		type(m, R.id.edit_personal_userLogin_modPsw_inputPsw, "newpass");
		TestApp.click(m.findViewById(R.id.btn_personal_userLogin_modPsw_mod));
		TestApp.until(m::isFinishing);
		// "修改成功" means the change succeeded.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		logIn("13922220002", "newpass");
		assertTrue(pref.getLogined());

		// Without this reset, the codeSent check below would pass on the toast left by the first
		// reset.
		ShadowToast.reset();
		UserLoginModPswActivity none = Robolectric.buildActivity(UserLoginModPswActivity.class).setup().get();
		type(none, R.id.edit_personal_userLogin_modPsw_inputPhone, "13933330003");
		TestApp.click(none.findViewById(R.id.btn_personal_userLogin_modPsw_getCheck));
		TestApp.until(PasswordLoginTest::codeSent);
		type(none, R.id.edit_personal_userLogin_modPsw_inputCheck, backend.codes.get("13933330003"));
		type(none, R.id.edit_personal_userLogin_modPsw_inputPsw, "newpass");
		TestApp.click(none.findViewById(R.id.btn_personal_userLogin_modPsw_mod));
		// 13933330003 has no account, so even with a valid code the reset ends on "this phone
		// number is not registered yet".
		TestApp.until(() -> "该手机号还未注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Tapping QQ login here leaves the user logged out and the login screen open; nothing is
	 * waited for.
	 */
	@Test
	public void qqLoginIsCancelledWithoutAnAccount() {
		UserLoginActivity l = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		TestApp.click(l.findViewById(R.id.imgBtn_personal_userLogin_qqLogin));
		assertFalse(pref.getLogined());
		assertFalse(l.isFinishing());
	}
}
