/*
 * Binds the new_acc_dialog layout, whose root is the custom RootView, to typed fields. The fields
 * cover five plain child views and five included sections: empty, load failure, loading, logged in
 * and not logged in. inflate creates the tree detached and passes it to bind. bind finds each
 * direct child by id. For each included section, bind finds the container view and then wraps it
 * with that section's own binding class. Sections are resolved in a fixed order before the outer
 * binding is built. A missing view or section makes the whole bind fail with a
 * NullPointerException, so holding a NewAccDialogBinding means every section binding is present.
 */
package com.obbedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbedex.acc.R;
import com.obbedex.acc.ui.RootView;

public final class NewAccDialogBinding implements ViewBinding {
  @NonNull
  private final RootView rootView;

  @NonNull
  public final View bgCloseIcon;

  @NonNull
  public final View bgCloseIconBg;

  @NonNull
  public final TextView bgTitle;

  @NonNull
  public final TextView bgTitleContent;

  @NonNull
  public final View courseIcon;

  /**
   * Typed as a nested binding and not as a view; the container view itself is reachable through
   * its getRoot.
   */
  @NonNull
  public final NewAccDialogEmptyBinding loadEmptyContainer;

  @NonNull
  public final NewAccDialogLoadingFailBinding loadFailContainer;

  @NonNull
  public final NewAccDialogLoginedBinding loadLogined;

  @NonNull
  public final NewAccDialogNoLoginedBinding loadNoLogin;

  @NonNull
  public final NewAccDialogLoadingBinding loadingContainer;

  private NewAccDialogBinding(@NonNull RootView rootView, @NonNull View bgCloseIcon,
      @NonNull View bgCloseIconBg, @NonNull TextView bgTitle, @NonNull TextView bgTitleContent,
      @NonNull View courseIcon, @NonNull NewAccDialogEmptyBinding loadEmptyContainer,
      @NonNull NewAccDialogLoadingFailBinding loadFailContainer,
      @NonNull NewAccDialogLoginedBinding loadLogined,
      @NonNull NewAccDialogNoLoginedBinding loadNoLogin,
      @NonNull NewAccDialogLoadingBinding loadingContainer) {
    this.rootView = rootView;
    this.bgCloseIcon = bgCloseIcon;
    this.bgCloseIconBg = bgCloseIconBg;
    this.bgTitle = bgTitle;
    this.bgTitleContent = bgTitleContent;
    this.courseIcon = courseIcon;
    this.loadEmptyContainer = loadEmptyContainer;
    this.loadFailContainer = loadFailContainer;
    this.loadLogined = loadLogined;
    this.loadNoLogin = loadNoLogin;
    this.loadingContainer = loadingContainer;
  }

  @Override
  @NonNull
  public RootView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAccDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAccDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the dialog's RootView and not the parent,
    // which bind depends on.
    View root = inflater.inflate(R.layout.new_acc_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAccDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.bg_close_icon;
      // Typed only as View, so any widget class may carry this id in the layout.
      View bgCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (bgCloseIcon == null) {
        break missingId;
      }

      id = R.id.bg_close_icon_bg;
      View bgCloseIconBg = ViewBindings.findChildViewById(rootView, id);
      if (bgCloseIconBg == null) {
        break missingId;
      }

      id = R.id.bg_title;
      TextView bgTitle = ViewBindings.findChildViewById(rootView, id);
      if (bgTitle == null) {
        break missingId;
      }

      id = R.id.bg_title_content;
      TextView bgTitleContent = ViewBindings.findChildViewById(rootView, id);
      if (bgTitleContent == null) {
        break missingId;
      }

      id = R.id.course_icon;
      View courseIcon = ViewBindings.findChildViewById(rootView, id);
      if (courseIcon == null) {
        break missingId;
      }

      id = R.id.load_empty_container;
      // The lookup finds only the included section's root by its id; the section's own children
      // are checked by the nested bind below.
      View loadEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadEmptyContainer == null) {
        break missingId;
      }
      // If the section lacks one of its own children, NewAccDialogEmptyBinding.bind throws its own
      // NullPointerException naming that inner id, and the exception leaves this method directly
      // without reaching the handler below.
      NewAccDialogEmptyBinding binding_loadEmptyContainer = NewAccDialogEmptyBinding.bind(loadEmptyContainer);

      id = R.id.load_fail_container;
      View loadFailContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadFailContainer == null) {
        break missingId;
      }
      // The same pattern holds for this section: its bind checks the icon, refresh and tips views
      // and throws on the first one it cannot find.
      NewAccDialogLoadingFailBinding binding_loadFailContainer = NewAccDialogLoadingFailBinding.bind(loadFailContainer);

      id = R.id.load_logined;
      View loadLogined = ViewBindings.findChildViewById(rootView, id);
      if (loadLogined == null) {
        break missingId;
      }
      NewAccDialogLoginedBinding binding_loadLogined = NewAccDialogLoginedBinding.bind(loadLogined);

      id = R.id.load_no_login;
      View loadNoLogin = ViewBindings.findChildViewById(rootView, id);
      if (loadNoLogin == null) {
        break missingId;
      }
      NewAccDialogNoLoginedBinding binding_loadNoLogin = NewAccDialogNoLoginedBinding.bind(loadNoLogin);

      id = R.id.loading_container;
      View loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }
      // Every nested binding now exists, so the outer binding never holds a partly bound section.
      NewAccDialogLoadingBinding binding_loadingContainer = NewAccDialogLoadingBinding.bind(loadingContainer);

      // The cast requires the layout's root to be the custom RootView; any other root type throws
      // ClassCastException.
      return new NewAccDialogBinding((RootView) rootView, bgCloseIcon, bgCloseIconBg, bgTitle,
          bgTitleContent, courseIcon, binding_loadEmptyContainer, binding_loadFailContainer,
          binding_loadLogined, binding_loadNoLogin, binding_loadingContainer);
    }
    // Reached only when a direct child lookup in this method returns null; id then names that
    // container or view, not a child inside a section.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
