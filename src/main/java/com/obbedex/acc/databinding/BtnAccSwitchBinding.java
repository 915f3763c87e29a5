/*
 * Binds the four views of the btn_acc_switch layout for typed access. Unlike a detached inflate,
 * inflate here adds the layout's views straight into the given parent and then binds that parent,
 * so getRoot returns the caller's ViewGroup rather than a new view. bind looks up each child by id
 * and throws a NullPointerException naming the first id it cannot find.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;

import java.util.Objects;

public final class BtnAccSwitchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView accLoadedBtn;

  @NonNull
  public final TextView accLoadingTitle;

  @NonNull
  public final ImageView accLoadingView;

  @NonNull
  public final TextView accPrepareStartBtn;

  private BtnAccSwitchBinding(@NonNull View rootView, @NonNull TextView accLoadedBtn,
      @NonNull TextView accLoadingTitle, @NonNull ImageView accLoadingView,
      @NonNull TextView accPrepareStartBtn) {
    this.rootView = rootView;
    this.accLoadedBtn = accLoadedBtn;
    this.accLoadingTitle = accLoadingTitle;
    this.accLoadingView = accLoadingView;
    this.accPrepareStartBtn = accPrepareStartBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BtnAccSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is attached directly to parent, so a null parent must fail here, with the message
    // "parent", instead of inside the inflater.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.btn_acc_switch, parent);
    // Binding the parent rather than the inflate result makes the child lookups search everything
    // under parent.
    return bind(parent);
  }

  @NonNull
  public static BtnAccSwitchBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first one that is missing.
    int id;
    missingId: {
      id = R.id.acc_loaded_btn;
      TextView accLoadedBtn = ViewBindings.findChildViewById(rootView, id);
      if (accLoadedBtn == null) {
        break missingId;
      }

      id = R.id.acc_loading_title;
      TextView accLoadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (accLoadingTitle == null) {
        break missingId;
      }

      id = R.id.acc_loading_view;
      ImageView accLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (accLoadingView == null) {
        break missingId;
      }

      id = R.id.acc_prepare_start_btn;
      TextView accPrepareStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (accPrepareStartBtn == null) {
        break missingId;
      }

      return new BtnAccSwitchBinding(rootView, accLoadedBtn, accLoadingTitle, accLoadingView,
          accPrepareStartBtn);
    }
    // id still holds the id whose lookup failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
