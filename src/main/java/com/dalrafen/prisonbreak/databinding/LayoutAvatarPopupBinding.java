/*
 * Gives typed access to a popup with three text buttons: cancel, choose image and open camera.
 * inflate builds the layout and then calls bind. bind finds each button by ID and returns them
 * together with the LinearLayout root. If any of them is missing, bind throws a
 * NullPointerException naming that view.
 */
package com.dalrafen.prisonbreak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrafen.prisonbreak.R;

public final class LayoutAvatarPopupBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView btnCancel;

  public final TextView btnChooseImg;

  public final TextView btnOpenCamera;

  private LayoutAvatarPopupBinding(LinearLayout rootView, TextView btnCancel,
      TextView btnChooseImg, TextView btnOpenCamera) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChooseImg = btnChooseImg;
    this.btnOpenCamera = btnOpenCamera;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutAvatarPopupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutAvatarPopupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to the parent only when attachToParent is true.
    // Passing null as parent is therefore valid only with false.
    View root = inflater.inflate(R.layout.layout_avatar_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutAvatarPopupBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The buttons are checked in a fixed order: cancel, choose image, open camera. The first
    // missing one exits the block, and id still names it.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_choose_img;
      TextView btnChooseImg = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseImg == null) {
        break missingId;
      }

      id = R.id.btn_open_camera;
      TextView btnOpenCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCamera == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a LinearLayout.
      return new LayoutAvatarPopupBinding((LinearLayout) rootView, btnCancel, btnChooseImg,
          btnOpenCamera);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
