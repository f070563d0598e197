/*
 * Gives typed access to the crop screen's views. inflate builds the view tree from the layout
 * resource and hands the root to bind. bind looks up the crop image view and the done/cancel bar
 * by ID, and wraps the bar in its own binding. It throws a NullPointerException naming the first
 * required view it cannot find.
 */
package com.dalrafen.prisonbreak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soundcloud.android.crop.CropImageView;
import com.dalrafen.prisonbreak.R;

public final class CropActivityCropBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final CropImageView cropImage;

  public final CropLayoutDoneCancelBinding doneCancelBar;

  private CropActivityCropBinding(RelativeLayout rootView,
      CropImageView cropImage, CropLayoutDoneCancelBinding doneCancelBar) {
    this.rootView = rootView;
    this.cropImage = cropImage;
    this.doneCancelBar = doneCancelBar;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CropActivityCropBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CropActivityCropBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand afterwards, so a null parent works only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.crop__activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CropActivityCropBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that was
    // not found, so the error below names that view.
    missingId: {
      id = R.id.crop_image;
      CropImageView cropImage = ViewBindings.findChildViewById(rootView, id);
      if (cropImage == null) {
        break missingId;
      }

      id = R.id.done_cancel_bar;
      View doneCancelBar = ViewBindings.findChildViewById(rootView, id);
      if (doneCancelBar == null) {
        break missingId;
      }
      // The bar is bound by CropLayoutDoneCancelBinding, which throws on its own if either of its
      // buttons is missing.
      CropLayoutDoneCancelBinding binding_doneCancelBar = CropLayoutDoneCancelBinding.bind(doneCancelBar);

      // The cast throws ClassCastException if the root view is not a RelativeLayout.
      return new CropActivityCropBinding((RelativeLayout) rootView, cropImage, binding_doneCancelBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
