/*
 * Checks the share flow after a card is sent. Fragment_SendPostCard needs text, uploads a
 * recording first when there is one, and opens Fragment_Share. The sheet's grid items, at
 * positions named by the WECHAT to COPY constants, pass on the card's link. send, choose and link
 * each drive one step, and link reads the URL that Fragment_Share keeps in a static field. get
 * fetches a page, or returns the status and Location header when redirects are not followed. The
 * SDK classes WXAPIFactory and Tencent record what was sent in static fields, which the tests
 * clear before choosing. webViewFollows hands a redirect to WeiboLoginActivity's WebViewClient.
 */
package com.cydanix.postcard;

import static com.cydanix.postcard.CardTest.openFirstCard;
import static com.cydanix.postcard.CardTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity.ShareWeiboActivity;
import com.cydanix.postcard.activity.WeiboLoginActivity;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.activity_card.Fragment_Share;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.storage.Conf;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The recording test needs ShadowLevelMediaRecorder, so the microphone level and the recorder's
 * call order behave as they would on a device.
 */
@Config(shadows = ShadowLevelMediaRecorder.class)
public class ShareTest extends AppHarness {
    /**
     * Grid positions of the share sheet's items.
     */
    static final int WECHAT = 0, MOMENTS = 1, WEIBO = 2, SMS = 3, QQ = 4, COPY = 5;

    /** Sends the open card with the given text and returns the share sheet. */
    static Fragment_Share send(Fragment_SendPostCard card, String message) {
        ((EditText) view(card, R.id.et_sendpostcard_inputtext)).setText(message);
        view(card, R.id.tv_fragment_sendpostcard_send).performClick();
        idleFor(500);
        Fragment top = AppController.getCurrentFragment();
        // Returns null when sending did not open the sheet, for example when the text is empty and
        // the card stays on top.
        return top instanceof Fragment_Share ? (Fragment_Share) top : null;
    }

    static void choose(Fragment_Share sheet, int target) {
        GridView grid = (GridView) view(sheet, R.id.share_menu_gridview);
        // The child view, position and id are all the target index, just as the adapter's default
        // ids would give.
        grid.performItemClick(grid.getChildAt(target), target, target);
    }

    static String link() {
        return Fragment_Share.url;
    }

