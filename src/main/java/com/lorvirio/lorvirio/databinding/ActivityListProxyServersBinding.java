/*
 * Binds the views of the activity_list_proxy_servers layout to typed, final fields, so callers
 * reach them without their own id lookups. Either inflate overload builds the view tree from that
 * layout and hands its root to bind. bind finds each required child by id, casts the root to
 * LinearLayout and stores everything through the private constructor. Since bind is the only path
 * to an instance, a binding either holds all eleven child views or is never created. A layout
 * lacking any of them fails inside bind, with an exception naming the first absent id, rather than
 * later at first use.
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

public final class ActivityListProxyServersBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the very object passed to bind, only cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout ipOfferSection;

  @NonNull
  public final ImageButton ipOfferSectionBtn;

  @NonNull
  public final TextView ipOfferSectionText;

  @NonNull
  public final ScrollView listProxyServerCategory;

  @NonNull
  public final ImageView listProxyServerCurrentInfoIcon;

  @NonNull
  public final TextView listProxyServerCurrentInfoTitle;

  @NonNull
  public final FrameLayout listProxyServersLoading;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout proxyServerListContainer;

  @NonNull
  public final ImageButton storeBtn;

  /**
   * Only stores references; all lookups and null checks happen in bind, which is why the
   * constructor is private.
   */
  private ActivityListProxyServersBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout ipOfferSection, @NonNull ImageButton ipOfferSectionBtn,
      @NonNull TextView ipOfferSectionText, @NonNull ScrollView listProxyServerCategory,
      @NonNull ImageView listProxyServerCurrentInfoIcon,
      @NonNull TextView listProxyServerCurrentInfoTitle,
      @NonNull FrameLayout listProxyServersLoading, @NonNull TextView loadingMsg,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout proxyServerListContainer,
      @NonNull ImageButton storeBtn) {
    this.rootView = rootView;
    this.ipOfferSection = ipOfferSection;
    this.ipOfferSectionBtn = ipOfferSectionBtn;
    this.ipOfferSectionText = ipOfferSectionText;
    this.listProxyServerCategory = listProxyServerCategory;
    this.listProxyServerCurrentInfoIcon = listProxyServerCurrentInfoIcon;
    this.listProxyServerCurrentInfoTitle = listProxyServerCurrentInfoTitle;
    this.listProxyServersLoading = listProxyServersLoading;
    this.loadingMsg = loadingMsg;
    this.progressBar = progressBar;
    this.proxyServerListContainer = proxyServerListContainer;
    this.storeBtn = storeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same reference bind received, so adding it to a hierarchy moves this exact tree,
    // the one the public fields point into.
    return rootView;
  }

  @NonNull
  public static ActivityListProxyServersBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater gives the root no layout params from any container, and
    // nothing is attached; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListProxyServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still lets it build the root's layout params from that parent, and the attach is then done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_list_proxy_servers, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The root is added before bind runs, so if bind throws, the tree is already in
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the fresh tree, so any binding this method returns carries every required view.
    return bind(root);
  }

  @NonNull
  public static ActivityListProxyServersBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    // id is declared outside the labeled block so its last value stays in scope after a break. The
    // block's only normal exit is the return at its end, so any code after the block runs only
    // when a lookup came back null.
    missingId: {
      id = R.id.ip_offer_section;
      // findChildViewById searches the children of rootView, not the root itself. Its result is
      // cast to the declared widget type on assignment, so a view with this id but of another
      // class throws ClassCastException instead of breaking out.
      FrameLayout ipOfferSection = ViewBindings.findChildViewById(rootView, id);
      if (ipOfferSection == null) {
        break missingId;
      }

      id = R.id.ip_offer_section_btn;
      ImageButton ipOfferSectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (ipOfferSectionBtn == null) {
        break missingId;
      }

      id = R.id.ip_offer_section_text;
      TextView ipOfferSectionText = ViewBindings.findChildViewById(rootView, id);
      if (ipOfferSectionText == null) {
        break missingId;
      }

      id = R.id.list_proxy_server_category;
      ScrollView listProxyServerCategory = ViewBindings.findChildViewById(rootView, id);
      if (listProxyServerCategory == null) {
        break missingId;
      }

      id = R.id.list_proxy_server_current_info_icon;
      ImageView listProxyServerCurrentInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (listProxyServerCurrentInfoIcon == null) {
        break missingId;
      }

      id = R.id.list_proxy_server_current_info_title;
      TextView listProxyServerCurrentInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (listProxyServerCurrentInfoTitle == null) {
        break missingId;
      }

      id = R.id.list_proxy_servers_loading;
      FrameLayout listProxyServersLoading = ViewBindings.findChildViewById(rootView, id);
      if (listProxyServersLoading == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      // R.id.progressBar is one shared constant for every layout that uses this id name; only this
      // root's children are searched, so views on other screens cannot match.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.proxy_server_list_container;
      LinearLayout proxyServerListContainer = ViewBindings.findChildViewById(rootView, id);
      if (proxyServerListContainer == null) {
        break missingId;
      }

      id = R.id.store_btn;
      ImageButton storeBtn = ViewBindings.findChildViewById(rootView, id);
      if (storeBtn == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root class throws ClassCastException
      // here, even after every child was found.
      return new ActivityListProxyServersBinding((LinearLayout) rootView, ipOfferSection,
          ipOfferSectionBtn, ipOfferSectionText, listProxyServerCategory,
          listProxyServerCurrentInfoIcon, listProxyServerCurrentInfoTitle, listProxyServersLoading,
          loadingMsg, progressBar, proxyServerListContainer, storeBtn);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a missing
    // store_btn is reported with a name ending in id/store_btn. Only the first missing id is
    // named, because the walk stopped there.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown, not returned, so inflate and bind callers get the exception at
    // binding time unless they catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
