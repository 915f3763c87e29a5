/*
 * Gives typed access to the eight views of the dialog_confirm_new layout, rooted in a
 * ConstraintLayout. The fields form a close control, a notice group with content plus cancel and
 * confirm buttons, and a warning group with icon, title, content and button. bind requires every
 * one of them, so both groups must be present in the layout. inflate builds the layout, optionally
 * attaches it, and passes the root to bind.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;

public final class DialogConfirmNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * close and warnIcon are typed as plain View, so only View methods are available on them without
   * a cast.
   */
  @NonNull
  public final View close;

  @NonNull
  public final TextView noticeCancelBtn;

  @NonNull
  public final TextView noticeConfirmBtn;

  @NonNull
  public final TextView noticeContent;

  @NonNull
  public final TextView warnBtn;

  @NonNull
  public final TextView warnContent;

  @NonNull
  public final View warnIcon;

  @NonNull
  public final TextView warnTitle;

  private DialogConfirmNewBinding(@NonNull ConstraintLayout rootView, @NonNull View close,
      @NonNull TextView noticeCancelBtn, @NonNull TextView noticeConfirmBtn,
      @NonNull TextView noticeContent, @NonNull TextView warnBtn, @NonNull TextView warnContent,
      @NonNull View warnIcon, @NonNull TextView warnTitle) {
    this.rootView = rootView;
    this.close = close;
    this.noticeCancelBtn = noticeCancelBtn;
    this.noticeConfirmBtn = noticeConfirmBtn;
    this.noticeContent = noticeContent;
    this.warnBtn = warnBtn;
    this.warnContent = warnContent;
    this.warnIcon = warnIcon;
    this.warnTitle = warnTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmNewBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the short form for a detached root: parent is null and attachToParent is false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params. When attachToParent is
    // true, parent must be non-null or addView below throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_confirm_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmNewBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first one that is missing.
    int id;
    // Lookups run in field order and stop at the first null. If both warn_btn and warn_title were
    // missing, only warn_btn would be reported, because id changes only just before each lookup.
    missingId: {
      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.notice_cancel_btn;
      TextView noticeCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (noticeCancelBtn == null) {
        break missingId;
      }

      id = R.id.notice_confirm_btn;
      TextView noticeConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (noticeConfirmBtn == null) {
        break missingId;
      }

      id = R.id.notice_content;
      TextView noticeContent = ViewBindings.findChildViewById(rootView, id);
      if (noticeContent == null) {
        break missingId;
      }

      id = R.id.warn_btn;
      TextView warnBtn = ViewBindings.findChildViewById(rootView, id);
      if (warnBtn == null) {
        break missingId;
      }

      id = R.id.warn_content;
      TextView warnContent = ViewBindings.findChildViewById(rootView, id);
      if (warnContent == null) {
        break missingId;
      }

      id = R.id.warn_icon;
      View warnIcon = ViewBindings.findChildViewById(rootView, id);
      if (warnIcon == null) {
        break missingId;
      }

      id = R.id.warn_title;
      TextView warnTitle = ViewBindings.findChildViewById(rootView, id);
      if (warnTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new DialogConfirmNewBinding((ConstraintLayout) rootView, close, noticeCancelBtn,
          noticeConfirmBtn, noticeContent, warnBtn, warnContent, warnIcon, warnTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
