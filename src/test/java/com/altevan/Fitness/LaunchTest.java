/*
 * Covers app start: launch() opens WelcomeActivity, waits for it to start MainActivity and finish,
 * and returns that intent for the other test classes. The tests check that the splash registered
 * the device and cached config, focus and city data in the FinalDb database, that the four tab
 * fragments switch visibility with the radio buttons, and how the main screen behaves when the
 * Constant.INIT_FLAG_* replies are late or never came.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.altevan.Fitness.db.CitysDb;
import com.altevan.Fitness.db.ConfigDb;
import com.altevan.Fitness.db.GymFocusDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.City;
import com.altevan.Fitness.model.Focus;
import com.altevan.Fitness.model.Project;
import com.altevan.Fitness.util.Constant;
import com.umeng.message.UmengRegistrar;

import net.tsz.afinal.FinalDb;
import stubserver.Model.Device;

/** The launcher's splash, its first-run caching and the four-tab main screen. */
public class LaunchTest extends TestHost {

	/** Opens the launcher as a user does and follows its splash; returns the intent it starts. */
	static Intent launch() {
		// setup() takes the splash through create, start and resume, and its welcome view must be
		// on screen.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(welcome.findViewById(R.id.welcome).isShown());
		// A one-element array lets the lambda keep the intent it polls for; waitFor repeats until
		// the splash has started something.
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		// The splash finishes itself after starting the main screen.
		waitFor(() -> welcome.isFinishing());
		return main[0];
	}

	@Test
	public void splashCachesTheServersDataAndOpensTheFourTabs() {
		Intent intent = launch();

		// the server recorded the device under its push id
		List<Device> devices = server.devices();
		assertEquals(1, devices.size());
		String pushId = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		// The device token the server recorded must equal the push registration id, and os_type is
		// sent as "2".
		assertEquals(pushId, devices.get(0).device_token);
		assertEquals("2", devices.get(0).os_type);

		// the local database holds what the server sent
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// Exactly one config row; its data is the server's JSON, parsed again here with the app's
		// own parser.
		List<ConfigDb> config = db.findAll(ConfigDb.class);
		assertEquals(1, config.size());
		List<String> projects = new ArrayList<String>();
		for (Project p : AnalysisJson.anysislyProjects(config.get(0).getData()).getData().getProjects()) {
			projects.add(p.getName());
		}
		assertEquals(List.of("全部项目", "游泳", "健身", "瑜伽", "羽毛球", "舞蹈"), projects);
		List<String> focus = new ArrayList<String>();
		for (Focus f : AnalysisJson.anysislyFocusList(db.findAll(GymFocusDb.class).get(0).getData()).getData()) {
			focus.add(f.getProduct_id());
		}
		assertEquals(List.of("107", "101", "114"), focus);
		List<String> cities = new ArrayList<String>();
		for (City c : AnalysisJson.anysislyCityList(db.findAll(CitysDb.class).get(0).getData()).getData()) {
			cities.add(c.getName());
		}
		assertEquals(List.of("广州市", "深圳市", "北京市"), cities);

		// the main screen shows the gyms tab, then the tab tapped
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> main.fragments.size() == 4);
		// At start only the first fragment, the gyms tab, is visible.
		assertTrue(main.fragments.get(0) instanceof LekaActivity && main.fragments.get(0).isVisible());

		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		Class<?>[] shown = { LekaActivity.class, ForumActivity.class, FoundActivity.class, MyActivity.class };
		// Taps tabs 1, 2, 3 and back to 0; each time exactly the tapped fragment is visible and is
		// of the expected class.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			tabs.getChildAt(i).performClick();
			settle(200);
			for (int j = 0; j < 4; j++) {
				assertEquals("tab " + i + ", fragment " + j, i == j, main.fragments.get(j).isVisible());
			}
			assertTrue(shown[i].isInstance(main.fragments.get(i)));
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void withoutTheServersRepliesTheTabsComeAfterTenSecondsAndOnce() {
		// a start whose downloads have not come back (the flags their replies set are down): the main
		// screen waits, then shows the tabs from what the first start cached
		Intent intent = launch();
		// Lowered after launch(), not before, so the first start's cached data is still in the
		// database.
		Constant.INIT_FLAG_CITY = false;
		Constant.INIT_FLAG_FOCUS = false;
		Constant.INIT_FLAG_TOKEN = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// At 8 seconds nothing is built yet; waitFor then runs past the main screen's wait.
		settle(8000);
		assertTrue(main.fragments.isEmpty());
		waitFor(() -> main.fragments.size() == 4);
		assertTrue(main.fragments.get(0).isVisible());

		// the replies arrive late: the tabs are not built a second time
		Constant.INIT_FLAG_CITY = true;
		Constant.INIT_FLAG_FOCUS = true;
		Constant.INIT_FLAG_TOKEN = true;
		// The wait ends once the app has lowered INIT_FLAG_CITY again after the late replies.
		waitFor(() -> !Constant.INIT_FLAG_CITY);
		settle(500);
		assertEquals(4, main.fragments.size());
		// tab_content holds a single child, so no second set of tab views was added.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.tab_content)).getChildCount());
	}

	@Test
	public void aFirstStartWithNothingCachedTakesTheLocationOnTheGymsAndMapTabs() {
		// the splash ended before any reply came: no city list, no located city stored
		Constant.INIT_FLAG_CITY = true;
		Constant.INIT_FLAG_FOCUS = true;
		Constant.INIT_FLAG_TOKEN = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.fragments.size() == 4);
		// The gyms tab and, after the tap on tab 2, the map tab each still ask for their lists;
		// the screen must not close.
		waitFor(() -> asked("/api/gym/getProducts"));
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
		waitFor(() -> asked("/api/gym/getGymsForMapByDistance"));
		settle(300);
		assertFalse(main.isFinishing());
	}

	private boolean asked(String path) {
		// True when any request so far has exactly this path, with case counting.
		return server.requests().stream().anyMatch(r -> r.path.equals(path));
	}
}
