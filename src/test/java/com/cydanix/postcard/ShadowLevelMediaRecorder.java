package com.cydanix.postcard;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Part of the host, not of the app: Robolectric's ShadowMediaRecorder has no microphone level.
 * This one reports the peak a test sets in {@link #level}, as the microphone would.
 */
@Implements(MediaRecorder.class)
public class ShadowLevelMediaRecorder extends ShadowMediaRecorder {
    public static volatile int level;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }
}
