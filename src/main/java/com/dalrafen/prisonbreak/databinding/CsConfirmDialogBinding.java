/*
 * Gives typed access to the confirm dialog's views. inflate builds the layout and passes its root
 * to bind. bind finds seven required children by ID: a message text, a frame, two buttons, their
 * row, a title and a plain view. It returns a binding holding all of them, or throws a
 * NullPointerException naming the first one missing.
 */
package com.dalrafen.prisonbreak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrafen.prisonbreak.R;

/**
 * Each public field is set once in the constructor from bind and never changes. getRoot returns
 * the dialog's top-level RelativeLayout.
 */
public final class CsConfirmDialogBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView alertTextView;

  public final FrameLayout confirmFrameLayout;

  public final Button exitBtn0;

  public final Button exitBtn1;

  public final LinearLayout exitLayout;

  public final TextView titleLabel;

  public final View view;

  private CsConfirmDialogBinding(RelativeLayout rootView,
      TextView alertTextView, FrameLayout confirmFrameLayout,
      Button exitBtn0, Button exitBtn1, LinearLayout exitLayout,
      TextView titleLabel, View view) {
    this.rootView = rootView;
    this.alertTextView = alertTextView;
    this.confirmFrameLayout = confirmFrameLayout;
    this.exitBtn0 = exitBtn0;
    this.exitBtn1 = exitBtn1;
    this.exitLayout = exitLayout;
    this.titleLabel = titleLabel;
    this.view = view;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CsConfirmDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CsConfirmDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach false so that bind always sees an unparented root. It is
    // attached manually only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cs__confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CsConfirmDialogBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. Any null result leaves this labeled block with id set to the
    // missing view's ID, so later lookups are skipped.
    missingId: {
      id = R.id.alertTextView;
      TextView alertTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertTextView == null) {
        break missingId;
      }

      id = R.id.confirmFrameLayout;
      FrameLayout confirmFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmFrameLayout == null) {
        break missingId;
      }

      id = R.id.exitBtn0;
      Button exitBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (exitBtn0 == null) {
        break missingId;
      }

      id = R.id.exitBtn1;
      Button exitBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (exitBtn1 == null) {
        break missingId;
      }

      id = R.id.exit_layout;
      LinearLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // This child is kept as a plain View, so any view type with this ID satisfies the binding.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, and the cast throws ClassCastException for any other
      // root type.
      return new CsConfirmDialogBinding((RelativeLayout) rootView, alertTextView,
          confirmFrameLayout, exitBtn0, exitBtn1, exitLayout, titleLabel, view);
    }
    // Reached only by a break from the block above. The resource name of the ID that failed goes
    // into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
