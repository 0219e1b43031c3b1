/*
 * Drives the account screens end to end under Robolectric against a StubServer: login,
 * registration with an SMS code read back from a delivered message, the three-screen password
 * reset, and what each screen refuses. Robolectric does not launch the screens the app starts, so
 * each test takes the started Intent from nextStarted and builds the next activity from it.
 * Results in the reset chain are handed back by receiveResult. Input is written straight into the
 * fields. Replies arrive asynchronously, so the tests wait on toasts, visibility or finishing
 * through waitFor.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.Fitness.util.CodeUtils;

import stubserver.StubServer;

/** Account: log in, register with an SMS code, reset a forgotten password. */
public class AccountTest extends TestHost {
	/**
	 * The stub server has no member with this number, so registration can create one and the reset
	 * screen refuses it.
	 */
	private static final String NEW_PHONE = "13912345678";

	@Test
	public void loginRefusesWrongPasswordThenAnswersMemberAndKeepsSession() {
		// 我的页面未登录时这样打开登录
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, MEMBER_PHONE);
		type(login, R.id.login_pwd, "654321");
		// 没有网络时提示，留在登录页
		server.stop();
		// The stub is stopped so the submit fails as if offline. The finally block restarts it
		// even if an assertion fails, so the later steps still have a server.
		try {
			click(login, R.id.login_submit);
			waitFor(() -> login.getString(R.string.network).equals(lastToast()));
			assertFalse(login.isFinishing());
		} finally {
			server = StubServer.start();
		}
		click(login, R.id.login_submit);
		// The stub refuses the wrong password, and its message is shown as the toast.
		waitFor(() -> lastToast().equals("密码错误"));
		assertFalse(login.isFinishing());

		type(login, R.id.login_pwd, MEMBER_PASSWORD);
		click(login, R.id.login_submit);
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", lastToast());
		// On success LoginActivity answers with result code 2004. Its intent carries the nickname
		// and an avatar URL built on the stub's base URL.
		assertEquals(2004, shadowOf(login).getResultCode());
		Intent answer = shadowOf(login).getResultIntent();
		assertEquals("健身达人", answer.getStringExtra("nikename"));
		assertEquals(server.baseUrl() + "/img/avatar.png", answer.getStringExtra("personphoto"));

