/*
 * Drives the card screen end to end under Robolectric: each test opens the main screen, taps the
 * first home card through openFirstCard, then clicks, touches or presses Back on the real views
 * and asserts on visibility, text, drawables and the current fragment. Private state that has no
 * view, such as the record ring's target radius and the record button's tap gate, is read through
 * reflection. Recording runs against a shadow recorder whose static level and unwritable flags the
 * tests set before each step. Most checks wait with waitFor or idleFor because loads, animations
 * and the record timer finish later on the looper.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.SubCatelogActivity;
import com.cydanix.postcard.activity_card.CardRecordButton;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.activity_card.Recorder;
import com.cydanix.postcard.activity_login.Fragment_Login;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.RecordButton;
import com.cydanix.postcard.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Every test here runs with ShadowLevelMediaRecorder in place of the platform recorder, so the
 * static level and unwritable fields set below steer what the card's recorder reports.
 */
@Config(shadows = ShadowLevelMediaRecorder.class)
public class CardTest extends AppHarness {

    /** Taps the first card of the home list and waits until its detail has arrived. */
    static Fragment_SendPostCard openFirstCard() {
        // The home tab's list sits inside a PullToRefreshListView, and only its inner ListView
        // holds the rows.
        ListView list = ((PullToRefreshListView) PostCardProject.tabhost.getCurrentView()
                .findViewById(R.id.pullview_recommand_main)).getRefreshableView();
        View first = null;
        // Only rows that are laid out are searched, and the loop stops at the first row that has a
        // first-card cell, so a header row without one is passed over.
        for (int i = 0; i < list.getChildCount() && first == null; i++) {
            first = list.getChildAt(i).findViewById(R.id.lay_index_item_first);
        }
        assertNotNull("a card in the home list", first);
        first.performClick();
        idleFor(500);
        final Fragment_SendPostCard card = (Fragment_SendPostCard) AppController.getCurrentFragment();
        // An empty author line means the detail request has not answered yet; a card returned
        // before that would make later text checks flaky.
        waitFor("the card's detail", () -> text(card, R.id.tv_sendpostcard_author).length() > 0);
        return card;
    }

