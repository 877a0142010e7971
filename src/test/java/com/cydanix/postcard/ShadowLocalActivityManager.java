package com.cydanix.postcard;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the host, not of the app: Robolectric cannot launch activities inside a
 * LocalActivityManager (ActivityThread.startActivityNow needs a system context it lacks), so this
 * shadow creates each tab's activity through Robolectric and hands its window to the TabHost,
 * which embeds it as a real device does. As on a device, the tabs are resumed, paused and
 * destroyed when the host's activity passes that on (dispatchResume, dispatchPause,
 * dispatchDestroy).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<String, ActivityController<? extends Activity>>();
    private String current;
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> activity = activities.get(id);
        if (activity == null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
            if (resumed) activity.resume();
            activities.put(id, activity);
        }
        current = id;
        return activity.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.containsKey(id) ? activities.get(id).get() : null;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return getActivity(current);
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        for (ActivityController<? extends Activity> a : activities.values()) if (!a.get().isResumed()) a.resume();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        for (ActivityController<? extends Activity> a : activities.values()) if (a.get().isResumed()) a.pause();
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> a : activities.values()) {
            if (a.get().isResumed()) a.pause();
            a.stop().destroy();
        }
        activities.clear();
    }
}
