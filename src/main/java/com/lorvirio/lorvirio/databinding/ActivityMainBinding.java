/*
 * Binds the views of the activity_main layout, whose root is a CoordinatorLayout, to typed, final
 * fields. inflate builds the tree and passes its root to bind. bind takes the root itself as the
 * container field and finds the other seventeen views by id in a fixed order. It throws at the
 * first missing one, naming it, so the private constructor only ever receives a full set. Because
 * container is the root, container and getRoot refer to one view, and all other fields point to
 * views inside it.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvirio.lorvirio.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The object passed to bind, cast to CoordinatorLayout; the container field holds this same
   * reference.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Not looked up by id: bind assigns it the root view itself, so writes through container and
   * through getRoot affect the same view.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout31;

  @NonNull
  public final GridLayout listGames;

  @NonNull
  public final TextView loginActivityLoadingMsg;

  @NonNull
  public final FrameLayout mainActivityLoading;

  @NonNull
  public final TextView myIp;

  @NonNull
  public final ImageView noneServerImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView scrollingSubtitleTextView;

  @NonNull
  public final ImageView selectServerImage;

  @NonNull
  public final ConstraintLayout selectServerLayout;

  @NonNull
  public final ProgressBar selectServerProgressBar;

  @NonNull
  public final TextView selectedServerName;

  @NonNull
  public final FloatingActionButton serviceActionBtn;

  /**
   * Stores references only; bind has already null-checked every child and cast the root, which is
   * passed twice, once as rootView and once as container.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout container, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout frameLayout2, @NonNull FrameLayout frameLayout3,
      @NonNull LinearLayout linearLayout3, @NonNull LinearLayout linearLayout31,
      @NonNull GridLayout listGames, @NonNull TextView loginActivityLoadingMsg,
      @NonNull FrameLayout mainActivityLoading, @NonNull TextView myIp,
      @NonNull ImageView noneServerImage, @NonNull ProgressBar progressBar,
      @NonNull TextView scrollingSubtitleTextView, @NonNull ImageView selectServerImage,
      @NonNull ConstraintLayout selectServerLayout, @NonNull ProgressBar selectServerProgressBar,
      @NonNull TextView selectedServerName, @NonNull FloatingActionButton serviceActionBtn) {
    this.rootView = rootView;
    this.container = container;
    this.frameLayout = frameLayout;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.linearLayout3 = linearLayout3;
    this.linearLayout31 = linearLayout31;
    this.listGames = listGames;
    this.loginActivityLoadingMsg = loginActivityLoadingMsg;
    this.mainActivityLoading = mainActivityLoading;
    this.myIp = myIp;
    this.noneServerImage = noneServerImage;
    this.progressBar = progressBar;
    this.scrollingSubtitleTextView = scrollingSubtitleTextView;
    this.selectServerImage = selectServerImage;
    this.selectServerLayout = selectServerLayout;
    this.selectServerProgressBar = selectServerProgressBar;
    this.selectedServerName = selectedServerName;
    this.serviceActionBtn = serviceActionBtn;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same reference held by container.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. parent only provides the layout params for the root,
    // and attachment is done by hand when requested.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it. The root is
    // added before bind, so it remains in parent if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any binding returned here has passed all of bind's checks.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    // id is declared outside the label so the failed id is still readable after a break. The block
    // ends in a return, so only a break leads past it.
    missingId: {
      // The root is taken by cast, not by findChildViewById, which searches only the root's
      // children and so could never return the root. A root that is not a CoordinatorLayout throws
      // ClassCastException here, before any lookup runs.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.frameLayout;
      // The found view is cast to the declared type on assignment, so a view with this id but of
      // another class throws ClassCastException rather than counting as missing.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.linearLayout31;
      LinearLayout linearLayout31 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout31 == null) {
        break missingId;
      }

      id = R.id.list_games;
      GridLayout listGames = ViewBindings.findChildViewById(rootView, id);
      if (listGames == null) {
        break missingId;
      }

      // login_activity_loading_msg is also an id in the login layout; the name maps to one shared
      // R.id constant, and only children of this root are searched, so the login screen's view
      // cannot match here.
      id = R.id.login_activity_loading_msg;
      TextView loginActivityLoadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loginActivityLoadingMsg == null) {
        break missingId;
      }

      id = R.id.main_activity_loading;
      FrameLayout mainActivityLoading = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityLoading == null) {
        break missingId;
      }

      id = R.id.my_ip;
      TextView myIp = ViewBindings.findChildViewById(rootView, id);
      if (myIp == null) {
        break missingId;
      }

      id = R.id.none_server_image;
      ImageView noneServerImage = ViewBindings.findChildViewById(rootView, id);
      if (noneServerImage == null) {
        break missingId;
      }

      // The layout holds two progress bars, found under separate ids, progressBar and
      // select_server_progress_bar. R.id.progressBar is shared with the other layouts, but only
      // this tree is searched.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollingSubtitleTextView;
      TextView scrollingSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (scrollingSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.select_server_image;
      ImageView selectServerImage = ViewBindings.findChildViewById(rootView, id);
      if (selectServerImage == null) {
        break missingId;
      }

      id = R.id.select_server_layout;
      ConstraintLayout selectServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectServerLayout == null) {
        break missingId;
      }

      id = R.id.select_server_progress_bar;
      ProgressBar selectServerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (selectServerProgressBar == null) {
        break missingId;
      }

      id = R.id.selected_server_name;
      TextView selectedServerName = ViewBindings.findChildViewById(rootView, id);
      if (selectedServerName == null) {
        break missingId;
      }

      id = R.id.service_action_btn;
      // Material's FloatingActionButton is the declared type here, so the view with this id must
      // be that class or a subclass for the assignment to succeed.
      FloatingActionButton serviceActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (serviceActionBtn == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter. It is the same object as container, so
      // both fields end up holding one reference.
      return new ActivityMainBinding((CoordinatorLayout) rootView, container, frameLayout,
          frameLayout2, frameLayout3, linearLayout3, linearLayout31, listGames,
          loginActivityLoadingMsg, mainActivityLoading, myIp, noneServerImage, progressBar,
          scrollingSubtitleTextView, selectServerImage, selectServerLayout, selectServerProgressBar,
          selectedServerName, serviceActionBtn);
    }
    // getResourceName yields the full resource name, for example one ending in id/my_ip when that
    // view is absent. Lookups after the failed one never ran, so only the first missing id
    // appears.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves both bind and inflate, so a main layout lacking any required view fails
    // when it is bound, not on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
