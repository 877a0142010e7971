/*
 * Exercises the Discover tab against the test server's catalogue: the category tiles and their
 * press colours, the subcategory grid, paged card lists with pull up and pull down, search with
 * completions and two-per-row results, and how failed or non-JSON pages are handled. Tests open
 * screens by dispatching real touch and swipe events, then read the top fragment from the main
 * container and the items of each list's adapter. Paging checks rely on the pull list adding one
 * header and one footer row, so counts are adjusted by two, and positions by one. Several tests
 * change static state such as Conf.SERVER or SubPostCardController.nextPageUrl to force the error
 * paths.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydanix.postcard.activity.CatelogActivity;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.SearchActivity;
import com.cydanix.postcard.activity.Special_Activity;
import com.cydanix.postcard.activity.SubCatelogActivity;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.SubPostCardController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.widget.Titlebar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 发现 tab against the replacement server's catalogue (stubs/server-data.json): parent
 * categories 节日 生日 情感 旅行; 节日's subcategory 春节 holds 17 cards (two pages of 16), and 19
 * card titles contain 快乐 (two search pages).
 */
public class DiscoverTest extends AppHarness {
    /** 春节's cards, newest first, as the server pages them. */
    private static final List<String> SPRING = Arrays.asList("除夕守岁", "红包拿来", "团圆饭", "马年大吉", "新春快乐",
            "春节快乐，年年有余", "逛庙会，春节快乐", "回家过春节，快乐团圆", "春节快乐，阖家幸福", "拜年啦，春节快乐",
            "饺子香，春节快乐", "放鞭炮，春节快乐", "贴春联，春节快乐", "春节快乐，万事如意", "舞龙舞狮，春节快乐",
            "过年好，春节快乐", "春节快乐");

    /**
     * Checks the four parent categories in order, their tile size and colours, and that pressing a
     * tile darkens it while a cancelled press opens nothing.
     */
    @Test
    public void discoverTabShowsTheParentCategoriesAsColouredTilesThatDarkenWhenPressed() {
        PostCardProject main = openMain();
        GridView grid = (GridView) openDiscover(main).findViewById(R.id.gv_discover_view_main);
        assertEquals(Arrays.asList("节日", "生日", "情感", "旅行"), texts(grid));

        // Three square tiles a row, after 40dp of margins and gaps.
        View tile = grid.getChildAt(0);
        float density = main.getResources().getDisplayMetrics().density;
        // Worked example: a 320 px wide screen at density 1 gives (320 - 40) / 3 = 93 px per tile;
        // Math.round keeps the margin in whole pixels at other densities.
        assertEquals((main.getResources().getDisplayMetrics().widthPixels - Math.round(40 * density)) / 3, tile.getWidth());
        assertEquals(tile.getWidth(), tile.getHeight());
        assertEquals(Color.parseColor("#E8505B"), centre(tile));
        assertEquals(Color.parseColor("#4A90E2"), centre(grid.getChildAt(2)));
        waitFor("the category icon", () -> ((ImageView) tile.findViewById(R.id.iv_discover_item_img)).getDrawable() != null);

        touch(tile, MotionEvent.ACTION_DOWN);
        float[] pressed = new float[3], normal = new float[3];
        Color.colorToHSV(centre(tile), pressed);
        Color.colorToHSV(Color.parseColor("#E8505B"), normal);
        // Pressing keeps the hue within 1 degree and scales the HSV value by 0.8; for #E8505B,
        // 232/255 ≈ 0.91 becomes ≈ 0.73.
        assertEquals(normal[0], pressed[0], 1f);
        assertEquals(normal[2] * 0.8f, pressed[2], 0.01f);
        // A cancelled press restores the colour and opens nothing.
        touch(tile, MotionEvent.ACTION_CANCEL);
        idleFor(500);
        assertEquals(Color.parseColor("#E8505B"), centre(tile));
        // A null top fragment means no category screen was pushed.
        assertNull(top(main));
    }

