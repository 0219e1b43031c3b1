/*
 * Drives the account info screen and the screens it starts (nickname, password, phone binding,
 * photo and log out) against StubServer as a signed-in member. Each test opens the info screen
 * from the My tab through openUserinfo, clicks a control and builds the started activity from its
 * intent. It then checks both the toast and the server's member record. Results of screens started
 * for a result are passed back by hand through handBack, since the built activities are not
 * linked, and the main controller is paused and resumed so the My tab rereads the member.
 */
package com.altevan.Fitness;

import static com.altevan.Fitness.MyTabTest.myTab;
import static com.altevan.Fitness.MyTabTest.openMyTab;
import static com.altevan.Fitness.MyTabTest.started;
import static com.altevan.Fitness.MyTabTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altevan.Fitness.util.CodeUtils;

import stubserver.StubServer;

/** The account info screen, opened from the My tab by a signed-in member. */
public class UserinfoTest extends TestHost {

	/**
	 * Kept so that tests can pause and resume the main screen after a change.
	 */
	private ActivityController<MainActivity> main;
	private UserinfoActivity info;

	/** Signs in, opens the My tab and from it the account info screen. */
	private UserinfoActivity openUserinfo() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		main = openMyTab();
		myTab(main.get()).findViewById(R.id.myheadinfo).performClick();
		// Built from the intent the My tab's header click started.
		info = Robolectric.buildActivity(UserinfoActivity.class, started(UserinfoActivity.class)).setup().get();
		return info;
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void handBack(Activity from, Intent started, Activity finished) {
		// Copies the finished screen's result code and data into the starter's result callback for
		// the given request intent.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void showsTheMemberAndChangesTheNickname() {
		openUserinfo();
		assertEquals("健身达人", text(info.getWindow().getDecorView(), R.id.account_nikename));
		assertEquals(MEMBER_PHONE, text(info.getWindow().getDecorView(), R.id.bindphone));

		click(info, R.id.updatename);
		Intent it = started(UpdatenameActivity.class);
		UpdatenameActivity update = Robolectric.buildActivity(UpdatenameActivity.class, it).setup().get();
		assertEquals("健身达人", text(update.getWindow().getDecorView(), R.id.upname));
		// An empty nickname is refused before any request, and the screen stays open.
		type(update, R.id.upname, "");
		click(update, R.id.nike_submit);
		assertEquals("请输入昵称", lastToast());
		assertFalse(update.isFinishing());

		type(update, R.id.upname, "新昵称");
		click(update, R.id.nike_submit);
		waitFor(() -> update.isFinishing());
		assertEquals("修改昵称成功", lastToast());
		// Passing the result back is what makes the info screen show the new name; the server
		// stores it too.
		handBack(info, it, update);
		assertEquals("新昵称", text(info.getWindow().getDecorView(), R.id.account_nikename));
		assertEquals("新昵称", server.member(MEMBER_PHONE).name);

		// the server refuses (the session is gone): the screen stays and hands nothing back
		click(info, R.id.updatename);
		UpdatenameActivity refused = Robolectric.buildActivity(UpdatenameActivity.class, started(UpdatenameActivity.class)).setup().get();
		// Resetting after the screen is built drops the member's session, so the same kind of
		// submit is refused by the server.
		server.reset();
		type(refused, R.id.upname, "又一个昵称");
		click(refused, R.id.nike_submit);
		waitFor(() -> "修改昵称失败".equals(lastToast()));
		assertFalse(refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		server.stop();
		try {
			// With the server stopped, the same screen shows the network message instead.
			click(refused, R.id.nike_submit);
			waitFor(() -> refused.getString(R.string.network).equals(lastToast()));
		} finally {
			server = StubServer.start();
		}

		// back on the My tab
		info.finish();
		// Pausing and resuming the main screen makes the My tab reread the member's name.
		main.pause().resume();
		assertEquals("新昵称", text(myTab(main.get()), R.id.myname));
	}

	@Test
	public void changesThePasswordOnlyWithTheOldOne() {
		openUserinfo();
		click(info, R.id.updatepwd);
		UpdatepwdActivity pwd = Robolectric.buildActivity(UpdatepwdActivity.class, started(UpdatepwdActivity.class)).setup().get();
		String before = server.member(MEMBER_PHONE).password;

		type(pwd, R.id.oldpwd, "654321");
		type(pwd, R.id.newpwd, "abcdef");
		type(pwd, R.id.repeatpwd, "abcdef");
		click(pwd, R.id.pwd_submit);
		// The wrong old password is refused as soon as it is clicked; the toast is asserted with
		// no wait.
		assertEquals("原始密码错误", lastToast());

		type(pwd, R.id.oldpwd, MEMBER_PASSWORD);
		type(pwd, R.id.repeatpwd, "abcdeg");
		click(pwd, R.id.pwd_submit);
		// The mismatch is refused as well, and the settle shows that no request changed the stored
		// password.
		assertEquals("两次密码不一致", lastToast());
		settle(300);
		assertEquals(before, server.member(MEMBER_PHONE).password);
		assertFalse(pwd.isFinishing());

		type(pwd, R.id.repeatpwd, "abcdef");
		click(pwd, R.id.pwd_submit);
		waitFor(() -> "修改密码成功".equals(lastToast()));
		assertTrue(pwd.isFinishing());
		// The server keeps the MD5 digest of the new password, computed here with the app's own
		// CodeUtils.
		assertEquals(CodeUtils.md5("abcdef"), server.member(MEMBER_PHONE).password);

		// no server: the change says it failed
		click(info, R.id.updatepwd);
		UpdatepwdActivity again = Robolectric.buildActivity(UpdatepwdActivity.class, started(UpdatepwdActivity.class)).setup().get();
		// The old password is now abcdef, so this form passes its own checks and reaches the
		// stopped server.
		type(again, R.id.oldpwd, "abcdef");
		type(again, R.id.newpwd, "123456");
		type(again, R.id.repeatpwd, "123456");
		server.stop();
		try {
			click(again, R.id.pwd_submit);
			waitFor(() -> again.getString(R.string.network).equals(lastToast()));
		} finally {
			server = StubServer.start();
		}
	}

	@Test
	public void bindsANewPhoneThroughTheCodeScreens() {
		String newPhone = "13900139000";
		openUserinfo();
		click(info, R.id.updatephone);
		Intent safeIntent = started(SafeActivity.class);
		SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, safeIntent).setup().get();
		assertEquals(MEMBER_PHONE, text(safe.getWindow().getDecorView(), R.id.safe_phone));
		click(safe, R.id.safe_send_code);
		waitFor(() -> safe.findViewById(R.id.safe_send_code_repeat).getVisibility() == View.VISIBLE);
		type(safe, R.id.safe_code, "123");
		// A wrong code on the safety screen starts nothing; only the code the server last sent to
		// the current phone opens BindPhoneActivity.
		click(safe, R.id.safe_submit);
		assertNull(nextStarted());
		type(safe, R.id.safe_code, server.lastCode(MEMBER_PHONE));
		click(safe, R.id.safe_submit);
		Intent bindIntent = started(BindPhoneActivity.class);

		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
		type(bind, R.id.bind_phone, newPhone);
		click(bind, R.id.bind_send_code);
		// Waits until the server has issued a code for the new phone and the resend control shows.
		waitFor(() -> server.lastCode(newPhone) != null
				&& bind.findViewById(R.id.bind_send_code_repeat).getVisibility() == View.VISIBLE);
		type(bind, R.id.bind_code, "123");
		click(bind, R.id.bind_submit);
		assertEquals("验证码不正确", lastToast());
		type(bind, R.id.bind_code, server.lastCode(newPhone));
		click(bind, R.id.bind_submit);
		waitFor(() -> bind.isFinishing());
		assertEquals("绑定手机号成功", lastToast());
		// A successful bind moves the member record to the new phone number, and the old number no
		// longer finds a member.
		assertNotNull(server.member(newPhone));
		assertNull(server.member(MEMBER_PHONE));

		// Handing the bind result to the safety screen finishes it, and handing that result on
		// updates the phone shown on the info screen.
		handBack(safe, bindIntent, bind);
		assertTrue(safe.isFinishing());
		handBack(info, safeIntent, safe);
		assertEquals(newPhone, text(info.getWindow().getDecorView(), R.id.bindphone));
	}

