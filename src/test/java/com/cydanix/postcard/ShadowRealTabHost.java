package com.cydanix.postcard;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host, not of the app: Robolectric's own TabHost shadow keeps the tabs in a list and
 * never builds their content. This empty shadow takes its place, so the real TabHost runs and
 * embeds each tab's activity as a device does.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
    /** Robolectric shadows TabSpec too; this keeps the real one. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