    @Test
    public void aTileOpensItsSubcategoriesAndASubcategoryOpensItsCards() {
        PostCardProject main = openMain();
        GridView grid = (GridView) openDiscover(main).findViewById(R.id.gv_discover_view_main);
        // Child 3 is the fourth tile, 旅行, which has the green colour.
        View tile = grid.getChildAt(3);
        touch(tile, MotionEvent.ACTION_DOWN);
        touch(tile, MotionEvent.ACTION_UP);
        idleFor(1000);
        // After a full press and release, the tile is back to its normal colour.
        assertEquals(Color.parseColor("#50B86C"), centre(tile));
        CatelogActivity catelog = (CatelogActivity) top(main);
        assertEquals("旅行", title(catelog));
        GridView subs = (GridView) catelog.getView().findViewById(R.id.catelog_gridview);
        assertEquals(Arrays.asList("风景", "城市"), texts(subs));

        // Position 1 is the second subcategory, 城市; the grid has no header, so position and child
        // index are the same.
        subs.performItemClick(subs.getChildAt(1), 1, 1);
        idleFor(1000);
        SubCatelogActivity sub = (SubCatelogActivity) top(main);
        assertEquals("城市", title(sub));
        ListView list = ((PullToRefreshListView) sub.getView().findViewById(R.id.subcatelog_listview)).getRefreshableView();
        // Four cards make up the whole of 城市, so the wait ends once the single page is in.
        waitFor("城市's cards", () -> cards(list).size() == 4);
        assertEquals(Arrays.asList("杭州西湖", "国庆出游", "上海的夜", "北京的胡同"), cards(list));
    }

    @Test
    public void subcategoryPagesOnPullUpReloadsOnPullDownAndOpensACard() {
        PostCardProject main = openMain();
        SubCatelogActivity sub = openSpringFestival(main);
        PullToRefreshListView pull = (PullToRefreshListView) sub.getView().findViewById(R.id.subcatelog_listview);
        ListView list = pull.getRefreshableView();
        waitFor("the first page", () -> cards(list).size() == 16);
        assertEquals(SPRING.subList(0, 16), cards(list));

        // The last card of the first page in view, then a pull up: the second page's one card
        // follows.
        list.setSelection(list.getCount() - 2);
        idleFor(500);
        swipe(pull, true);
        waitFor("the second page", () -> cards(list).size() == 17);
        assertEquals(SPRING, cards(list));

        // Nothing after it.
        swipe(pull, true);
        // A pull up with no next page only shows the end toast, and the refresh indicator still
        // has to stop.
        waitFor("the end message", () -> "无更多数据".equals(lastToast()));
        waitFor("the end of the refresh", () -> !pull.isRefreshing());
        assertEquals(17, cards(list).size());

        // Back at the top, a pull down reloads the first page alone.
        list.setSelection(0);
        idleFor(500);
        swipe(pull, false);
        // The reload replaces the list with the first page instead of appending to it, so 17 goes
        // back to 16.
        waitFor("the reload", () -> cards(list).size() == 16);
        assertEquals(SPRING.subList(0, 16), cards(list));

        // A row opens its card.
        waitFor("the end of the reload", () -> !pull.isRefreshing());
        idleFor(1000);
        // Position 2 is the second card, because the header takes position 0: SPRING index 1,
        // 红包拿来.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idleFor(1000);
        Fragment_SendPostCard card = (Fragment_SendPostCard) top(main);
        assertEquals("红包拿来", shown(card));
        waitFor("the card's details", () -> "节日 - 春节".equals(
                ((TextView) card.getView().findViewById(R.id.tv_sendpostcard_category)).getText().toString()));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        PostCardProject main = openMain();
        SubCatelogActivity sub = openSpringFestival(main);
        PullToRefreshListView pull = (PullToRefreshListView) sub.getView().findViewById(R.id.subcatelog_listview);
        ListView list = pull.getRefreshableView();
        waitFor("the first page", () -> cards(list).size() == 16);
        // Reaching the last row by scrolling, with no pull gesture at all, is enough to fetch the
        // next page.
        scrollToLastRow(list);
        waitFor("the second page", () -> cards(list).size() == 17);
        assertEquals(SPRING, cards(list));
    }