	@Test
	public void uploadsThePhotoPickedFromTheAlbumOrTheCamera() throws Exception {
		openUserinfo();
		String userId = server.member(MEMBER_PHONE).id;

		Intent pick = choose(info.getString(R.string.photo));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		// An 8x8 red PNG is written to app storage and returned as the picked image's URI; the
		// server must then hold exactly the file's bytes.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> "修改头像成功".equals(lastToast()));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.photo(userId));

		Intent camera = choose(info.getString(R.string.camera));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] before = server.photo(userId);
		// The camera result carries a bitmap under data, and the upload is confirmed by the
		// server's photo changing from the album one.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		waitFor(() -> server.photo(userId) != null && !Arrays.equals(before, server.photo(userId)));
	}

	/** Opens the photo popup and picks the button with this text; returns the intent it starts. */
	private Intent choose(String name) {
		// The popup's buttons are made with the adapter's getView because the popup's list need
		// not be laid out. Clicking the matching one must close the popup and start an activity,
		// which is read from the info screen's shadow.
		click(info, R.id.updateheadphoto);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView btn = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.btn);
			if (btn.getText().toString().equals(name)) {
				btn.performClick();
				assertFalse(popup.isShowing());
				return shadowOf(info).getNextStartedActivity();
			}
		}
		throw new AssertionError("no button " + name);
	}

	@Test
	public void logOutShowsTheLoginPromptOnTheMyTab() {
		openUserinfo();
		click(info, R.id.out);
		// Log out finishes the info screen at once. The resumed My tab then shows the login
		// prompt, and its orders entry starts LoginActivity.
		assertTrue(info.isFinishing());
		main.pause().resume();
		View tab = myTab(main.get());
		assertEquals("点击登录", text(tab, R.id.myname));
		tab.findViewById(R.id.lekaorder).performClick();
		started(LoginActivity.class);
	}
}
