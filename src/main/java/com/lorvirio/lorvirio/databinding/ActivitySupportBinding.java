/*
 * Gives typed access to the activity_support layout: its ConstraintLayout root plus a TextView, a
 * ProgressBar, two FrameLayouts and a WebView. inflate builds the layout and passes the root to
 * bind. bind looks up each required child by id, throws a NullPointerException naming the first
 * one missing, and otherwise returns an instance whose fields are all non-null.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvirio.lorvirio.R;

public final class ActivitySupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadingMsg;

  /**
   * main is the root itself, not a child, so main and getRoot() return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final FrameLayout mainActivitySupport;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout supportLoading;

  @NonNull
  public final WebView supportWebView;

  private ActivitySupportBinding(@NonNull ConstraintLayout rootView, @NonNull TextView loadingMsg,
      @NonNull ConstraintLayout main, @NonNull FrameLayout mainActivitySupport,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout supportLoading,
      @NonNull WebView supportWebView) {
    this.rootView = rootView;
    this.loadingMsg = loadingMsg;
    this.main = main;
    this.mainActivitySupport = mainActivitySupport;
    this.progressBar = progressBar;
    this.supportLoading = supportLoading;
    this.supportWebView = supportWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned for bind; parent only supplies
    // layout params at this point.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      // No lookup is made for main; this cast is where a root that is not a ConstraintLayout
      // fails, with ClassCastException rather than the missing-id error. It runs after the
      // loading_msg lookup, so a layout missing that view reports the id first.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.main_activity_support;
      FrameLayout mainActivitySupport = ViewBindings.findChildViewById(rootView, id);
      if (mainActivitySupport == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.support_loading;
      FrameLayout supportLoading = ViewBindings.findChildViewById(rootView, id);
      if (supportLoading == null) {
        break missingId;
      }

      id = R.id.support_WebView;
      WebView supportWebView = ViewBindings.findChildViewById(rootView, id);
      if (supportWebView == null) {
        break missingId;
      }

      return new ActivitySupportBinding((ConstraintLayout) rootView, loadingMsg, main,
          mainActivitySupport, progressBar, supportLoading, supportWebView);
    }
    // id still holds the id of the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
