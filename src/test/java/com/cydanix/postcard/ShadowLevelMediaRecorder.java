package com.cydanix.postcard;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Part of the host, not of the app: Robolectric's ShadowMediaRecorder has no microphone level.
 * This one reports the peak a test sets in {@link #level}, as the microphone would, and keeps a
 * device's order: start needs a prepared recorder, stop a started one, and prepare fails while a
 * test sets {@link #unwritable}, as it does when the output file can't be written.
 */
@Implements(MediaRecorder.class)
public class ShadowLevelMediaRecorder extends ShadowMediaRecorder {
    public static volatile int level;
    public static volatile boolean unwritable;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }

    @Implementation
    protected void prepare() {
        if (unwritable) ShadowLevelMediaRecorder.<RuntimeException>raise(new java.io.IOException("prepare failed."));
        super.prepare();
    }

    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED) throw new IllegalStateException();
        super.start();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) throw new IllegalStateException();
        super.stop();
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }
}
