/*
 * Wraps the new_acc_dialog_logined layout in typed fields: a SimpleSwitch, two TextViews and a
 * RecyclerView under a ConstraintLayout root. Both inflate overloads end in bind, and bind is the
 * only caller of the private constructor, so every instance has already had all four children
 * found. The fields are final, so each keeps the same view for the binding's life.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;
import com.obbedex.acc.ui.SimpleSwitch;

public final class NewAccDialogLoginedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleSwitch allSwitchApp;

  @NonNull
  public final TextView loadLoginedTips;

  @NonNull
  public final RecyclerView loginedAppList;

  @NonNull
  public final TextView toLoginGuide;

  private NewAccDialogLoginedBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleSwitch allSwitchApp, @NonNull TextView loadLoginedTips,
      @NonNull RecyclerView loginedAppList, @NonNull TextView toLoginGuide) {
    this.rootView = rootView;
    this.allSwitchApp = allSwitchApp;
    this.loadLoginedTips = loadLoginedTips;
    this.loginedAppList = loginedAppList;
    this.toLoginGuide = toLoginGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogLoginedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout parameters from any container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogLoginedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given, so the parent only supplies layout parameters;
    // attaching happens through the explicit addView when attachToParent is true.
    View root = inflater.inflate(R.layout.new_acc_dialog_logined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogLoginedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup writes its ID into id before searching, so the first missing child breaks out
    // with id still naming it. For example, a layout without logined_app_list stops at the third
    // lookup, and the exception reports that resource name.
    missingId: {
      id = R.id.all_switch_app;
      SimpleSwitch allSwitchApp = ViewBindings.findChildViewById(rootView, id);
      if (allSwitchApp == null) {
        break missingId;
      }

      id = R.id.load_logined_tips;
      TextView loadLoginedTips = ViewBindings.findChildViewById(rootView, id);
      if (loadLoginedTips == null) {
        break missingId;
      }

      id = R.id.logined_app_list;
      RecyclerView loginedAppList = ViewBindings.findChildViewById(rootView, id);
      if (loginedAppList == null) {
        break missingId;
      }

      id = R.id.to_login_guide;
      TextView toLoginGuide = ViewBindings.findChildViewById(rootView, id);
      if (toLoginGuide == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new NewAccDialogLoginedBinding((ConstraintLayout) rootView, allSwitchApp,
          loadLoginedTips, loginedAppList, toLoginGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
