/*
 * Exercises the three profile screens: Fragment_UserInfo, opened from More, plus
 * Fragment_UserInfo_Mail and Fragment_UserInfo_Weibo. The tests cover nickname checks, choosing an
 * avatar with the camera or from the gallery through GetPicActivity, and uploading the avatar.
 * Each test signs up a fresh user, and the pick helpers replay the activity-result chain by hand.
 * openPicker takes the request main started, keeps it in lastRequest and builds GetPicActivity
 * from it. answer then checks that the picker finished and delivers its result back to main with
 * that same request. assertUploaded compares the stored avatar_url with the upload host's copy,
 * byte for byte. The Gallery and NoPicture providers answer the picker's gallery query under the
 * "media" authority.
 */
package com.cydanix.postcard;

import static com.cydanix.postcard.LoginTest.back;
import static com.cydanix.postcard.LoginTest.click;
import static com.cydanix.postcard.LoginTest.dialogText;
import static com.cydanix.postcard.LoginTest.openMore;
import static com.cydanix.postcard.LoginTest.text;
import static com.cydanix.postcard.LoginTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity_login.Fragment_UserInfo_Mail;
import com.cydanix.postcard.activity_login.Fragment_UserInfo_Weibo;
import com.cydanix.postcard.activity_more.Fragment_UserInfo;
import com.cydanix.postcard.activity_more.GetPicActivity;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ProfileTest extends AppHarness {

    @Test
    public void profileFromMoreChangesTheNicknameAndTheAvatar() throws Exception {
        // A second account claims this nickname on the server first, so choosing it later has to
        // be refused; the nanoTime suffix keeps repeated runs from colliding.
        String taken = "taken" + System.nanoTime();
        LoginTest.signUpOnServer(taken, taken + "@example.com", "secret1");
        PostCardProject main = openMain();
        signUp(main, "me" + System.nanoTime());
        idleFor(500);
        More_Activity more = openMore(main);
        // Tapping the user name row on More pushes Fragment_UserInfo, which top() then returns.
        click(more.findViewById(R.id.lay_more_username));
        Fragment_UserInfo profile = (Fragment_UserInfo) top();
        View screen = profile.getView();
        assertEquals("个人资料", profile.titlebar.tv_main_title_txt.getText().toString());
        // The nickname field starts out filled from the signed-in user's model.
        assertEquals(DataStorage.userModel.nickname, text(screen, R.id.et_userinfo_nickname));

        // A three-character name is refused at once with a toast, before any request, which is why
        // no waitFor is needed here.
        nickname(screen, "abc");
        click(screen.findViewById(R.id.btn_userinfo_finish));
        assertEquals("请输入至少4个字符", lastToast());
        // A name that is long enough but already taken only fails once the server answers, so this
        // check has to wait.
        nickname(screen, taken);
        click(screen.findViewById(R.id.btn_userinfo_finish));
        waitFor("the taken nickname", () -> "昵称已被使用".equals(lastToast()));

        // The server's avatar (48 pixels) arrives first; the picked photo (61) replaces it.
        ImageView shown = (ImageView) screen.findViewById(R.id.iv_userinfo_avatar);
        // Waiting for the server's avatar before picking keeps that download from replacing the
        // picked photo after the fact.
        waitFor("the current avatar", () -> shows(48, shown));
        String path = pickWithCamera(main, shown, 61);
        assertTrue(shows(61, shown));
        String nickname = "新名字" + System.nanoTime();
        nickname(screen, nickname);
        click(screen.findViewById(R.id.btn_userinfo_finish));
        waitFor("the saved profile", () -> "修改成功".equals(dialogText()));
        assertEquals(nickname, DataStorage.userModel.nickname);
        // Saving uploads the picked file and stores the upload host's URL as the user's avatar.
        assertUploaded(path);

        back();
        // Going back to More shows the new nickname right away.
        assertEquals(nickname, text(more, R.id.tv_more_username));
        ImageView avatar = (ImageView) more.findViewById(R.id.iv_more_avatar);
        // More loads the avatar again from its new URL, so the new picture is waited for.
        waitFor("the new avatar in More", () -> shows(61, avatar));
    }

    @Test
    public void mailProfileTakesAGalleryPictureAndUploadsItAlone() throws Exception {
        PostCardProject main = openMain();
        signUp(main, "mail" + System.nanoTime());
        idleFor(500);
        String nickname = DataStorage.userModel.nickname;
        openMore(main);
        // The mail profile screen is pushed straight on top of More.
        AppController.startFragment(new Fragment_UserInfo_Mail(), new TitleEvent(-2, -1, "完善资料", "", "", null, null));
        idleFor(1000);
        View screen = top().getView();

        String path = pickFromGallery(main, screen.findViewById(R.id.btn_userinfo_rechoose), 62);
        // After a pick, the choose button's label changes to the re-choose text.
        assertEquals("重新选择", text(screen, R.id.btn_userinfo_rechoose));
        // The nickname is unchanged: only the picture is uploaded and set.
        click(screen.findViewById(R.id.btn_userinfo_finish));
        waitFor("the saved avatar", () -> "修改成功".equals(dialogText()));
        // The nickname was left alone, so saving changes only the avatar URL.
        assertEquals(nickname, DataStorage.userModel.nickname);
        assertUploaded(path);
    }

    @Test
    public void weiboProfileUploadsTheFetchedAvatarOnConfirm() throws Exception {
        PostCardProject main = openMain();
        signUp(main, "weibo" + System.nanoTime());
        idleFor(500);
        openMore(main);
        // The picture is written under the app's files and handed over in the "path" argument,
        // which the screen takes as the fetched avatar; no pick is involved.
        String path = FuncFile.getFileAbsolutePathString1(System.nanoTime() + ".jpg");
        writePicture(path, 63);
        Fragment_UserInfo_Weibo fragment = new Fragment_UserInfo_Weibo();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        AppController.startFragment(fragment, new TitleEvent(-2, -1, "确认资料", "", "", null, null));
        idleFor(1000);
        View screen = fragment.getView();

        click(screen.findViewById(R.id.btn_userinfo_finish));
        waitFor("the saved avatar", () -> "修改成功".equals(dialogText()));
        assertUploaded(path);
    }

    // ---- helpers ----

    private static void nickname(View screen, String text) {
        ((EditText) screen.findViewById(R.id.et_userinfo_nickname)).setText(text);
    }

    /** Taps the view that opens GetPicActivity, takes a photo there and hands its answer back. */
    private static String pickWithCamera(PostCardProject main, View opener, int size) {
        // The picker's photo button must start the camera for a result; the intent is only
        // captured, and its answer is fed back by hand.
        GetPicActivity pic = openPicker(main, opener);
        pic.findViewById(R.id.btn_getpic_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A blank bitmap of the given size is returned as the camera's "data" extra, and its size
        // later identifies it on screen.
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        shadowOf(pic).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The picker stores the photo and returns the path of that file.
        return answer(main, pic);
    }

    /** The same through the gallery: its content provider names a picture file on the phone. */
    private static String pickFromGallery(PostCardProject main, View opener, int size) throws Exception {
        // The gallery's file is a real JPEG on disk, because the picker reads the path it is
        // given.
        String file = FuncFile.getFileAbsolutePathString1("gallery" + System.nanoTime() + ".jpg");
        writePicture(file, size);
        Gallery.path = file;
        // Registering under the "media" authority makes MediaStore's image URIs resolve to
        // Gallery, which must already hold the path.
        Robolectric.setupContentProvider(Gallery.class, "media");
        GetPicActivity pic = openPicker(main, opener);
        pic.findViewById(R.id.btn_getpic_selet).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Gallery answers every URI with the same row, so any id that forms a valid image URI will
        // do.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // For a gallery pick, the picker returns the gallery file's own path, not a copy.
        assertEquals(file, answer(main, pic));
        return file;
    }

    private static GetPicActivity openPicker(PostCardProject main, View opener) {
        click(opener);
        // The screen's tap must have started GetPicActivity for a result from main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GetPicActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request intent is kept so answer can deliver the result against the same request.
        lastRequest = request.intent;
        // The picker is built from that intent, so it sees whatever extras the screen sent.
        return Robolectric.buildActivity(GetPicActivity.class, request.intent).setup().get();
    }

    /**
     * Shared by openPicker and answer; only one pick can be in flight at a time.
     */
    private static Intent lastRequest;

    /**
     * Completes a pick: checks the picker finished with RESULT_PICTURE, then hands its result
     * intent to main.
     */
    private static String answer(PostCardProject main, GetPicActivity pic) {
        assertTrue(pic.isFinishing());
        assertEquals(GetPicActivity.RESULT_PICTURE, shadowOf(pic).getResultCode());
        Intent result = shadowOf(pic).getResultIntent();
        // main then passes the result to the screen that asked; the 500 ms idle lets that screen
        // update its image.
        shadowOf(main).receiveResult(lastRequest, GetPicActivity.RESULT_PICTURE, result);
        idleFor(500);
        return result.getStringExtra("path");
    }

    private static void writePicture(String path, int size) throws Exception {
        // A blank square of the given size, compressed as JPEG at quality 90; only its size tells
        // pictures apart.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The avatar now points at the upload host's copy of the picked file. */
    private static void assertUploaded(String path) throws Exception {
        String url = DataStorage.userModel.avatar_url;
        // The expected URL is the postcard.upload base plus "files/image/" plus the local file's
        // name; for example, gallery123.jpg is expected at files/image/gallery123.jpg.
        assertEquals(System.getProperty("postcard.upload") + "files/image/" + Paths.get(path).getFileName(), url);
        try (InputStream in = new URL(url).openStream()) {
            // The downloaded copy must match the local file exactly.
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(path)), in.readAllBytes()));
        }
    }

    /**
     * The picture an ImageView shows, known by its size (the host draws no pixels): the screens show
     * it rounded, cut to a square as wide as the picture.
     */
    private static boolean shows(int size, ImageView view) {
        // Until a bitmap is set the check answers false, so waitFor keeps polling instead of
        // failing on a cast.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getWidth() == size && b.getHeight() == size;
    }

    /** Stand-in for the phone's picture gallery (MediaStore): every picture is the one file it holds. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one row holding the file path, the shape of answer a MediaStore
            // image query gives.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations are never called by the picker, so they do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryAnswerWithoutThePictureIsRefusedNotACrash() {
        // The provider that returns no rows takes the "media" authority for this test.
        Robolectric.setupContentProvider(NoPicture.class, "media");
        // The picker is built without a request intent, since only its handling of the gallery
        // answer is checked.
        GetPicActivity pic = Robolectric.buildActivity(GetPicActivity.class).setup().get();
        pic.findViewById(R.id.btn_getpic_selet).performClick();
        Intent gallery = shadowOf(pic).getNextStartedActivityForResult().intent;
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        // The result is OK and names a picture, but the query behind it finds no row.
        shadowOf(pic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("获取图片失败", lastToast());
        // A picker that fails this way shows a toast and finishes with a canceled result instead
        // of a picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pic).getResultCode());
    }

    /** A gallery that no longer holds the picked picture: its answer has no row. */
    public static class NoPicture extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The right column but no row, as when the picked picture is gone.
            return new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void aFailedAvatarUploadClosesTheWaitOnEachProfileScreen() throws Exception {
        PostCardProject main = openMain();
        signUp(main, "fail" + System.nanoTime());
        idleFor(500);
        openMore(main);
        String path = FuncFile.getFileAbsolutePathString1(System.nanoTime() + ".jpg");
        writePicture(path, 64);
        // Every upload now goes to a closed local port, so each screen's save fails on the
        // network.
        Conf.UPLOAD_SERVER = "http://127.0.0.1:1/"; // nothing answers there
        // All three screens are checked in turn, each receiving the same picture in its "path"
        // argument.
        for (BaseFragment screen : new BaseFragment[] {new Fragment_UserInfo(), new Fragment_UserInfo_Mail(), new Fragment_UserInfo_Weibo()}) {
            Bundle args = new Bundle();
            args.putString("path", path);
            screen.setArguments(args);
            AppController.startFragment(screen, new TitleEvent(-2, -1, "资料", "", "", null, null));
            idleFor(1000);
            ((IActivityResult) screen).iActivityResult(1111, GetPicActivity.RESULT_PICTURE, new Intent().putExtra("path", path));
            // Toasts from earlier screens are cleared, so the wait below only matches this
            // screen's failure.
            ShadowToast.reset();
            click(screen.getView().findViewById(R.id.btn_userinfo_finish));
            waitFor("the failed upload", () -> "网络不稳定，请稍后重试！".equals(lastToast()));
            // The failure must also close the wait dialog; the class name in the message tells
            // which screen left it open.
            assertFalse(screen.getClass().getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
            // Back returns to More before the next screen is pushed.
            back();
        }
    }
}
