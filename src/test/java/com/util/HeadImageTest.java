/*
 * Walks the avatar flow of RGAndroidCocosHelper and PermissionSupervisor on the AppTestBase
 * activity, with native graphics so bitmaps hold real pixels. Screens the code starts are read
 * from the activity's shadow and answered with receiveResult, playing each step of pick or
 * capture, then crop, then save; results reach the game as scripts, and the saved path lands in
 * the WB_CACHE preferences. Permission tests drive the dialogs by clicking their buttons and hand
 * the activity results in the order the system would.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.dalrafen.prisonbreak.R;
import com.dalrafen.prisonbreak.databinding.CropActivityCropBinding;
import com.dalrafen.prisonbreak.databinding.CsConfirmDialogBinding;
import com.dalrafen.prisonbreak.databinding.LayoutAvatarPopupBinding;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.util.permission.PermissionSupervisor;
import com.velvatro.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadImageTest extends AppTestBase {
    /**
     * The game callback that carries the saved head-image path and a status.
     */
    private static final String PATH_CALLBACK = "js_savedLocalHeadPathCallBack";

    /**
     * Opens the popup for a 100-pixel icon and returns the dialog it showed.
     */
    private Dialog openPopup() {
        RGAndroidCocosHelper.OpenUploadHeadView(100, 1.0f);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The next activity started for a result; each call takes one from the shadow's queue.
     */
    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A 40x20 picture, left half red and right half blue, whose EXIF says to turn it 90 degrees. */
    private static void writeTurnedPicture(File file) throws Exception {
        // 40 wide and 20 tall, so a quarter turn yields 20 by 40 with the red half on top.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written after compressing, so the pixels stay unturned and only
        // EXIF asks for the turn.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** Answers the crop screen as the crop activity does: with its output uri. */
    private void answerCrop() throws Exception {
        ShadowActivity.IntentForResult crop = nextScreen();
        // The crop must be started with Crop's request code, target CropImageActivity and write to
        // the cached cropped file.
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals(new File(activity.getCacheDir(), "cropped").getPath(), output.getPath());
        // The test writes the picture itself where the crop would have, then returns the same
        // output uri.
        writeTurnedPicture(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    @Test
    public void popupIsTheBottomDialogWithThreeButtons() {
        // A shown dialog anchored at the bottom, with three labelled buttons.
        Dialog popup = openPopup();
        assertTrue(popup.isShowing());
        assertEquals(android.view.Gravity.BOTTOM, popup.getWindow().getAttributes().gravity);
        assertEquals("Camera", ((TextView) popup.findViewById(R.id.btn_open_camera)).getText().toString());
        assertEquals("Album", ((TextView) popup.findViewById(R.id.btn_choose_img)).getText().toString());
        assertEquals("Cancel", ((TextView) popup.findViewById(R.id.btn_cancel)).getText().toString());
    }

    @Test
    public void chosenImageIsCroppedTurnedScaledAndSaved() throws Exception {
        // Album starts the picker; its result carries the chosen image's content uri, which the
        // code hands on to the crop.
        openPopup().findViewById(R.id.btn_choose_img).performClick();
        ShadowActivity.IntentForResult pick = nextScreen();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        answerCrop();
        // The helper saves under the cache directory, reports the path with success and keeps it
        // under LOCAL_HEADIMG_CACHE.
        File saved = new File(activity.getCacheDir(), "world_battle_head_icon.jpg");
        assertEquals("window.AppNativeJSCallback." + PATH_CALLBACK + "('android','" + saved.getPath() + "','success');", lastScript());
        assertEquals(saved.getPath(), activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE).getString("LOCAL_HEADIMG_CACHE", ""));
        Bitmap icon = BitmapFactory.decodeFile(saved.getPath());
        // Scaled to the 100-pixel size given to the popup.
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
        // Turned a quarter clockwise, the red half is on top and the blue half below.
        assertTrue(Color.red(icon.getPixel(50, 10)) > 200 && Color.blue(icon.getPixel(50, 10)) < 60);
        // Point (10, 90) lies in the lower half, which holds the blue pixels after the turn.
        assertTrue(Color.blue(icon.getPixel(10, 90)) > 200 && Color.red(icon.getPixel(10, 90)) < 60);
    }

    @Test
    public void cameraPhotoGoesThroughTheCrop() throws Exception {
        // With a camera feature present, the camera button starts an image capture under request
        // code 72000.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openPopup().findViewById(R.id.btn_open_camera).performClick();
        ShadowActivity.IntentForResult capture = nextScreen();
        assertEquals(72000, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo goes to a FileProvider uri chosen before the capture starts.
        assertEquals("content://com.dalrafen.prisonbreak.fileprovider/pictures/worldbattle.jpg",
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).toString());
        // A null data intent is enough, since the code already knows where the photo was written.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        answerCrop();
        assertTrue(lastScript(), lastScript().endsWith("world_battle_head_icon.jpg','success');"));
    }

    @Test
    public void withoutCameraThePickerStartsAndCancelIsReported() {
        // Without a camera feature the camera button falls back to the picker.
        openPopup().findViewById(R.id.btn_open_camera).performClick();
        assertEquals(Crop.REQUEST_PICK, nextScreen().requestCode);
        openPopup().findViewById(R.id.btn_cancel).performClick();
        // Cancel reports an empty path with status err1.
        assertEquals("window.AppNativeJSCallback." + PATH_CALLBACK + "('android','','err1');", lastScript());
    }

    @Test
    public void cachedHeadPathIsResentOnceAndCleared() {
        // A cached path is resent once with js_reUploadHeadPic; the second check finds nothing, so
        // the cache is emptied after sending.
        activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE).edit().putString("LOCAL_HEADIMG_CACHE", "/c/h.jpg").commit();
        RGAndroidCocosHelper.checkLocalHeadPic();
        RGAndroidCocosHelper.checkLocalHeadPic();
        assertEquals(1, scriptsStartingWith("js_reUploadHeadPic('/c/h.jpg')").size());
        activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE).edit().putString("LOCAL_HEADIMG_CACHE", "/c/i.jpg").commit();
        // clearHeadCache removes the newer path before any check, so no further script is sent.
        RGAndroidCocosHelper.clearHeadCache();
        RGAndroidCocosHelper.checkLocalHeadPic();
        assertEquals(1, scriptsStartingWith("js_reUploadHeadPic").size());
    }

    @Test
    public void savedImagesAreScannedAndTheTipShown() {
        String path = new File(activity.getCacheDir(), "shot.png").getPath();
        // The tip toast appears only after idle runs the posted work; the path is also handed to
        // the media scanner.
        RGAndroidCocosHelper.saveImageToPhotosAlbum(path, "Saved to album");
        idle();
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // A screenshot save shows the crop__saving string as its toast.
        RGAndroidCocosHelper.saveScreenShot(path);
        idle();
        assertEquals(activity.getString(R.string.crop__saving), ShadowToast.getTextOfLatestToast());
    }

    private static TextView alertText() {
        return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertTextView);
    }

    @Test
    public void permissionSupervisorAsksExplainsAndSendsToSettings() {
        PermissionSupervisor supervisor = PermissionSupervisor.getInstance();
        supervisor.setMainActivity(activity);
        String path = new File(activity.getCacheDir(), "a.png").getPath();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first request shows the Key_2100021 explanation; its exitBtn0 then asks the system
        // under request code 4104.
        supervisor.requestPermission(supervisor.new SaveAlbumImage(activity, path, "tip"), true);
        assertEquals(activity.getString(R.string.Key_2100021), alertText().getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exitBtn0).performClick();
        assertEquals(4104, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A result under 20230, the game's request code, does not complete the save: no toast
        // appears.
        activity.onRequestPermissionsResult(20230, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Denied while a rationale may be shown: the supervisor explains again with a second
        // button visible, and exitBtn0 asks once more.
        activity.onRequestPermissionsResult(4104, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.VISIBLE, explain.findViewById(R.id.exitBtn1).getVisibility());
        explain.findViewById(R.id.exitBtn0).performClick();
        // Granted under 4104 runs the save, whose tip shows after idle.
        activity.onRequestPermissionsResult(4104, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("tip", ShadowToast.getTextOfLatestToast());

        supervisor.requestPermission(supervisor.new SaveAlbumImage(activity, path, "tip"), true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exitBtn0).performClick();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        // Denied with no rationale to show: the Key_2100022 dialog offers the settings screen
        // instead of another prompt.
        activity.onRequestPermissionsResult(4104, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.Key_2100022), alertText().getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exitBtn0).performClick();
        // exitBtn0 opens this app's details page in system settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalrafen.prisonbreak", settings.getDataString());

        // Having asked before and now finding no rationale, the supervisor skips the system prompt
        // and shows Key_2100022 at once.
        supervisor.requestPermission(supervisor.new SaveAlbumImage(activity, path, "tip"), true);
        assertEquals("asked before and no rationale: manual",
                activity.getString(R.string.Key_2100022), alertText().getText().toString());
    }

    @Test
    public void imagePickerAsksForStorage() {
        PermissionSupervisor supervisor = PermissionSupervisor.getInstance();
        supervisor.setMainActivity(activity);
        // The image picker permission asks for READ_EXTERNAL_STORAGE alone.
        supervisor.requestPermission(supervisor.new ImagePickerPermission(activity), true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exitBtn0).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void requestPermissionAnswersOrAsks() {
        String camera = Manifest.permission.CAMERA;
        // Not granted and not asking: no rationale gives 2, a rationale gives 1.
        RGAndroidCocosHelper.requestPermission(camera, false);
        assertEquals("window.AppNativeJSCallback.js_requestPermission(\"android.permission.CAMERA\", 2);", lastScript());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        RGAndroidCocosHelper.requestPermission(camera, false);
        assertTrue(lastScript().endsWith("CAMERA\", 1);"));
        // Asking starts the system request under 20230, the GAME_PERMISSION_REQUEST code
        // AppActivity answers for the game.
        RGAndroidCocosHelper.requestPermission(camera, true);
        assertEquals(20230, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // Once granted, 0 is sent without asking.
        RGAndroidCocosHelper.requestPermission(camera, true);
        assertTrue(lastScript().endsWith("CAMERA\", 0);"));
    }

    @Test
    public void bindingsInflateTheirLayoutsAndNameAMissingId() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each binding exposes the views of its layout by id, including those of an included
        // layout such as doneCancelBar.
        assertEquals(R.id.btn_cancel, LayoutAvatarPopupBinding.inflate(inflater).btnCancel.getId());
        assertEquals(R.id.exitBtn1, CsConfirmDialogBinding.inflate(inflater).exitBtn1.getId());
        CropActivityCropBinding crop = CropActivityCropBinding.inflate(inflater);
        assertEquals(R.id.btn_done, crop.doneCancelBar.btnDone.getId());
        assertEquals(R.id.crop_image, crop.cropImage.getId());
        try {
            // Binding a view that lacks the layout's ids throws NullPointerException naming the
            // missing id in full resource form.
            LayoutAvatarPopupBinding.bind(new LinearLayout(activity));
            fail("missing ids");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.dalrafen.prisonbreak:id/btn_cancel", e.getMessage());
        }
    }
}
