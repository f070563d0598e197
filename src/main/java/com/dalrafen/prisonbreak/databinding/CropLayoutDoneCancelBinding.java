/*
 * Gives typed access to the done and cancel button bar. inflate builds the view tree from the
 * layout resource, and bind then finds both buttons by ID under the given root. bind is also
 * called by CropActivityCropBinding for the bar included in the crop screen.
 */
package com.dalrafen.prisonbreak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrafen.prisonbreak.R;

public final class CropLayoutDoneCancelBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout btnCancel;

  public final FrameLayout btnDone;

  private CropLayoutDoneCancelBinding(LinearLayout rootView,
      FrameLayout btnCancel, FrameLayout btnDone) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CropLayoutDoneCancelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CropLayoutDoneCancelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand only when asked, so a null parent is valid
    // only with attachToParent false.
    View root = inflater.inflate(R.layout.crop__layout_done_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CropLayoutDoneCancelBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Both buttons are looked up in order, cancel first. The first one not found exits the block
    // with its ID kept in id.
    missingId: {
      id = R.id.btn_cancel;
      FrameLayout btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_done;
      FrameLayout btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new CropLayoutDoneCancelBinding((LinearLayout) rootView, btnCancel, btnDone);
    }
    // getResourceName turns the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
