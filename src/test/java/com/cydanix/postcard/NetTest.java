/*
 * Drives the app's network and file helpers against replies the test server would not otherwise
 * give: several requests sharing one NetUnit, a success with no body, a download whose connection
 * dies midway, and a delete whose folder is blocked by a file. Answers come back as Handler
 * messages, and the tests read success from msg.arg1, 1 for success and 0 for failure. record
 * turns each message into a "name arg1" string so answers from several requests can be compared in
 * one list. waitFor and idleFor from the harness let the replies arrive before anything is
 * checked.
 */
package com.cydanix.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.FuncNet;
import com.cydanix.postcard.func.NetUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's network and file helpers (func), with replies the replacement server never gives. */
public class NetTest extends AppHarness {
    @Test
    public void requestsOnOneNetUnitEachAnswerTheirOwnHandlerOnceAndCloseTheirOwnDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<String>();
        NetUnit net = new NetUnit(true);
        // The page URL is the test server's base address, taken from the postcard.server system
        // property, plus a path the server already serves.
        String page = System.getProperty("postcard.server") + "loading_page";
        net.getUrlWithUrlString(activity, page, record(got, "first"));
        net.getUrlWithUrlString(activity, page, record(got, "second"));
        // A success with no body at all (204) is a failure, told once.
        net.getUrlWithUrlString(activity, serving("", ex -> ex.sendResponseHeaders(204, -1)), record(got, "empty"));
        // Waiting only until three answers exist would miss a late duplicate, so the extra 500 ms
        // idle gives any second answer time to land as a fourth entry, which the equality check
        // below would then reject.
        waitFor("three answers", () -> got.size() >= 3);
        idleFor(500);
        // The three requests run at once and may answer in any order, so the list is sorted before
        // it is compared.
        Collections.sort(got);
        assertEquals(Arrays.asList("empty 0", "first 1", "second 1"), got);
        // Each request shows its own wait dialog; by now every dialog that was ever shown must be
        // closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void aDownloadCutOffMidwayFailsAgainNextTimeAndAnswersOnTheHandlersLooper() throws Exception {
        // A zero length in sendResponseHeaders makes the server send a chunked body; 100 bytes go
        // out, and then the exception drops the connection before the body ends.
        URL cut = new URL(serving("", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            throw new IOException("connection lost");
        }));
        // The target sits in the app's files directory, so a partly written file would be visible
        // to the check at the end.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.jpg").getPath();
        List<String> got = new ArrayList<String>();
        // The Handler is built on the test thread, which is the main looper here, so each message
        // records whether it was delivered there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.arg1 + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
            }
        };
        FuncNet.downloadFile(cut, path, handler);
        waitFor("the first try", () -> got.size() == 1);
        // The second attempt shows that the first failure left nothing behind for the helper to
        // treat as an earlier success.
        FuncNet.downloadFile(cut, path, handler);
        waitFor("the second try", () -> got.size() == 2);
        assertEquals(Arrays.asList("0 main", "0 main"), got);
        // After both failures no partial file may stay at the path.
        assertFalse(new File(path).exists());
    }

    @Test
    public void deletingAFileThatCannotBeMadeLeavesThingsAsTheyAre() {
        // The FuncFile helpers resolve their paths through Base.context, so it has to be set
        // before they are called.
        Base.context = RuntimeEnvironment.getApplication();
        FuncFile.getFile1("taken");
        FuncFile.deleteFile("taken/picture.jpg"); // a file stands where the folder would be
        // The blocking entry must still exist after the failed delete.
        assertTrue(FuncFile.isExistsFileWithString1("taken"));
    }

    /**
     * Builds a Handler that appends "name arg1" to the shared list, for example "first 1" when the
     * request called first succeeds.
     */
    private static Handler record(List<String> got, String name) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(name + " " + msg.arg1);
            }
        };
    }
}
