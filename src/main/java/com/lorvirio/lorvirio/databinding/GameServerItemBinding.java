/*
 * Typed holder for the views of one game_server_item card. inflate builds the layout and passes
 * its root to bind, which looks up six required child views by ID and stores them in final fields
 * beside the root card. A caller keeps the binding and reaches the ping text and icon, the title,
 * two select controls and the inner list layout directly, with no further ID searches. If any
 * required view is absent, bind stops at the first missing one and throws with that view's
 * resource name.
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

public final class GameServerItemBinding implements ViewBinding {
  /**
   * The inflated layout's root, returned by getRoot; bind casts the given view to CardView, so a
   * layout with a different root type fails there with a ClassCastException.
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
  public final ImageView selectIpServerBtn;

  @NonNull
  public final Button selectServerBtn;

  @NonNull
  public final LinearLayout serverListView;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private GameServerItemBinding(@NonNull CardView rootView, @NonNull TextView gameServerItemPing,
      @NonNull ImageView gameServerItemPingIcon, @NonNull TextView gameServerItemTitle,
      @NonNull ImageView selectIpServerBtn, @NonNull Button selectServerBtn,
      @NonNull LinearLayout serverListView) {
    this.rootView = rootView;
    this.gameServerItemPing = gameServerItemPing;
    this.gameServerItemPingIcon = gameServerItemPingIcon;
    this.gameServerItemTitle = gameServerItemTitle;
    this.selectIpServerBtn = selectIpServerBtn;
    this.selectServerBtn = selectServerBtn;
    this.serverListView = serverListView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GameServerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameServerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout parameters;
    // attaching, if requested, happens on the next line.
    View root = inflater.inflate(R.layout.game_server_item, parent, false);
    // Passing attachToParent true with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameServerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the first missing
    // view for the message below the block.
    missingId: {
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

      id = R.id.select_ip_server_btn;
      ImageView selectIpServerBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectIpServerBtn == null) {
        break missingId;
      }

      id = R.id.select_server_btn;
      Button selectServerBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectServerBtn == null) {
        break missingId;
      }

      id = R.id.server_list_view;
      LinearLayout serverListView = ViewBindings.findChildViewById(rootView, id);
      if (serverListView == null) {
        break missingId;
      }

      return new GameServerItemBinding((CardView) rootView, gameServerItemPing,
          gameServerItemPingIcon, gameServerItemTitle, selectIpServerBtn, selectServerBtn,
          serverListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
