package com.cydanix.postcard;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Part of the host, not of the app: android-async-http 1.4.4 posts each reply to the main looper
 * through a handler that holds its response handler only weakly. On a device the looper runs at
 * once; here the test drives it, and a garbage collection in between loses the reply. This shadow
 * keeps every response handler that has posted a reply reachable until the test ends.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {
    static final List<AsyncHttpResponseHandler> posted = new ArrayList<AsyncHttpResponseHandler>();

    @RealObject
    private AsyncHttpResponseHandler real;

    @Implementation
    protected void sendMessage(Message msg) {
        synchronized (posted) {
            posted.add(real);
        }
        reflector(Accessor.class, real).sendMessage(msg);
    }

    @ForType(AsyncHttpResponseHandler.class)
    interface Accessor {
        @Direct
        void sendMessage(Message msg);
    }
}
