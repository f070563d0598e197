/*
 * Covers the in-game APK update and the Cocos text input bridge. download() serves the APK from a
 * MockWebServer, waits for the toast that ends each download and returns the progress dialog. The
 * update tests then follow the install path through the unknown-sources settings screen, the MIUI
 * confirmation dialog or an HTTP error. The input tests drive setKeyBoardStyle and
 * Cocos2dxEditBox, reading the window's soft input mode, the edit text's IME and input types and
 * the JavaScript sent to window.Cocos2dxEditBox. keyboard() shrinks the display as a soft keyboard
 * would, so the height reported to the game can be checked.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.cocos.helper.RGAndroidCocosHelper;
import com.velvatro.AppTestBase;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class UpgradeAndInputTest extends AppTestBase {
    /**
     * Prefix of the edit box scripts asserted below.
     */
    private static final String EDIT_BOX = "window.Cocos2dxEditBox.";

    /** Starts the download and waits for its result toast. */
    private ProgressDialog download(MockWebServer server) throws Exception {
        // Cleared so the polling loop below only stops on a toast from this download.
        ShadowToast.reset();
        // Target file for the download; its name appears in the FileProvider URI asserted later.
        RGUpgradeHelper.apkFile = new File(activity.getExternalCacheDir(), "WorldBattle.apk");
        assertTrue(RGAndroidCocosHelper.DownloadNewApk(server.url("/game.apk").toString()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits up to 500 rounds of 10 ms, about five seconds. Each round runs the main looper so
        // that results posted by the download thread can show their toast. The dialog is returned
        // even if no toast came.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return progress;
    }

    private int softInputAdjust() {
        // Keeps only the adjust bits of the mode, so state bits set on the window do not affect
        // the comparison.
        return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }

    @Test
    public void downloadedApkIsInstalledOrNeedsThePermissionFirst() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("APK-BYTES"));
            ProgressDialog progress = download(server);
            assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
            assertFalse(progress.isShowing());
            // The body "APK-BYTES" is 9 bytes, so the file holds exactly what the server sent.
            assertEquals(9, RGUpgradeHelper.apkFile.length());
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            // The wake lock taken for the download is released once it ends.
            assertFalse(lock.isHeld());
            org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            // Without permission to install packages, the helper opens the unknown-sources
            // settings for a result under ApkPermCode instead of installing.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
            assertEquals(RGUpgradeHelper.ApkPermCode, settings.requestCode);
            shadowOf(activity).clearNextStartedActivities();

            // The result code is ignored and only the permission decides. A cancel while still not
            // permitted opens nothing, and the same cancel after permission is granted starts the
            // install.
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertNull("a refusal doesn't reopen the screen", shadowOf(activity).getNextStartedActivity());
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            // The APK is shared through the app's FileProvider under the apk path, with the
            // package archive MIME type.
            assertEquals("content://com.dalrafen.prisonbreak.fileprovider/apk/WorldBattle.apk", install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void miuiConfirmsBeforeInstalling() throws Exception {
        // With a MIUI version name set, the helper asks for confirmation before installing. The
        // name is reset in finally so later tests do not see it.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("APK"));
            download(server);
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The neutral button of the confirmation dialog starts the install, which is read here
            // from the application's started activities.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            assertEquals("application/vnd.android.package-archive",
                    shadowOf(activity.getApplication()).getNextStartedActivity().getType());
        } finally {
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        }
    }

    @Test
    public void httpErrorIsShownAndThreeTapsCancel() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404));
            download(server);
            // The toast shows the server's status line after "Download error: ".
            assertEquals("Download error: Server returned HTTP 404 Client Error", ShadowToast.getTextOfLatestToast());

            // The headers are delayed two seconds, so the dialog is still showing while it is
            // tapped.
            server.enqueue(new MockResponse().setBody("APK").setHeadersDelay(2, java.util.concurrent.TimeUnit.SECONDS));
            RGAndroidCocosHelper.DownloadNewApk(server.url("/game.apk").toString());
            Dialog progress = ShadowDialog.getLatestDialog();
            // Three touch-downs on the progress dialog cancel the download and dismiss the dialog.
            for (int i = 0; i < 3; i++) {
                progress.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void keyboardStyleSetsTheSoftInputMode() {
        // UI_NOT_CHANGE gives ADJUST_NOTHING, and so does an unrecognised style such as
        // UI_SOMETHING_ELSE. UI_PUSH_UP selects ADJUST_PAN.
        RGAndroidCocosHelper.setKeyBoardStyle("UI_NOT_CHANGE");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, softInputAdjust());
        RGAndroidCocosHelper.setKeyBoardStyle("UI_SOMETHING_ELSE");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, softInputAdjust());
        RGAndroidCocosHelper.setKeyBoardStyle("UI_PUSH_UP");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputAdjust());
        RGAndroidCocosHelper.setKeyBoardStyle("UI_NOT_CHANGE");
        // resetKeyBoardStyle brings back ADJUST_PAN, even right after UI_NOT_CHANGE.
        RGAndroidCocosHelper.resetKeyBoardStyle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputAdjust());
    }

    @Test
    public void editBoxSendsEditsAndClosesOnTheImeAction() {
        // The text is cut to the maximum length of 5, with the cursor at its end. "send" selects
        // IME_ACTION_SEND with the title "Send", and "email" selects the email text variation.
        Cocos2dxEditBox.show("hello world", 5, false, false, "send", "email");
        Cocos2dxEditText edit = Cocos2dxEditBox.getInstance().mDefaultEditText;
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("hello", edit.getText().toString());
        assertEquals(5, edit.getSelectionEnd());
        assertEquals(EditorInfo.IME_ACTION_SEND, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals("Send", Cocos2dxEditBox.getInstance().mDefaultButtonTitle);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());

        edit.setText("hey");
        // Each text change sends onKeyboardInput with the whole text.
        assertEquals(EDIT_BOX + "onKeyboardInput(\"hey\");", lastScript());
        // The IME action hides the box and sends onKeyboardComplete once. Changes made while the
        // box is hidden send nothing.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(View.INVISIBLE, edit.getVisibility());
        assertEquals(EDIT_BOX + "onKeyboardComplete(\"hey\");", lastScript());
        edit.setText("after");
        assertEquals(EDIT_BOX + "onKeyboardComplete(\"hey\");", lastScript());
    }

    @Test
    public void confirmTypesAndInputTypes() {
        // Each row holds a confirm type and its expected button title; an unknown type leaves the
        // title null.
        String[][] confirms = {{"done", "Done"}, {"next", "Next"}, {"search", "Search"}, {"go", "Go"}, {"send", "Send"}, {"other", null}};
        for (String[] confirm : confirms) {
            Cocos2dxEditBox.show("", 10, false, false, confirm[0], "text");
            Cocos2dxEditBox.getInstance().hide();
            assertEquals(confirm[0], confirm[1], Cocos2dxEditBox.getInstance().mDefaultButtonTitle);
        }
        // Each row holds an input mode, the multi-line flag and the expected input type.
        // Multi-line adds TYPE_TEXT_FLAG_MULTI_LINE to plain text.
        Object[][] inputs = {
                {"text", true, InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT},
                {"text", false, InputType.TYPE_CLASS_TEXT},
                {"number", false, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL},
                {"phone", false, InputType.TYPE_CLASS_PHONE},
                {"password", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD}};
        Cocos2dxEditText edit = Cocos2dxEditBox.getInstance().mDefaultEditText;
        for (Object[] input : inputs) {
            Cocos2dxEditBox.show("", 10, (Boolean) input[1], false, "done", (String) input[0]);
            assertEquals((String) input[0], ((Integer) input[2]).intValue(), edit.getInputType());
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // DONE closes a single-line box but a multi-line box stays visible, which is why
            // hide() resets it before the next row.
            assertEquals("a multi-line box stays open", input[1], edit.getVisibility() == View.VISIBLE);
            Cocos2dxEditBox.getInstance().hide();
        }
    }

    /** Shrinks the window's visible frame as a soft keyboard of this height does, and lays it out. */
    private void keyboard(int height) {
        // The display height becomes the decor view's height minus the keyboard. The global layout
        // dispatch makes the edit box measure the change.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(activity.getWindow().getDecorView().getHeight() - height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
    }

    @Test
    public void keyboardHeightRuleFeedsTheGameAndGetKeyBoardHeight() {
        Cocos2dxEditBox.show("", 10, false, false, "done", "text");
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        keyboard(300);
        // A 300-pixel keyboard is reported as 298, and the same value is sent to the game.
        assertEquals(300 - 2, Cocos2dxEditBox.sKeyBoardHeight);
        assertEquals(EDIT_BOX + "onKeyboardHeight(" + Cocos2dxEditBox.sKeyBoardHeight + ");", lastScript());
        // getKeyBoardHeight scales the height to a 640-wide layout and returns it as a float
        // string. For example, with a visible width of 320, 298 becomes "596.0".
        assertEquals(Cocos2dxEditBox.sKeyBoardHeight * (640 / (float) (visible.width())) + "",
                RGAndroidCocosHelper.getKeyBoardHeight());
        // When the keyboard goes away the height drops to 0, and the box completes with its empty
        // text.
        keyboard(0);
        assertEquals(0, Cocos2dxEditBox.sKeyBoardHeight);
        assertEquals(EDIT_BOX + "onKeyboardComplete(\"\");", lastScript());
    }

    @Test
    public void microphoneVolumeIsZeroWhileNotRecording() {
        // Nothing is recording, so the volume is 0.
        assertEquals(0, RGAndroidCocosHelper.getMicrophoneVolume());
    }
}
