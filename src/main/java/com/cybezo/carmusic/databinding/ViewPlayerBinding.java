/*
 * Binds the player screen layout to typed references for its controls, cover image, seek bar, time
 * labels, song text and lyric area. Callers either call inflate, which hands the new root to bind,
 * or pass an already inflated root straight to bind. bind looks up every required child by id and
 * builds the holder only when all of them are present; otherwise it throws, naming the first
 * absent id. The holder keeps final references to the views and adds no behaviour of its own.
 */
package com.cybezo.carmusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybezo.carmusic.R;

/**
 * Instances come only from bind, so every field is non-null once an instance exists.
 */
public final class ViewPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMode;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final FrameLayout lyricContainer;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvLyricEmpty;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvSongArtist;

  @NonNull
  public final TextView tvSongTitle;

  private ViewPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMode,
      @NonNull ImageView btnNext, @NonNull ImageView btnPlay, @NonNull ImageView btnPrev,
      @NonNull TextView btnSearch, @NonNull ImageView ivCover, @NonNull FrameLayout lyricContainer,
      @NonNull SeekBar seekBar, @NonNull TextView tvDuration, @NonNull TextView tvLyricEmpty,
      @NonNull TextView tvPosition, @NonNull TextView tvSongArtist, @NonNull TextView tvSongTitle) {
    this.rootView = rootView;
    this.btnMode = btnMode;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPrev = btnPrev;
    this.btnSearch = btnSearch;
    this.ivCover = ivCover;
    this.lyricContainer = lyricContainer;
    this.seekBar = seekBar;
    this.tvDuration = tvDuration;
    this.tvLyricEmpty = tvLyricEmpty;
    this.tvPosition = tvPosition;
    this.tvSongArtist = tvSongArtist;
    this.tvSongTitle = tvSongTitle;
  }

  /**
   * The root is returned with its concrete LinearLayout type, which bind established by casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout parameters from, so layout
   * attributes set on the root in the XML are not applied.
   */
  @NonNull
  public static ViewPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater: with attach set, inflate returns the parent rather
    // than the new root, and bind needs the root. A non-null parent still supplies the layout
    // parameters.
    View root = inflater.inflate(R.layout.view_player, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id set, and the error below reports it.
    int id;
    missingId: {
      id = R.id.btnMode;
      TextView btnMode = ViewBindings.findChildViewById(rootView, id);
      if (btnMode == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.lyricContainer;
      FrameLayout lyricContainer = ViewBindings.findChildViewById(rootView, id);
      if (lyricContainer == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvLyricEmpty;
      TextView tvLyricEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvLyricEmpty == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tvSongArtist;
      TextView tvSongArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvSongArtist == null) {
        break missingId;
      }

      id = R.id.tvSongTitle;
      TextView tvSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast requires the layout root to be
      // a LinearLayout; any other root type throws ClassCastException here.
      return new ViewPlayerBinding((LinearLayout) rootView, btnMode, btnNext, btnPlay, btnPrev,
          btnSearch, ivCover, lyricContainer, seekBar, tvDuration, tvLyricEmpty, tvPosition,
          tvSongArtist, tvSongTitle);
    }
    // The numeric id is turned into its resource name in the package:type/entry form, so a layout
    // lacking the seek bar, for example, produces a message naming the seekBar id rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown instead of returning a partial binding, so callers never receive a
    // binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
