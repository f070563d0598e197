/*
 * Lets the user choose or capture a picture, crop it square, scale it to a square of a set pixel
 * size and save it as a JPEG in the app cache directory. The result goes to
 * RGCocosCallbackHelper.savedLocalHeadPathCallBack as a path and a status string. showSelectImage
 * opens a bottom dialog whose buttons lead to showPhotoPicker or Crop.pickImage. The host activity
 * must pass its activity results to onPhotoActivityResult, which routes the pick and camera
 * results into a square crop and then the crop result into saveImg. targetSize is stored before
 * any picker starts and read only later, when the result is saved, so it must be set first.
 */
package com.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.soundcloud.android.crop.Crop;
import com.dalrafen.prisonbreak.R;
import com.util.permission.PermissionSupervisor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RGCommonUtil {

    private static RGCommonUtil _instance;
    /**
     * Request code for the camera result, matched in the same switch as Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP, so its value must differ from both.
     */
    public static final int TAKE_PICTURE = 72000;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static RGCommonUtil getInstance() {
        if (_instance == null) {
            _instance = new RGCommonUtil();
        }
        return _instance;
    }

    /**
     * The change is posted to the UI thread. "UI_PUSH_UP" pans the window on API 30 (R) and above
     * and resizes it below that. "UI_NOT_CHANGE" leaves the layout alone while the keyboard shows.
     * Any other string changes nothing.
     */
    public void setKeyBoardStyle(final String kbType) {
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (kbType.equals("UI_PUSH_UP")) {
                    Window window = MelraTixHelper.getCurrentActivity().getWindow();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    } else {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }else if(kbType.equals("UI_NOT_CHANGE")){
                    Window window = MelraTixHelper.getCurrentActivity().getWindow();
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
    }

    /**
     * Restores the same per-API mode that "UI_PUSH_UP" sets.
     */
    public void resetKeyBoardStyle() {
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = MelraTixHelper.getCurrentActivity().getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
    }

    /**
     * size and scale are only captured here; each button passes them on, so the saved output uses
     * the values from the dialog that started it.
     */
    public void showSelectImage(final int size, final float scale) {
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog mCameraDialog = new Dialog(MelraTixHelper.getCurrentActivity(), R.style.BottomDialog);
                LinearLayout root = (LinearLayout) LayoutInflater.from(MelraTixHelper.getCurrentActivity()).inflate(R.layout.layout_avatar_popup, null);
                root.findViewById(R.id.btn_open_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPhotoPicker(size, scale);
                        mCameraDialog.dismiss();
                    }
                });
                root.findViewById(R.id.btn_choose_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Crop.pickImage(MelraTixHelper.getCurrentActivity());
                        // Runs right after the gallery picker launches, which is early enough: the
                        // stored size is read only when the crop result later reaches saveImg.
                        setSavePhotoSizeAndScale(size, scale);
                        mCameraDialog.dismiss();
                    }
                });
                root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCameraDialog.dismiss();
                        // Cancel reports an empty path with status "err1", so the caller gets an
                        // answer when the user backs out through this button.
                        RGCocosCallbackHelper.savedLocalHeadPathCallBack("", "err1");
                    }
                });
                mCameraDialog.setContentView(root);
                Window dialogWindow = mCameraDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Sets the dialog width to the screen width in pixels so the bottom sheet spans
                // the whole display.
                lp.width = MelraTixHelper.getCurrentActivity().getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setAttributes(lp);
                mCameraDialog.show();
            }
        });

    }

    /**
     * Defaults used if a result arrives before any setter has run. The value serves as both width
     * and height, so 100 gives a 100x100 image.
     */
    int targetSize = 100;
    float targetScale = 1.0f;

    public void setSavePhotoSizeAndScale(int size, float scale) {
        this.targetSize = size;
        this.targetScale = scale;
    }

    /**
     * When the device has a camera, this only asks PermissionSupervisor to check permissions and
     * logs the outcome; no camera intent is started in this method. Without a camera it falls back
     * to the gallery picker.
     */
    public void showPhotoPicker(int size, float scale) {
        this.targetSize = size;
        this.targetScale = scale;
        PermissionSupervisor.getInstance().setMainActivity(MelraTixHelper.getCurrentActivity());
        if (checkCameraHardware()) {
            if (!PermissionSupervisor.getInstance().checkLordPortraitPermissions(MelraTixHelper.getCurrentActivity())) {
                Log.d("LORD PORTRAIT", "permission denied!");
            } else {
                Log.d("LORD PORTRAIT", "permission permitted!");
            }
        } else {
            Crop.pickImage(MelraTixHelper.getCurrentActivity());
        }


    }

    public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onPhotoActivityResult", "" + requestCode);
        // Results other than RESULT_OK are dropped with no callback, so a cancelled system picker
        // gives the caller no status.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    // A crop result without data returns silently, again without a callback.
                    if (data == null) {
                        return;
                    }
                    Uri uri = Crop.getOutput(data);
                    try {
                        saveImg(uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RGCocosCallbackHelper.savedLocalHeadPathCallBack("", "err2");
                    }
                    break;
                case Crop.REQUEST_PICK:
                    // The picked image is cropped square into the fixed cache file "cropped",
                    // which replaces any earlier crop. When the crop finishes, the result comes
                    // back as REQUEST_CROP.
                    Uri destination = Uri.fromFile(new File(MelraTixHelper.getContext().getCacheDir(), "cropped"));
                    Crop.of(data.getData(), destination).asSquare().start(MelraTixHelper.getCurrentActivity());
                    break;

                case RGCommonUtil.TAKE_PICTURE:
                    if (canUseExternalDir()) {
                        // Reads the camera's output file, worldbattle.jpg, from the app's external
                        // pictures directory.
                        String filePath = MelraTixHelper.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/worldbattle.jpg";
                        File file = new File(filePath);
                        // The authority, package name plus ".fileprovider", must match the
                        // FileProvider declared for the app, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri photoUri = FileProvider.getUriForFile(MelraTixHelper.getCurrentActivity().getApplicationContext(), MelraTixHelper.getCurrentActivity().getPackageName() + ".fileprovider", file);
                        Crop.of(photoUri, Uri.fromFile(new File(MelraTixHelper.getContext().getCacheDir(), "cropped"))).asSquare().start(MelraTixHelper.getCurrentActivity());
                    } else {
                        getBitmapfromIntent(data);
                    }
                    break;

            }
        }
    }

    /**
     * True exactly when PackageManager reports FEATURE_CAMERA.
     */
    private boolean checkCameraHardware() {
        if (MelraTixHelper.getContext().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canUseExternalDir() {
        return true;
    }

    public boolean checkSDCardAvailable() {
        return true;
    }

    /**
     * The file path is resolved first because the rotation degree is read from the path, while the
     * pixels are decoded from the Uri. The image is rotated and then scaled without filtering to
     * targetSize square. An IOException here reaches onPhotoActivityResult, which reports "err2".
     */
    private void saveImg(Uri uri) throws IOException {
        File file = BitmapUtil.getFileFromMediaUri(MelraTixHelper.getContext(), uri);
        Bitmap bitmap = BitmapUtil.getBitmapFormUri(MelraTixHelper.getCurrentActivity(), uri);
        int degree = BitmapUtil.getBitmapDegree(file.getAbsolutePath());
        Bitmap rBitmap = BitmapUtil.rotateBitmapByDegree(bitmap, degree);
        Bitmap toBitmap = Bitmap.createScaledBitmap(rBitmap, targetSize, targetSize, false);
        // Always writes to world_battle_head_icon.jpg in the cache directory, replacing the
        // previous picture.
        String photoPath = savePhotoToSDCard(toBitmap, MelraTixHelper.getContext().getCacheDir().getAbsolutePath(), "world_battle_head_icon");
        File aFile = new File(photoPath);
        // Success is decided by whether the file exists, because savePhotoToSDCard returns a path
        // even when writing failed.
        if (aFile.exists()) {
            RGCocosCallbackHelper.savedLocalHeadPathCallBack(photoPath, "success");
        } else {
            RGCocosCallbackHelper.savedLocalHeadPathCallBack("", "err2");
        }
    }

    /**
     * Takes the Bitmap from the "data" extra, scales it to targetSize square and saves it as
     * worldbattle.jpg in the cache directory. A null bundle produces no callback.
     */
    public void getBitmapfromIntent(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            try {
                Bitmap photo = (Bitmap) bundle.get("data");
                Bitmap cBitmap = Bitmap.createScaledBitmap(photo, targetSize, targetSize, false);
                BitmapUtil.saveMyBitmap(cBitmap, MelraTixHelper.getContext().getCacheDir().getAbsolutePath(), "/worldbattle.jpg");
                String filePath = MelraTixHelper.getContext().getCacheDir().getAbsolutePath() + "/worldbattle.jpg";
                File file  = new File(filePath);
                if(file.exists()){
                    RGCocosCallbackHelper.savedLocalHeadPathCallBack(filePath, "success");
                }else{
                    RGCocosCallbackHelper.savedLocalHeadPathCallBack("", "err2");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the directory if it is missing and returns the absolute path of photoName plus
     * ".jpg". The path is returned in every case, and when a write throws the partial file is
     * deleted so that the caller's exists() check fails.
     */
    public String savePhotoToSDCard(Bitmap bitmap, String path, String photoName) {
        String imgPath = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File photoFile = new File(path, photoName + ".jpg");
            imgPath = photoFile.getAbsolutePath();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (bitmap != null) {
                    // Quality 100 is the highest JPEG setting; the flush runs only when
                    // compression succeeds.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                photoFile.delete();
                e.printStackTrace();

            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    // Catching Throwable here also covers a null stream, which happens when the
                    // FileOutputStream constructor itself threw.
                    fileOutputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return imgPath;
    }
}
