/*
 * Binds the views of the activity_list_servers layout to typed, final fields. The inflate
 * overloads build the tree from that layout, and bind resolves each required child by id before
 * storing them with the root through the private constructor. Lookups run in a fixed order and
 * stop at the first id with no matching view, so an instance exists only when all eleven children
 * were found. The root must be a LinearLayout, and getRoot hands back that same object.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvirio.lorvirio.R;

public final class ActivityListServersBinding implements ViewBinding {
  /**
   * The same object given to bind, cast to LinearLayout; getRoot exposes it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerGameServerCategory;

  @NonNull
  public final ImageView currentGameInfoIcon;

  @NonNull
  public final TextView currentGameInfoTitle;

  @NonNull
  public final ScrollView listGameServerCategory;

  @NonNull
  public final FrameLayout listServersLoading;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final FrameLayout offerSection;

  @NonNull
  public final ImageButton offerSectionBtn;

  @NonNull
  public final TextView offerSectionText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton storeBtn;

  /**
   * Stores references only; bind has already checked each of them for null before calling.
   */
  private ActivityListServersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerGameServerCategory, @NonNull ImageView currentGameInfoIcon,
      @NonNull TextView currentGameInfoTitle, @NonNull ScrollView listGameServerCategory,
      @NonNull FrameLayout listServersLoading, @NonNull TextView loadingMsg,
      @NonNull FrameLayout offerSection, @NonNull ImageButton offerSectionBtn,
      @NonNull TextView offerSectionText, @NonNull ProgressBar progressBar,
      @NonNull ImageButton storeBtn) {
    this.rootView = rootView;
    this.containerGameServerCategory = containerGameServerCategory;
    this.currentGameInfoIcon = currentGameInfoIcon;
    this.currentGameInfoTitle = currentGameInfoTitle;
    this.listGameServerCategory = listGameServerCategory;
    this.listServersLoading = listServersLoading;
    this.loadingMsg = loadingMsg;
    this.offerSection = offerSection;
    this.offerSectionBtn = offerSectionBtn;
    this.offerSectionText = offerSectionText;
    this.progressBar = progressBar;
    this.storeBtn = storeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root reference itself, the same tree the public fields point into.
    return rootView;
  }

  @NonNull
  public static ActivityListServersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the root gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. Passing parent lets it derive the root's layout
    // params, and the root is added by hand only when asked.
    View root = inflater.inflate(R.layout.activity_list_servers, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly. The add
    // happens before bind, so a later bind failure leaves the root in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every binding returned here went through bind's full set of checks.
    return bind(root);
  }

  @NonNull
  public static ActivityListServersBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    // id is declared outside the label so that, after a break, it still holds the id whose lookup
    // failed. Falling out of the block is only possible through a break, because the block ends in
    // a return.
    missingId: {
      id = R.id.container_game_server_category;
      // findChildViewById looks among the root's children, never the root itself. The result takes
      // its declared type on assignment, so a view with this id of a different class throws
      // ClassCastException rather than counting as missing.
      LinearLayout containerGameServerCategory = ViewBindings.findChildViewById(rootView, id);
      if (containerGameServerCategory == null) {
        break missingId;
      }

      id = R.id.current_game_info_icon;
      ImageView currentGameInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (currentGameInfoIcon == null) {
        break missingId;
      }

      id = R.id.current_game_info_title;
      TextView currentGameInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentGameInfoTitle == null) {
        break missingId;
      }

      id = R.id.list_game_server_category;
      ScrollView listGameServerCategory = ViewBindings.findChildViewById(rootView, id);
      if (listGameServerCategory == null) {
        break missingId;
      }

      id = R.id.list_servers_loading;
      FrameLayout listServersLoading = ViewBindings.findChildViewById(rootView, id);
      if (listServersLoading == null) {
        break missingId;
      }

      // loading_msg, progressBar and store_btn are id names shared with other layouts; each
      // resolves to one R.id constant, and only this root's children are searched.
      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      id = R.id.offer_section;
      FrameLayout offerSection = ViewBindings.findChildViewById(rootView, id);
      if (offerSection == null) {
        break missingId;
      }

      id = R.id.offer_section_btn;
      ImageButton offerSectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (offerSectionBtn == null) {
        break missingId;
      }

      id = R.id.offer_section_text;
      TextView offerSectionText = ViewBindings.findChildViewById(rootView, id);
      if (offerSectionText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.store_btn;
      ImageButton storeBtn = ViewBindings.findChildViewById(rootView, id);
      if (storeBtn == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a LinearLayout; another root class
      // throws ClassCastException at this step.
      return new ActivityListServersBinding((LinearLayout) rootView, containerGameServerCategory,
          currentGameInfoIcon, currentGameInfoTitle, listGameServerCategory, listServersLoading,
          loadingMsg, offerSection, offerSectionBtn, offerSectionText, progressBar, storeBtn);
    }
    // The numeric id is turned into its resource name, for example one ending in id/offer_section
    // when that view is absent; only the first missing id in the lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown out of bind, and out of inflate too, so callers see it as soon as they
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
