package com.cydanix.postcard;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Part of the host, not of the app: Robolectric's ShadowActivity answers getCurrentFocus() from a
 * value a test sets, not from the window, so KeyBoard.hide (run by every AppController.GoToBack)
 * found no focused view. This shadow answers as a device does: the window's focused view.
 */
@Implements(Activity.class)
public class ShadowRealFocusActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
    }
}
