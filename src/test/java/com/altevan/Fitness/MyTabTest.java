/*
 * Tests the fourth (My) tab. openMyTab follows the splash, waits until all three
 * Constant.INIT_FLAG_* replies are in, then steps MainActivity through its lifecycle so the tabs
 * are built once; the field main and myTab read that activity. The tests cover rows that need a
 * member and the user_id they pass on, the version row's dialog, failed and completed download,
 * the exit and the installer intent, the cases with no update offered, and clearing the cache
 * after a confirm dialog. Tests that stop the stub server restart it in a finally block so later
 * steps still have one.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altevan.Fitness.util.Constant;

import stubserver.StubServer;

/** The My tab: signed-in state, the rows that need a member, version update, cache. */
public class MyTabTest extends TestHost {

	/**
	 * Set by openTab; the login and download steps read it.
	 */
	private MainActivity main;

	/**
	 * Follows the splash into the main screen (it caches the server's config) and shows the fourth
	 * tab; returns the main screen's controller.
	 */
	static ActivityController<MainActivity> openMyTab() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		// the splash's replies are in (config cached), so the main screen needn't wait for them
		waitFor(() -> Constant.INIT_FLAG_CITY && Constant.INIT_FLAG_FOCUS && Constant.INIT_FLAG_TOKEN);
		// the tabs come with the first message after onCreate; a slow start here would let the
		// splash timer's ticks queue up behind it and build them twice
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).create();
		// Only create() runs before the wait for the four fragments; start, postCreate, resume and
		// visible follow after it.
		MainActivity main = controller.get();
		waitFor(() -> main.fragments.size() == 4);
		controller.start().postCreate(null).resume().visible();
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		// The fragment's view stays null until the tab is first shown.
		waitFor(() -> myTab(main) != null);
		return controller;
	}

	/** The view of the My tab. */
	static View myTab(MainActivity main) {
		return main.fragments.get(3).getView();
	}

	private View openTab() {
		main = openMyTab().get();
		return myTab(main);
	}

	static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/** The next activity the app starts, which must be of this class. */
	static Intent started(Class<?> cls) {
		Intent it = nextStarted();
		// Fails with a message when nothing was started, instead of a NullPointerException on
		// getComponent.
		assertNotNull("nothing started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void signedOutRowsAskForLoginThenTheTabShowsTheMember() {
		View tab = openTab();
		assertEquals("点击登录", text(tab, R.id.myname));
		// Signed out, each of these rows starts LoginActivity instead of its own screen.
		for (int row : new int[] { R.id.dicount, R.id.mycollect, R.id.myorder }) {
			tab.findViewById(row).performClick();
			started(LoginActivity.class);
		}
		tab.findViewById(R.id.lekaorder).performClick();
		Intent loginIntent = started(LoginActivity.class);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText(MEMBER_PHONE);
		((TextView) login.findViewById(R.id.login_pwd)).setText(MEMBER_PASSWORD);
		click(login, R.id.login_submit);
		waitFor(() -> login.isFinishing());
		// The login result is delivered to MainActivity by hand; the tab then shows the member's
		// name as the stub server has it.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		String name = server.member(MEMBER_PHONE).name;
		assertEquals(name, text(tab, R.id.myname));

		String userId = server.member(MEMBER_PHONE).id;
		int[] rows = { R.id.lekaorder, R.id.dicount, R.id.mycollect, R.id.myorder };
		Class<?>[] screens = { LekaVoucherListActivity.class, DiscountListActivity.class, CollectActivity.class, OrderListActivity.class };
		// Signed in, each row opens its own screen with the member's id as user_id.
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(userId, started(screens[i]).getStringExtra("user_id"));
		}
		tab.findViewById(R.id.suggestions).performClick();
		assertEquals(userId, started(SuggestActivity.class).getStringExtra("user_id"));
		tab.findViewById(R.id.payhelp).performClick();
		started(PayHelpActivity.class);
	}

	@Test
	public void versionRowDownloadsTheUpdateAndHandsItToTheInstaller() throws Exception {
		View tab = openTab();
		// The server offers 2.0 by default, so the row names it and shows the update mark.
		assertEquals("最新版本是2.0", text(tab, R.id.version));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.version_img).getVisibility());

		tab.findViewById(R.id.versionupdate).performClick();
		settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// no server: the download fails, its progress closes and says so
		server.stop();
		try {
			dialog.findViewById(R.id.positiveButton).performClick();
			waitFor(() -> main.getString(R.string.network).equals(lastToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = StubServer.start();
		}
		tab.findViewById(R.id.versionupdate).performClick();
		settle(100);
		dialog = ShadowDialog.getLatestDialog();
		// the app exits after starting the installer: catch that exit
		SecurityManager before = System.getSecurityManager();
		// checkPermission is empty so installing this manager and all other checks pass; only
		// checkExit throws, turning System.exit into an exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.positiveButton).performClick();
			// The condition never holds, so only the exit's SecurityException ends this wait, and
			// its message must carry status 0.
			waitFor(() -> false);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager even when the test fails, so this one never outlives
			// the test.
			System.setSecurityManager(before);
		}
		// The download is saved as leka.apk in the external files dir; it is a zip whose first
		// entry, version.txt, names versionCode=2.
		File apk = new File(main.getExternalFilesDir(null), "leka.apk");
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
			assertEquals("version.txt", zip.getNextEntry().getName());
			assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("versionCode=2"));
		}
		// The installer intent views that same file with the package-archive MIME type.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void versionRowOffersNoUpdateWhenUpToDateOrUnknown() {
		// a first start whose config never came: no version is known, so none is offered
		Constant.INIT_FLAG_CITY = Constant.INIT_FLAG_FOCUS = Constant.INIT_FLAG_TOKEN = true;
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> first.fragments.size() == 4);
		((RadioGroup) first.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		waitFor(() -> myTab(first) != null);
		Dialog before = ShadowDialog.getLatestDialog();
		myTab(first).findViewById(R.id.versionupdate).performClick();
		settle(100);
		assertSame(before, ShadowDialog.getLatestDialog());

		// With the server's latest set to 1, the installed version is current: the row says so,
		// hides the mark and opens no dialog.
		server.latestVersion("1");
		View tab = openTab();
		assertEquals("1.0已是最新版本", text(tab, R.id.version));
		assertEquals(View.GONE, tab.findViewById(R.id.version_img).getVisibility());
		Dialog shown = ShadowDialog.getLatestDialog();
		tab.findViewById(R.id.versionupdate).performClick();
		settle(100);
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cacheRowClearsTheCacheAfterConfirm() throws Exception {
		// A 4096-byte file in the cache dir makes the shown size differ from 0K.
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin"))) {
			out.write(new byte[4096]);
		}
		View tab = openTab();
		String before = text(tab, R.id.cache_size);
		assertNotEquals("0K", before);

		tab.findViewById(R.id.cache).performClick();
		settle(100);
		Dialog cancelled = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and leaves the size as it was.
		cancelled.findViewById(R.id.negativeButton).performClick();
		assertFalse(cancelled.isShowing());
		assertEquals(before, text(tab, R.id.cache_size));

		tab.findViewById(R.id.cache).performClick();
		settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否清除缓存？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Confirm clears at once: the size reads 0K right after the click, with no settling.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("0K", text(tab, R.id.cache_size));
		assertFalse(dialog.isShowing());
	}
}
