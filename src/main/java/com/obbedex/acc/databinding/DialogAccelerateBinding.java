/*
 * Gives typed access to the seven views of the dialog_accelerate layout, whose root must be a
 * RootView. Callers either inflate the layout here, optionally adding it to a parent, or pass an
 * existing view to bind. Both routes end in bind, which finds each child by id in a fixed order
 * and throws a NullPointerException naming the first one missing.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.obbedex.acc.R;
import com.obbedex.acc.ui.RootView;

public final class DialogAccelerateBinding implements ViewBinding {
  @NonNull
  private final RootView rootView;

  @NonNull
  public final View bgTitle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final ImageView ivPrevious;

  @NonNull
  public final RecyclerView rvApp;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager vpBanner;

  private DialogAccelerateBinding(@NonNull RootView rootView, @NonNull View bgTitle,
      @NonNull ImageView ivClose, @NonNull ImageView ivNext, @NonNull ImageView ivPrevious,
      @NonNull RecyclerView rvApp, @NonNull TextView tvTitle, @NonNull ViewPager vpBanner) {
    this.rootView = rootView;
    this.bgTitle = bgTitle;
    this.ivClose = ivClose;
    this.ivNext = ivNext;
    this.ivPrevious = ivPrevious;
    this.rvApp = rvApp;
    this.tvTitle = tvTitle;
    this.vpBanner = vpBanner;
  }

  @Override
  @NonNull
  public RootView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccelerateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccelerateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params. Attaching is done
    // by addView below, which throws a NullPointerException if attachToParent is true and parent
    // is null.
    View root = inflater.inflate(R.layout.dialog_accelerate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccelerateBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first one that is missing.
    int id;
    // Each missing view breaks out of this labelled block with id set to that view, which skips
    // the constructor. For example, a layout without iv_next leaves id equal to R.id.iv_next, and
    // the message below names it.
    missingId: {
      id = R.id.bg_title;
      View bgTitle = ViewBindings.findChildViewById(rootView, id);
      if (bgTitle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_previous;
      ImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.rv_app;
      RecyclerView rvApp = ViewBindings.findChildViewById(rootView, id);
      if (rvApp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vp_banner;
      ViewPager vpBanner = ViewBindings.findChildViewById(rootView, id);
      if (vpBanner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a RootView, even when every
      // child is found.
      return new DialogAccelerateBinding((RootView) rootView, bgTitle, ivClose, ivNext, ivPrevious,
          rvApp, tvTitle, vpBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
