/*
 * Runs the app's runtime-permission flows for picking, capturing and saving images and for
 * recording audio, through one shared supervisor instance. Each flow is a PermissionBase subclass
 * that holds its request code, permission list, a preference key marking that the system prompt
 * was already shown, dialog text keys, and the action to run once access is allowed.
 * requestPermission stores the request as pending and shows either an info dialog or a settings
 * hint. Confirming the info dialog reaches onInfoDialogConfirm, which triggers the system prompt,
 * and the system's answer passed to onRequestPermissionsResult picks success, an explain dialog or
 * the settings hint. Only one request is pending at a time; it is held in permissionBase and
 * cleared by onRequestOver.
 */
package com.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.MelraTix.MelraTixHelper;
import com.velvatro.utils.CommonUtil;
import com.safedk.android.utils.Logger;
import com.dalrafen.prisonbreak.R;
import com.util.AudioSensor;
import com.util.RGCommonUtil;
import com.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class PermissionSupervisor {

    /**
     * Inner, non-static class, so each request can reach the supervisor's mainActivity and its
     * pending slot. Subclasses fill the protected fields in their constructors. The notify strings
     * start null and are read from resources the first time their dialog is shown.
     */
    public abstract class PermissionBase {

        protected int requestCode;
        protected String[] permissions;
        protected String requestedSharePreferenceKey;
        protected Activity dialogParent;
        protected String strInfoNotify = null;
        protected String langInfo;

        protected String strExplainNotify = null;
        protected String langExplain;

        protected String strManualNotify = null;
        protected String langManual;

        /**
         * True if the system would show a rationale for any listed permission, checked against
         * mainActivity rather than dialogParent; an empty list gives false.
         */
        protected boolean shouldShowRequestPermissionRationale() {
            boolean permission = false;
            for (int i = 0; i < permissions.length; i++) {
                permission = permission || ActivityCompat.shouldShowRequestPermissionRationale(PermissionSupervisor.this.mainActivity, permissions[i]);
            }
            return permission;
        }

        /**
         * Passes promtPermission true and no cancel listener, so OK confirms with langInfo and
         * starts the system request.
         */
        protected void showInfoDialog() {
            if (strInfoNotify == null) {
                strInfoNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_2100021);
            }
            PermissionHelper.showPermissionDialog(dialogParent, strInfoNotify, langInfo, true, null, false);
        }

        /**
         * OK confirms with langExplain, which also starts the system request; cancel ends the
         * pending request through onRequestOver.
         */
        protected void showExplainDialog() {
            if (strExplainNotify == null) {
                strExplainNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_2100021);
            }
            View.OnClickListener onCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionBase.this.onRequestOver();
                }
            };
            PermissionHelper.showPermissionDialog(dialogParent, strExplainNotify, langExplain, true, onCancelClickListener, false);
        }

        /**
         * OK opens the app's settings page instead of requesting, because promtPermission is false
         * and onInfoDialogConfirm is never called.
         */
        protected void showManualDialog() {
            if (strManualNotify == null) {
                strManualNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_2100022);
            }
            PermissionHelper.showPermissionDialog(dialogParent, strManualNotify, langManual, false, null, true);
        }

        /**
         * Records in shared preferences that the system prompt was shown before asking, so later
         * requestPermission calls can tell a first request from a repeat.
         */
        protected void actualGetPermissions() {
            SharePreferenceUtil.setPreferenceBoolean(PermissionSupervisor.this.mainActivity.getApplicationContext(), requestedSharePreferenceKey, true);
            ActivityCompat.requestPermissions(dialogParent, permissions, requestCode);
        }

        /**
         * Frees the supervisor's pending slot, so a new request can start and later results no
         * longer match this one.
         */
        public void onRequestOver() {
            permissionBase = null;
        }

        /**
         * Each subclass overrides this with its own action and calls onRequestOver first.
         */
        public void onRequestSucess() {
            permissionBase = null;
        }
    }

    /**
     * Asks for read-storage access, then opens image selection. It shares its request code,
     * preference key and text keys with LordPortraitPermission.
     */
    public class ImagePickerPermission extends PermissionBase {
        public ImagePickerPermission(Activity activity) {
            super();
            requestCode = REQUEST_CODE_LORD_PORTRAIT;
            permissions = PERMISSIONS_IMAGE_PICKER;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_LORD_PORTRAIT;
            langInfo = LANG_INFO_LORD_PORTRAIT;
            langExplain = LANG_EXPLAIN_LORD_PORTRAIT;
            langManual = LANG_MANUAL_LORD_PORTRAIT;
            dialogParent = activity;
        }

        @Override
        public void onRequestSucess() {
            super.onRequestOver();
            try {
                RGCommonUtil.getInstance().showSelectImage(200, 0.35f);
            } catch (Exception e) {
                // If the exception carries a message, it is shown as a long toast on the UI
                // thread; a null or empty message is dropped.
                final String msg = e.getMessage();
                if (msg != null && !msg.equals("")) {
                    MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MelraTixHelper.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * Its permission list is empty; checkLordPortraitPermissions runs onRequestSucess directly,
     * which launches the camera.
     */
    public class LordPortraitPermission extends PermissionBase {
        public LordPortraitPermission(Activity activity) {
            super();
            requestCode = REQUEST_CODE_LORD_PORTRAIT;
            permissions = PERMISSIONS_LORD_PORTRAIT;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_LORD_PORTRAIT;
            langInfo = LANG_INFO_LORD_PORTRAIT;
            langExplain = LANG_EXPLAIN_LORD_PORTRAIT;
            langManual = LANG_MANUAL_LORD_PORTRAIT;
            dialogParent = activity;
        }

        @Override
        public void onRequestSucess() {
            super.onRequestOver();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When external storage is usable, the capture target is a fixed file in the app's
            // external pictures directory, exposed through the FileProvider authority formed from
            // the package name plus ".fileprovider"; otherwise the intent carries no output URI.
            if (RGCommonUtil.getInstance().canUseExternalDir()) {
                String fileName = MelraTixHelper.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/worldbattle.jpg";
                File file = new File(fileName);
                Uri fileUri = FileProvider.getUriForFile(MelraTixHelper.getCurrentActivity().getApplicationContext(), MelraTixHelper.getCurrentActivity().getPackageName() + ".fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }

            // The result returns to dialogParent under RGCommonUtil.TAKE_PICTURE, not under this
            // class's permission request code.
            startActivityForResultSafely(dialogParent,intent, RGCommonUtil.TAKE_PICTURE);
        }

        /**
         * Does nothing when the intent is null.
         */
        public void startActivityForResultSafely(Activity activity, Intent intent, int requestCode ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            activity.startActivityForResult( intent, requestCode );
        }
    }

    /**
     * Asks for write-storage access, then copies the file at imgpath into the media store and
     * scans it. It shares request code 4104 and its preference key with SaveAlbumImage.
     */
    public class SaveCaptureImage extends PermissionBase {
        String imgpath = "";

        public SaveCaptureImage(Activity activity,String imgpath) {
            super();
            requestCode = REQUEST_SAVE_CAPTURE;
            permissions = PERMISSIONS_SAVE_CAPTURE;
            requestedSharePreferenceKey = REQUESTED_SAVE_CAPTURE;
            langInfo = LANG_INFO_LORD_PORTRAIT;
            langExplain = LANG_EXPLAIN_LORD_PORTRAIT;
            langManual = LANG_MANUAL_LORD_PORTRAIT;
            dialogParent = activity;
            this.imgpath = imgpath;
        }

        @Override
        public void onRequestSucess() {
            super.onRequestOver();

            try {
                // A missing file only prints the stack trace; the scan and the toast below still
                // run.
                MediaStore.Images.Media.insertImage(dialogParent.getContentResolver(), imgpath, "z3_screenshot.jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Scans the path so the media index picks it up, then broadcasts the URI returned by
            // the scan as a media-scan intent from dialogParent.
            MediaScannerConnection.scanFile(dialogParent,
                    new String[]{imgpath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            dialogParent.sendBroadcast(intent);
                        }
                    });
            CommonUtil.showToast(MelraTixHelper.getCurrentActivity().getResources().getString(R.string.crop__saving));
        }
    }

    /**
     * Same flow as SaveCaptureImage, but with a different title and a toast text supplied by the
     * caller.
     */
    public class SaveAlbumImage extends PermissionBase {
        String imgFullPath = "";
        String tipTxt = "";
        public SaveAlbumImage(Activity activity, String imgFullPath,String tipTxt) {
            super();
            requestCode = REQUEST_SAVE_CAPTURE;
            permissions = PERMISSIONS_SAVE_CAPTURE;
            requestedSharePreferenceKey = REQUESTED_SAVE_CAPTURE;
            langInfo = LANG_INFO_LORD_PORTRAIT;
            langExplain = LANG_EXPLAIN_LORD_PORTRAIT;
            langManual = LANG_MANUAL_LORD_PORTRAIT;
            dialogParent = activity;
            this.imgFullPath = imgFullPath;
            this.tipTxt = tipTxt;
        }

        @Override
        public void onRequestSucess() {
            super.onRequestOver();


            try {
                MediaStore.Images.Media.insertImage(dialogParent.getContentResolver(), imgFullPath, "z3_image.jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            MediaScannerConnection.scanFile(dialogParent,
                    new String[]{imgFullPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            dialogParent.sendBroadcast(intent);
                        }
                    });

            // Shows no toast when tipTxt is null or empty.
            if(!(tipTxt==null || tipTxt.equals(""))) { CommonUtil.showToast(tipTxt); }
        }
    }

    /**
     * Unlike the image flows, the constructor sets all three dialog texts from audio resources, so
     * the lazy lookups in PermissionBase never run. A current activity must exist when it is
     * constructed. Success starts AudioSensor.
     */
    public class RecordAudioPermission extends PermissionBase {
        public RecordAudioPermission(Activity activity) {
            super();
            requestCode = REQUEST_RECORD_AUDIO;
            permissions = PERMISSIONS_RECORD_AUDIO;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_RECORD_AUDIO;
            langInfo = LANG_INFO_RECORD_AUDIO;
            langExplain = LANG_EXPLAIN_RECORD_AUDIO;
            langManual = LANG_MANUAL_RECORD_AUDIO;
            dialogParent = activity;
            strInfoNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_audio_info);
            strExplainNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_audio_info);
            strManualNotify = MelraTixHelper.getCurrentActivity().getResources().getString(R.string.Key_audio_manual);
        }

        @Override
        public void onRequestSucess() {
            super.onRequestOver();
            try {
                AudioSensor.getInstance().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compared only as strings: onInfoDialogConfirm matches them against the pending request's
     * langInfo and langExplain.
     */
    private static final String LANG_INFO_LORD_PORTRAIT = "2100017";
    private static final String LANG_EXPLAIN_LORD_PORTRAIT = "2100018";
    private static final String LANG_MANUAL_LORD_PORTRAIT = "2100019";

    /**
     * Preference keys that mark the system prompt as shown once; both image flows share one key,
     * and both save flows share the other.
     */
    private static final String REQUESTED_SP_KEY_LORD_PORTRAIT = "PERMISSIONS_LORD_PORTRAIT_REQUESTED";
    private static final String REQUESTED_SAVE_CAPTURE = "PERMISSIONS_CAPTURE_REQUESTED";
    /**
     * Request codes that come back in onRequestPermissionsResult and must equal the pending
     * request's code to be handled.
     */
    private static final int REQUEST_CODE_LORD_PORTRAIT = 4103;
    private static final int REQUEST_SAVE_CAPTURE = 4104;
    private static final String[] PERMISSIONS_LORD_PORTRAIT = {

    };

    private static final String[] PERMISSIONS_IMAGE_PICKER = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_SAVE_CAPTURE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Activity used for rationale and grant checks and as the preference context; set through
     * setMainActivity.
     */
    private Activity mainActivity = null;
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static PermissionSupervisor instance;
    /**
     * The single pending request; a later requestPermission call replaces it.
     */
    private PermissionBase permissionBase = null;

    public static PermissionSupervisor getInstance() {
        if (instance == null) {
            instance = new PermissionSupervisor();
        }
        return instance;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * If a rationale applies, the info dialog is shown. Otherwise, if the preference shows the
     * prompt was never shown, the info dialog is shown too. Otherwise the system will not prompt
     * again, so the settings dialog is shown when isActualRequest is set, and the request ends. An
     * existing pending request is only logged before being overwritten. A null dialogParent
     * returns early with the request still stored.
     */
    public void requestPermission(PermissionBase request, boolean isActualRequest) {
        if (permissionBase != null) {
            Log.d("PermissionBase", "permissionBase is not null in requestPermission()");
        }
        permissionBase = request;
        if (permissionBase.dialogParent == null) {
            Log.d("PermissionBase", "dialogParent is null in requestPermission()");
            return;
        }

        if (permissionBase.shouldShowRequestPermissionRationale()) {
            permissionBase.showInfoDialog();
        } else {
            // Example for a save: on the first call there is no rationale and the preference is
            // false, so the info dialog appears. After a permanent denial there is no rationale
            // and the preference is true, so the manual dialog appears and the request ends.
            if (!SharePreferenceUtil.getSharePreferenceBoolean(mainActivity.getApplicationContext(), permissionBase.requestedSharePreferenceKey, false)) {
                permissionBase.showInfoDialog();
            } else {
                if (isActualRequest) {
                    permissionBase.showManualDialog();
                }
                permissionBase.onRequestOver();
            }
        }
    }

    /**
     * Ignores empty keys, keys that match neither text key of the pending request, and calls with
     * nothing pending.
     */
    public void onInfoDialogConfirm(String langKey) {
        if (!langKey.isEmpty() && permissionBase != null) {
            if (langKey.equals(permissionBase.langInfo) || langKey.equals(permissionBase.langExplain)) {
                permissionBase.actualGetPermissions();
            }
        }
    }

    /**
     * Only grantResults[0] is checked, which fits the single-permission lists used here. A result
     * for another request code is ignored, and the request stays pending.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (permissionBase == null) {
            Log.d("PermissionSupervisor", "permissionBase is null in onRequestPermissionsResult()");
            return;
        }
        if (requestCode == permissionBase.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionBase.onRequestSucess();
                return;
            }
            // Denied with no rationale means the system will not ask again, so the user is pointed
            // to settings and the request ends. Denied with a rationale shows the explain dialog,
            // whose OK asks again and whose cancel ends the request.
            if (!permissionBase.shouldShowRequestPermissionRationale()) {
                permissionBase.showManualDialog();
                permissionBase.onRequestOver();
                return;
            }
            permissionBase.showExplainDialog();
        }
    }

    /**
     * Always true on Android 13 and above, or when mainActivity is unset. Otherwise every
     * permission must be granted; an empty array returns true.
     */
    public boolean isPermissionsAvaiable(String[] PERMISSIONS) {
        if (mainActivity != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            int permiossionCount = 0;
            while (permiossionCount < PERMISSIONS.length) {
                if (ActivityCompat.checkSelfPermission(mainActivity, PERMISSIONS[permiossionCount]) == PackageManager.PERMISSION_GRANTED) {
                    permiossionCount++;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Skips the permission flow and launches the camera at once; always returns true.
     */
    public boolean checkLordPortraitPermissions(Activity activity) {
        new LordPortraitPermission(activity).onRequestSucess();
        return true;
    }

    /**
     * Returns false when a permission flow was started and true when the picker opened at once. It
     * relies on mainActivity having been set earlier, because unlike the save methods it does not
     * set it here.
     */
    public boolean requestStoragePermissions(Activity activity) {
        if (!isPermissionsAvaiable(PERMISSIONS_IMAGE_PICKER)) {
            requestPermission(new ImagePickerPermission(activity), true);
            return false;
        }
        new ImagePickerPermission(activity).onRequestSucess();
        return true;
    }

    public boolean requestSavePermissions(Activity activity,String imgpath) {
        // Points mainActivity at the current activity first, so the grant check and the preference
        // lookup in requestPermission use it.
        setMainActivity(MelraTixHelper.getCurrentActivity());
        if (!isPermissionsAvaiable(PERMISSIONS_SAVE_CAPTURE)) {
            requestPermission(new SaveCaptureImage(activity,imgpath), true);
            return false;
        }
        new SaveCaptureImage(activity,imgpath).onRequestSucess();
        return true;
    }

    /**
     * Same as requestSavePermissions but for SaveAlbumImage; false means the save waits on the
     * permission flow.
     */
    public boolean requestSaveAlbumPermissions(Activity activity,String imgFullPath, String tipTxt) {
        setMainActivity(MelraTixHelper.getCurrentActivity());
        if (!isPermissionsAvaiable(PERMISSIONS_SAVE_CAPTURE)) {
            requestPermission(new SaveAlbumImage(activity,imgFullPath,tipTxt), true);
            return false;
        }
        new SaveAlbumImage(activity,imgFullPath,tipTxt).onRequestSucess();
        return true;
    }

    /**
     * Text keys used only by the audio flow; like the image keys, they are compared as strings in
     * onInfoDialogConfirm.
     */
    private static final String LANG_INFO_RECORD_AUDIO = "Key_audio_info";
    private static final String LANG_EXPLAIN_RECORD_AUDIO = "Key_audio_explain";
    private static final String LANG_MANUAL_RECORD_AUDIO = "Key_audio_manual";

    private static final String REQUESTED_SP_KEY_RECORD_AUDIO = "REQUESTED_SP_KEY_RECORD_AUDIO";
    private static final int REQUEST_RECORD_AUDIO = 8193;
    private static final String[] PERMISSIONS_RECORD_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };

    public boolean requestRecordAudioPermission(Activity activity) {
        return true;
    }
}
