package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.cydanix.postcard.activity.Guid_Activity;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.controller.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppHarness {
    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        Intent next = launch();
        assertEquals(Guid_Activity.class.getName(), next.getComponent().getClassName());
        Guid_Activity guide = Robolectric.buildActivity(Guid_Activity.class, next).setup().get();
        guide.findViewById(R.id.btn_guid_gotomain).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(PostCardProject.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensTheMainScreenWithItsTabs() {
        PostCardProject main = openMain();
        assertEquals("推荐", AppController.tv_main_title_txt.getText().toString());
        assertEquals(0, PostCardProject.tabhost.getCurrentTab());
    }

    @Test
    public void choosingATabChangesTheTitleAndTheIcons() {
        PostCardProject main = openMain();
        RadioButton home = (RadioButton) main.findViewById(R.id.radio_button0);
        RadioButton discover = (RadioButton) main.findViewById(R.id.radio_button1);
        RadioButton more = (RadioButton) main.findViewById(R.id.radio_button2);

        discover.setChecked(true);
        assertEquals("发现", AppController.tv_main_title_txt.getText().toString());
        assertEquals("Special_Activity", PostCardProject.tabhost.getCurrentTabTag());
        assertIcon(main, R.drawable.tab_icon_channel_active, discover);
        assertIcon(main, R.drawable.tab_icon_star, home);

        more.setChecked(true);
        assertEquals("更多", AppController.tv_main_title_txt.getText().toString());
        assertEquals("More_Activity", PostCardProject.tabhost.getCurrentTabTag());
        assertIcon(main, R.drawable.tab_icon_list_active, more);
        assertIcon(main, R.drawable.tab_icon_channel, discover);
        assertEquals(main.getResources().getColor(R.color.main_color), more.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.text_color), discover.getCurrentTextColor());
    }

    private static void assertIcon(PostCardProject main, int drawable, RadioButton button) {
        Drawable top = button.getCompoundDrawables()[1];
        assertEquals(drawable, shadowOf(top).getCreatedFromResId());
    }
}
