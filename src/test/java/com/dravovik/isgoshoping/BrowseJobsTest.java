/*
 * Drives the shop app's browsing screens end to end under Robolectric, one test per job: the home
 * tab, the banners, the classify panels, search, product details and the guest cart. Each test
 * gets a fresh ShopServer in setUp, starts the app, acts through clicks, drags and raw touch
 * events, and checks view texts and adapter data against the products that server answers with.
 * The static helpers collect the visible texts of a view tree, force the layout passes and
 * animation frames that the host does not run by itself, and tap list cells by their text, so most
 * assertions read what a user would see. Between an action and its check the tests go through
 * App.waitFor or App.settle, because the answers arrive on the main looper later.
 */
package com.dravovik.isgoshoping;

import static com.dravovik.start.App.next;
import static com.dravovik.start.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.start.App;
import com.dravovik.widget.ClassifyMenuLayout;
import com.dravovik.widget.HomeShopGridView;

import android.content.Intent;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;

import com.dravovik.data.SearchShopGridData;
import com.dravovik.db.ProductService;
import com.dravovik.widget.SearchShopGridView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** The browsing jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * A new server for each test keeps every job's carts, search history and details apart;
	 * bannerTapOpensItsPage also reads its seed to learn which banner was tapped.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
	}

	/**
	 * JUnit runs this after a failed test as well, so App.stop is reached and the next test starts
	 * its own server.
	 */
	@After
	public void tearDown() throws Exception {
		App.stop(server);
	}

	/** Texts of the shown TextViews under view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A view that is INVISIBLE or GONE yields nothing, and neither do its children, because
		// the walk stops here; hidden panels and layouts never show up in the asserts.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped so blank labels do not pad the list, and any TextView subclass
		// such as an EditText counts as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Children are visited depth first in child order, which is why assertions such as
		// texts(left) can compare against an ordered List.of.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** A finger drag of dy pixels over the view (down, moves, up). */
	static void drag(View view, float dy) {
		// below the banners, which take their own drags
		App.drag(view, view.getWidth() / 2f, view.getHeight() * 0.8f, dy);
	}

	/** Lays the screen out at phone size (the host does not lay out views whose data came later). */
	static View layout(android.app.Activity activity) {
		// The decor view is measured EXACTLY at the size it already has in both directions, so
		// this only repeats a pass at the current window size and never resizes anything.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		// The layout call places children from those measurements; without it, cells added after
		// the data arrived keep zero bounds and getChildCount or getChildAt miss them.
		root.layout(0, 0, root.getWidth(), root.getHeight());
		return root;
	}

	/** Plays the running view animations (sort arrows, sliding panels) to their end as time passes. */
	static void animate(View root) {
		// Fifteen steps of 100 ms move the main looper 1.5 s forward in all, and each step pushes
		// every running Animation and scroller one frame on.
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			animations(root);
		}
	}

	private static void animations(View view) {
		view.computeScroll(); // what a drawn frame does: scrollers (a settling pager) move on
		// Calling getTransformation with the current animation time is what advances an Animation
		// here and lets it reach its end and call its listener, since nothing draws frames under
		// the host.
		if (view.getAnimation() != null) {
			view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				animations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Taps the shown cell (of a grid or list) that holds the text. */
	static void tapItem(AbsListView list, String text) {
		// Only laid-out cells are searched, so a text scrolled off the screen fails with the list
		// of texts that are shown, which helps to see how far the list is scrolled.
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			if (texts(cell).contains(text)) {
				// getPositionForView gives the adapter position, header rows included, so the
				// click reaches the item listener with the same position a finger tap would give.
				list.performItemClick(cell, list.getPositionForView(cell), 0);
				return;
			}
		}
		throw new AssertionError("no cell " + text + " in " + texts(list));
	}

	/**
	 * Each entry joins the big title with getPriceReal, e.g. "蓝牙耳机 199.0", so one list equality
	 * checks both the order of the results and their prices.
	 */
	static List<String> titles(List<SearchShopGridData> datas) {
		List<String> out = new ArrayList<>();
		for (SearchShopGridData d : datas) {
			out.add(d.getBigTitle() + " " + d.getPriceReal());
		}
		return out;
	}

	/** A finger scrolls the home grid by dy a drag at a time (at most 40) until there. */
	static void scroll(MainActivity main, View pull, float dy, BooleanSupplier there) {
		// The condition is checked before every drag, so nothing moves when the grid is already
		// there; each drag is settled and the screen laid out again so the next check sees the new
		// cell positions.
		for (int i = 0; i < 40 && !there.getAsBoolean(); i++) {
			drag(pull, dy);
			App.settle();
			layout(main);
		}
		assertTrue("40 drags of " + dy + " px did not scroll the home grid there", there.getAsBoolean());
	}

	@Test
	public void startShowsHomeAndPullsMoreAndReloads() throws Exception {
		// A phone that a finger starts the app on is in touch mode; out of it, the grid keeps its
		// header selected and every relayout after a fling scrolls back to it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = App.start();
		HomeShopGridView grid = main.findViewById(R.id.shop_grid_view);
		// The countdown text is waited for together with the 10 choices because it is filled by
		// its own answer; checking after only one of them has arrived would race.
		App.waitFor("home tab", () -> grid.getShopDatas().size() == 10
				&& !text(main.getWindow().getDecorView(), R.id.fragmen_home_limited_timer).isEmpty());
		List<String> shown = texts(main.getWindow().getDecorView());
		// the banners (one indicator each), the flash sale at its prices with the countdown, the choice grid
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.page_indicator_layout)).getChildCount());
		// These four prices belong to the flash-sale block; containsAll ignores where they sit
		// among the other texts of the screen.
		assertTrue(shown.toString(), shown.containsAll(List.of("¥39.00", "¥159.00", "¥99.00", "¥25.00")));
		assertEquals("纯棉T恤", grid.getShopDatas().get(0).getBigTitle());
		assertEquals("¥59.00", grid.getShopDatas().get(0).getPriceReal());
		String countdown = text(main.getWindow().getDecorView(), R.id.fragmen_home_limited_timer);
		// The pattern accepts a remaining time from 01:00:00 to 02:59:59, so the check holds at
		// any second the test runs within that range.
		assertTrue(countdown, countdown.matches("0[12]:[0-5]\\d:[0-5]\\d"));

		// a finger scrolls to the grid's end and pulls up: the next 5 choices
		View pull = main.findViewById(R.id.fragment_home_pull_refresh);
		// A negative dy moves the finger upwards and the grid towards its end; the loop stops once
		// the last adapter position is on screen.
		scroll(main, pull, -150, () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		App.waitForPicture("a choice's picture", grid.findViewById(R.id.item_gridview_backgroudView));
		// At the end of the grid a longer upward drag of 400 px makes the pull-up that asks for
		// the next page; with 10 shown, the 5 new choices take indices 10 to 14.
		drag(pull, -400);
		App.waitFor("more choices", () -> grid.getShopDatas().size() == 15);
		assertEquals("坚果礼盒", grid.getShopDatas().get(10).getBigTitle());
		assertEquals("果汁", grid.getShopDatas().get(14).getBigTitle());

		// pull down at the top: all three reloaded, the grid back to its first page
		scroll(main, pull, 150, () -> grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= 0);
		// The grid has to be at its very top, first cell not cut off, before this 400 px downward
		// drag counts as a pull-down; the reload puts back the 10 choices of the first page.
		drag(pull, 400);
		App.waitFor("reload", () -> grid.getShopDatas().size() == 10);
		assertEquals("纯棉T恤", grid.getShopDatas().get(0).getBigTitle());
	}

	@Test
	public void bannerTapOpensItsPage() throws Exception {
		MainActivity main = App.start();
		View pager = main.findViewById(R.id.fragment_home_shop_view_pager);
		App.waitFor("banners", () -> ((ViewGroup) main.findViewById(R.id.page_indicator_layout)).getChildCount() == 3);
		View root = main.getWindow().getDecorView();
		// The animations run first so the pager has finished moving to its middle page before it
		// is measured and tapped.
		animate(root);
		pager.requestLayout(); // the host skips the pager's relayout after it moved to its middle page
		layout(main);
		// The pager's place in the window turns its centre into window coordinates, which is what
		// root.dispatchTouchEvent takes.
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float x = at[0] + pager.getWidth() / 2f, y = at[1] + pager.getHeight() / 2f;
		// A down and an up at the same point 50 ms apart make a tap rather than a drag, so the
		// pager treats it as a click on its current page.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		BinnerActivity page = next(main, BinnerActivity.class);
		// The pager's item index is taken modulo 3, the number of seeded banners, which maps a
		// page in the middle of the pager back to its banner; e.g. item 4 gives banner 1.
		JsonObject banner = server.seed.getAsJsonArray("banners")
				.get(((android.support.v4.view.ViewPager) pager).getCurrentItem() % 3).getAsJsonObject();
		assertEquals(banner.get("title").getAsString(), text(page.getWindow().getDecorView(), R.id.activity_center_top_text));
		assertEquals(banner.get("link").getAsString(),
				Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_binner_webview)).getLastLoadedUrl());
	}

	/** The SearchShopGridView under view that holds products (the classify panels each have one). */
	static SearchShopGridView filledGrid(View view) {
		// Only a grid that holds products matches, because each classify panel has its own
		// SearchShopGridView and the empty ones must be passed over; the first match in
		// depth-first order wins.
		if (view instanceof SearchShopGridView && !((SearchShopGridView) view).getShopDatas().isEmpty()) {
			return (SearchShopGridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SearchShopGridView found = filledGrid(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// null means no panel is filled yet, which is the state the waits in
		// classifyShowsCategoriesBrandsAndTheirProducts keep polling through.
		return null;
	}

	@Test
	public void classifyShowsCategoriesBrandsAndTheirProducts() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_classify).performClick();
		App.settle();
		View root = main.getWindow().getDecorView();
		ListView left = main.findViewById(R.id.fragmen_classify_left_list_view);
		AbsListView subs = main.findViewById(R.id.fragment_classify_rigth_bottom_gridview);
		// The wait lays the screen out on every check, since the right-hand grids get their data
		// after the first layout and would otherwise show no cells to read.
		App.waitFor("top categories", () -> left.getCount() == 4 && texts(layout(main)).contains("T恤"));
		assertEquals(List.of("服装", "数码", "食品", "工会福利"), texts(left));
		// the last category is the union goods, under its own heading
		tapItem(left, "工会福利");
		// Tapping the last category puts its own name, 工会福利, in the heading, while 数码 below brings
		// back the shared heading 分类.
		App.waitFor("the union goods", () -> texts(layout(main)).contains("福利礼盒"));
		assertEquals("工会福利", text(root, R.id.fragment_classif__center_text));
		tapItem(left, "数码");
		App.waitFor("its subcategories and brands", () -> texts(layout(main)).contains("耳机"));
		assertEquals("分类", text(root, R.id.fragment_classif__center_text));
		// Only the two subcategories of 数码 are in the lower grid, in the order the server lists
		// them.
		assertEquals(List.of("耳机", "充电宝"), texts(subs));
		App.waitForPicture("a brand's logo", main.findViewById(R.id.fragment_classify_item_img));
		// The upper grid holds the two brands of 数码; its count includes cells that are not laid
		// out.
		assertEquals(2, ((AbsListView) main.findViewById(R.id.fragment_classify_rigth_top_gridview)).getCount());

		// a subcategory: its products (s/list), then sorted by price, then load more ends the list
		tapItem(subs, "耳机");
		// The product list slides in as a panel; it must be animated to its end before its grid
		// has laid-out cells to read.
		animate(root);
		App.waitFor("subcategory list", () -> filledGrid(root) != null);
		SearchShopGridView list = filledGrid(root);
		App.waitForPicture("a product's picture", list.findViewById(R.id.item_gridview_backgroudView));
		assertEquals(List.of("蓝牙耳机 199.0", "蓝牙耳机 209.0", "头戴耳机 399.0", "无线耳机 259.0"), titles(list.getShopDatas()));
		// One tap on the price sort reorders the same four products by rising price, moving 无线耳机
		// 259.0 ahead of 头戴耳机 399.0.
		main.findViewById(R.id.classif_fragment_menu_defalut_search_price_view).performClick();
		App.waitFor("price order", () -> titles(list.getShopDatas()).equals(
				List.of("蓝牙耳机 199.0", "蓝牙耳机 209.0", "无线耳机 259.0", "头戴耳机 399.0")));
		// Back closes the product panel and starts its slide out.
		main.findViewById(R.id.details_activity_back).performClick();
		ClassifyMenuLayout slides = main.findViewById(R.id.fragment_calssify_group_view);
		// the layout pass that the slide-out asks for
		slides.measure(View.MeasureSpec.makeMeasureSpec(slides.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(slides.getHeight(), View.MeasureSpec.EXACTLY));
		slides.layout(slides.getLeft(), slides.getTop(), slides.getRight(), slides.getBottom());
		assertFalse(slides.isAminFinish()); // taps wait for the slide
		// The slide-out is played to its end here, because a brand tap before the slide is over is
		// held back.
		animate(root);

		// a brand: its products through s/search with q = the brand, by sales
		((AbsListView) main.findViewById(R.id.fragment_classify_rigth_top_gridview)).performItemClick(
				((AbsListView) main.findViewById(R.id.fragment_classify_rigth_top_gridview)).getChildAt(0), 0, 0);
		animate(root);
		// The brand list lives in another panel, so filledGrid is asked again instead of reusing
		// the subcategory's list, and it must hold all 4 products.
		App.waitFor("brand list", () -> filledGrid(root) != null && filledGrid(root).getShopDatas().size() == 4);
		assertEquals(List.of("蓝牙耳机 199.0", "蓝牙耳机 209.0", "无线耳机 259.0", "头戴耳机 399.0"), titles(filledGrid(root).getShopDatas()));
	}

	/** Opens the search screen from the home bar's search button. */
	static ItemSerachActivity openSearch(MainActivity main) {
		main.findViewById(R.id.main_activity_rigth_top_search).performClick();
		ItemSerachActivity search = next(main, ItemSerachActivity.class);
		// The history layout turning visible marks the search screen as ready for input.
		App.waitFor("the input opens", () -> search.findViewById(R.id.search_activity_history_layout_view).getVisibility() == View.VISIBLE);
		return search;
	}

	static void searchFor(ItemSerachActivity search, String keyword) {
		EditText input = search.findViewById(R.id.activity_item_search_input);
		// Setting the text and then firing IME_ACTION_SEARCH is how the keyboard's search key
		// submits, without a real keyboard.
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchListsSortsFiltersPagesAndKeepsHistory() throws Exception {
		MainActivity main = App.start();
		ItemSerachActivity search = openSearch(main);
		SearchShopGridView grid = search.findViewById(R.id.activity_item_search_gridview);
		searchFor(search, "耳机");
		// Both the 4 results and a visible grid are awaited, because the results grid is hidden
		// while the no-match layout is shown.
		App.waitFor("results", () -> grid.getShopDatas().size() == 4 && grid.getVisibility() == View.VISIBLE);
		assertEquals(List.of("蓝牙耳机 199.0", "蓝牙耳机 209.0", "头戴耳机 399.0", "无线耳机 259.0"), titles(grid.getShopDatas()));
		App.waitForPicture("a result's picture", grid.findViewById(R.id.item_gridview_backgroudView));

		search.findViewById(R.id.item_activity_search_price_view).performClick();
		App.waitFor("price up", () -> titles(grid.getShopDatas()).equals(
				List.of("蓝牙耳机 199.0", "蓝牙耳机 209.0", "无线耳机 259.0", "头戴耳机 399.0")));
		animate(search.getWindow().getDecorView());
		// A second tap on the price sort flips the order to falling prices; the animations around
		// the tap let the sort arrow finish before the next check.
		search.findViewById(R.id.item_activity_search_price_view).performClick();
		animate(search.getWindow().getDecorView());
		App.waitFor("price down", () -> titles(grid.getShopDatas()).equals(
				List.of("头戴耳机 399.0", "无线耳机 259.0", "蓝牙耳机 209.0", "蓝牙耳机 199.0")));
		// The sales sort keeps the falling-price order, since the server's sales ranking of these
		// four gives the same list.
		search.findViewById(R.id.item_activity_search_sales_view).performClick();
		App.waitFor("sales up", () -> titles(grid.getShopDatas()).equals(
				List.of("头戴耳机 399.0", "无线耳机 259.0", "蓝牙耳机 209.0", "蓝牙耳机 199.0")));

		// "推荐" is in every advert: 20 a page, then load more brings the last 2
		searchFor(search, "推荐");
		// 22 products match, split as 20 on the first page and 2 on the second.
		App.waitFor("first page", () -> grid.getShopDatas().size() == 20);
		// onLoadMore is called directly with the screen's refresh layout instead of a drag, and
		// the second page is appended to the first.
		search.onLoadMore((com.dravovik.widget.PullToRefreshLayout) search.findViewById(R.id.activity_item_search_refresh_layout));
		App.waitFor("second page", () -> grid.getShopDatas().size() == 22);

		// the category popup: 数码 only
		search.findViewById(R.id.item_activity_search_classify_view).performClick();
		App.settle();
		// The popup is taken as the application's latest PopupWindow, because it is not part of
		// the activity's view tree.
		android.widget.PopupWindow popup = Shadows.shadowOf(App.application()).getLatestPopupWindow();
		AbsListView rows = popup.getContentView().findViewById(R.id.view_popup_window_content);
		App.waitFor("categories in the popup", () -> texts(rows).contains("数码"));
		tapItem(rows, "数码");
		// Limiting the 22 results to 数码 leaves 6.
		App.waitFor("数码 only", () -> grid.getShopDatas().size() == 6);

		// history: a new search screen lists the keywords, a tap searches again
		ItemSerachActivity again = openSearch(main);
		ListView history = again.findViewById(R.id.search_activity_history_layout_list_view);
		layout(again);
		// Keywords are listed newest first, so the latest search 推荐 comes before 耳机.
		assertEquals(List.of("推荐", "耳机"), texts(history).subList(0, 2));
		tapItem(history, "耳机");
		SearchShopGridView grid2 = again.findViewById(R.id.activity_item_search_gridview);
		App.waitFor("history search", () -> grid2.getShopDatas().size() == 4);
		// A history tap hides the history layout just as a typed search does.
		assertEquals(View.GONE, again.findViewById(R.id.search_activity_history_layout_view).getVisibility());
	}

	@Test
	public void detailsShowProductAndSwitchVariant() throws Exception {
		MainActivity main = App.start();
		HomeShopGridView grid = main.findViewById(R.id.shop_grid_view);
		App.waitFor("choices", () -> grid.getShopDatas().size() == 10);
		// Selecting the last position and then the first, with a layout after each, leaves the
		// grid at its top with its first cells laid out for getChildAt.
		grid.setSelection(grid.getCount() - 1);
		layout(main);
		grid.setSelection(0);
		layout(main);
		// The cell at position 2 is expected to open 纯棉T恤, the product first in the home grid's
		// data.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		DetailsPageActivity details = next(main, DetailsPageActivity.class);
		View root = details.getWindow().getDecorView();
		App.waitFor("details", () -> text(root, R.id.item_gridview_bigTitle).equals("纯棉T恤"));
		assertEquals("¥59.00", text(root, R.id.item_gridview_priceReal));
		App.waitForPicture("the product's picture", root.findViewById(R.id.item_gridview_backgroudView));
		assertTrue(texts(root).toString(), texts(root).containsAll(List.of("纯棉T恤，好物推荐", "颜色", "白色", "黑色", "尺码", "M", "L")));
		layout(details);
		View black = null;
		// Among the touchable views of the variant area, the one whose only text is 黑色 is the
		// black option.
		for (View v : details.findViewById(R.id.activity_details_add_layout).getTouchables()) {
			if (texts(v).equals(List.of("黑色"))) {
				black = v;
			}
		}
		black.performClick();
		// Black with size M is a variant with its own price, ¥79.00, and its own sales count, 15.
		App.waitFor("black M", () -> text(root, R.id.item_gridview_priceReal).equals("¥79.00"));
		assertEquals("15" + details.getString(R.string.activity_details_buytotal), text(root, R.id.item_gridview_smallTitle));
	}

	@Test
	public void guestAddsToCartAndBadgesCount() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_rigth_top_search).performClick();
		ItemSerachActivity search = next(main, ItemSerachActivity.class);
		App.waitFor("the input opens", () -> search.findViewById(R.id.search_activity_history_layout_view).getVisibility() == View.VISIBLE);
		searchFor(search, "外套");
		SearchShopGridView grid = search.findViewById(R.id.activity_item_search_gridview);
		App.waitFor("results", () -> grid.getShopDatas().size() == 2);
		layout(search);
		tapItem(grid, "防风外套");
		// The details screen is built from the intent the search screen started, so it gets the
		// same extras a grid tap hands it.
		org.robolectric.android.controller.ActivityController<DetailsPageActivity> controller = Robolectric.buildActivity(
				DetailsPageActivity.class, Shadows.shadowOf(search).getNextStartedActivity()).setup();
		DetailsPageActivity details = controller.get();
		App.waitFor("details", () -> text(details.getWindow().getDecorView(), R.id.item_gridview_bigTitle).equals("防风外套"));
		// One tap on + raises the quantity from 1 to 2, which the local cart then stores.
		details.findViewById(R.id.activity_details_number_add).performClick();
		details.findViewById(R.id.activity_shop_car_addshop).performClick();
		App.settle();
		// A separate ProductService reads the same local store the details page wrote to.
		ProductService db = new ProductService(details);
		assertEquals(2, db.getAllProductNum());
		assertEquals("105", db.getAllProducts().get(0).productId);
		// Each badge is the second child of its cart icon's parent, on the details page and on the
		// main screen alike.
		TextView badge = (TextView) ((ViewGroup) details.findViewById(R.id.activity_shop_car_layout).getParent()).getChildAt(1);
		TextView mainBadge = (TextView) ((ViewGroup) main.findViewById(R.id.main_activity_shopecar).getParent()).getChildAt(1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", mainBadge.getText().toString());
		assertEquals(View.VISIBLE, mainBadge.getVisibility());

		// the cart emptied elsewhere: both badges go; one more added: both come back
		db.deleteProduct("105");
		// Deleting through the database does not tell the screens; pausing and resuming the
		// details page and calling onUserShoppingChange on main make both read the count again.
		controller.pause().resume();
		main.onUserShoppingChange();
		App.settle();
		assertTrue(badge.getVisibility() != View.VISIBLE && mainBadge.getVisibility() != View.VISIBLE);
		// The page still holds quantity 2, so one more add brings the cart back to 2 and both
		// badges show again.
		details.findViewById(R.id.activity_shop_car_addshop).performClick();
		App.settle();
		assertEquals(2, db.getAllProductNum());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, mainBadge.getVisibility());
	}

	@Test
	public void searchWithoutMatchShowsHotProductsAndEmptyKeywordIsRefused() throws Exception {
		ItemSerachActivity search = openSearch(App.start());
		// A keyword of spaces only counts as empty: a toast refuses it and nothing is searched.
		searchFor(search, "   ");
		assertEquals(search.getString(R.string.item_activity_search_input_nothing), ShadowToast.getTextOfLatestToast());
		searchFor(search, "火箭");
		// A keyword with no match fills a separate grid with 4 hot products and hides the results
		// grid.
		SearchShopGridView hot = search.findViewById(R.id.activity_search_nothing_gridview);
		App.waitFor("hot products", () -> hot.getShopDatas().size() == 4);
		assertEquals(List.of("果干 35.0", "蓝牙耳机 199.0", "防风外套 299.0", "充电宝 139.0"), titles(hot.getShopDatas()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.activity_item_search_nothing_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.activity_item_search_gridview).getVisibility());
	}

	/** Opens the details of a product as a grid tap does. */
	static DetailsPageActivity details(String productNo) {
		// The productNo extra is what the details screen reads, so any product can be opened
		// without going through a grid.
		Intent intent = new Intent(App.application(), DetailsPageActivity.class).putExtra("productNo", productNo);
		return Robolectric.buildActivity(DetailsPageActivity.class, intent).setup().get();
	}

	@Test
	public void detailsRulesUnknownSoldOutAndStock() throws Exception {
		// P999 is not in the catalog, so the details screen refuses it with a toast.
		details("P999");
		App.waitFor("refused", () -> "该商品不可购买".equals(ShadowToast.getTextOfLatestToast()));

		DetailsPageActivity soldOut = details("P113");
		// A sold-out product shows 已售罄 on the add button, and a tap there gives a toast instead of
		// adding.
		App.waitFor("sold out", () -> text(soldOut.getWindow().getDecorView(), R.id.activity_shop_car_addshop).equals("已售罄"));
		soldOut.findViewById(R.id.activity_shop_car_addshop).performClick();
		assertEquals("商品没有存库", ShadowToast.getTextOfLatestToast());

		DetailsPageActivity few = details("P107"); // 3 in stock
		App.waitFor("details", () -> text(few.getWindow().getDecorView(), R.id.item_gridview_bigTitle).equals("运动T恤"));
		// Three + taps from the starting quantity of 1 ask for 4 while 3 are in stock, so the add
		// is refused and the local cart stays empty.
		for (int i = 0; i < 3; i++) {
			few.findViewById(R.id.activity_details_number_add).performClick();
		}
		few.findViewById(R.id.activity_shop_car_addshop).performClick();
		assertEquals("商品没有库存", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new ProductService(few).getAllProductNum());
	}
}
