/*
 * Runs the app from its launcher screen to the main screen as a user would and saves a PNG of each
 * screen, with no checks beyond the waits. The welcome screen is settled and shot. The intent it
 * starts for MainActivity is then built into that activity, and each of the four bottom tabs is
 * clicked, settled and shot in turn.
 */
package com.altevan.Fitness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * The start command (README), not a test: starts the stand-in server, opens the launcher
 * activity as a user does, follows the splash into the main screen, shows each tab in turn and
 * writes a PNG of each screen into target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends TestHost {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		settle(1000);
		shoot(welcome, "0-welcome");
		// A one-element array lets the lambda keep the intent it polled; intents for other screens
		// are consumed and skipped until MainActivity's arrives.
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = nextStarted()) != null && main[0].getComponent() != null
				&& main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tabs_rg);
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.tab_content);
		waitFor(() -> content.getChildCount() > 0);
		String[] names = { "1-gyms", "2-articles", "3-map", "4-my" };
		for (int i = 0; i < names.length; i++) {
			tabs.getChildAt(i).performClick();
			// Three seconds lets each tab's replies and images arrive before the shot.
			settle(3000);
			shoot(activity, names[i]);
		}
	}

	private static void shoot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size; the NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png").getPath());
	}
}
