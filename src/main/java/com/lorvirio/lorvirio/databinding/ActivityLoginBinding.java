/*
 * Binds the views of the activity_login layout, whose root is a ConstraintLayout, to typed, final
 * fields. inflate builds the tree from that layout and passes the root to bind. bind looks up all
 * nine required children in a fixed order, and throws at the first one missing, naming its id.
 * Only a complete set of views reaches the private constructor, so every field of an instance is
 * non-null.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvirio.lorvirio.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Same object as the view passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button createAccountBtn;

  @NonNull
  public final EditText emailLoginInput;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final FrameLayout loginActivityLoading;

  @NonNull
  public final TextView loginActivityLoadingMsg;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final FrameLayout loginMainPage;

  @NonNull
  public final EditText passwordLoginInput;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Plain assignment of references that bind has already null-checked.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button createAccountBtn,
      @NonNull EditText emailLoginInput, @NonNull ImageView imageView3,
      @NonNull FrameLayout loginActivityLoading, @NonNull TextView loginActivityLoadingMsg,
      @NonNull Button loginBtn, @NonNull FrameLayout loginMainPage,
      @NonNull EditText passwordLoginInput, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.createAccountBtn = createAccountBtn;
    this.emailLoginInput = emailLoginInput;
    this.imageView3 = imageView3;
    this.loginActivityLoading = loginActivityLoading;
    this.loginActivityLoadingMsg = loginActivityLoadingMsg;
    this.loginBtn = loginBtn;
    this.loginMainPage = loginMainPage;
    this.passwordLoginInput = passwordLoginInput;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the bound root itself, not a new view.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root gets no container layout params, and placing it is up
    // to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. parent is passed only so it can supply layout params
    // for the root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it. The root
    // is attached before bind, so it stays in parent even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    // id lives outside the labeled block so its value survives a break. Code after the block runs
    // only through a break, since the block otherwise returns.
    missingId: {
      id = R.id.create_account_btn;
      // findChildViewById skips the root and searches its children. The declared type is applied
      // on assignment, so a same-id view of another class throws ClassCastException.
      Button createAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBtn == null) {
        break missingId;
      }

      id = R.id.email_login_input;
      EditText emailLoginInput = ViewBindings.findChildViewById(rootView, id);
      if (emailLoginInput == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.login_activity_loading;
      FrameLayout loginActivityLoading = ViewBindings.findChildViewById(rootView, id);
      if (loginActivityLoading == null) {
        break missingId;
      }

      id = R.id.login_activity_loading_msg;
      TextView loginActivityLoadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loginActivityLoadingMsg == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_main_page;
      FrameLayout loginMainPage = ViewBindings.findChildViewById(rootView, id);
      if (loginMainPage == null) {
        break missingId;
      }

      id = R.id.password_login_input;
      EditText passwordLoginInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordLoginInput == null) {
        break missingId;
      }

      // R.id.progressBar is the same constant used by the other layouts with this id name; only
      // children of this root are searched.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; another root class throws ClassCastException
      // here, after all lookups have succeeded.
      return new ActivityLoginBinding((ConstraintLayout) rootView, createAccountBtn,
          emailLoginInput, imageView3, loginActivityLoading, loginActivityLoadingMsg, loginBtn,
          loginMainPage, passwordLoginInput, progressBar);
    }
    // Converts the id into its full resource name, for instance one ending in id/login_btn. Later
    // ids in the order are not checked, so only the first gap is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown from both bind and inflate, so a login screen whose layout lacks a
    // view fails at binding time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
