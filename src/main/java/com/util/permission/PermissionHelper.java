/*
 * Shows a full-screen confirm dialog on the UI thread for permission prompts. showPermissionDialog
 * creates an AlertDialog and builds an OK listener that can report the confirmation to
 * PermissionSupervisor and can open the app's system settings page. It then hands that listener to
 * setDialogView. setDialogView shows the dialog through initAlertDialog before it looks up any
 * views, then fills in the text and buttons and wires the cancel button and optional
 * touch-to-dismiss handling. Each stage catches exceptions and prints them, so a failure leaves no
 * dialog instead of crashing the caller.
 */
package com.util.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MelraTix.MelraTixHelper;
import com.safedk.android.utils.Logger;
import com.dalrafen.prisonbreak.R;

public class PermissionHelper {

    private static final double designWidth = 640;
    private static final double designHeight = 852;

    /**
     * With promtPermission set, OK forwards permissionKey to
     * PermissionSupervisor.onInfoDialogConfirm, which requests permissions only when the key
     * matches the pending request's info or explain key. With goToSetting set, OK opens the app's
     * details screen. A null onCancelClickListener gives a dialog with only the OK button; a
     * non-null one also shows the cancel button.
     */
    public static void showPermissionDialog(final Activity activity, final String content, final String permissionKey, final boolean promtPermission, final View.OnClickListener onCancelClickListener, final boolean goToSetting) {
        // Creating the dialog and touching views are posted to the UI thread, so callers may be on
        // any thread, and this method returns before the dialog exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog dlg = createAlertDialog(activity);
                    // createAlertDialog returns null when the builder throws; in that case nothing
                    // is shown.
                    if (dlg == null) {
                        return;
                    }

                    final View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promtPermission) {
                                PermissionSupervisor.getInstance().onInfoDialogConfirm(permissionKey);
                            }

                            if (goToSetting) {
                                // Settings open from whichever activity is current at click time,
                                // not from the activity passed in; if there is none, only the
                                // dialog is closed.
                                Activity activity = MelraTixHelper.getCurrentActivity();
                                if (activity != null) {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        startActivitySafely(activity,intent);
                                    } catch (ActivityNotFoundException e) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        startActivitySafely(activity,intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Closes the dialog after the click work in every branch, even when
                            // opening settings failed.
                            dlg.cancel();
                        }

                        // Skips a null intent; ActivityNotFoundException from startActivity
                        // propagates into onClick so the fallback intent can run.
                        public void startActivitySafely(Activity activity, Intent intent) {
                            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                            if (intent == null) {
                                return;
                            }
                            activity.startActivity(intent);
                        }
                    };

                    // Both branches pass true for the last three flags, so no touch-to-dismiss
                    // handler is set and the dialog is made non-cancelable by back press or
                    // outside touch. The label strings passed here are not used, because
                    // setDialogView sets both labels from resources.
                    if (onCancelClickListener == null) {
                        setDialogView(dlg, content, 0, listener, "", false, null, "", true, true, true);
                    } else {
                        String ok = activity.getResources().getString(R.string.confirm);
                        String cancel = activity.getResources().getString(R.string.confirm);
                        setDialogView(dlg, content, 0, listener, ok, true, onCancelClickListener, cancel, true, true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static AlertDialog createAlertDialog(Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns the confirm button, or null when any step throws. bExit controls whether the cancel
     * button is visible. dlgType, btn0String and btn1String are not read. The cancel button runs
     * onCancelClickListener if one is given and then cancels the dialog.
     */
    private static Button setDialogView(final AlertDialog dlg, String dialogString, int dlgType, final View.OnClickListener onOKClickListener, String btn0String, boolean bExit, final View.OnClickListener onCancelClickListener, String btn1String, boolean isOKHide, boolean isCancelable, boolean isTouchAnywhereClose) {
        try {
            // Must come first: initAlertDialog shows the dialog and sets its layout, and every
            // findViewById below depends on that content being in place.
            Window window = initAlertDialog(dlg,R.layout.cs__confirm_dialog);

            // With touch-anywhere close off, any touch on the root frame dismisses the dialog;
            // when isOKHide is set, that touch also runs the OK listener first.
            if(!isTouchAnywhereClose) {
                if (!isOKHide) {
                    setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout),dlg);
                }else{
                    setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout),dlg,onOKClickListener);
                }
            }

            if(isCancelable){
                dlg.setCancelable(false);
            }

            TextView AlertTextView = (TextView) window.findViewById(R.id.alertTextView);
            Button confirmBtn = (Button) window.findViewById(R.id.exitBtn0);
            Button cancelBtn = (Button) window.findViewById(R.id.exitBtn1);
            if (bExit) {
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
            adjustConfirmDialog(AlertTextView, confirmBtn, cancelBtn);

            AlertTextView.setText(dialogString);

            confirmBtn.setText(MelraTixHelper.getContext().getResources().getString(R.string.confirm));
            confirmBtn.setOnClickListener(onOKClickListener);

            cancelBtn.setText(MelraTixHelper.getContext().getResources().getString(R.string.cancel));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onCancelClickListener != null) {
                        onCancelClickListener.onClick(v);
                    }
                    dlg.cancel();
                }
            });
            return confirmBtn;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true for every event, so the first touch-down already dismisses the dialog.
     */
    private static void setDismissListener(View v,final Dialog dlg){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dlg.dismiss();
                return true;
            }
        });
    }

    /**
     * Like the two-argument form, but calls onOKClickListener with the touched view before
     * dismissing; the listener must be non-null.
     */
    private static void setDismissListener(View v,final Dialog dlg,final View.OnClickListener onOKClickListener){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onOKClickListener.onClick(view);
                dlg.dismiss();
                return true;
            }
        });
    }

    /**
     * Must be called before findViewById on the returned window, since it shows the dialog and
     * sets its content. The empty ColorDrawable drops the default dialog frame so the layout fills
     * the screen.
     */
    private static Window initAlertDialog(AlertDialog alertDialog, int layoutID) {
        alertDialog.show();
        Window win = alertDialog.getWindow();
        win.setContentView(layoutID);
        win.setBackgroundDrawable(new ColorDrawable());
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return win;
    }

    private static void adjustConfirmDialog(final TextView minTextView, final Button confirmBtn, final Button cancelBtn) {
    }

}
