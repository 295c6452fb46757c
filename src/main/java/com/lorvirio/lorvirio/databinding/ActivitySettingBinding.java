/*
 * Holds typed references to the 23 child views of the activity_setting layout, so callers read
 * fields instead of looking views up by id. An instance comes from inflate, which builds the
 * layout, or from bind, which takes a root that was already inflated. Both paths end in bind. It
 * looks up every child by id in a fixed order and throws a NullPointerException naming the first
 * id it cannot find. The private constructor only stores what bind found, so once an instance
 * exists every public field is non-null and, being final, always points at the same view.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorvirio.lorvirio.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView appInfo;

  @NonNull
  public final TextView appVersionText;

  @NonNull
  public final MaterialCardView backgroundPermissionCard;

  @NonNull
  public final MaterialCardView backgroundPermissionCard1;

  @NonNull
  public final TextView coreVersionText;

  @NonNull
  public final TextView downlinkText;

  @NonNull
  public final TextView downlinkTotalText;

  @NonNull
  public final TextView goroutinesText;

  @NonNull
  public final TextView inboundConnectionsText;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final Button logoutBtn;

  @NonNull
  public final TextView memoryText;

  @NonNull
  public final TextView menuCurrentEmail;

  @NonNull
  public final TextView menuCurrentExpiry;

  @NonNull
  public final TextView menuCurrentSubscription;

  @NonNull
  public final TextView outboundConnectionsText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout settingActivityLoading;

  @NonNull
  public final Toolbar settingToolBar;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final LinearLayout trafficContainer;

  @NonNull
  public final TextView uplinkText;

  @NonNull
  public final TextView uplinkTotalText;

  /**
   * Only bind calls this, and only after every lookup succeeded; that is what justifies marking
   * all fields NonNull. Argument order must match the call in bind exactly, because most arguments
   * share the TextView type and a swapped pair would still compile.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView appInfo,
      @NonNull TextView appVersionText, @NonNull MaterialCardView backgroundPermissionCard,
      @NonNull MaterialCardView backgroundPermissionCard1, @NonNull TextView coreVersionText,
      @NonNull TextView downlinkText, @NonNull TextView downlinkTotalText,
      @NonNull TextView goroutinesText, @NonNull TextView inboundConnectionsText,
      @NonNull TextView loadingMsg, @NonNull Button logoutBtn, @NonNull TextView memoryText,
      @NonNull TextView menuCurrentEmail, @NonNull TextView menuCurrentExpiry,
      @NonNull TextView menuCurrentSubscription, @NonNull TextView outboundConnectionsText,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout settingActivityLoading,
      @NonNull Toolbar settingToolBar, @NonNull LinearLayout statusContainer,
      @NonNull LinearLayout trafficContainer, @NonNull TextView uplinkText,
      @NonNull TextView uplinkTotalText) {
    this.rootView = rootView;
    this.appInfo = appInfo;
    this.appVersionText = appVersionText;
    this.backgroundPermissionCard = backgroundPermissionCard;
    this.backgroundPermissionCard1 = backgroundPermissionCard1;
    this.coreVersionText = coreVersionText;
    this.downlinkText = downlinkText;
    this.downlinkTotalText = downlinkTotalText;
    this.goroutinesText = goroutinesText;
    this.inboundConnectionsText = inboundConnectionsText;
    this.loadingMsg = loadingMsg;
    this.logoutBtn = logoutBtn;
    this.memoryText = memoryText;
    this.menuCurrentEmail = menuCurrentEmail;
    this.menuCurrentExpiry = menuCurrentExpiry;
    this.menuCurrentSubscription = menuCurrentSubscription;
    this.outboundConnectionsText = outboundConnectionsText;
    this.progressBar = progressBar;
    this.settingActivityLoading = settingActivityLoading;
    this.settingToolBar = settingToolBar;
    this.statusContainer = statusContainer;
    this.trafficContainer = trafficContainer;
    this.uplinkText = uplinkText;
    this.uplinkTotalText = uplinkTotalText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the very view that bind received, not a copy; this is the view to install as the
    // screen's content.
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container; the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than the
    // parent, which bind needs. The parent is still passed so the root gets layout params built
    // for that container.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      // Adding the view by hand keeps the returned root unchanged. parent must be non-null
      // whenever attachToParent is true, since addView is called on it directly.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the inflated root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names exactly the view
    // that was missing.
    int id;
    // Labeled block: any failed lookup breaks past the return straight to the error path below,
    // keeping the success path one flat sequence.
    missingId: {
      id = R.id.appInfo;
      // findChildViewById searches the root's descendants and returns null when no view carries
      // this id. Its result is cast to the declared type, so a view of another class with the same
      // id throws ClassCastException instead of reaching the missing-id message.
      MaterialCardView appInfo = ViewBindings.findChildViewById(rootView, id);
      if (appInfo == null) {
        break missingId;
      }

      id = R.id.app_version_text;
      TextView appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      id = R.id.backgroundPermissionCard;
      MaterialCardView backgroundPermissionCard = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPermissionCard == null) {
        break missingId;
      }

      // This card is required on its own; if either of the two permission cards is removed from
      // the layout, bind throws even though the other is present.
      id = R.id.backgroundPermissionCard1;
      MaterialCardView backgroundPermissionCard1 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPermissionCard1 == null) {
        break missingId;
      }

      id = R.id.core_version_text;
      TextView coreVersionText = ViewBindings.findChildViewById(rootView, id);
      if (coreVersionText == null) {
        break missingId;
      }

      id = R.id.downlinkText;
      TextView downlinkText = ViewBindings.findChildViewById(rootView, id);
      if (downlinkText == null) {
        break missingId;
      }

      id = R.id.downlinkTotalText;
      TextView downlinkTotalText = ViewBindings.findChildViewById(rootView, id);
      if (downlinkTotalText == null) {
        break missingId;
      }

      id = R.id.goroutinesText;
      TextView goroutinesText = ViewBindings.findChildViewById(rootView, id);
      if (goroutinesText == null) {
        break missingId;
      }

      id = R.id.inboundConnectionsText;
      TextView inboundConnectionsText = ViewBindings.findChildViewById(rootView, id);
      if (inboundConnectionsText == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so only the first missing view is reported. For example,
      // if both logout_btn and memoryText are absent, the message names the logout_btn id and
      // memoryText is never checked.
      id = R.id.logout_btn;
      Button logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.memoryText;
      TextView memoryText = ViewBindings.findChildViewById(rootView, id);
      if (memoryText == null) {
        break missingId;
      }

      id = R.id.menu_current_email;
      TextView menuCurrentEmail = ViewBindings.findChildViewById(rootView, id);
      if (menuCurrentEmail == null) {
        break missingId;
      }

      id = R.id.menu_current_expiry;
      TextView menuCurrentExpiry = ViewBindings.findChildViewById(rootView, id);
      if (menuCurrentExpiry == null) {
        break missingId;
      }

      id = R.id.menu_current_subscription;
      TextView menuCurrentSubscription = ViewBindings.findChildViewById(rootView, id);
      if (menuCurrentSubscription == null) {
        break missingId;
      }

      id = R.id.outboundConnectionsText;
      TextView outboundConnectionsText = ViewBindings.findChildViewById(rootView, id);
      if (outboundConnectionsText == null) {
        break missingId;
      }

      // The other activity bindings look up this same R.id.progressBar constant. Ids are app-wide,
      // but each binding searches only its own root, so the layouts do not clash.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.setting_activity_loading;
      FrameLayout settingActivityLoading = ViewBindings.findChildViewById(rootView, id);
      if (settingActivityLoading == null) {
        break missingId;
      }

      id = R.id.setting_tool_bar;
      Toolbar settingToolBar = ViewBindings.findChildViewById(rootView, id);
      if (settingToolBar == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.trafficContainer;
      LinearLayout trafficContainer = ViewBindings.findChildViewById(rootView, id);
      if (trafficContainer == null) {
        break missingId;
      }

      id = R.id.uplinkText;
      TextView uplinkText = ViewBindings.findChildViewById(rootView, id);
      if (uplinkText == null) {
        break missingId;
      }

      id = R.id.uplinkTotalText;
      TextView uplinkTotalText = ViewBindings.findChildViewById(rootView, id);
      if (uplinkTotalText == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeeded. The root cast here is the last check, so a
      // layout whose top view is not a LinearLayout fails only after every child was found.
      return new ActivitySettingBinding((LinearLayout) rootView, appInfo, appVersionText,
          backgroundPermissionCard, backgroundPermissionCard1, coreVersionText, downlinkText,
          downlinkTotalText, goroutinesText, inboundConnectionsText, loadingMsg, logoutBtn,
          memoryText, menuCurrentEmail, menuCurrentExpiry, menuCurrentSubscription,
          outboundConnectionsText, progressBar, settingActivityLoading, settingToolBar,
          statusContainer, trafficContainer, uplinkText, uplinkTotalText);
    }
    // getResourceName turns the numeric id into its resource name for a readable message. It
    // throws Resources.NotFoundException if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception propagates out of bind and both inflate overloads, after the layout has
    // already been inflated.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