    static String get(String url, boolean follow) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(follow);
        if (!follow) return c.getResponseCode() + " " + c.getHeaderField("Location");
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toString("UTF-8");
    }

    static PostCardModel firstCard() {
        return DataStorage.postCardModels.get(0);
    }

    /** The WebView is Robolectric's and loads nothing: the page's redirect is handed to its client as a WebView would. */
    static void webViewFollows(WeiboLoginActivity login, String url) {
        WebView web = (WebView) view(login, R.id.weibologin_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, url)) client.onPageStarted(web, url, null);
    }

    @Test
    public void sendNeedsTextAndWithoutARecordingGetsTheLinkAtOnce() throws Exception {
        PostCardProject main = openMain();
        Fragment_SendPostCard card = openFirstCard();
        // Empty text opens no sheet, shows a toast and leaves the card on top.
        assertEquals(null, send(card, ""));
        assertEquals("请输入文字!", lastToast());
        assertEquals(card, AppController.getCurrentFragment());

        // The card's own text unchanged is sent as the app's sentence.
        Fragment_Share sheet = send(card, firstCard().otherText);
        choose(sheet, COPY);
        waitFor("the link", () -> "链接已复制到剪切板".equals(lastToast()));
        // Copying yields a link under the app server's posts/ path, which is also placed on the
        // clipboard.
        assertTrue(link(), link().startsWith(Conf.SERVER + "posts/"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String page = get(link(), true);
        // The card's unchanged text is replaced by the app's fixed sentence on the posted page.
        assertTrue(page, page.contains("我在@贴贴明信片 里挑了张明信片送给你，希望你会喜欢！"));
        // Without a recording the page has no audio element.
        assertTrue(page, !page.contains("<audio"));

        view(sheet, R.id.share_menu_rootlayout).performClick(); // a tap beside the sheet closes it
        idleFor(1000);
        assertEquals(card, AppController.getCurrentFragment());
        assertTrue(card.isVisible());
    }

    @Test
    public void sendWithARecordingUploadsItFirst() throws Exception {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        // The tappable view is nested inside the card's record button layout.
        View record = view(card, R.id.card_recordbutton).findViewById(R.id.record_button_button);
        record.performClick();
        // The second tap comes after the debounce wait, so it stops the recording instead of being
        // ignored.
        CardTest.afterDebounce();
        record.performClick();
        idleFor(100);
        byte[] voice = "voice from the microphone".getBytes(StandardCharsets.UTF_8);
        // These bytes stand in the recorder's output file and are compared later with the audio
        // the page links to.
        try (FileOutputStream out = new FileOutputStream(FuncFile.getFile1("temp.aac"))) {
            out.write(voice); // what the recorder wrote
        }

        Fragment_Share sheet = send(card, "生日快乐");
        choose(sheet, COPY);
        waitFor("the link", () -> "链接已复制到剪切板".equals(lastToast()));
        String page = get(link(), true);
        assertTrue(page, page.contains("<p>生日快乐</p>"));
        // The page shows the recorded time as an int followed by the escaped unit character.
        assertTrue(page, page.contains(" " + (int) card.timeRecorded + "\u79d2"));
        // The greedy leading .* keeps only the src of the last <audio controls> tag; if none
        // matches, the whole page is left unchanged and the fetch below fails.
        String audio = page.replaceAll("(?s).*<audio controls src=\"([^\"]+)\".*", "$1");
        // The audio served from the page's link must be exactly the bytes that were written.
        assertEquals(new String(voice, StandardCharsets.UTF_8), get(audio, true));
    }

    @Test
    public void sharesToWeChatMomentsQqSmsAndTheClipboard() {
        PostCardProject main = openMain();
        Fragment_SendPostCard card = openFirstCard();
        Fragment_Share sheet = send(card, "新年好");
        // Earlier requests are cleared, so the counts below start from zero.
        WXAPIFactory.sentRequests.clear();

        choose(sheet, WECHAT);
        waitFor("the WeChat request", () -> WXAPIFactory.sentRequests.size() == 1);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("贴贴明信片-让明信片开口说话", friend.message.title);
        assertEquals("新年好", friend.message.description);
        assertTrue(friend.message.thumbData.length > 0);
        // Both scenes share the same title, the sent text and a thumbnail, and point at the card's
        // link.
        assertEquals(link(), ((WXWebpageObject) friend.message.mediaObject).webpageUrl);

        choose(sheet, MOMENTS);
        waitFor("the Moments request", () -> WXAPIFactory.sentRequests.size() == 2);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(link(), ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        // Cleared so that the wait below only sees the bundle from this share.
        Tencent.lastSharedBundle = null;
        choose(sheet, QQ);
        waitFor("the QQ share", () -> Tencent.lastSharedBundle != null);
        assertEquals(link(), Tencent.lastSharedBundle.getString("targetUrl"));
        assertEquals("新年好", Tencent.lastSharedBundle.getString("summary"));
        // The image in the QQ share is the card's own thumbnail URL.
        assertEquals(firstCard().thumbUrl, Tencent.lastSharedBundle.getString("imageUrl"));

        choose(sheet, SMS);
        waitFor("the SMS screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS screen opens with no recipient, and the link goes in the body.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(link()));

        choose(sheet, COPY);
        waitFor("the copied link", () -> "链接已复制到剪切板".equals(lastToast()));
    }

    @Test
    public void weiboSignsInThroughItsPageThenSharesFromItsOwnScreen() throws Exception {
        openMain();
        Fragment_SendPostCard card = openFirstCard();
        Fragment_Share sheet = send(card, "新年好");

        choose(sheet, WEIBO);
        waitFor("the Weibo sign-in", () -> AppController.getCurrentFragment() instanceof WeiboLoginActivity);
        WeiboLoginActivity login = (WeiboLoginActivity) AppController.getCurrentFragment();
        String page = shadowOf((WebView) view(login, R.id.weibologin_webview)).getLastLoadedUrl();
        // The sign-in screen loads the authorize page under Conf.WEIBO_SERVER.
        assertTrue(page, page.startsWith(Conf.WEIBO_SERVER + "oauth2/authorize?"));
        // A code Weibo does not know: the sign-in fails and the share sheet stays.
        webViewFollows(login, "http://www.redirect.example?code=unknown");
        waitFor("the failure", () -> AppController.getCurrentFragment() == sheet);
        idleFor(1000);
        assertEquals(sheet, AppController.getCurrentFragment());
        // The server's error code for the unknown code reaches the user in the toast.
        assertTrue(lastToast(), lastToast().contains("invalid_grant"));

        choose(sheet, WEIBO);
        waitFor("the Weibo sign-in", () -> AppController.getCurrentFragment() instanceof WeiboLoginActivity);
        WeiboLoginActivity again = (WeiboLoginActivity) AppController.getCurrentFragment();
        // The authorize page is fetched without following redirects, so the server's 302 and its
        // Location, which carries a valid code, can be read.
        String redirect = get(shadowOf((WebView) view(again, R.id.weibologin_webview)).getLastLoadedUrl(), false);
        assertTrue(redirect, redirect.startsWith("302 http://www.redirect.example?code="));
        // substring(4) drops the "302 " prefix and leaves only the redirect URL.
        webViewFollows(again, redirect.substring(4));
        waitFor("the Weibo share screen", () -> {
            idleFor(100); // the sign-in screen hands its result on half a second later
            return AppController.getCurrentFragment() instanceof ShareWeiboActivity;
        });
        ShareWeiboActivity share = (ShareWeiboActivity) AppController.getCurrentFragment();
        idleFor(2000);
        assertEquals(share, AppController.getCurrentFragment()); // no late pop removes it
        assertTrue(share.isVisible());
        assertEquals("分享到微博#贴贴明信片", share.titlebar.tv_main_title_txt.getText().toString());
        // The post text is built from the sent message, a fixed tag line and the card's link.
        assertEquals("新年好...分享自#贴贴明信片#查看完整祝福请点击链接 " + link(),
                ((EditText) view(share, R.id.shareweibo_edittext)).getText().toString());

        EditText text = (EditText) view(share, R.id.shareweibo_edittext);
        String weibo = text.getText().toString();
        // An empty post is refused with a toast, and the screen stays.
        text.setText("");
        share.titlebar.tv_main_title_right.performClick();
        assertEquals("请输入分享内容", lastToast());
        text.setText(weibo);
        share.titlebar.tv_main_title_right.performClick(); // 分享
        waitFor("the post", () -> "发送成功".equals(lastToast()));
        idleFor(500);
        // A successful post returns to the card.
        assertEquals(card, AppController.getCurrentFragment());

        // Signed in now: Weibo goes straight to the share screen.
        choose(send(card, "新年好"), WEIBO);
        waitFor("the Weibo share screen", () -> AppController.getCurrentFragment() instanceof ShareWeiboActivity);
    }
}
