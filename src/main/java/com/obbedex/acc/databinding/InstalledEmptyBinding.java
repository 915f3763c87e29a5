/*
 * Wraps the installed_empty layout, a LinearLayout root holding an ImageView and a TextView, in
 * typed final fields. inflate builds the view tree and hands it to bind. bind finds both children
 * by id and returns a binding only when both exist. Otherwise it throws a NullPointerException
 * that names the first missing id.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;

public final class InstalledEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView hand;

  @NonNull
  public final TextView text;

  private InstalledEmptyBinding(@NonNull LinearLayout rootView, @NonNull ImageView hand,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.hand = hand;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstalledEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstalledEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the returned view is this layout's root and not the parent;
    // attaching, when asked, is done by the next step, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.installed_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstalledEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.hand;
      // findChildViewById infers the type from the assignment, so a view with this id that is not
      // an ImageView fails with ClassCastException here rather than returning null.
      ImageView hand = ViewBindings.findChildViewById(rootView, id);
      if (hand == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Succeeds only if rootView itself is a LinearLayout, as the layout's root must be.
      return new InstalledEmptyBinding((LinearLayout) rootView, hand, text);
    }
    // At this point id is whichever of the two lookups returned null, so the message points to the
    // right view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