    static String text(Fragment f, int id) {
        // The view must be a TextView, or the cast fails; the text is copied out as a String so
        // later edits don't change the value the caller holds.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** The Back key as the device delivers it to the main screen. */
    static void pressBack(PostCardProject main) {
        // Both halves of the key press go to the activity, because Back handling usually acts on
        // the up event and a lone down would do nothing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(500);
    }

    static void tap(View v) {
        // Both events share one down time, and the up comes 50 ms after it, which is short enough
        // to count as a click rather than a long press; (10, 10) is in the view's own coordinates,
        // near its top-left corner.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static int drawableLeft(Fragment f, int id) {
        // Index 0 of the compound drawables is the left one, and the shadow reports the resource
        // id it was inflated from, so tests can compare against R.drawable constants.
        return shadowOf(((TextView) view(f, id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null means either that no dialog was ever shown or that the latest one has been
        // dismissed, so a closed confirm dialog reads the same as none at all.
        return d != null && d.isShowing() ? ((TextView) d.getWindow().findViewById(R.id.tv_dialog_common_message)).getText().toString() : null;
    }

    static int ringTarget(CardRecordButton record) {
        try {
            // The ring radius the button animates towards has no getter, so it is read directly;
            // any reflection failure is rethrown unchecked and fails the test.
            java.lang.reflect.Field f = CardRecordButton.class.getDeclaredField("mRimTargetRadius");
            f.setAccessible(true);
            return f.getInt(record);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int imageRes(Fragment f, int id) {
        // Like drawableLeft, but for an ImageView's own drawable, which is how the play and pause
        // icons are told apart.
        return shadowOf(((ImageView) view(f, id)).getDrawable()).getCreatedFromResId();
    }

    static void idleInSteps(int millis) {
        // Idles in 500 ms slices so timer callbacks run between slices; 2000 gives four slices,
        // and a value that isn't a multiple of 500 is rounded up, so 1200 runs three slices, 1500
        // ms in all.
        for (int i = 0; i < millis; i += 500) idleFor(500);
    }

    /** The record button takes a new tap only once its one-second pause (on a thread of its own) is over. */
    static void afterDebounce() {
        waitFor("the record button's pause", () -> {
            try {
                // getBoolean(null) works only because the field is static: the gate is shared by
                // every record button, not held per instance.
                java.lang.reflect.Field f = CardRecordButton.class.getDeclaredField("isRcordEventEnable");
                f.setAccessible(true);
                return f.getBoolean(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static boolean keyboardShown() {
        // The shadow input method manager records show and hide requests, so this reflects what
        // the app asked for and not any drawn keyboard.
        return shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void cardShowsThePictureAndItsDetailsInTheInfoPanel() {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        ImageView picture = (ImageView) view(card, R.id.iv_pictureview);
        waitFor("the picture", () -> picture.getDrawable() != null);
        // The picture is scaled to the screen width, so its intrinsic width has to equal
        // FuncInt.screenWidth and not the downloaded size.
        assertEquals(FuncInt.screenWidth, picture.getDrawable().getIntrinsicWidth());

        View panel = view(card, R.id.lay_sendpostcard_info);
        assertEquals(View.GONE, panel.getVisibility());
        // The right title button toggles the info panel; the second click further down hides it
        // again.
        card.titlebar.tv_main_title_right.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The count is how many users favour the card (other tests' users too).
        assertTrue(texts(panel).toString(), texts(panel).toString().matches("\\[青青, 收藏, \\d+, 节日 - 元旦\\]"));
        assertEquals(R.drawable.info_icon_star, drawableLeft(card, R.id.tv_sendpostcard_collectimg));
        ImageView avatar = (ImageView) view(card, R.id.iv_sendpostcard_avatar);
        waitFor("the round avatar", () -> avatar.getVisibility() == View.VISIBLE);
        // Base.setRoundBitmap leaves the corners transparent.
        assertEquals(0, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);

        card.titlebar.tv_main_title_right.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void favouritingNeedsLoginThenTogglesTheStarTheCountAndTheFavourites() {
        PostCardProject main = openMain();
        Fragment_SendPostCard card = openFirstCard();
        card.titlebar.tv_main_title_right.performClick();
        view(card, R.id.lay_sendpostcard_collect).performClick();
        idleFor(500);
        // Without a signed-in user, the favourite tap opens the login screen instead of sending
        // anything.
        assertTrue(AppController.getCurrentFragment() instanceof Fragment_Login);
        pressBack(main);
        assertEquals(card, AppController.getCurrentFragment());

        // A name made from nanoTime gives a new user on each run, so no favourite is left over
        // from an earlier run.
        signUp(RuntimeEnvironment.getApplication(), "u" + System.nanoTime());
        // The count is read after sign-up, so whatever other users have already done is the
        // baseline; favouriting must raise it by exactly one, for example 3 to 4.
        final int count = Integer.parseInt(text(card, R.id.tv_sendpostcard_collect));
        view(card, R.id.lay_sendpostcard_collect).performClick();
        waitFor("the favourite", () -> text(card, R.id.tv_sendpostcard_collect).equals((count + 1) + ""));
        assertEquals(R.drawable.info_icon_stared, drawableLeft(card, R.id.tv_sendpostcard_collectimg));
        // The new favourite is stored locally as the first entry, and it is the same card as the
        // first one in the home list.
        assertEquals(DataStorage.postCardModels.get(0).id, DataStorage.favoritesModels.get(0).id);

        // Opened again, the card comes favoured from the server.
        pressBack(main);
        // Back twice leaves the card, so openFirstCard can tap the home list again and build a new
        // screen from the server's reply.
        pressBack(main);
        Fragment_SendPostCard again = openFirstCard();
        assertEquals((count + 1) + "", text(again, R.id.tv_sendpostcard_collect));
        assertEquals(R.drawable.info_icon_stared, drawableLeft(again, R.id.tv_sendpostcard_collectimg));

        again.titlebar.tv_main_title_right.performClick();
        view(again, R.id.lay_sendpostcard_collect).performClick();
        // Unfavouriting the reopened card brings the count back to the baseline taken before the
        // first favourite.
        waitFor("the unfavourite", () -> text(again, R.id.tv_sendpostcard_collect).equals(count + ""));
        assertEquals(R.drawable.info_icon_star, drawableLeft(again, R.id.tv_sendpostcard_collectimg));
        assertTrue(DataStorage.favoritesModels.isEmpty());
    }

    @Test
    public void tappingThePictureEnlargesItAndATapOrBackClosesIt() {
        PostCardProject main = openMain();
        Fragment_SendPostCard card = openFirstCard();
        View picture = view(card, R.id.iv_pictureview);
        waitFor("the picture", () -> ((ImageView) picture).getDrawable() != null);
        View enlarged = view(card, R.id.eiv_sendpostcard_expandedimageview);

        // The tap goes to the picture's scroll container, not to the ImageView, because that
        // container is where the tap is handled.
        tap(view(card, R.id.esv_sendpostcard_picturecontent));
        waitFor("the enlarged picture", () -> enlarged.getVisibility() == View.VISIBLE);
        assertEquals(120, ((ImageView) enlarged).getDrawable().getIntrinsicWidth()); // the HD picture
        tap(enlarged);
        // A second of idling lets the close animation finish before the visibility is checked.
        idleFor(1000);
        assertEquals(View.GONE, enlarged.getVisibility());

        tap(view(card, R.id.esv_sendpostcard_picturecontent));
        waitFor("the enlarged picture", () -> enlarged.getVisibility() == View.VISIBLE);
        pressBack(main);
        // Back closes the enlarged picture first and stays on the card; it doesn't leave the
        // screen.
        assertEquals(View.GONE, enlarged.getVisibility());
        assertEquals(card, AppController.getCurrentFragment());
    }

    @Test
    public void recordingFollowsTheLevelPlaysBackWithACountdownAndResetDiscardsIt() throws Exception {
        PostCardProject main = openMain();
        Fragment_SendPostCard card = openFirstCard();
        CardRecordButton record = (CardRecordButton) view(card, R.id.card_recordbutton);
        View button = record.findViewById(R.id.record_button_button);
        View play = view(card, R.id.rel_sendpostcard_play_button);
        // The shadow reports this level as the recorder's amplitude, and the ring's target radius
        // follows it.
        ShadowLevelMediaRecorder.level = 0;

        button.performClick(); // tap to start
        // Worked levels: 0 gives dp(36), 4500 gives dp(54), and the maximum 32767 gives dp(86);
        // stopping returns the ring to its resting dp(18).
        waitFor("a quiet ring", () -> ringTarget(record) == FuncInt.dp(36));
        ShadowLevelMediaRecorder.level = 4500;
        waitFor("a louder ring", () -> ringTarget(record) == FuncInt.dp(54));
        ShadowLevelMediaRecorder.level = 32767;
        waitFor("the largest ring", () -> ringTarget(record) == FuncInt.dp(86));
        // Sending while a recording is still running only shows a toast asking to stop first.
        view(card, R.id.tv_fragment_sendpostcard_send).performClick();
        assertEquals("请先停止录音", lastToast());
        // The stop tap has to wait until the gate reopens, or it would be ignored as too soon
        // after the start tap.
        afterDebounce();
        button.performClick(); // tap to stop
        idleFor(100);
        assertEquals(FuncInt.dp(18), ringTarget(record));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(card.timeRecorded > 0); // counted on the recorder's timer, shown in whole seconds
        // timeRecorded is a fractional number of seconds; the label shows it cut to a whole
        // number, for example 2.7 shows as 2.
        assertEquals((int) card.timeRecorded + "", text(card, R.id.tv_sendpostcard_timetext));

        String file = FuncFile.getFile1("temp.aac").getAbsolutePath();
        // The shadow player is told that the recorded temp file lasts 5000 ms and prepares with no
        // delay, so playback timing can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(new java.io.File(file))),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        play.performClick();
        idleFor(10);
        assertEquals(R.drawable.record_icon_pause, imageRes(card, R.id.iv_sendpostcard_play));
        // Playback counts down from the clip's length in seconds: 5 at the start, 3 after 2000 ms.
        assertEquals("5", text(card, R.id.tv_sendpostcard_timetext));
        idleInSteps(2000);
        assertEquals("3", text(card, R.id.tv_sendpostcard_timetext));
        play.performClick(); // pause
        assertEquals(R.drawable.record_icon_play, imageRes(card, R.id.iv_sendpostcard_play));
        idleFor(2000);
        // While paused, the countdown stays where it was.
        assertEquals("3", text(card, R.id.tv_sendpostcard_timetext));
        play.performClick(); // go on to the end
        idleInSteps(4000);
        // Once playback ends, the label shows the full length again.
        assertEquals("5", text(card, R.id.tv_sendpostcard_timetext));

        afterDebounce();
        // After a stop, the same button resets the recording instead of starting a new one, and
        // the play button goes away.
        button.performClick(); // the reset state discards the recording
        idleFor(500);
        assertEquals(View.GONE, play.getVisibility());

        afterDebounce();
        button.performLongClick(); // hold to record
        waitFor("the ring", () -> ringTarget(record) == FuncInt.dp(86));
        long t = SystemClock.uptimeMillis();
        // Lifting the finger ends a hold-to-record; a long click alone starts it but never sends
        // the up event.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(500);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(FuncInt.dp(18), ringTarget(record));

        // With a recording made, Back asks before leaving, as it does for edited text.
        pressBack(main); // a recording is not left without asking
        assertEquals("你确定要放弃编辑的内容吗？", dialogMessage());
    }

    @Test
    public void cardFlipsToItsTextFaceWithTheKeyboardAndBack() {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        View picFace = view(card, R.id.Rel_sendpostcard_picview), textFace = view(card, R.id.lay_sendpostcard_inputview);
        EditText input = (EditText) view(card, R.id.et_sendpostcard_inputtext);
        View keyboardButton = view(card, R.id.iv_sendpostcard_hidekeyboard);
        // The text face starts out with the card's own message from the first card in the home
        // list.
        assertEquals(DataStorage.postCardModels.get(0).otherText, input.getText().toString());

        view(card, R.id.iv_sendpostcard_switchview).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, textFace.getVisibility());
        assertEquals(View.GONE, picFace.getVisibility());
        assertEquals(View.GONE, view(card, R.id.lay_sendpostcard_record).getVisibility());
        // The switch button's icon changes to the record icon while the text face is showing.
        assertEquals(R.drawable.t_sendpostcard_record, imageRes(card, R.id.iv_sendpostcard_switchview));
        assertTrue(input.hasFocus());
        assertTrue(keyboardShown());

        input.setText("祝你新年快乐");
        // The hide-keyboard button toggles: the first click hides the keyboard and the second
        // shows it again.
        keyboardButton.performClick();
        assertFalse(keyboardShown());
        keyboardButton.performClick();
        assertTrue(keyboardShown());

        // The left title button flips the card back to the picture instead of leaving the screen,
        // and it hides both the keyboard and its button, while the typed text is kept.
        card.titlebar.tv_main_title_left.performClick(); // back flips to the picture
        idleFor(1000);
        assertEquals(View.VISIBLE, picFace.getVisibility());
        assertEquals(View.GONE, textFace.getVisibility());
        assertEquals(View.GONE, keyboardButton.getVisibility());
        assertFalse(keyboardShown());
        assertEquals("祝你新年快乐", input.getText().toString());
    }

    @Test
    public void backAsksBeforeDroppingEdits() {
        PostCardProject main = openMain();
        Fragment_SendPostCard edited = openFirstCard();
        ((EditText) view(edited, R.id.et_sendpostcard_inputtext)).setText("改过的祝福");
        pressBack(main);
        assertEquals("你确定要放弃编辑的内容吗？", dialogMessage());
        // Cancel dismisses the dialog and leaves the edited card where it is.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_cancel).performClick();
        assertEquals(edited, AppController.getCurrentFragment());
        pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_confirm).performClick();
        idleFor(500);
        // Confirm leaves the card, and with nothing above the home tab there is no current
        // fragment left.
        assertNull(AppController.getCurrentFragment());
    }

    @Test
    public void theInfoPanelOpensTheCardsCategory() {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        card.titlebar.tv_main_title_right.performClick();
        view(card, R.id.tv_sendpostcard_category).performClick();
        idleFor(500);
        // Opening the category also closes the info panel on the card below it.
        assertEquals(View.GONE, view(card, R.id.lay_sendpostcard_info).getVisibility());
        SubCatelogActivity category = (SubCatelogActivity) AppController.getCurrentFragment();
        assertEquals("元旦", category.titlebar.tv_main_title_txt.getText().toString());
        ListView list = ((PullToRefreshListView) view(category, R.id.subcatelog_listview)).getRefreshableView();
        // More than two items in the adapter means the category's cards have arrived, since a pull
        // list's adapter also counts its header and footer.
        waitFor("the category's cards", () -> list.getAdapter().getCount() > 2);
        assertTrue(texts(list).contains("新年倒计时"));
    }

    @Test
    public void weChatsEntryScreenOpensAndCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The entry activity finishes itself during setup, so building it must not throw, and it
        // must already be finishing.
        assertTrue(entry.isFinishing());
    }

    static Object field(Object o, String name) {
        try {
            // Only fields declared on the object's exact class are found, not inherited ones; any
            // failure is rethrown unchecked.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aRecordingStopsAtTheFiveMinuteLimit() {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        CardRecordButton record = (CardRecordButton) view(card, R.id.card_recordbutton);
        ShadowLevelMediaRecorder.level = 0;
        record.findViewById(R.id.record_button_button).performClick();
        waitFor("the ring", () -> ringTarget(record) == FuncInt.dp(36));
        afterDebounce();
        // Jumping the recorded time near the limit lets the recorder's own timer cross 300 seconds
        // without waiting five minutes.
        card.timeRecorded = 299.9; // as after five minutes
        waitFor("the limit", () -> text(card, R.id.tv_sendpostcard_timetext).equals("300"));
        idleFor(100);
        // At the limit the recording stops by itself: the ring is back at rest and the play button
        // is there.
        assertEquals(FuncInt.dp(18), ringTarget(record));
        assertEquals(View.VISIBLE, view(card, R.id.rel_sendpostcard_play_button).getVisibility());
    }

    @Test
    public void aRecordingThatCannotStartNeitherCrashesNorKeepsTheRecorder() {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        View button = view(card, R.id.card_recordbutton).findViewById(R.id.record_button_button);
        // The recorder is kept from before the failure, so the same instance can be checked
        // afterwards.
        Recorder recorder = (Recorder) field(card, "recorder");
        ShadowLevelMediaRecorder.unwritable = true;
        try {
            button.performClick();
            assertEquals("初始化录音设备失败", lastToast());
        } finally {
            // The flag is static and shared by every test, so it is cleared even when the
            // assertion fails.
            ShadowLevelMediaRecorder.unwritable = false;
        }
        afterDebounce();
        button.performClick(); // stop() throws on a recorder that never started
        idleFor(500);
        // The second tap goes down the stop path, where stop throws; even so, the underlying
        // recorder has to end up released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.mediaRecorder).getState());
        view(card, R.id.rel_sendpostcard_play_button).performClick(); // nothing was recorded to play
        // With nothing recorded, the play button doesn't start playback.
        assertFalse(recorder.isPlaying());
    }

    @Test
    public void aFavouriteAnsweredAfterTheCardIsLeftIsKept() {
        PostCardProject main = openMain();
        signUp(RuntimeEnvironment.getApplication(), "u" + System.nanoTime());
        Fragment_SendPostCard card = openFirstCard();
        // Holding the server's monitor holds back the favourite's reply until the block ends; if
        // there is no server, a new object is locked and nothing is held back.
        synchronized (server != null ? server : new Object()) { // the server answers once the card is left
            view(card, R.id.lay_sendpostcard_collect).performClick();
            pressBack(main);
            waitFor("the card to be left", () -> !card.isAdded());
        }
        waitFor("the favourite", () -> !DataStorage.favoritesModels.isEmpty());
        // The favourite still lands in local storage even though the card that asked for it is
        // gone, and no screen is left open.
        assertNull(AppController.getCurrentFragment());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecordButtonDrawsItsWhiteCircleAndLeavesTheCanvasUnmoved() {
        RecordButton button = new RecordButton(RuntimeEnvironment.getApplication());
        // An EXACTLY spec forces the 235 dp size, so the circle's geometry is fixed and the pixel
        // offsets below fall where they are meant to.
        int size = FuncInt.dp(235), spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        button.measure(spec, spec);
        button.layout(0, 0, size, size);
        // The white circle is drawn only while the button is enabled.
        button.setEnable(true); // as while recording
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        button.draw(canvas);
        // Inside the circle, beside the microphone and the child button.
        assertEquals(Color.WHITE, bitmap.getPixel(size / 2 - FuncInt.dp(24), size / 2 + FuncInt.dp(5)));
        // An identity matrix after draw means every save or translate done while drawing was
        // undone, so the parent's later drawing isn't shifted.
        assertTrue(canvas.getMatrix().isIdentity());
    }
}
