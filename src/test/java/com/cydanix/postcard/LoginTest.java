/*
 * End-to-end tests of the login screens: login, mail sign-in, sign-up, forgotten password and
 * Weibo sign-in, run against the server named by the postcard.server property. Navigation goes
 * through AppController's fragment stack. The click and back helpers idle the looper after each
 * action, so top() reads the fragment that action left on top. Accounts that must already exist
 * are posted to the server directly as a form, and System.nanoTime makes names and addresses
 * unique, because the server keeps accounts between tests. Outcomes are read from toasts, the info
 * dialog, the title views and DataStorage's static userModel.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.activity_login.Fragment_ForgetPassword;
import com.cydanix.postcard.activity_login.Fragment_ForgetPasswordInfo;
import com.cydanix.postcard.activity_login.Fragment_Login;
import com.cydanix.postcard.activity_login.Fragment_LoginWithMail;
import com.cydanix.postcard.activity_login.Fragment_SignUp;
import com.cydanix.postcard.activity_login.Fragment_UserInfo_Mail;
import com.cydanix.postcard.activity_login.Fragment_UserInfo_Weibo;
import com.cydanix.postcard.activity_login.AccessTokenKeeper;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.model.UserModel;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.EditTextWithClear;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginTest extends AppHarness {

    /**
     * Three routes must each end on the login fragment: the name row while logged out, the
     * favourite button on a card while logged out, and a 401 answer for a user that exists only on
     * the phone, which must also clear that user.
     */
    @Test
    public void loginOpensFromTheNameRowAFavouriteTapAndAnUnauthorizedReply() {
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        assertEquals("未登录", text(more, R.id.tv_more_username));
        click(more.findViewById(R.id.lay_more_username));
        assertTrue(top() instanceof Fragment_Login);
        assertEquals("登录", ((Fragment_Login) top()).titlebar.tv_main_title_txt.getText().toString());
        back();

        // The card screen's favourite row, logged out.
        ((RadioButton) main.findViewById(R.id.radio_button0)).setChecked(true);
        // The home tab fills its list asynchronously, so a short idle lets the rows attach before
        // they are searched.
        idleFor(100);
        ListView list = ((PullToRefreshListView) PostCardProject.tabhost.getCurrentView()
                .findViewById(R.id.pullview_recommand_main)).getRefreshableView();
        View row = null;
        // Only attached rows are children of the ListView, so the loop takes the first child that
        // has the card-item layout.
        for (int i = 0; row == null && i < list.getChildCount(); i++) row = list.getChildAt(i).findViewById(R.id.lay_index_item_first);
        click(row);
        Fragment_SendPostCard card = (Fragment_SendPostCard) top();
        click(card.getView().findViewById(R.id.lay_sendpostcard_collect));
        assertTrue(top() instanceof Fragment_Login);
        // The first back closes the login fragment and the second closes the card it was opened
        // from.
        back();
        back();

        // A user the app believes signed in, with no session on the server: the favourites list answers 401.
        DataStorage.setUserModel(user("ghost"));
        more = openMore(main);
        click(more.findViewById(R.id.lay_more_collect));
        // The 401 arrives in a network callback, so the test polls instead of checking right after
        // the click.
        waitFor("the login screen", () -> top() instanceof Fragment_Login);
        assertTrue(ShadowToast.showedToast("认证失败，请登陆!"));
        assertNull(DataStorage.userModel);
    }

    @Test
    public void mailLoginChecksItsFieldsThenSignsIn() throws Exception {
        // A fresh address for each run, since an address already registered on the server would
        // fail the sign-up below.
        String email = "login" + System.nanoTime() + "@example.com";
        String nickname = "mail" + System.nanoTime();
        signUpOnServer(nickname, email, "secret1");
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        click(more.findViewById(R.id.lay_more_username));
        click(top().getView().findViewById(R.id.tv_login_maillogin));
        Fragment_LoginWithMail login = (Fragment_LoginWithMail) top();
        View screen = login.getView();

        // Checks run in order, address format first and then password length; each click must show
        // exactly the message for the first failing check.
        type(screen, R.id.et_loginwithmail_mail, "not-an-address");
        type(screen, R.id.et_loginwithmail_password, "123");
        click(screen.findViewById(R.id.btn_loginwithmail_login));
        assertEquals("邮箱格式不对", lastToast());

        type(screen, R.id.et_loginwithmail_mail, email);
        click(screen.findViewById(R.id.btn_loginwithmail_login));
        assertEquals("密码不能小于6位", lastToast());

        // The password is long enough to pass the local check, so it reaches the server, which
        // refuses it; no user is stored and the login fragment stays on top.
        type(screen, R.id.et_loginwithmail_password, "wrong12");
        click(screen.findViewById(R.id.btn_loginwithmail_login));
        waitFor("the refusal", () -> "账号或密码出错".equals(lastToast()));
        assertNull(DataStorage.userModel);
        assertTrue(top() == login);

        type(screen, R.id.et_loginwithmail_password, "secret1");
        click(screen.findViewById(R.id.btn_loginwithmail_login));
        waitFor("the login", () -> "登录成功".equals(lastToast()));
        // After the success toast the app closes its fragments, and this idle lets that finish
        // before the stack is inspected.
        idleFor(1000);
        assertEquals(nickname, DataStorage.userModel.nickname);
        // A null top means every login fragment was popped and the More tab is showing again.
        assertNull(top());
        assertEquals("更多", AppController.tv_main_title_txt.getText().toString());
        assertEquals(nickname, text(more, R.id.tv_more_username));
    }

    @Test
    public void signUpChecksItsFieldsThenOpensTheProfile() throws Exception {
        String taken = "taken" + System.nanoTime();
        String takenMail = taken + "@example.com";
        signUpOnServer(taken, takenMail, "secret1");
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        click(more.findViewById(R.id.lay_more_username));
        click(top().getView().findViewById(R.id.tv_login_regist));
        Fragment_SignUp signUp = (Fragment_SignUp) top();
        View screen = signUp.getView();

        // Local checks come in this order: the nickname needs at least 2 characters, the address
        // must be well formed (the message ends with the rejected text, here "nope"), and the
        // password needs at least 6 characters.
        type(screen, R.id.et_signup_usename, "a");
        click(screen.findViewById(R.id.btn_signup_confirm));
        assertEquals("用户名不能小于2位", lastToast());
        type(screen, R.id.et_signup_usename, taken);
        type(screen, R.id.et_signup_mail, "nope");
        click(screen.findViewById(R.id.btn_signup_confirm));
        assertEquals("邮箱格式不对nope", lastToast());
        type(screen, R.id.et_signup_mail, takenMail);
        type(screen, R.id.et_signup_password, "12345");
        click(screen.findViewById(R.id.btn_signup_confirm));
        assertEquals("密码不能小于6位", lastToast());

        type(screen, R.id.et_signup_password, "secret1");
        // Both the name and the address are taken here, and the dialog names the address, so the
        // server checks the address first.
        click(screen.findViewById(R.id.btn_signup_confirm));
        waitFor("the taken address", () -> "邮箱已经注册".equals(dialogText()));

        String email = "new" + System.nanoTime() + "@example.com";
        type(screen, R.id.et_signup_mail, email);
        click(screen.findViewById(R.id.btn_signup_confirm));
        // Once the address is new, the taken nickname is what the server rejects, and still no
        // user is stored.
        waitFor("the taken name", () -> "用户名已经存在".equals(dialogText()));
        assertNull(DataStorage.userModel);

        String nickname = "fresh" + System.nanoTime();
        type(screen, R.id.et_signup_usename, nickname);
        click(screen.findViewById(R.id.btn_signup_confirm));
        waitFor("the profile", () -> top() instanceof Fragment_UserInfo_Mail);
        // The success dialog and the stored user follow the profile screen, so the test idles
        // before checking them.
        idleFor(1000);
        assertEquals("注册成功", dialogText());
        assertEquals(nickname, DataStorage.userModel.nickname);
        Fragment_UserInfo_Mail profile = (Fragment_UserInfo_Mail) top();
        assertEquals("完善资料", profile.titlebar.tv_main_title_txt.getText().toString());
        // The profile form is filled with the nickname the account was just created with.
        assertEquals(nickname, ((TextView) profile.getView().findViewById(R.id.et_userinfo_nickname)).getText().toString());
    }

    @Test
    public void forgottenPasswordNamesTheAddressOrSaysItIsUnknown() throws Exception {
        String email = "forgot" + System.nanoTime() + "@example.com";
        signUpOnServer("forgot" + System.nanoTime(), email, "secret1");
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        click(more.findViewById(R.id.lay_more_username));
        click(top().getView().findViewById(R.id.tv_login_maillogin));
        Fragment_LoginWithMail login = (Fragment_LoginWithMail) top();
        click(login.getView().findViewById(R.id.tv_loginwithmail_forgetpassword));
        View screen = top().getView();
        assertTrue(top() instanceof Fragment_ForgetPassword);

        // Without an @ the address fails the local format check, and no request is sent.
        type(screen, R.id.et_forgetpassword_mail, "nobody");
        click(screen.findViewById(R.id.btn_forgetpassword_confirm));
        assertEquals("邮箱格式不对", lastToast());
        type(screen, R.id.et_forgetpassword_mail, "nobody" + System.nanoTime() + "@example.com");
        click(screen.findViewById(R.id.btn_forgetpassword_confirm));
        // A well-formed address unknown to the server brings up a dialog, and the user stays on
        // the form.
        waitFor("the unknown address", () -> "邮箱不存在！".equals(dialogText()));
        assertTrue(top() instanceof Fragment_ForgetPassword);

        type(screen, R.id.et_forgetpassword_mail, email);
        click(screen.findViewById(R.id.btn_forgetpassword_confirm));
        waitFor("the info page", () -> top() instanceof Fragment_ForgetPasswordInfo);
        idleFor(500);
        View info = top().getView();
        // The info page repeats the address the reset was sent to.
        assertTrue(text(info, R.id.tv_forgetpasswordinfo_info).contains(email));
        click(info.findViewById(R.id.btn_forgetpasswordinfo_iknow));
        // Closing the info page pops both it and the forgotten-password form, which returns the
        // user to mail login.
        assertTrue(top() == login);
    }

    @Test
    public void weiboLoginSignsUpAnUnknownAccountThenSignsItIn() {
        PostCardProject main = openMain();
        More_Activity more = openMore(main);
        // The server's one Weibo account is unknown until the first Weibo login of this run signs it up.
        click(more.findViewById(R.id.lay_more_username));
        click(top().getView().findViewById(R.id.tv_login_weibologin));
        // An unknown account is signed up once its avatar is downloaded, which then starts the profile.
        waitFor("the Weibo login", () -> top() instanceof Fragment_UserInfo_Weibo || "登录成功".equals(dialogText()));
        idleFor(1000);
        // The nickname comes from the Weibo account, whichever branch below is taken.
        assertEquals("晴天的小林", DataStorage.userModel.nickname);
        // Whether the profile appears depends on whether an earlier test in this run already
        // signed up the Weibo account, so both orders pass.
        if (top() instanceof Fragment_UserInfo_Weibo) {
            Fragment_UserInfo_Weibo profile = (Fragment_UserInfo_Weibo) top();
            assertEquals("确认资料", profile.titlebar.tv_main_title_txt.getText().toString());
            assertEquals("晴天的小林", text(profile.getView(), R.id.et_userinfo_nickname));
            // The profile receives the downloaded avatar's file path in its arguments; a non-empty
            // file proves the download happened.
            String path = profile.getArguments().getString("path");
            assertTrue("the Weibo avatar was fetched", new File(path).length() > 0);
            // The two backs close the profile and then the login fragment.
            back();
            back();
        }
        assertNull(top());
        click(more.findViewById(R.id.btn_more_signout));
        // Signing out asks first; the user is cleared only after confirming the shared dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_confirm));
        assertNull(DataStorage.userModel);

        // Known now: the same login signs in and goes back to More.
        click(more.findViewById(R.id.lay_more_username));
        click(top().getView().findViewById(R.id.tv_login_weibologin));
        waitFor("the sign-in", () -> "登录成功".equals(dialogText()));
        idleFor(1000);
        assertEquals("晴天的小林", DataStorage.userModel.nickname);
        assertNull(top());
        assertEquals("晴天的小林", text(more, R.id.tv_more_username));
        // The Weibo token that the sign-in saved must carry this account's uid.
        assertEquals("2847061530", AccessTokenKeeper.readAccessToken(main).getUid());
    }

    // ---- helpers ----

    static More_Activity openMore(PostCardProject main) {
        ((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        // The idle lets the tab's activity be created and registered before it is looked up by
        // name.
        idleFor(100);
        return (More_Activity) AppController.getActivityByName("More_Activity");
    }

    /**
     * Returns the fragment on top of AppController's stack, or null when the stack is empty, which
     * the tests treat as being back on the tabs.
     */
    static Fragment top() {
        return AppController.getCurrentFragment();
    }

    static void back() {
        // Goes back through the controller's own back handling, then idles long enough for the pop
        // to finish.
        AppController.BackEvent(0, null);
        idleFor(1000);
    }

    /**
     * Each click is followed by a fixed idle, so posted UI work and fragment changes settle before
     * the next step reads state.
     */
    static void click(View v) {
        v.performClick();
        idleFor(1000);
    }

    /**
     * EditTextWithClear wraps an inner EditText; the text is set on it directly, with no key
     * events.
     */
    static void type(View screen, int id, String text) {
        ((EditTextWithClear) screen.findViewById(id)).et_widgetedittextclear_input.setText(text);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog Func.showDialogWithInfo opened, or null. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returning null for a missing or dismissed dialog lets waitFor keep polling until the
        // expected message appears.
        if (d == null || !d.isShowing()) return null;
        TextView tv = (TextView) d.findViewById(R.id.tv_dialog_comm_info_message);
        // The latest dialog may use another layout without this message view, and then this also
        // gives null.
        return tv == null ? null : tv.getText().toString();
    }

    static UserModel user(String nickname) {
        UserModel u = new UserModel();
        u.nickname = nickname;
        // The avatar points to an image on the same server, so loading the header picture has a
        // real file to fetch.
        u.avatar_url = System.getProperty("postcard.server") + "images/avatar-default.png";
        return u;
    }

    /** Makes an account straight on the replacement server, as another phone would. */
    static void signUpOnServer(String nickname, String email, String password) throws Exception {
        // Uses the same signup endpoint as the app, under the postcard.server base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("postcard.server") + "users/signup").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Each field is URL-encoded as UTF-8, so characters such as @ in addresses reach the
        // server intact.
        String body = "nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getResponseCode sends the request; anything other than 200 fails the test before the app
        // is even opened.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
