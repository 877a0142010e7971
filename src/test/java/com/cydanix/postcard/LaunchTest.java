/*
 * Robolectric tests of app start-up and of the tabbed main screen. Each test gets a start intent
 * from the harness's launch() or a ready main screen from openMain(), then drives the tab radio
 * buttons. It checks the state that AppController and PostCardProject keep in static fields: the
 * title view, the tab host and the registry of tab activities looked up by name. A first run must
 * pass through the guide screen, while a run with the first-use flag written goes to the tab host,
 * whose child activities must follow its lifecycle.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.cydanix.postcard.activity.Guid_Activity;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.FuncStr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppHarness {
    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        // On a first run, the intent that launch() returns must target the guide activity and not
        // the main screen.
        Intent next = launch();
        assertEquals(Guid_Activity.class.getName(), next.getComponent().getClassName());
        // setup() takes the guide through create, start and resume, so its button is laid out and
        // can take a click.
        Guid_Activity guide = Robolectric.buildActivity(Guid_Activity.class, next).setup().get();
        guide.findViewById(R.id.btn_guid_gotomain).performClick();
        // Nothing is really launched; the shadow only records the intent the button fired, which
        // is then checked for the main screen.
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(PostCardProject.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensTheMainScreenWithItsTabs() {
        openMain();
        // Tab 0 is the default tab, and its title is set as soon as the main screen opens.
        assertEquals("推荐", AppController.tv_main_title_txt.getText().toString());
        assertEquals(0, PostCardProject.tabhost.getCurrentTab());
    }

    @Test
    public void choosingATabChangesTheTitleAndTheIcons() {
        PostCardProject main = openMain();
        RadioButton home = (RadioButton) main.findViewById(R.id.radio_button0);
        RadioButton discover = (RadioButton) main.findViewById(R.id.radio_button1);
        RadioButton more = (RadioButton) main.findViewById(R.id.radio_button2);

        // setChecked fires the radio group's listener, and that listener switches the tab host,
        // the shared title and the tab icons in one step.
        discover.setChecked(true);
        assertEquals("发现", AppController.tv_main_title_txt.getText().toString());
        assertEquals("Special_Activity", PostCardProject.tabhost.getCurrentTabTag());
        assertIcon(R.drawable.tab_icon_channel_active, discover);
        // The tab that was chosen before must fall back to its inactive icon, so only one tab
        // looks active at a time.
        assertIcon(R.drawable.tab_icon_star, home);

        more.setChecked(true);
        assertEquals("更多", AppController.tv_main_title_txt.getText().toString());
        assertEquals("More_Activity", PostCardProject.tabhost.getCurrentTabTag());
        assertIcon(R.drawable.tab_icon_list_active, more);
        assertIcon(R.drawable.tab_icon_channel, discover);
        // Colours are compared as resolved integers, so the test does not depend on how the colour
        // resources are written.
        assertEquals(main.getResources().getColor(R.color.main_color), more.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.text_color), discover.getCurrentTextColor());
    }

    @Test
    public void theTabsResumePauseAndEndWithTheMainScreen() {
        // Writing the first-use flag makes this a later run, and the ActivityController is kept so
        // the test can pause, resume and destroy the main screen by hand.
        FuncStr.writeLog(RuntimeEnvironment.getApplication(), "isFirstUse120", "1");
        ActivityController<PostCardProject> main = Robolectric.buildActivity(PostCardProject.class, launch()).setup();
        ((RadioButton) main.get().findViewById(R.id.radio_button2)).setChecked(true);
        Activity home = (Activity) AppController.getActivityByName("PostCard_Activity");
        Activity more = (Activity) AppController.getActivityByName("More_Activity");
        // The embedded tab activities must be resumed exactly when the main screen is, and not
        // just while they are on screen.
        assertTrue(home.isResumed() && more.isResumed());
        main.pause();
        assertFalse(home.isResumed() || more.isResumed());
        main.resume();
        assertTrue(home.isResumed() && more.isResumed());
        main.pause().stop().destroy();
        assertTrue(home.isDestroyed() && more.isDestroyed());
        // Destroying the main screen must also empty the static activity registry.
        assertTrue(AppController.allActivity.isEmpty());
    }

    @Test
    public void volumeKeysAreLeftToTheSystemOnEveryTab() {
        PostCardProject main = openMain();
        ((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Every tab was visited above, so each one is registered; a false return means the key was
        // not consumed and volume stays with the system.
        for (String tab : new String[] {"PostCard_Activity", "Special_Activity", "More_Activity"})
            assertFalse(tab, ((Activity) AppController.getActivityByName(tab)).onKeyDown(volume.getKeyCode(), volume));
        assertFalse(main.onKeyDown(volume.getKeyCode(), volume));
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, and the shadow reports the resource id
     * it came from, so icons are compared by id and not by pixels.
     */
    private static void assertIcon(int drawable, RadioButton button) {
        Drawable top = button.getCompoundDrawables()[1];
        assertEquals(drawable, shadowOf(top).getCreatedFromResId());
    }
}
