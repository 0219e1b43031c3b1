/*
 * Exercises the articles tab of MainActivity against the stub server: the first page and the
 * banner, the footer's load-more, pull-to-refresh, opening an article, and the fallback to locally
 * stored articles when the server is gone. Rows are read by asking the list's adapter for each
 * view and taking its article_title. The header, banner and footer rows therefore come back as
 * nulls, which titles() drops. The pull is made of raw touch events, and the stub's request counts
 * show which calls a refresh made.
 */
package com.altevan.Fitness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.util.Constant;

/** The articles tab (ForumActivity): banner, article list, refresh, more, and the article page. */
public class ArticlesTabTest extends TestHost {

	/** Opens the app as a user does (splash, then the main screen) and shows the articles tab with its first page. */
	private static XListView openArticlesTab() {
		// The splash is run first so it finishes its start-up work. The test waits for the
		// MainActivity start it issues and builds that activity from the Intent.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = nextStarted()) != null && main[0].getComponent() != null
				&& main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		return showArticlesTab(Robolectric.buildActivity(MainActivity.class, main[0]).setup().get());
	}

	private static XListView showArticlesTab(MainActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.tab_content);
		// The tabs appear only after start-up, so the second radio button is clicked once the
		// content holds a child.
		waitFor(() -> content.getChildCount() > 0);
		((RadioGroup) activity.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		waitFor(() -> activity.findViewById(R.id.articlelist) != null);
		XListView list = (XListView) activity.findViewById(R.id.articlelist);
		// More than three rows means at least one article beyond the pull header, the banner and
		// the footer.
		waitFor(() -> list.getCount() > 3);
		return list;
	}

