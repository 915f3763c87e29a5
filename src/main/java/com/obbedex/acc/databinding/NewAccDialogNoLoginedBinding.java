/*
 * Wraps the new_acc_dialog_no_logined layout in typed fields: three TextViews, one of them
 * loginBtn, and a RecyclerView under a ConstraintLayout root. Inflating always passes through
 * bind, and the constructor is private, so a binding exists only once all four children have been
 * found by ID. The view references are final and fixed for the binding's life.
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

public final class NewAccDialogNoLoginedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadNoLoginTips;

  @NonNull
  public final TextView loginBtn;

  @NonNull
  public final RecyclerView noLoginAppList;

  @NonNull
  public final TextView noLoginListTitle;

  private NewAccDialogNoLoginedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loadNoLoginTips, @NonNull TextView loginBtn,
      @NonNull RecyclerView noLoginAppList, @NonNull TextView noLoginListTitle) {
    this.rootView = rootView;
    this.loadNoLoginTips = loadNoLoginTips;
    this.loginBtn = loginBtn;
    this.noLoginAppList = noLoginAppList;
    this.noLoginListTitle = noLoginListTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogNoLoginedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogNoLoginedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters here; it is attached only
    // by the addView call below, and only if attachToParent is true.
    View root = inflater.inflate(R.layout.new_acc_dialog_no_logined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogNoLoginedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in a fixed order, and each stores its ID in id first. If only
    // no_login_list_title were absent, the first three would succeed, the fourth would break, and
    // the thrown message would name that fourth resource.
    missingId: {
      id = R.id.load_no_login_tips;
      TextView loadNoLoginTips = ViewBindings.findChildViewById(rootView, id);
      if (loadNoLoginTips == null) {
        break missingId;
      }

      id = R.id.login_btn;
      TextView loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.no_login_app_list;
      RecyclerView noLoginAppList = ViewBindings.findChildViewById(rootView, id);
      if (noLoginAppList == null) {
        break missingId;
      }

      id = R.id.no_login_list_title;
      TextView noLoginListTitle = ViewBindings.findChildViewById(rootView, id);
      if (noLoginListTitle == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the bound view is any other type than
      // ConstraintLayout.
      return new NewAccDialogNoLoginedBinding((ConstraintLayout) rootView, loadNoLoginTips,
          loginBtn, noLoginAppList, noLoginListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
