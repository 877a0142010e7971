/*
 * Drives the splash, the guide, the home list, the picture bar, the card screen and the cache
 * through Robolectric, against the server whose base URL is in the postcard.server property. Tests
 * compare what DataStorage and the home ListView hold with JSON that get fetches straight from
 * that server. The home list count is 1 bar row, plus cards over 2, plus 2 for the pull header and
 * footer; 16 cards give 1 + 8 + 2. Local drag and tap helpers build MotionEvents by hand, and row
 * turns an adapter position into a visible child.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.postcard.activity.Guid_Activity;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.PostCard_Activity;
import com.cydanix.postcard.activity.SubCatelogActivity;
import com.cydanix.postcard.activity.WelcomeActivity;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.LoginController;
import com.cydanix.postcard.controller.PostCardController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.model.PictureBarModel;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.Titlebar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HomeTest extends AppHarness {

    // ---- splash ----

    @Test
    public void splashKeepsTheLoadingPageForTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).create();
        // On a first start, the postcard and the title are both visible.
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.welcome_postcard).getVisibility());
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.welcome_title).getVisibility());
        first.start().postCreate(null).resume().visible();
        String link = api() + "images/loading.png";
        // One condition covers the stored loading-page link and the first loads: 16 cards, 5
        // banners and 4 parent categories.
        waitFor("the loading page link and the first loads", () -> link.equals(FuncStr.readLog(app, "LoadingPicture", "0"))
                && DataStorage.postCardModels.size() == 16 && DataStorage.pictureBarModels.size() == 5
                && DataStorage.parentCatelogModelHashMap.size() == 4);
        idleFor(2000);
        assertTrue(first.get().isFinishing());

        // A second start, with the link now stored, hides the postcard and title and shows the
        // stored picture as the background.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.welcome_postcard).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.welcome_title).getVisibility());
        ImageView background = (ImageView) second.findViewById(R.id.iv_welcome_background);
        waitFor("the loading picture", () -> background.getDrawable() != null);
    }

    @Test
    public void splashWithoutNetworkSaysSoAndOpensTheMainScreenWithTheBuiltInPictureBar() {
        FuncStr.writeLog(RuntimeEnvironment.getApplication(), "isFirstUse120", "1");
        // offline marks every network disconnected in the shadowed ConnectivityManager, so the
        // app's connectivity check fails.
        offline();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(2000);
        assertTrue(ShadowToast.showedToast("无法连接网络，请检查网络设置"));
        // The splash's next intent is launched by hand, because Robolectric records started
        // activities but does not start them.
        Robolectric.buildActivity(PostCardProject.class, shadowOf(welcome).getNextStartedActivity()).setup();
        idleFor(1000);
        ListView list = homeList().getRefreshableView();
        // With no cards there are only the bar row and the pull header and footer, 1 + 2.
        assertEquals(1 + 2, list.getCount()); // the bar row, no cards
        View bar = row(list, 1);
        assertEquals("闺蜜，闺蜜！", text(bar, R.id.tv_index_lvtitle_text));
        ViewPager pager = (ViewPager) bar.findViewById(R.id.list_title_viewPager);
        // With nothing from the server, the bar shows the built-in item01 drawable and its fixed
        // wording.
        assertEquals(R.drawable.item01, shadowOf(shownCover(pager).getDrawable()).getCreatedFromResId());
    }

    // ---- guide ----

    @Test
    public void guideHasFourPagesWhoseDotFollowsTheSwipe() {
        Guid_Activity guide = Robolectric.buildActivity(Guid_Activity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guild_main);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.vg_guid_main);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Each pass checks that only the current page's dot is focused, then drags left by two
        // thirds of the width to turn the page.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 4; i++)
                assertEquals(i == page ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            drag(pager, -pager.getWidth() * 2 / 3, 0);
            idleFor(1000);
        }
        // The drag on the last page has no page to go to, so the pager stays at 3.
        assertEquals(3, pager.getCurrentItem());
        // The skip button is hidden on the last page; the page's own goto text starts
        // PostCardProject and finishes the guide.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.btn_guid_gotomain).getVisibility());
        pager.findViewById(R.id.tv_activity_guid_fram4_goto).performClick();
        assertEquals(PostCardProject.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    // ---- home list ----

    @Test
    public void homeListPagesOnPullAndAtTheLastRowAndStopsAtTheEnd() throws Exception {
        openMain();
        PullToRefreshListView pull = homeList();
        ListView list = pull.getRefreshableView();
        // The first page is fetched directly so the shown titles can be compared with the server's
        // order.
        JSONArray page1 = get("postcards?limit=16&offset=0").getJSONArray("postcards");

        // Row 1 is the picture bar, then two cards a row, with the server's titles and pictures.
        assertEquals(16, DataStorage.postCardModels.size());
        // The list's own count follows the adapter only when told; + the pull header and footer.
        assertEquals(1 + 8 + 2, list.getCount());
        assertNotNull(row(list, 1).findViewById(R.id.list_title_viewPager));
        View row = row(list, 2);
        assertEquals(page1.getJSONObject(0).getString("title"), text(row, R.id.tv_index_item_tv1));
        assertEquals(page1.getJSONObject(1).getString("title"), text(row, R.id.tv_index_item_tv2));
        waitFor("the card pictures", () -> ((ImageView) row.findViewById(R.id.iv_index_item_iv1)).getDrawable() != null
                && ((ImageView) row.findViewById(R.id.iv_index_item_iv2)).getDrawable() != null);

        // Pulling up at the bottom loads page two.
        list.setSelection(list.getCount() - 2);
        idleFor(100);
        drag(pull, 0, -300);
        assertTrue(pull.isRefreshing());
        waitFor("page two", () -> DataStorage.postCardModels.size() == 32);
        idleFor(1000);
        assertFalse(pull.isRefreshing());
        // 32 cards give 1 + 16 + 2.
        assertEquals(1 + 16 + 2, list.getCount());

        // Scrolling to the last row loads page three once, though the scroll rests there twice; then the last page.
        restTwiceAtTheEnd(pull, list);
        // The wait accepts 48 or more, so a second load triggered by the double rest would show up
        // as a count above 48 after settle.
        waitFor("page three", () -> DataStorage.postCardModels.size() >= 48);
        settle();
        assertEquals(48, DataStorage.postCardModels.size());
        scrollToEnd(list, pull);
        // 54 cards are 48 plus a last page of 6, which gives 27 rows.
        waitFor("the last page", () -> DataStorage.postCardModels.size() == 54);
        idleFor(1000);
        assertEquals(1 + 27 + 2, list.getCount());

        // At the end neither a pull nor the last row asks for more.
        scrollToEnd(list, pull);
        drag(pull, 0, -300);
        idleFor(1000);
        assertFalse(pull.isRefreshing());
        // Real time is let pass so that any late reply would have arrived before the count is
        // checked.
        Thread.sleep(500);
        idleFor(1000);
        assertEquals(54, DataStorage.postCardModels.size());

        // Pulling down reloads page one.
        list.setSelection(0);
        idleFor(100);
        drag(pull, 0, 300);
        waitFor("page one again", () -> DataStorage.postCardModels.size() == 16);
        idleFor(1000);
        assertEquals(1 + 8 + 2, list.getCount());
        // After the reload, the next-page link points at offset 16 again.
        assertEquals(api() + "postcards?limit=16&offset=16", DataStorage.NextPage_PostCard);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aFailedRefreshKeepsTheListShown() {
        openMain();
        PullToRefreshListView pull = homeList();
        String first = text(row(pull.getRefreshableView(), 2), R.id.tv_index_item_tv1);
        // Going offline after the first load makes the refresh fail, while the rows already shown
        // must stay.
        offline();
        drag(pull, 0, 300);
        assertTrue(pull.isRefreshing());
        idleFor(1000);
        assertEquals("网络不可用", lastToast());
        assertFalse(pull.isRefreshing());
        assertEquals(16, DataStorage.postCardModels.size());
        assertEquals(first, text(row(pull.getRefreshableView(), 2), R.id.tv_index_item_tv1));
    }

    // ---- picture bar ----

    @Test
    public void pictureBarAdvancesByItselfAndOpensTheCategoryShown() throws Exception {
        PostCardProject main = openMain();
        JSONArray banners = get("banners").getJSONArray("categories");
        View bar = row(homeList().getRefreshableView(), 1);
        ViewPager pager = (ViewPager) bar.findViewById(R.id.list_title_viewPager);
        ViewGroup dots = (ViewGroup) bar.findViewById(R.id.list_title_viewGroup);
        // Four dots, one for each banner.
        assertEquals(4, dots.getChildCount());
        assertBarShows(bar, banners, 0);
        waitFor("the covers", () -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
            return pager.getChildCount() > 0;
        });

        // Four seconds in, the bar moves on by a 500 ms scroll (ViewPage_Scroll), then every three seconds.
        long start = SystemClock.uptimeMillis();
        while (pager.getCurrentItem() == 400 && SystemClock.uptimeMillis() - start < 5000) idleFor(10);
        long moved = SystemClock.uptimeMillis();
        // assertBarShows takes the item modulo 4, so the first advance must show banner 1.
        assertBarShows(bar, banners, 1);
        // settle returns how long the scroll took, which the bounds below bracket around 500 ms.
        long took = settle(pager);
        assertTrue(moved - start <= 4000);
        assertTrue("scrolled in " + took + " ms", took >= 450 && took < 650); // ViewPager's own would take 200

        // Waits out the rest of the three-second period, counted from the end of the scroll.
        idleFor(3000 - took);
        assertBarShows(bar, banners, 2);

        // A tap on the pager opens the category of banner 2 as a SubCatelogActivity with one
        // back-stack entry, titled with that banner's wording.
        tap(pager);
        idleFor(1000);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertTrue(shown instanceof SubCatelogActivity);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(banners.getJSONObject(2).getInt("category_id"), shown.getArguments().getInt("catelogId"));
        assertEquals(banners.getJSONObject(2).getString("wording"), ((Titlebar) shown.getView().findViewById(R.id.titlebar)).tv_main_title_txt.getText().toString());
    }

    private static ImageView shownCover(ViewPager pager) {
        // The shown page is the child whose left edge equals the pager's horizontal scroll;
        // mid-scroll no child lines up, and this throws.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ImageView) pager.getChildAt(i);
        throw new AssertionError("no cover shown");
    }

    /** Draws the pager's frames (Robolectric draws none by itself) until its page has scrolled in; returns the ms it took. */
    private static long settle(ViewPager pager) {
        long start = SystemClock.uptimeMillis();
        // The page is in place when scrollX equals item times width, for example item 401 at width
        // 300 gives 120300; it gives up after 2 s.
        while (pager.getScrollX() != pager.getCurrentItem() * pager.getWidth() && SystemClock.uptimeMillis() - start < 2000) {
            idleFor(10);
            // computeScroll advances the scroller by one frame, which a drawing pass would
            // otherwise trigger.
            pager.computeScroll();
        }
        return SystemClock.uptimeMillis() - start;
    }

    private static void assertBarShows(View bar, JSONArray banners, int index) throws Exception {
        ViewPager pager = (ViewPager) bar.findViewById(R.id.list_title_viewPager);
        ViewGroup dots = (ViewGroup) bar.findViewById(R.id.list_title_viewGroup);
        // Items are compared modulo the four banners, and only the dot at index is expected
        // focused.
        assertEquals(index, pager.getCurrentItem() % 4);
        assertEquals(banners.getJSONObject(index).getString("wording"), text(bar, R.id.tv_index_lvtitle_text));
        for (int i = 0; i < 4; i++)
            assertEquals(i == index ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
    }

    // ---- card screen and back ----

    @Test
    public void aCardOpensTitledAndBackReturnsThenAsksToPressAgain() throws Exception {
        PostCardProject main = openMain();
        ListView list = homeList().getRefreshableView();
        // Model 1 is the second card, shown in the second slot of row 2, since row 1 is the bar.
        PostCardModel tapped = DataStorage.postCardModels.get(1);
        row(list, 2).findViewById(R.id.lay_index_item_second).performClick();
        idleFor(1000);
        Fragment card = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertTrue(card instanceof Fragment_SendPostCard);
        assertEquals(tapped.id, Base.getPostCardModelWithBundle(card.getArguments()).id);
        // The adapter titles the screen with the card's title; Fragment_SendPostCard then sets its own.
        Titlebar bar = (Titlebar) card.getView().findViewById(R.id.titlebar);
        assertEquals("发送明信片", bar.tv_main_title_txt.getText().toString());

        // The left title button pops the card, leaving fragment_main empty.
        bar.tv_main_title_left.performClick();
        idleFor(1000);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main));

        PostCard_Activity home = (PostCard_Activity) AppController.getActivityByName("PostCard_Activity");
        try {
            // The first Back on the home screen only shows the press-again toast; finally resets
            // isExit whether or not the assertion passes.
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出程序", lastToast());
        } finally {
            setStatic(AppController.class, "isExit", false); // a second Back would end the process
        }
    }

    // ---- cache ----

    @Test
    public void leavingTheMainScreenKeepsItsDataForTheNextStart() {
        FuncStr.writeLog(RuntimeEnvironment.getApplication(), "isFirstUse120", "1");
        ActivityController<PostCardProject> main = Robolectric.buildActivity(PostCardProject.class, launch()).setup();
        idleFor(100);
        PostCard_Activity home = (PostCard_Activity) AppController.getActivityByName("PostCard_Activity");
        String nickname = "home" + System.nanoTime();
        // Signs up and loads a second page, so the user and a 32-card list are both in memory
        // before the main screen is paused.
        LoginController.signupWithMail(home, nickname, nickname + "@mail.example", "secret1", new Handler());
        PostCardController.getNewData(home, false);
        waitFor("the user and page two", () -> DataStorage.userModel != null && DataStorage.postCardModels.size() == 32);
        ArrayList<String> titles = new ArrayList<String>();
        for (PostCardModel m : DataStorage.postCardModels) titles.add(m.title);
        ArrayList<String> wordings = new ArrayList<String>();
        for (PictureBarModel m : DataStorage.pictureBarModels) wordings.add(m.getWording());
        Set<Integer> categories = new HashSet<Integer>(DataStorage.parentCatelogModelHashMap.keySet());
        // Pausing stands for leaving the main screen; the test expects the cache to be written by
        // then.
        main.pause();

        // The next start, as a new process without network: the splash reads the cache back.
        AppController.allActivity.clear();
        DataStorage.userModel = null;
        DataStorage.postCardModels.clear();
        DataStorage.NextPage_PostCard = null;
        DataStorage.pictureBarModels.clear();
        DataStorage.parentCatelogModelHashMap.clear();
        offline();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(nickname, DataStorage.userModel.nickname);
        ArrayList<String> readTitles = new ArrayList<String>();
        for (PostCardModel m : DataStorage.postCardModels) readTitles.add(m.title);
        assertEquals(titles, readTitles);
        // The next-page link is kept too, at offset 32 after two pages.
        assertEquals(api() + "postcards?limit=16&offset=32", DataStorage.NextPage_PostCard);
        ArrayList<String> readWordings = new ArrayList<String>();
        for (PictureBarModel m : DataStorage.pictureBarModels) readWordings.add(m.getWording());
        assertEquals(wordings, readWordings);
        assertEquals(categories, DataStorage.parentCatelogModelHashMap.keySet());

        // The main screen opens on the kept list, page two included.
        idleFor(2000);
        Robolectric.buildActivity(PostCardProject.class, shadowOf(welcome).getNextStartedActivity()).setup();
        idleFor(1000);
        ListView list = homeList().getRefreshableView();
        // The kept 32 cards give 1 + 16 + 2 rows.
        assertEquals(1 + 16 + 2, list.getCount());
        assertEquals(titles.get(0), text(row(list, 2), R.id.tv_index_item_tv1));
    }

    // ---- helpers ----

    private static PullToRefreshListView homeList() {
        // The home activity is found by name in AppController's registry, so the main screen must
        // be open.
        PostCard_Activity home = (PostCard_Activity) AppController.getActivityByName("PostCard_Activity");
        return (PullToRefreshListView) home.findViewById(R.id.pullview_recommand_main);
    }

    /** The shown row at an adapter position (0 is the pull header). */
    private static View row(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index; for
        // a row scrolled off, getChildAt gives null or another row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Flings the list up until its last row shows or a page arrives. */
    private static void scrollToEnd(ListView list, View pull) {
        // Stops after 20 drags, once the last row is visible, or as soon as the card count
        // changes, so at most one page is triggered.
        int size = DataStorage.postCardModels.size();
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1
                && DataStorage.postCardModels.size() == size; i++) {
            drag(pull, 0, -200);
            idleFor(1000);
        }
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network type the manager reports is replaced with a disconnected, unavailable one.
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** The app's server address (Conf.SERVER), where the replacement runs. */
    private static String api() {
        return System.getProperty("postcard.server");
    }

    private static JSONObject get(String path) throws Exception {
        // Reads the whole body as UTF-8 and parses it as one JSON object; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(api() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // A down and an up at the centre 50 ms apart, with no move between them, reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drag across the view's middle, in ten moves over 100 ms. */
    private static void drag(View v, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move i lands at i/10 of the offset, so dy -300 steps 30 px at a time; the up event lands
        // at the full offset 120 ms after down.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void pictureBarStopsAdvancingOnceItsScreenIsDestroyed() {
        FuncStr.writeLog(RuntimeEnvironment.getApplication(), "isFirstUse120", "1");
        ActivityController<PostCardProject> main = Robolectric.buildActivity(PostCardProject.class, launch()).setup();
        idleFor(100);
        ViewPager pager = (ViewPager) row(homeList().getRefreshableView(), 1).findViewById(R.id.list_title_viewPager);
        // 10 s covers more than three of the bar's advance periods, so any advancing left running
        // after destroy would change the item.
        main.pause().stop().destroy();
        int shown = pager.getCurrentItem();
        idleFor(10000);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void aLoadingPageReplyThatIsNotJsonIsDroppedAndTheSplashGoesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String api = api();
        // postcard.server is pointed at the address serving returns for a loading_page reply that
        // is HTML, not JSON; finally restores the old address for later tests.
        System.setProperty("postcard.server", serving("loading_page", "<html>busy</html>"));
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            settle();
            idleFor(2000);
            // LoadingPicture keeps its default "0", so nothing was stored from that reply, yet the
            // splash still finishes.
            assertEquals("0", FuncStr.readLog(app, "LoadingPicture", "0"));
            assertTrue(welcome.isFinishing());
        } finally {
            System.setProperty("postcard.server", api);
        }
    }
}