		// 之后的会员请求带着保存的会话：优惠券列表是这个会员的
		Intent toCoupons = new Intent(RuntimeEnvironment.getApplication(), DiscountListActivity.class)
				.putExtra("user_id", server.member(MEMBER_PHONE).id);
		DiscountListActivity coupons = Robolectric.buildActivity(DiscountListActivity.class, toCoupons).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.discountlist);
		// The coupon list's adapter is wrapped for header views, so the count is read from the
		// wrapped adapter. Two coupons show that the request carried this member's saved session.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
	}

	@Test
	public void registerFillsSmsCodeAndCreatesMember() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register);
		// The click only records the start. The activity is built from the Intent that started()
		// has checked.
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, started(RegistActivity.class)).setup().get();

		type(reg, R.id.reg_phone, NEW_PHONE);
		click(reg, R.id.reg_send_code);
		// Once a code has been sent, the send button is replaced by the countdown view, so waiting
		// for that swap means the stub has issued a code.
		waitFor(() -> reg.findViewById(R.id.reg_send_code_repeat).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reg.findViewById(R.id.reg_send_code).getVisibility());
		// The message contains the code the stub issued, and the screen must pick it out of the
		// text into reg_code.
		sms("【乐卡】您的验证码是" + server.lastCode(NEW_PHONE) + "，60秒内有效。");
		assertEquals(server.lastCode(NEW_PHONE), text(reg, R.id.reg_code));

		type(reg, R.id.reg_pwd, "abc123");
		type(reg, R.id.reg_repeatpwd, "abc123");
		click(reg, R.id.reg_submit);
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", lastToast());
		// The stored password must equal the md5 of the typed one. signIn then proves the new
		// account works.
		assertEquals(CodeUtils.md5("abc123"), server.member(NEW_PHONE).password);
		signIn(NEW_PHONE, "abc123");
	}

	@Test
	public void resetThroughThreeScreensLeavesOnlyNewPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_pwd);
		BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class,
				started(BackPasswordActivity.class)).setup().get();
		type(back, R.id.backpwd_phone, MEMBER_PHONE);
		click(back, R.id.backpwd_submit);
		// BackPasswordActivity waits for a server reply before it moves on, so the next screen is
		// awaited with waitStarted instead of being read at once.
		Intent toCheck = waitStarted(CheckPhoneActivity.class);

		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class, toCheck).setup().get();
		assertEquals(MEMBER_PHONE, text(check, R.id.check_phone));
		click(check, R.id.check_send_code);
		waitFor(() -> check.findViewById(R.id.check_send_code_repeat).getVisibility() == View.VISIBLE);
		sms("您正在找回密码，验证码" + server.lastCode(MEMBER_PHONE));
		assertEquals(server.lastCode(MEMBER_PHONE), text(check, R.id.check_code));
		click(check, R.id.check_submit);
		// CheckPhoneActivity starts SetPwdActivity without any reply being awaited, so started()
		// can read the Intent at once.
		Intent toSet = started(SetPwdActivity.class);

		SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, toSet).setup().get();
		type(set, R.id.set_pwd, "654321");
		type(set, R.id.set_repeatpwd, "654321");
		click(set, R.id.setpwd_submit);
		waitFor(() -> set.isFinishing());
		assertEquals("重置密码成功", lastToast());
		// The chain closes from its end: SetPwd's result goes to CheckPhone, and then CheckPhone's
		// result goes to BackPassword, and each of them finishes on receiving it.
		shadowOf(check).receiveResult(toSet, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertTrue(check.isFinishing());
		shadowOf(back).receiveResult(toCheck, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		assertTrue(back.isFinishing());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.login_phone, MEMBER_PHONE);
		type(again, R.id.login_pwd, MEMBER_PASSWORD);
		click(again, R.id.login_submit);
		// The old password now fails, and only the new one signs in.
		waitFor(() -> lastToast().equals("密码错误"));
		signIn(MEMBER_PHONE, "654321");
	}

	/** What the register screen refuses before and after asking the server, and the countdown's end. */
	@Test
	public void registerRefusesWrongInputsAndHonoursServerCodeLimits() {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Five digits fail the screen's own check, so the toast appears at once and no request is
		// made.
		type(reg, R.id.reg_phone, "12345");
		click(reg, R.id.reg_send_code);
		assertEquals("手机号不正确", lastToast());

		type(reg, R.id.reg_phone, MEMBER_PHONE);
		click(reg, R.id.reg_send_code);
		// The server refuses a number that is already registered and records no code for it.
		waitFor(() -> lastToast().equals("手机号已注册"));
		assertNull(server.lastCode(MEMBER_PHONE));

		type(reg, R.id.reg_phone, NEW_PHONE);
		click(reg, R.id.reg_send_code);
		waitFor(() -> reg.findViewById(R.id.reg_send_code_repeat).getVisibility() == View.VISIBLE);
		String code = server.lastCode(NEW_PHONE);
		// idleFor advances the main looper's clock. At 30 s into a 60 s countdown the timer shows
		// 30秒, and another 31 s ends it and brings the send button back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30秒", text(reg, R.id.send_code_time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", text(reg, R.id.send_code_text_f));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_send_code).getVisibility());
		// 服务器的时钟还没过60秒
		click(reg, R.id.reg_send_code);
		waitFor(() -> lastToast().equals("验证码60s发送一次，请稍后"));
		// The first code is still the current one, so the checks below can use it.
		assertEquals(code, server.lastCode(NEW_PHONE));

		// Each row holds phone, code, password, repeat and the expected toast, and breaks one rule
		// while the rest are valid. The wrong code is 0000, or 1111 when the real code is 0000, so
		// it never matches by chance.
		String[][] wrong = {
				{ "1391234", code, "abc123", "abc123", "输入正确手机号" },
				{ NEW_PHONE, "0000".equals(code) ? "1111" : "0000", "abc123", "abc123", "验证码不正确" },
				{ NEW_PHONE, code, "", "", "密码不能为空" },
				{ NEW_PHONE, code, "abc123", "abc124", "两次密码不相同" } };
		for (String[] w : wrong) {
			type(reg, R.id.reg_phone, w[0]);
			type(reg, R.id.reg_code, w[1]);
			type(reg, R.id.reg_pwd, w[2]);
			type(reg, R.id.reg_repeatpwd, w[3]);
			click(reg, R.id.reg_submit);
			// Each toast is read at once after the click, so these refusals happen before any
			// request.
			assertEquals(w[4], lastToast());
		}
		// settle gives any late reply time to arrive before the test asserts that nothing was
		// registered.
		settle(300);
		assertFalse(reg.isFinishing());
		assertNull(server.member(NEW_PHONE));
	}

	/** The reset chain stops at an unregistered number, a wrong code and two different passwords. */
	@Test
	public void resetRefusesUnknownNumberWrongCodeAndUnequalPasswords() {
		BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class).setup().get();
		type(back, R.id.backpwd_phone, NEW_PHONE);
		click(back, R.id.backpwd_submit);
		waitFor(() -> lastToast().equals("手机号未注册"));
		// The refusal starts no screen, so nextStarted has nothing.
		assertNull(nextStarted());

		// Each later screen is built straight from the phone extra it needs, so its refusal is
		// tested on its own.
		Intent toCheck = new Intent(RuntimeEnvironment.getApplication(), CheckPhoneActivity.class).putExtra("phone", MEMBER_PHONE);
		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class, toCheck).setup().get();
		click(check, R.id.check_send_code);
		waitFor(() -> check.findViewById(R.id.check_send_code_repeat).getVisibility() == View.VISIBLE);
		String code = server.lastCode(MEMBER_PHONE);
		// The same rule as in the registration test: never the real code.
		type(check, R.id.check_code, "0000".equals(code) ? "1111" : "0000");
		click(check, R.id.check_submit);
		assertNull(nextStarted());

		Intent toSet = new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class).putExtra("phone", MEMBER_PHONE);
		SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, toSet).setup().get();
		type(set, R.id.set_pwd, "654321");
		type(set, R.id.set_repeatpwd, "654322");
		click(set, R.id.setpwd_submit);
		assertEquals("两次密码不相同", lastToast());
		settle(300);
		assertFalse(set.isFinishing());
		// The stored password is still the md5 of the original one.
		assertEquals(CodeUtils.md5(MEMBER_PASSWORD), server.member(MEMBER_PHONE).password);
	}

	/** Opened by an H5 page, login wakes the page instead of answering the My tab. */
	@Test
	public void loginFromH5PageWakesThePage() {
		boolean[] woken = new boolean[1];
		// The listener is static, and the one-element array lets the lambda record that it was
		// called.
		LoginActivity.setWakeUpListener(() -> woken[0] = true);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "H5");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		type(login, R.id.login_phone, MEMBER_PHONE);
		type(login, R.id.login_pwd, MEMBER_PASSWORD);
		click(login, R.id.login_submit);
		waitFor(() -> login.isFinishing());
		assertTrue(woken[0]);
		// Opened from H5, the login leaves no answer for a caller: the result stays
		// RESULT_CANCELED instead of the 2004 success code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}

	// ---------------------------------------------------------------- helpers

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes straight into the field; no key events or focus changes are made.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The activity the app has just started, which must be of this class. */
	private static Intent started(Class<? extends Activity> cls) {
		// nextStarted takes one start each time it is called. The helper fails unless there is one
		// and it targets cls.
		Intent it = nextStarted();
		assertTrue("nothing started", it != null);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Waits for the app to start an activity of this class after a reply. */
	private static Intent waitStarted(Class<? extends Activity> cls) {
		Intent[] it = new Intent[1];
		// The assignment inside the condition keeps the Intent found on the poll that succeeds;
		// every poll takes one start.
		waitFor(() -> (it[0] = nextStarted()) != null);
		assertEquals(cls.getName(), it[0].getComponent().getClassName());
		return it[0];
	}

	/** Delivers an SMS as the system does: SMS_RECEIVED with a GSM SMS-DELIVER PDU (UCS2 text). */
	private static void sms(String body) {
		// The bytes follow the SMS-DELIVER layout in order, so the receiver gets the same extras a
		// real incoming message would carry.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The length byte that follows counts digits, not octets.
		String from = "1069000000";
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per octet with the second digit in the high nibble: "10" becomes
		// 0x01 and "69" becomes 0x96. The loop reads i+1, so the sender must have an even number
		// of digits.
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS2
		// Seven octets fill the timestamp field that comes before the text length in this layout.
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x31, 0x21, 0x43, 0x65, 0x23 });
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS2 the length byte counts octets, two per character here. write keeps only the low
		// eight bits, so a body must stay within 255 bytes.
		pdu.write(text.length);
		pdu.writeBytes(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus and format are the extras of the platform's SMS intent; the receiver is reached by
		// an ordinary broadcast.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling the main looper delivers the broadcast before the caller checks the code field.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
