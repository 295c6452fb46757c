/*
 * Typed holder for the views of one proxy_server_item card. inflate builds the layout and hands
 * its root to bind, which finds six required views by ID (ping text and icon, title, two inner
 * LinearLayouts and a select button) and keeps them in final fields next to the CardView root.
 * Callers use these fields rather than repeated ID searches. A missing view stops bind at the
 * first absent ID and raises a NullPointerException carrying that ID's resource name.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvirio.lorvirio.R;

public final class ProxyServerItemBinding implements ViewBinding {
  /**
   * Root card of the layout, exposed through getRoot; it is the view given to bind, cast to
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView gameServerItemPing;

  @NonNull
  public final ImageView gameServerItemPingIcon;

  @NonNull
  public final TextView gameServerItemTitle;

  @NonNull
  public final LinearLayout proxyServerItemCard;

  @NonNull
  public final LinearLayout proxyServerItemView;

  @NonNull
  public final Button selectProxyIpServerItemBtn;

  /**
   * Reached only from bind, once all six lookups have succeeded, so every field is non-null.
   */
  private ProxyServerItemBinding(@NonNull CardView rootView, @NonNull TextView gameServerItemPing,
      @NonNull ImageView gameServerItemPingIcon, @NonNull TextView gameServerItemTitle,
      @NonNull LinearLayout proxyServerItemCard, @NonNull LinearLayout proxyServerItemView,
      @NonNull Button selectProxyIpServerItemBtn) {
    this.rootView = rootView;
    this.gameServerItemPing = gameServerItemPing;
    this.gameServerItemPingIcon = gameServerItemPingIcon;
    this.gameServerItemTitle = gameServerItemTitle;
    this.proxyServerItemCard = proxyServerItemCard;
    this.proxyServerItemView = proxyServerItemView;
    this.selectProxyIpServerItemBtn = selectProxyIpServerItemBtn;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProxyServerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot create layout parameters for the root, and nothing is
    // attached; the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProxyServerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; false keeps the inflater from attaching, so
    // the explicit addView below is the only attach.
    View root = inflater.inflate(R.layout.proxy_server_item, parent, false);
    // A null parent combined with attachToParent true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyServerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this block skips the constructor and falls through to the error path, with
    // id still holding the ID whose lookup returned null.
    missingId: {
      // The first three IDs are the same ones GameServerItemBinding looks up, so both layouts
      // expose ping, icon and title under identical field names.
      id = R.id.game_server_item_ping;
      TextView gameServerItemPing = ViewBindings.findChildViewById(rootView, id);
      if (gameServerItemPing == null) {
        break missingId;
      }

      id = R.id.game_server_item_ping_icon;
      ImageView gameServerItemPingIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameServerItemPingIcon == null) {
        break missingId;
      }

      id = R.id.game_server_item_title;
      TextView gameServerItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (gameServerItemTitle == null) {
        break missingId;
      }

      id = R.id.proxy_server_item_card;
      LinearLayout proxyServerItemCard = ViewBindings.findChildViewById(rootView, id);
      if (proxyServerItemCard == null) {
        break missingId;
      }

      id = R.id.proxy_server_item_view;
      LinearLayout proxyServerItemView = ViewBindings.findChildViewById(rootView, id);
      if (proxyServerItemView == null) {
        break missingId;
      }

      id = R.id.select_proxy_ip_server_item_btn;
      Button selectProxyIpServerItemBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectProxyIpServerItemBtn == null) {
        break missingId;
      }

      return new ProxyServerItemBinding((CardView) rootView, gameServerItemPing,
          gameServerItemPingIcon, gameServerItemTitle, proxyServerItemCard, proxyServerItemView,
          selectProxyIpServerItemBtn);
    }
    // Turns the numeric id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
