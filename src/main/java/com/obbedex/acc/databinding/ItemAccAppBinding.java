/*
 * Wraps one row of the item_acc_app layout, a ConstraintLayout with six required children, in
 * typed final fields. The children include an image in a CardView container, two text views, a
 * second icon and the custom AccSwitchBtn. inflate creates the row, detached unless told to
 * attach, and passes it to bind. bind resolves the children one by one in a fixed order and
 * constructs the binding only after all six lookups succeed. On the first null lookup it skips the
 * constructor and throws a NullPointerException that carries that view's resource name.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;
import com.obbedex.acc.ui.AccSwitchBtn;

public final class ItemAccAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accBoostIcon;

  @NonNull
  public final AccSwitchBtn accSwitchBtn;

  @NonNull
  public final TextView closeAccName;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final CardView ivIconContainer;

  @NonNull
  public final TextView tvName;

  private ItemAccAppBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView accBoostIcon,
      @NonNull AccSwitchBtn accSwitchBtn, @NonNull TextView closeAccName,
      @NonNull ImageView ivIcon, @NonNull CardView ivIconContainer, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.accBoostIcon = accBoostIcon;
    this.accSwitchBtn = accSwitchBtn;
    this.closeAccName = closeAccName;
    this.ivIcon = ivIcon;
    this.ivIconContainer = ivIconContainer;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false keeps the return value as the row root, which bind
    // requires; when attachToParent is true a non-null parent is needed for addView.
    View root = inflater.inflate(R.layout.item_acc_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccAppBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.acc_boost_icon;
      // The result is cast to the declared type, so a view of another type under this id throws
      // ClassCastException rather than being reported as missing.
      ImageView accBoostIcon = ViewBindings.findChildViewById(rootView, id);
      if (accBoostIcon == null) {
        break missingId;
      }

      // Resource ids are case-sensitive, so this lookup matches only a view whose id is written
      // exactly as acc_Switch_btn in the layout.
      id = R.id.acc_Switch_btn;
      // The declared type is the custom AccSwitchBtn, so the view with this id in the layout must
      // be that class or a subclass of it.
      AccSwitchBtn accSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (accSwitchBtn == null) {
        break missingId;
      }

      id = R.id.close_acc_name;
      TextView closeAccName = ViewBindings.findChildViewById(rootView, id);
      if (closeAccName == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_container;
      // The container is typed as CardView, so the layout must use that widget for this id.
      CardView ivIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivIconContainer == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the row's root to be a ConstraintLayout.
      return new ItemAccAppBinding((ConstraintLayout) rootView, accBoostIcon, accSwitchBtn,
          closeAccName, ivIcon, ivIconContainer, tvName);
    }
    // getResourceName turns the last id tried, the one whose lookup came back null, into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