    @Test
    public void searchCompletesAsYouTypeAndATappedCompletionSearches() {
        PostCardProject main = openMain();
        SearchActivity search = openSearch(main);
        EditText input = (EditText) search.getView().findViewById(R.id.et_search_main);
        ListView completions = (ListView) search.getView().findViewById(R.id.lv_search_complete);

        input.setText("春节");
        waitFor("the completions", () -> completions.getVisibility() == View.VISIBLE);
        idleFor(500);
        // The first three completions for 春节 are SPRING entries 5 to 7, which run in the same
        // newest-first order.
        assertEquals(SPRING.subList(5, 8), texts(completions).subList(0, 3));

        // Tapping the second completion copies its title into the box and searches for it.
        completions.performItemClick(completions.getChildAt(1), 1, 1);
        ListView results = results(search);
        waitFor("the results", () -> rows(results) == 1);
        idleFor(1000);
        assertEquals(View.GONE, completions.getVisibility());
        assertEquals("逛庙会，春节快乐", input.getText().toString());
        // 逛庙会，春节快乐 matches itself only: one row with its second cell hidden.
        assertEquals(Arrays.asList("逛庙会，春节快乐"), texts(results));
    }

    @Test
    public void searchButtonShowsResultsTwoPerRowPagesAtTheEndAndOpensACard() {
        PostCardProject main = openMain();
        SearchActivity search = openSearch(main);
        EditText input = (EditText) search.getView().findViewById(R.id.et_search_main);
        input.setText("快乐");
        // With text in the box, this button runs the search.
        search.getView().findViewById(R.id.btn_search_cancel).performClick();
        ListView results = results(search);
        PullToRefreshListView pull = (PullToRefreshListView) results.getParent().getParent();
        // Eight rows of two make up the first page of 16 results.
        waitFor("the first page", () -> rows(results) == 8);
        idleFor(1000);
        assertEquals(Arrays.asList("毕业快乐", "父亲节快乐", "儿童节快乐", "生日快乐"), texts(results).subList(0, 4));

        // Scrolling to the last row fetches the second page, and the list itself learns of it.
        scrollToLastRow(results);
        // 19 results at two per row need ten rows.
        waitFor("the second page in the list", () -> rows(results) == 10);
        results.setSelection(results.getCount() - 2);
        idleFor(1000);
        // 19 results: the last row holds the 19th alone.
        View last = results.getChildAt(results.getLastVisiblePosition() - 1 - results.getFirstVisiblePosition());
        assertEquals("春节快乐", ((TextView) last.findViewById(R.id.tv_search_item_tv1)).getText().toString());
        // With 19 results, the last row's second cell is INVISIBLE, which keeps the first cell's
        // width, rather than GONE.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.lay_search_item_second).getVisibility());
        View before = results.getChildAt(results.getLastVisiblePosition() - 2 - results.getFirstVisiblePosition());
        // The row before it holds the 17th and 18th results.
        assertEquals(Arrays.asList("舞龙舞狮，春节快乐", "过年好，春节快乐"), texts(before));

        // A pull up after the last page only says there is no more.
        swipe(pull, true);
        assertTrue(pull.isRefreshing());
        waitFor("the end message", () -> "无更多数据".equals(lastToast()));
        waitFor("the end of the refresh", () -> !pull.isRefreshing());
        assertEquals(10, rows(results));

        // Tapping the right-hand cell opens that cell's card, the 18th result, and not the row's
        // first card.
        before.findViewById(R.id.lay_search_item_second).performClick();
        idleFor(1000);
        assertEquals("过年好，春节快乐", shown((Fragment_SendPostCard) top(main)));
    }

    @Test
    public void enterSearchesAndNoResultSaysSo() {
        PostCardProject main = openMain();
        SearchActivity search = openSearch(main);
        EditText input = (EditText) search.getView().findViewById(R.id.et_search_main);
        input.setText("无此明信片");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("the no-result message", () -> "搜索不到相关内容！".equals(lastToast()));
        assertEquals(0, rows(results(search)));
    }

    // ---- helpers ----

