/*
 * Wraps the new_acc_dialog_loading layout, a ConstraintLayout with a loading icon and a tips text,
 * in typed final fields. Callers can inflate it directly, or NewAccDialogBinding can bind the
 * included loading container to it. bind resolves the icon first and then the tips text. It builds
 * the binding only if both are found, and otherwise it throws a NullPointerException with the
 * missing view's resource name.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;

public final class NewAccDialogLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView; a different widget with this id throws ClassCastException during bind.
   */
  @NonNull
  public final ImageView loadingIcon;

  @NonNull
  public final TextView loadingTips;

  private NewAccDialogLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView loadingIcon, @NonNull TextView loadingTips) {
    this.rootView = rootView;
    this.loadingIcon = loadingIcon;
    this.loadingTips = loadingTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is this layout's root; the next step adds it to the
    // parent only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.new_acc_dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.loading_icon;
      ImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.loading_tips;
      TextView loadingTips = ViewBindings.findChildViewById(rootView, id);
      if (loadingTips == null) {
        break missingId;
      }

      // The cast requires the root, or the included container when bound from NewAccDialogBinding,
      // to be a ConstraintLayout.
      return new NewAccDialogLoadingBinding((ConstraintLayout) rootView, loadingIcon, loadingTips);
    }
    // If the icon is missing, id is still loading_icon and the tips view is never looked up, so at
    // most one missing view is reported per call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
