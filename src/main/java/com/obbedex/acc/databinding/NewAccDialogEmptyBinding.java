/*
 * Wraps the new_acc_dialog_empty layout, a ConstraintLayout with an icon, a tips text and a
 * button-like TextView, in typed final fields. The binding can be created standalone through
 * inflate. NewAccDialogBinding.bind also creates it by passing the included container it finds. In
 * both cases bind resolves the three children by id in order and returns a binding only when all
 * are present. Otherwise it throws a NullPointerException that names the first missing id.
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

public final class NewAccDialogEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView feedbackIcon;

  @NonNull
  public final TextView feedbackTips;

  /**
   * Declared as a TextView, so the layout must use TextView or a subclass of it for this id, even
   * though it is used as a button.
   */
  @NonNull
  public final TextView feedbacksBtn;

  private NewAccDialogEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView feedbackIcon, @NonNull TextView feedbackTips,
      @NonNull TextView feedbacksBtn) {
    this.rootView = rootView;
    this.feedbackIcon = feedbackIcon;
    this.feedbackTips = feedbackTips;
    this.feedbacksBtn = feedbacksBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns this layout's root, which bind needs, instead of
    // the parent; attaching is then done by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.new_acc_dialog_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.feedback_icon;
      // findChildViewById looks only below rootView, so the children must sit inside the included
      // root, not beside it.
      ImageView feedbackIcon = ViewBindings.findChildViewById(rootView, id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.feedback_tips;
      TextView feedbackTips = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTips == null) {
        break missingId;
      }

      id = R.id.feedbacks_btn;
      TextView feedbacksBtn = ViewBindings.findChildViewById(rootView, id);
      if (feedbacksBtn == null) {
        break missingId;
      }

      // When this binding is built from an included container, the cast needs that container view
      // itself to be a ConstraintLayout.
      return new NewAccDialogEmptyBinding((ConstraintLayout) rootView, feedbackIcon, feedbackTips,
          feedbacksBtn);
    }
    // id holds the last id tried, which is the one that failed; inside NewAccDialogBinding this
    // message names an id from this section's layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