    private static Special_Activity openDiscover(PostCardProject main) {
        ((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        idleFor(500);
        // The tab's screen is looked up by name in AppController after the radio button switches
        // tabs.
        return (Special_Activity) AppController.getActivityByName("Special_Activity");
    }

    private static SubCatelogActivity openSpringFestival(PostCardProject main) {
        GridView grid = (GridView) openDiscover(main).findViewById(R.id.gv_discover_view_main);
        // Tile 0 is 节日; a down followed by an up opens it, and its first subcategory is 春节.
        touch(grid.getChildAt(0), MotionEvent.ACTION_DOWN);
        touch(grid.getChildAt(0), MotionEvent.ACTION_UP);
        idleFor(1000);
        GridView subs = (GridView) top(main).getView().findViewById(R.id.catelog_gridview);
        subs.performItemClick(subs.getChildAt(0), 0, 0);
        idleFor(1000);
        return (SubCatelogActivity) top(main);
    }

    private static SearchActivity openSearch(PostCardProject main) {
        openDiscover(main).findViewById(R.id.rel_discover_search).performClick();
        idleFor(1000);
        return (SearchActivity) top(main);
    }

    private static ListView results(SearchActivity search) {
        View lay = search.getView().findViewById(R.id.lay_search_main);
        // The results list is the first child of the search layout, wrapped in a pull list.
        return ((PullToRefreshListView) ((ViewGroup) lay).getChildAt(0)).getRefreshableView();
    }

    /** Rows the search list knows of (the pull list adds its own header and footer to them). */
    private static int rows(ListView list) {
        return list.getCount() - 2;
    }

    /** The cards a pull list holds, in order. */
    private static List<String> cards(ListView list) {
        List<String> out = new ArrayList<String>();
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // Anything in the adapter that isn't a PostCardModel, such as the header and footer
            // rows, is skipped.
            if (item instanceof PostCardModel) out.add(((PostCardModel) item).title);
        }
        return out;
    }

    private static Fragment top(PostCardProject main) {
        // The screen on top is whatever fragment currently fills the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private static String title(Fragment f) {
        return ((Titlebar) f.getView().findViewById(R.id.titlebar)).tv_main_title_txt.getText().toString();
    }

    /** The card a card screen was opened with. */
    private static String shown(Fragment_SendPostCard card) {
        // Reads the card from the screen's arguments, so it works before the detail has loaded.
        return Base.getPostCardModelWithBundle(card.getArguments()).title;
    }

    private static int centre(View v) {
        // The tile's background must be a BitmapDrawable; its middle pixel is the colour shown,
        // whatever icon sits over it.
        Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Swipes the list up, as a finger does, until its last row is in view. */
    private static void scrollToLastRow(ListView list) {
        // At most 20 swipes, each followed by 3 s of idling for a page to load, stopping once the
        // row before the footer is in view.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 2; i++) {
            swipe(list, true);
            idleFor(3000);
        }
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // The event lands at the view's centre; it is recycled once dispatched because obtain
        // takes it from a pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drawn up (or down) the view from one end to the other, in ten steps. */
    private static void swipe(View v, boolean up) {
        // Swiping up runs from 90% to 10% of the height; for a 1000 px list, the y values go 900,
        // 820, 740 and so on down to 100.
        float fromY = v.getHeight() * (up ? 0.9f : 0.1f), toY = v.getHeight() * (up ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Each move comes 20 ms after the last one, so the whole gesture takes 220 ms, including
        // the up.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void aCategoryKeepsItsColourWhenItsScreenIsSavedAndRestored() {
        PostCardProject main = openMain();
        // Child 3 is 旅行; the press and release open its subcategory screen.
        View tile = ((GridView) openDiscover(main).findViewById(R.id.gv_discover_view_main)).getChildAt(3);
        touch(tile, MotionEvent.ACTION_DOWN);
        touch(tile, MotionEvent.ACTION_UP);
        idleFor(1000);
        // The screen's arguments go through a Parcel when its state is saved.
        Parcel saved = Parcel.obtain();
        saved.writeBundle(top(main).getArguments());
        saved.setDataPosition(0);
        Bundle restored = saved.readBundle(CatelogActivity.class.getClassLoader());
        // The colour survives the Parcel round trip and is stored without its '#'.
        assertEquals("50B86C", Base.getParentCatelogModelWithBundle(restored).color);
    }

    @Test
    public void aCategoryPageThatIsNotJsonIsAFailureNotACrash() {
        // The postcard.server system property holds the test server's base URL; the cards/1 path
        // under it serves an HTML page.
        String page = System.getProperty("postcard.server") + "cards/1"; // an HTML page
        SubPostCardController.nextPageUrl = page;
        SubPostCardController.getNewData(RuntimeEnvironment.getApplication(), false, 1);
        waitFor("the reply", () -> {
            // Each request is counted once when it starts and once when it replies, so two entries
            // for this URI mean the reply has been handled.
            synchronized (ShadowAsyncHttpResponseHandler.posted) { // its start, then its reply
                return ShadowAsyncHttpResponseHandler.posted.stream().filter(h -> page.equals(String.valueOf(h.getRequestURI()))).count() >= 2;
            }
        });
        idleFor(500);
        // A reply that isn't JSON leaves the next-page link unchanged instead of moving on or
        // crashing.
        assertEquals(page, SubPostCardController.nextPageUrl);
    }

    @Test
    public void theEndReachedTwiceBeforeTheReplyLoadsTheNextPageOnce() {
        PostCardProject main = openMain();
        SubCatelogActivity sub = openSpringFestival(main);
        PullToRefreshListView pull = (PullToRefreshListView) sub.getView().findViewById(R.id.subcatelog_listview);
        ListView list = pull.getRefreshableView();
        waitFor("the first page", () -> cards(list).size() == 16);
        // Reaching the end twice before the first reply arrives must not request the second page
        // twice.
        restTwiceAtTheEnd(pull, list);
        waitFor("the second page", () -> cards(list).size() >= 17);
        // Exactly SPRING after settling means the 17th card was added once, not appended a second
        // time.
        settle();
        assertEquals(SPRING, cards(list));

        SearchActivity search = openSearch(main);
        ((EditText) search.getView().findViewById(R.id.et_search_main)).setText("快乐");
        search.getView().findViewById(R.id.btn_search_cancel).performClick();
        ListView results = results(search);
        waitFor("the first results", () -> rows(results) == 8);
        idleFor(1000);
        restTwiceAtTheEnd((PullToRefreshListView) results.getParent().getParent(), results);
        waitFor("the second results", () -> rows(results) >= 10);
        settle();
        // The same rule holds in search: ten rows, not ten plus a duplicated page.
        assertEquals(10, rows(results));
    }

    @Test
    public void failedLoadsEndTheirIndicatorAndAListWithoutAFirstPageStaysUsable() throws Exception {
        PostCardProject main = openMain();
        Conf.SERVER = "http://127.0.0.1:1/v1/"; // nothing answers there
        SubCatelogActivity sub = openSpringFestival(main);
        PullToRefreshListView pull = (PullToRefreshListView) sub.getView().findViewById(R.id.subcatelog_listview);
        waitFor("the end of the failed first page", () -> !pull.isRefreshing());
        // With no first page loaded, reaching the end has no next page to ask for, and the list
        // must still accept gestures.
        restTwiceAtTheEnd(pull, pull.getRefreshableView());

        // A first page whose next page fails, in the category and in search.
        Conf.SERVER = serving("", "{\"message\":\"OK\",\"postcards\":[],\"completions\":[],"
                + "\"paging\":{\"next\":\"http://127.0.0.1:1/v1/next\"}}");
        swipe(pull, false);
        waitFor("the empty first page", () -> !pull.isRefreshing());
        swipe(pull, true);
        // The pull up does start a refresh, and the failed request has to end it.
        assertTrue(pull.isRefreshing());
        waitFor("the end of the failed next page", () -> !pull.isRefreshing());

        SearchActivity search = openSearch(main);
        ((EditText) search.getView().findViewById(R.id.et_search_main)).setText("快乐");
        search.getView().findViewById(R.id.btn_search_cancel).performClick();
        // An empty first page of search results shows the no-result toast, and its dead next link
        // is still tried on a pull up.
        waitFor("the empty search", () -> "搜索不到相关内容！".equals(lastToast()));
        PullToRefreshListView results = (PullToRefreshListView) results(search).getParent().getParent();
        swipe(results, true);
        assertTrue(results.isRefreshing());
        waitFor("the end of the failed next results", () -> !results.isRefreshing());
    }
}
