package com.cydanix.postcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.WelcomeActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.FavariteController;
import com.cydanix.postcard.controller.LoginController;
import com.cydanix.postcard.controller.PostCardController;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PostcardServer;

/**
 * Runs the app as its launcher does, in Robolectric, against the replacement server in stubs/,
 * which is started once for the whole run on a free port of this machine unless the run names one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalActivityManager.class, ShadowRealFocusActivity.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class, ShadowAsyncHttpResponseHandler.class},
        instrumentedPackages = "com.loopj.android.http")
public abstract class AppHarness {
    protected static PostcardServer server;

    @Before
    public void startServerAndResetProcess() throws Exception {
        // A run may name a replacement started separately (README); otherwise one starts here.
        if (server == null && System.getProperty("postcard.server") == null) {
            server = PostcardServer.start(0);
            System.setProperty("postcard.server", server.base() + "v1/");
            System.setProperty("postcard.upload", server.base() + "upload/");
            System.setProperty("postcard.weibo", server.base() + "weibo/");
        }
        // Robolectric keeps static fields between tests; a new process would start without them.
        ShadowAsyncHttpResponseHandler.posted.clear();
        AppController.allActivity.clear();
        AppController.currTabIndex = AppController.POSTCARD;
        setStatic(AppController.class, "tag_FragmentIndex", 0);
        setStatic(PostCardController.class, "loadingNextPage", false);
        setStatic(FavariteController.class, "loadingNextPage", false);
        DataStorage.userModel = null;
        DataStorage.postCardModels.clear();
        DataStorage.favoritesModels.clear();
        DataStorage.pictureBarModels.clear();
        DataStorage.parentCatelogModelHashMap.clear();
    }

    @After
    public void stopImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    protected static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs a new user up through the app's own controller, as its sign-up screen does, and waits until it is stored. */
    protected static void signUp(Context context, String nickname) {
        LoginController.signupWithMail(context, nickname, nickname + "@mail.example", "secret1", new Handler());
        waitFor("the signed-up user", () -> DataStorage.userModel != null);
    }

    /** Runs the main looper, letting server replies arrive, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity and follows it for two seconds, to the screen it opens. */
    protected static Intent launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the home list", () -> !DataStorage.postCardModels.isEmpty() && !DataStorage.pictureBarModels.isEmpty()
                && !DataStorage.parentCatelogModelHashMap.isEmpty());
        idleFor(2000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null) throw new AssertionError("the splash opened nothing");
        return next;
    }

    /** A later run (the guide was seen before): launches and opens the main screen the splash starts. */
    protected static PostCardProject openMain() {
        FuncStr.writeLog(RuntimeEnvironment.getApplication(), "isFirstUse120", "1");
        Intent next = launch();
        if (!PostCardProject.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("the splash opened " + next.getComponent());
        PostCardProject project = Robolectric.buildActivity(PostCardProject.class, next).setup().get();
        idleFor(100);
        return project;
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static final List<HttpServer> others = new ArrayList<HttpServer>();

    /**
     * Another server on this machine, answering path (under v1/, "" for every path) as reply makes
     * it and anything else with 404. Returns its v1/ address, to stand for the app's server.
     */
    protected static String serving(String path, HttpHandler reply) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/v1/" + path, ex -> {
            reply.handle(ex);
            ex.close();
        });
        s.start();
        others.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/v1/";
    }

    /** The same, answering path with body. */
    protected static String serving(String path, String body) throws IOException {
        return serving(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        });
    }

    /** The list's last row in view, and its scroll comes to rest there twice before any reply. */
    protected static void restTwiceAtTheEnd(PullToRefreshListView pull, ListView list) {
        list.setSelection(list.getCount() - 2);
        idleFor(500);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper for a second, so that replies on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** A test may point the app elsewhere: the addresses are read again and other servers stop. */
    @After
    public void restoreAddresses() {
        Conf.init();
        for (HttpServer s : others) s.stop(0);
        others.clear();
    }
}
