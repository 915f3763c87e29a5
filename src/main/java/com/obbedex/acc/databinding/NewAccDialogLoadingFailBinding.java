/*
 * Wraps the new_acc_dialog_loading_fail layout, a ConstraintLayout with a failure icon, a refresh
 * text and a tips text, in typed final fields. The binding is created either through inflate or by
 * NewAccDialogBinding binding its included load_fail_container. bind finds the three children by
 * id in a fixed order: icon, refresh, tips. Only a complete set produces an instance. A null
 * lookup throws a NullPointerException that names that id, so later lookups are skipped.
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

public final class NewAccDialogLoadingFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView loadingFailIcon;

  /**
   * Declared as a TextView, so the layout must give this id to a TextView or a subclass of it.
   */
  @NonNull
  public final TextView loadingFailRefresh;

  @NonNull
  public final TextView loadingFailTips;

  private NewAccDialogLoadingFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView loadingFailIcon, @NonNull TextView loadingFailRefresh,
      @NonNull TextView loadingFailTips) {
    this.rootView = rootView;
    this.loadingFailIcon = loadingFailIcon;
    this.loadingFailRefresh = loadingFailRefresh;
    this.loadingFailTips = loadingFailTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogLoadingFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogLoadingFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as this layout's root and not the parent;
    // attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.new_acc_dialog_loading_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogLoadingFailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.loading_fail_icon;
      // The result is cast to ImageView on assignment, so a different widget with this id throws
      // ClassCastException instead of being reported as missing.
      ImageView loadingFailIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingFailIcon == null) {
        break missingId;
      }

      id = R.id.loading_fail_refresh;
      TextView loadingFailRefresh = ViewBindings.findChildViewById(rootView, id);
      if (loadingFailRefresh == null) {
        break missingId;
      }

      id = R.id.loading_fail_tips;
      TextView loadingFailTips = ViewBindings.findChildViewById(rootView, id);
      if (loadingFailTips == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout, whether it came from inflate or
      // from the container in NewAccDialogBinding.
      return new NewAccDialogLoadingFailBinding((ConstraintLayout) rootView, loadingFailIcon,
          loadingFailRefresh, loadingFailTips);
    }
    // Example: if the refresh view is absent, id is loading_fail_refresh here, the tips lookup
    // never runs, and the message names only the refresh view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
