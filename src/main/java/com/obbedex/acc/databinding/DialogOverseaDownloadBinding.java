/*
 * Gives typed access to the thirteen views of the dialog_oversea_download layout, whose root must
 * be a RootView. These are a title container, close and icon images, text fields for title,
 * description, file name, size, version and source, a text button, a view named line and two
 * guidelines. Callers inflate here, optionally attaching to a parent, or bind an existing root.
 * bind resolves every child by id in field order and throws a NullPointerException naming the
 * first one it cannot find. A layout edit that drops or renames any of these ids therefore fails
 * at bind time rather than later.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;
import com.obbedex.acc.ui.RootView;

public final class DialogOverseaDownloadBinding implements ViewBinding {
  @NonNull
  private final RootView rootView;

  @NonNull
  public final TextView appBtn;

  /**
   * The guidelines are looked up like any other child, so removing either one from the layout
   * makes bind throw.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersion;

  private DialogOverseaDownloadBinding(@NonNull RootView rootView, @NonNull TextView appBtn,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView ivClose, @NonNull ImageView ivIcon, @NonNull RelativeLayout layoutTitle,
      @NonNull View line, @NonNull TextView tvDesc, @NonNull TextView tvFileName,
      @NonNull TextView tvFileSize, @NonNull TextView tvSource, @NonNull TextView tvTitle,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.appBtn = appBtn;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.layoutTitle = layoutTitle;
    this.line = line;
    this.tvDesc = tvDesc;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public RootView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOverseaDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the short form for a detached root: parent is null and attachToParent is false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOverseaDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params and nothing is attached
    // yet. addView then attaches the root only on request, and it throws a NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_oversea_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOverseaDownloadBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first one that is missing.
    int id;
    // Each failed lookup leaves id set to that view and breaks out of this labelled block,
    // skipping the constructor. For example, a layout lacking tv_file_size passes the first nine
    // lookups and stops at the tenth, and the message names tv_file_size.
    missingId: {
      id = R.id.app_btn;
      TextView appBtn = ViewBindings.findChildViewById(rootView, id);
      if (appBtn == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RootView, even after all
      // thirteen children were found.
      return new DialogOverseaDownloadBinding((RootView) rootView, appBtn, guidelineLeft,
          guidelineRight, ivClose, ivIcon, layoutTitle, line, tvDesc, tvFileName, tvFileSize,
          tvSource, tvTitle, tvVersion);
    }
    // id still holds the id that failed, so the message carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
