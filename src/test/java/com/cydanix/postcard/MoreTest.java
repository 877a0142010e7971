/*
 * Tests of the 更多 tab and the screens its rows open: the account header, feedback, settings (push
 * and image cache), update checks, the About page with its Weibo follow, and the app
 * recommendation. Screens are reached by choosing the tab, clicking a row and reading the top
 * fragment from AppController, with a looper idle after each step. Server effects are checked by
 * plain HTTP reads of Conf.SERVER. The newer-version test starts its own PostcardServer on a free
 * port with an edited catalogue and points Conf.SERVER at it. Weibo sign-in is driven by handing a
 * redirect URL straight to the login WebView's client.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.WeiboLoginActivity;
import com.cydanix.postcard.activity_more.AboutActivity;
import com.cydanix.postcard.activity_more.AppRecomment;
import com.cydanix.postcard.activity_more.FeedBackActivity;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.activity_more.SettingActivity;
import com.cydanix.postcard.application.MyApplication;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.sdk.Weibo;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import server.PostcardServer;

public class MoreTest extends AppHarness {

    /** The main screen with its 更多 tab chosen (from the home tab, so the tab is entered anew). */
    static More_Activity openMore(PostCardProject main) {
        ((RadioButton) main.findViewById(R.id.radio_button0)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        idleFor(100);
        // The tab's activity is read from its static context field, not looked up by name in the
        // registry.
        return (More_Activity) More_Activity.context;
    }

    /** Taps a row of the 更多 tab and returns the screen it opens. */
    private static BaseFragment openRow(PostCardProject main, int row) {
        // The idle lets the row's fragment be pushed; callers cast the BaseFragment to the screen
        // type they expect.
        openMore(main).findViewById(row).performClick();
        idleFor(500);
        return (BaseFragment) AppController.getCurrentFragment();
    }

    private static void confirmDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is checked before confirming, so the test fails if a different confirmation
        // is showing.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_common_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_common_confirm).performClick();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole response body a single token.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void headerShowsLoginStateAndSignsOut() {
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        TextView name = (TextView) more.findViewById(R.id.tv_more_username);
        View signout = more.findViewById(R.id.btn_more_signout);
        ImageView avatar = (ImageView) more.findViewById(R.id.iv_more_avatar);
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, signout.getVisibility());
        // 80 pixels is the bundled default avatar's width, which tells it apart from the server's
        // 48-pixel image.
        assertEquals(80, bitmap(avatar).getWidth()); // default_avatar

        signUp(main, "more" + System.nanoTime());
        String nickname = DataStorage.userModel.nickname;
        // Entering the tab again makes the header reload for the signed-in user.
        openMore(main);
        // the server's 48x48 avatar, made round (Base.setRoundBitmap draws into ARGB_4444)
        waitFor("the avatar", () -> bitmap(avatar).getWidth() == 48);
        assertEquals(Bitmap.Config.ARGB_4444, bitmap(avatar).getConfig());
        assertEquals(nickname, name.getText().toString());
        assertEquals(View.VISIBLE, signout.getVisibility());

        signout.performClick();
        confirmDialog("确定要注销帐号吗？");
        // Confirming sign-out clears the stored user at once, and the header goes back to its
        // logged-out state.
        assertNull(DataStorage.userModel);
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, signout.getVisibility());
        assertEquals(80, bitmap(avatar).getWidth());
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void feedbackNeedsTextAndReachesTheServerWithVersionAndContact() throws Exception {
        PostCardProject main = openMain();
        FeedBackActivity feedback = (FeedBackActivity) openRow(main, R.id.lay_more_feedback);
        // The title bar's right-hand text serves as the send button.
        TextView send = feedback.titlebar.tv_main_title_right;
        assertEquals("发送", send.getText().toString());
        send.performClick();
        // An empty message is stopped locally with a toast.
        assertEquals("请输入反馈内容！", lastToast());

        String text = "卡片加载太慢 " + System.nanoTime();
        ((EditText) feedback.getView().findViewById(R.id.et_feedback_content)).setText(text);
        ((EditText) feedback.getView().findViewById(R.id.et_feedback_contact)).setText("qq 10001");
        send.performClick();
        assertEquals("反馈成功！", lastToast());
        // The content box is cleared after a successful send, and the contact box is not checked.
        assertEquals("", ((EditText) feedback.getView().findViewById(R.id.et_feedback_content)).getText().toString());

        String version = ((MyApplication) main.getApplication()).getVersion();
        JSONObject arrived = null;
        // Delivery is asynchronous, so the server's feedback list is polled for up to 10 seconds,
        // idling the app's looper between reads.
        long end = System.currentTimeMillis() + 10000;
        while (arrived == null && System.currentTimeMillis() < end) {
            JSONArray all = new JSONObject(get(Conf.SERVER + "feedback")).getJSONArray("feedbacks");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("content").contains(text)) arrived = all.getJSONObject(i);
            }
            idleFor(50);
        }
        assertTrue("the feedback reached the server", arrived != null);
        // The stored content joins version, text and contact; with version 1.2.0 it holds
        // "|SWV:1.2.0|C:" followed by the text and then "|L:qq 10001".
        assertTrue(arrived.getString("content").contains("|SWV:" + version + "|C:" + text + "|L:qq 10001"));
        assertEquals(version, arrived.getString("version"));
    }

    @Test
    public void pushSwitchTurnsPushOffAndOnAndItsIconFollows() {
        PostCardProject main = openMain();
        // Resuming push first makes the switch start in the on state, whatever earlier tests left.
        JPushInterface.resumePush(main); // the stand-in keeps its state for the whole run
        SettingActivity settings = (SettingActivity) openRow(main, R.id.lay_more_setting);
        ImageView push = (ImageView) settings.getView().findViewById(R.id.iv_setting_push);
        assertEquals(R.drawable.switch_on, shadowOf(push.getDrawable()).getCreatedFromResId());

        push.performClick();
        // A tap stops push in the JPush API and swaps the icon to match.
        assertTrue(JPushInterface.isPushStopped(main));
        assertEquals(R.drawable.switch_off, shadowOf(push.getDrawable()).getCreatedFromResId());

        // the screen opened again reads the state
        AppController.BackEvent(0, null);
        idleFor(500);
        settings = (SettingActivity) openRow(main, R.id.lay_more_setting);
        push = (ImageView) settings.getView().findViewById(R.id.iv_setting_push);
        assertEquals(R.drawable.switch_off, shadowOf(push.getDrawable()).getCreatedFromResId());
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(main));
        assertEquals(R.drawable.switch_on, shadowOf(push.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearingTheCacheAsksThenEmptiesTheImageCacheFolder() throws Exception {
        PostCardProject main = openMain();
        // A file written into the image cache folder, plus a snapshot of the folder's contents,
        // gives the clear-cache step something to remove.
        File cache = new File(FuncFile.getFileAbsolutePathString1("cache"));
        File picture = new File(cache, "picture");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        File[] before = cache.listFiles();

        openRow(main, R.id.lay_more_setting).getView().findViewById(R.id.lay_setting_clearcache).performClick();
        // Truncated to whole seconds because file modification times may be stored at second
        // precision; for example, 1234567890 ms becomes 1234567000.
        long asked = System.currentTimeMillis() / 1000 * 1000;
        confirmDialog("您确定要清除图片缓存吗?");
        waitFor("the cache to be cleared", () -> "清除成功".equals(lastToast()));
        assertFalse(picture.exists());
        // pictures still loading may be written again, but none from before remains
        for (File f : before) assertTrue(f.getName(), !f.exists() || f.lastModified() >= asked);
        // Only the contents are deleted; the folder itself must remain.
        assertTrue(cache.isDirectory());
    }

    @Test
    public void checkForUpdatesSaysThisVersionIsCurrent() {
        PostCardProject main = openMain();
        openMore(main).findViewById(R.id.lay_more_checkupdate).performClick();
        waitFor("the answer", () -> "当前已是最新版本".equals(lastToast()));
    }

    @Test
    public void checkForUpdatesOffersANewerVersionInTheBrowser() throws Exception {
        // a replacement whose catalogue announces version 121
        File data = File.createTempFile("server-data", ".json");
        // String.replace matches this exact text, spacing included, so the file keeps its
        // formatting.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"version_code\": 120, \"version_name\": \"1.2.0\"",
                "\"version_code\": 121, \"version_name\": \"1.2.1\"").getBytes(StandardCharsets.UTF_8));
        // The edited file path is set only for the start call and cleared at once, so only this
        // server uses it.
        System.setProperty("postcard.server.data", data.getPath());
        // Port 0 lets the system pick a free port, and base() reports the address that was chosen.
        PostcardServer newer = PostcardServer.start(0);
        System.clearProperty("postcard.server.data");
        try {
            PostCardProject main = openMain();
            // Conf.SERVER is switched after the main screen opens, so only the update check and
            // later calls go to the newer server.
            Conf.SERVER = newer.base() + "v1/";
            openMore(main).findViewById(R.id.lay_more_checkupdate).performClick();
            // The wait ends only on a dialog that has the common message view, which skips dialogs
            // with other layouts.
            waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_common_message) != null);
            confirmDialog("发现新版本 1.2.1，是否前往下载？");
            // The browser intent is recorded on the application's shadow, not the activity's, so
            // the offer starts it from the application context.
            Intent browser = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://postcard.example", browser.getDataString());
        } finally {
            newer.stop();
            data.delete();
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        PostCardProject main = openMain();
        AboutActivity about = (AboutActivity) openRow(main, R.id.lay_more_about);
        // The About page shows the version name with a V prefix.
        assertEquals("版本V1.2.0", ((TextView) about.getView().findViewById(R.id.tv_about_version)).getText().toString());
        about.getView().findViewById(R.id.lay_about_website).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://postcard.example", browser.getDataString());
    }

    @Test
    public void followOnWeiboSignsInFirstThenFollowsAlsoWhenAlreadyFollowing() throws Exception {
        PostCardProject main = openMain();
        AboutActivity about = (AboutActivity) openRow(main, R.id.lay_more_about);
        View follow = about.getView().findViewById(R.id.lay_about_attention);
        // The follow must start signed out, so the first tap takes the sign-in route.
        assertFalse(Weibo.isLogined());
        follow.performClick();
        idleFor(500);
        WeiboLoginActivity login = (WeiboLoginActivity) AppController.getCurrentFragment();
        assertEquals("关注贴贴微博", login.titlebar.tv_main_title_txt.getText().toString());
        // The redirect comes from a real request to the authorize URL, so it carries a code the
        // server will accept.
        approveInBrowser(login, authorizedRedirect());
        waitFor("the sign-in", () -> Weibo.isLogined());
        idleFor(600); // the screen closes, then reports its result
        assertTrue(AppController.getCurrentFragment() instanceof AboutActivity);
        waitFor("the follow", () -> "关注成功".equals(lastToast()));

        // signed in: follows at once; Weibo answers 20506 (already following), still a success
        ShadowToast.reset();
        follow.performClick();
        waitFor("the second follow", () -> "关注成功".equals(lastToast()));
        assertTrue(AppController.getCurrentFragment() instanceof AboutActivity);
    }

    @Test
    public void followOnWeiboFailsWhenTheSignInFails() {
        PostCardProject main = openMain();
        AboutActivity about = (AboutActivity) openRow(main, R.id.lay_more_about);
        about.getView().findViewById(R.id.lay_about_attention).performClick();
        idleFor(500);
        WeiboLoginActivity login = (WeiboLoginActivity) AppController.getCurrentFragment();
        // A code the server rejects makes the sign-in fail, and the login screen closes back to
        // About.
        approveInBrowser(login, "http://www.redirect.example?code=not-a-code");
        waitFor("the sign-in to fail", () -> AppController.getCurrentFragment() instanceof AboutActivity);
        idleFor(600);
        assertEquals("关注失败", lastToast());
        // A failed sign-in leaves no Weibo session, so a later tap would ask to sign in again.
        assertFalse(Weibo.isLogined());
    }

    /** What the stand-in's authorize page answers: a redirect carrying a fresh code. */
    private static String authorizedRedirect() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Weibo.getAuthUrl()).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header, which holds the
        // code, can be read.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    /** Robolectric's WebView loads nothing: the redirect the page would make reaches the screen's client. */
    private static void approveInBrowser(WeiboLoginActivity login, String redirect) {
        WebView web = (WebView) login.getView().findViewById(R.id.weibologin_webview);
        // The screen must have opened the authorize URL, and the redirect is passed to its
        // client's onPageStarted, where the page would have sent it.
        assertEquals(Weibo.getAuthUrl(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
    }

    @Test
    public void appRecommendationShowsTheAppAndItsDownloadButton() {
        PostCardProject main = openMain();
        AppRecomment page = (AppRecomment) openRow(main, R.id.lay_more_apprecomment);
        View root = page.getView();
        // A non-null logo drawable shows the app's image was set on the page.
        assertTrue(((ImageView) root.findViewById(R.id.ig_app_recomment_logo)).getDrawable() != null);
        assertEquals("贴贴明信片", ((TextView) root.findViewById(R.id.tv_app_recommet_titel1)).getText().toString());
        assertEquals("让明信片开口说话", ((TextView) root.findViewById(R.id.tv_app_recommet_titel2)).getText().toString());
        assertEquals("应用推荐", page.titlebar.tv_main_title_txt.getText().toString());
        // The download button opens the app's page in a browser through an ACTION_VIEW intent.
        root.findViewById(R.id.btn_app_recomment_download).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://postcard.example", browser.getDataString());
    }
}
