/*
 * Checks the favourites screen, which the More screen's collect row opens, against the server the
 * harness points at. Each signed-in test first favourites cards 1..n through
 * SendPostCardController, one at a time. It then opens the favourites fragment and compares
 * DataStorage.favoritesModels with the list rows. Rows hold two cards each, and the first page
 * fills 8 rows, so 17 favourites show as 8 rows and then 9 once the second page arrives. Titles
 * are always read back from the loaded favourites by id rather than written into the test.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.activity_login.Fragment_Login;
import com.cydanix.postcard.activity_more.FavariteActivity;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.SendPostCardController;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.storage.DataStorage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class FavouritesTest extends AppHarness {

    @Test
    public void loggedOutTheFavouritesRowOpensLogin() {
        PostCardProject main = openMain();
        More_Activity more = MoreTest.openMore(main);
        // No signUp precedes this click, so the collect row is expected to route to the login
        // fragment instead of the list.
        more.findViewById(R.id.lay_more_collect).performClick();
        idleFor(500);
        assertTrue(AppController.getCurrentFragment() instanceof Fragment_Login);
    }

    @Test
    public void favouritesListTwoPerRowAndPageBothWays() {
        PostCardProject main = openMain();
        // The nanoTime suffix keeps each nickname unique on a server shared by repeated runs.
        signUp(main, "fav" + System.nanoTime());
        favourite(main, 17); // cards 1..17; the server lists the latest first
        FavariteActivity favourites = openFavourites(main);
        PullToRefreshListView pull = (PullToRefreshListView) favourites.getView().findViewById(R.id.pullview_collect_main);
        ListView list = pull.getRefreshableView();
        // The pull view's list wraps the adapter with its header and footer, so the wrapped
        // adapter is unwrapped to count card rows only.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 16 of the 17 cards on the first page at two per row gives 8 rows.
        waitFor("the first page", () -> rows.getCount() == 8);
        View first = rows.getView(0, null, list);
        // Latest first, so row 0 holds cards 17 and 16.
        assertEquals(title(17), text(first, R.id.tv_index_item_tv1));
        assertEquals(title(16), text(first, R.id.tv_index_item_tv2));

        // pulling up loads the next page: card 1 alone in a ninth row
        drag(pull, -1);
        waitFor("the second page", () -> rows.getCount() == 9);
        // 17 cards make 8 full rows plus one, so index 8 holds card 1 alone and its second slot is
        // invisible.
        View last = rows.getView(8, null, list);
        assertEquals(title(1), text(last, R.id.tv_index_item_tv1));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.lay_index_item_second).getVisibility());
        // at the end another pull asks nothing and only stops the spinner
        drag(pull, -1);
        waitFor("the spinner to stop", () -> !pull.isRefreshing());
        // Still 17 after the extra pull, so nothing was fetched twice.
        assertEquals(17, DataStorage.favoritesModels.size());

        // pulling down reloads the first page alone
        drag(pull, 1);
        // A down pull replaces the list with the first page, back to 8 rows.
        waitFor("the reload", () -> rows.getCount() == 8);

        // reaching the last row pages the favourites, not the home list
        int home = DataStorage.postCardModels.size();
        // Selecting the last row, then reporting an idle scroll state, is how the list reaches its
        // end without a drag.
        list.setSelection(list.getHeaderViewsCount() + rows.getCount() - 1);
        idleFor(100);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the fling ends there
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // and again, before the reply
        waitFor("the second page again", () -> rows.getCount() == 9);
        settle();
        // The two idle states above led to one load only, and the home list size taken before is
        // unchanged.
        assertEquals(17, DataStorage.favoritesModels.size());
        assertEquals(home, DataStorage.postCardModels.size());
    }

    @Test
    public void aCardUnfavouritedOnItsScreenIsGoneOnReturn() {
        PostCardProject main = openMain();
        signUp(main, "fav" + System.nanoTime());
        favourite(main, 3);
        FavariteActivity favourites = openFavourites(main);
        ListView list = ((PullToRefreshListView) favourites.getView().findViewById(R.id.pullview_collect_main)).getRefreshableView();
        waitFor("the favourites", () -> DataStorage.favoritesModels.size() == 3);
        idleFor(100);
        String one = title(1), two = title(2), three = title(3);

        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.lay_index_item_second).performClick(); // card 2
        idleFor(500);
        Fragment_SendPostCard card = (Fragment_SendPostCard) AppController.getCurrentFragment();
        TextView star = (TextView) card.getView().findViewById(R.id.tv_sendpostcard_collectimg);
        TextView count = (TextView) card.getView().findViewById(R.id.tv_sendpostcard_collect);
        waitFor("the card's details (favoured)", () -> icon(star) == R.drawable.info_icon_stared);
        // The count is read rather than assumed, since users from other tests may favour card 2
        // too.
        int favourers = Integer.parseInt(count.getText().toString()); // other tests' users count too
        card.getView().findViewById(R.id.lay_sendpostcard_collect).performClick();
        waitFor("the unfavourite", () -> icon(star) == R.drawable.info_icon_star);
        assertEquals(String.valueOf(favourers - 1), count.getText().toString());

        // Back is expected to return to the favourites with card 2 no longer listed.
        AppController.BackEvent(0, null);
        idleFor(500);
        assertTrue(AppController.getCurrentFragment() instanceof FavariteActivity);
        List<String> shown = texts(list);
        assertTrue(shown.contains(three));
        assertTrue(shown.contains(one));
        assertFalse(shown.contains(two));
    }

    /** Favourites cards 1..n in order, as the signed-in user, through the card screen's controller. */
    private static void favourite(PostCardProject main, int n) {
        for (int id = 1; id <= n; id++) {
            // A one-element array lets the anonymous Handler set the flag, because captured locals
            // must be effectively final.
            final boolean[] done = {false};
            new SendPostCardController().addFavarite(main, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 of 1 is taken as success; any other reply fails this assertion.
                    assertEquals(1, msg.arg1);
                    done[0] = true;
                }
            }, id);
            // Each reply is awaited before the next request, so the server records the favourites
            // in id order, which the latest-first checks rely on.
            waitFor("favourite " + id, () -> done[0]);
        }
    }

    private static FavariteActivity openFavourites(PostCardProject main) {
        More_Activity more = MoreTest.openMore(main);
        more.findViewById(R.id.lay_more_collect).performClick();
        idleFor(500);
        return (FavariteActivity) AppController.getCurrentFragment();
    }

    private static String title(int id) {
        // Lookups go through the loaded favourites, so this works only after the list has been
        // fetched; an id not yet loaded throws.
        for (PostCardModel m : DataStorage.favoritesModels) {
            if (m.id == id) return m.title;
        }
        throw new AssertionError("card " + id + " is not among the favourites");
    }

    private static int icon(TextView view) {
        // Index 0 is the left compound drawable; the shadow reports the resource it came from,
        // which tells the plain star from the starred one.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag on the list: down (1) from the top or up (-1) at the end, then released. */
    private static void drag(PullToRefreshListView pull, int direction) {
        ListView list = pull.getRefreshableView();
        int rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        // The list is placed at its last row for an up drag or its first for a down drag, so the
        // pull view sees the edge and treats the drag as a pull.
        list.setSelection(direction < 0 ? list.getHeaderViewsCount() + rows - 1 : 0);
        idleFor(100);
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px each make 400 px in all, downward for 1 and upward for -1.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + direction * 40 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + direction * 400, 0));
        // A full second lets the refresh callbacks and the server reply land before the caller
        // checks.
        idleFor(1000);
    }
}
