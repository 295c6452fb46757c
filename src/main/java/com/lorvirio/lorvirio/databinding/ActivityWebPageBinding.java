/*
 * Gives typed access to the activity_web_page layout: its ConstraintLayout root plus a TextView, a
 * ProgressBar, two FrameLayouts and a WebView. inflate builds the layout and hands the root to
 * bind. bind resolves every required child by id, throws a NullPointerException naming the first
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

public final class ActivityWebPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadingMsg;

  /**
   * Refers to the root view, not a child, so it is the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final FrameLayout mainActivityWebPage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout webPageLoading;

  @NonNull
  public final WebView webPageWebView;

  private ActivityWebPageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView loadingMsg,
      @NonNull ConstraintLayout main, @NonNull FrameLayout mainActivityWebPage,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout webPageLoading,
      @NonNull WebView webPageWebView) {
    this.rootView = rootView;
    this.loadingMsg = loadingMsg;
    this.main = main;
    this.mainActivityWebPage = mainActivityWebPage;
    this.progressBar = progressBar;
    this.webPageLoading = webPageLoading;
    this.webPageWebView = webPageWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes the inflater return the layout root itself; parent is
    // used only to build its layout params.
    View root = inflater.inflate(R.layout.activity_web_page, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true. The view is attached before bind
      // runs, so it stays attached even if bind then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      // The root doubles as main with no lookup; a root that is not a ConstraintLayout throws
      // ClassCastException here, after the loading_msg check has passed.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.main_activity_web_page;
      FrameLayout mainActivityWebPage = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityWebPage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.web_page_loading;
      FrameLayout webPageLoading = ViewBindings.findChildViewById(rootView, id);
      if (webPageLoading == null) {
        break missingId;
      }

      id = R.id.web_page_WebView;
      WebView webPageWebView = ViewBindings.findChildViewById(rootView, id);
      if (webPageWebView == null) {
        break missingId;
      }

      return new ActivityWebPageBinding((ConstraintLayout) rootView, loadingMsg, main,
          mainActivityWebPage, progressBar, webPageLoading, webPageWebView);
    }
    // Reached only through a break, with id set to the lookup that returned null, so the message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