	/** The title each row of the list shows, by list position (null for a row without one). */
	private static List<String> rows(XListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with no convertView inflates a fresh row each time, so the titles read do
			// not depend on what is on screen.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.article_title);
			rows.add(title == null ? null : title.getText().toString());
		}
		return rows;
	}

	/** The titles of the article rows, in order. */
	private static List<String> titles(List<String> rows) {
		List<String> titles = new ArrayList<String>(rows);
		titles.removeIf(t -> t == null);
		return titles;
	}

	/** The banner's pages (row 1, after the list's pull-down header). */
	private static ViewPager banner(XListView list) {
		// Position 0 is the pull-down header.
		return (ViewPager) list.getAdapter().getView(1, null, list).findViewById(R.id.adv_pager);
	}

	/** Checks that the banner shows the server's three recommended articles, the first one first. */
	private static void assertRecommendedBanner(XListView list) {
		assertEquals(3, banner(list).getAdapter().getCount());
		// Each banner page carries its article title as its content description, and the first
		// child is the first recommended article.
		assertEquals("如何挑选一张合适的乐卡", banner(list).getChildAt(0).getContentDescription().toString());
	}

	/** Drags the list 300 px down from its top (more than the header's 60 dp after the 1.8 damping); returns the header's hint, now loading. */
	private static TextView pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// All the events share one timestamp and move 10 px at a time, so the list sees one
		// continuous drag. About 300 / 1.8 ≈ 167 px of header shows at the release.
		for (int y = 60; y <= 350; y += 10)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 350, 0));
		// The header is row 0, and its hint shows the state the release left it in.
		TextView hint = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview);
		assertEquals("正在加载...", hint.getText().toString());
		return hint;
	}

	/** How many requests for this path the server has answered. */
	private long asked(String path) {
		// Counts every recorded request for the path since the stub started, so callers compare
		// the values before and after.
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	@Test
	public void showsServerArticlesLoadsMoreAndOpensTheTappedArticle() {
		XListView list = openArticlesTab();
		// the newest ten of the server's twelve articles, and its recommended ones on the banner
		List<String> first = titles(rows(list));
		// Ten titles means the first page holds ten of the stub's articles.
		assertEquals(10, first.size());
		assertEquals("运动后的放松与恢复", first.get(0));
		assertEquals("瑜伽入门：呼吸与体式", first.get(9));
		assertRecommendedBanner(list);

		ListAdapter adapter = list.getAdapter();
		// The last adapter row is the footer, and a click on its view asks for more.
		adapter.getView(adapter.getCount() - 1, null, list).performClick(); // the footer, 查看更多
		waitFor(() -> list.getCount() == 12 + 3); // twelve articles, the list's header, the banner and the footer
		List<String> rows = rows(list);
		// Loading more appends: the first ten keep their order and the remaining two follow them.
		assertEquals(first, titles(rows).subList(0, 10));
		assertEquals(Arrays.asList("游泳前的热身动作", "新手健身的五个误区"), titles(rows).subList(10, 12));

		int position = rows.indexOf("游泳前的热身动作");
		// The position counts the header rows, the same index that rows() used.
		list.performItemClick(adapter.getView(position, null, list), position, list.getItemIdAtPosition(position));
		Intent page = nextStarted();
		assertEquals(ArticleDetailActivity.class.getName(), page.getComponent().getClassName());
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, page).setup().get();
		// The tapped article has id 2 on the stub, and its page loads under Constant.URL_PREFIX
		// with from=lekaapp.
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/choice_detail?id=2&from=lekaapp",
				shadowOf((WebView) detail.findViewById(R.id.gyminfo)).getLastLoadedUrl());
	}

	@Test
	public void pullingDownReloadsBannerAndFirstPageThenCloses() {
		XListView list = openArticlesTab();
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // more: twelve articles
		waitFor(() -> list.getCount() == 12 + 3);
		// These are the counts before the pull, so the checks below count only the requests the
		// refresh made.
		long banners = asked("/api/article/getRecommendArticle"), pages = asked("/api/article/getarticleList");

		TextView hint = pullDown(list);

		// The hint going back to 下拉刷新 marks the header closing once the refresh is done.
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
		// One refresh asks for the banner and the first page once each.
		assertEquals(banners + 1, asked("/api/article/getRecommendArticle"));
		assertEquals(pages + 1, asked("/api/article/getarticleList"));
		// the first page came back unchanged: the twelve rows stay, and the twelfth opens its article
		List<String> rows = rows(list);
		// A first page that matches what is shown leaves all twelve rows in place, including the
		// two from load-more.
		assertEquals(12, titles(rows).size());
		int position = rows.indexOf("新手健身的五个误区");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		// The twelfth article has id 1 on the stub.
		assertEquals("1", nextStarted().getStringExtra("article_id"));
	}

	@Test
	public void articlesAndBannerComeFromTheLocalDatabaseWhenTheServerIsGone() {
		// This first run fills the app's local database from the server.
		openArticlesTab();
		server.stop(); // the next test's startHost starts a fresh one
		// the app again, as if the splash had finished without the server
		Constant.INIT_FLAG_CITY = Constant.INIT_FLAG_FOCUS = Constant.INIT_FLAG_TOKEN = true;
		// With the server stopped, the ten rows and the banner can only come from what the earlier
		// run stored.
		XListView list = showArticlesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		List<String> titles = titles(rows(list));
		assertEquals(10, titles.size());
		assertEquals("运动后的放松与恢复", titles.get(0));
		assertRecommendedBanner(list);
	}

	@Test
	public void withNothingCachedAndNoServerMoreAndRefreshStillAnswer() {
		// The server is stopped before any run, so nothing is stored locally.
		server.stop(); // the next test's startHost starts a fresh one
		Constant.INIT_FLAG_CITY = Constant.INIT_FLAG_FOCUS = Constant.INIT_FLAG_TOKEN = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.tab_content);
		waitFor(() -> content.getChildCount() > 0);
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		waitFor(() -> main.findViewById(R.id.articlelist) != null);
		XListView list = (XListView) main.findViewById(R.id.articlelist);
		// settle lets the failed requests come back before the test checks that there are no
		// article rows.
		settle(300);
		assertEquals(Arrays.asList(), titles(rows(list)));
		// Even without data, load-more and refresh must still answer; the refresh header has to
		// return to its idle hint.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // more
		settle(100);
		TextView hint = pullDown(list);
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}
}
