/*
 * Wraps the footer layout, a RelativeLayout root with four required child views, in typed final
 * fields so callers reach those views without repeated lookups. Both inflate methods inflate
 * R.layout.footer and pass the new view to bind. bind looks up each child by id in a fixed order
 * and builds the instance only when all four are found. If one is absent, bind throws a
 * NullPointerException naming the first missing id, so a layout that drops or renames a view fails
 * at bind time rather than later.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;

public final class FooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNoMore;

  private FooterBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout layoutLoading,
      @NonNull ProgressBar progressBar, @NonNull TextView tvLoading, @NonNull TextView tvNoMore) {
    this.rootView = rootView;
    this.layoutLoading = layoutLoading;
    this.progressBar = progressBar;
    this.tvLoading = tvLoading;
    this.tvNoMore = tvNoMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching leaves the view detached, and its root gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false even when the caller wants attaching, because
    // LayoutInflater would then return the parent instead of the footer root, and bind needs the
    // footer root; the view is added by hand below.
    View root = inflater.inflate(R.layout.footer, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_no_more;
      TextView tvNoMore = ViewBindings.findChildViewById(rootView, id);
      if (tvNoMore == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; binding a view of any other
      // type throws ClassCastException.
      return new FooterBinding((RelativeLayout) rootView, layoutLoading, progressBar, tvLoading,
          tvNoMore);
    }
    // id still holds the value assigned just before the failed lookup, so the message names
    // exactly the missing view as a package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
