/*
 * Exposes the eleven child views of one game_server_group card through typed fields, so callers
 * reach them without id lookups. inflate builds the layout, optionally adds it to a parent, and
 * passes the root to bind. bind can also be called on a root inflated elsewhere, as long as its
 * ids and view types match. bind requires every listed id and a CardView root, throwing otherwise,
 * so any instance it returns has all fields set and non-null.
 */
package com.lorvirio.lorvirio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvirio.lorvirio.R;

public final class GameServerGroupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The three FrameLayout fields are told apart only by their numbered ids: this one is
   * R.id.frameLayout, and the next two are frameLayout2 and frameLayout3, in that order.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final LinearLayout gameServerCategory;

  @NonNull
  public final TextView gameServerDescription;

  @NonNull
  public final ImageView gameServerIcon;

  @NonNull
  public final TextView gameServerTitle;

  @NonNull
  public final LinearLayout listGameServer;

  @NonNull
  public final ConstraintLayout selectServerLayout;

  @NonNull
  public final ConstraintLayout serverGroupSubtitle;

  @NonNull
  public final TextView serverGroupSubtitleText;

  /**
   * Only bind calls this, after every lookup succeeded. Several arguments share a type (three
   * FrameLayouts, three TextViews, two ConstraintLayouts), so a reordering would still compile but
   * put views in the wrong fields.
   */
  private GameServerGroupBinding(@NonNull CardView rootView, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout frameLayout2, @NonNull FrameLayout frameLayout3,
      @NonNull LinearLayout gameServerCategory, @NonNull TextView gameServerDescription,
      @NonNull ImageView gameServerIcon, @NonNull TextView gameServerTitle,
      @NonNull LinearLayout listGameServer, @NonNull ConstraintLayout selectServerLayout,
      @NonNull ConstraintLayout serverGroupSubtitle, @NonNull TextView serverGroupSubtitleText) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.gameServerCategory = gameServerCategory;
    this.gameServerDescription = gameServerDescription;
    this.gameServerIcon = gameServerIcon;
    this.gameServerTitle = gameServerTitle;
    this.listGameServer = listGameServer;
    this.selectServerLayout = selectServerLayout;
    this.serverGroupSubtitle = serverGroupSubtitle;
    this.serverGroupSubtitleText = serverGroupSubtitleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GameServerGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card with no layout params from any container. For a card that will sit
    // inside a ViewGroup, the three-argument overload with that parent gives it matching params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameServerGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the card itself is returned for bind, while parent still shapes its
    // layout params.
    View root = inflater.inflate(R.layout.game_server_group, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // bind runs after the card is attached, so a missing view throws with the card already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static GameServerGroupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error path can name the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, landing on the
    // throw below.
    missingId: {
      id = R.id.frameLayout;
      // findChildViewById returns null when no descendant has the id. A view with the id but a
      // different class throws ClassCastException at this assignment instead.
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

      id = R.id.game_server_category;
      LinearLayout gameServerCategory = ViewBindings.findChildViewById(rootView, id);
      if (gameServerCategory == null) {
        break missingId;
      }

      id = R.id.game_server_description;
      TextView gameServerDescription = ViewBindings.findChildViewById(rootView, id);
      if (gameServerDescription == null) {
        break missingId;
      }

      id = R.id.game_server_icon;
      ImageView gameServerIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameServerIcon == null) {
        break missingId;
      }

      id = R.id.game_server_title;
      TextView gameServerTitle = ViewBindings.findChildViewById(rootView, id);
      if (gameServerTitle == null) {
        break missingId;
      }

      id = R.id.list_game_server;
      LinearLayout listGameServer = ViewBindings.findChildViewById(rootView, id);
      if (listGameServer == null) {
        break missingId;
      }

      id = R.id.select_server_layout;
      ConstraintLayout selectServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectServerLayout == null) {
        break missingId;
      }

      id = R.id.server_group_subtitle;
      // This lookup and the next need both ids present: the subtitle ConstraintLayout and the
      // subtitle TextView are separate required views.
      ConstraintLayout serverGroupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (serverGroupSubtitle == null) {
        break missingId;
      }

      id = R.id.server_group_subtitle_text;
      TextView serverGroupSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (serverGroupSubtitleText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the CardView cast is checked last, after
      // every child was found.
      return new GameServerGroupBinding((CardView) rootView, frameLayout, frameLayout2, frameLayout3,
          gameServerCategory, gameServerDescription, gameServerIcon, gameServerTitle, listGameServer,
          selectServerLayout, serverGroupSubtitle, serverGroupSubtitleText);
    }
    // Converts the failing id back to its resource name for the message; this throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Every lookup failure ends here, so a layout lacking any required view makes both bind and
    // inflate throw.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
