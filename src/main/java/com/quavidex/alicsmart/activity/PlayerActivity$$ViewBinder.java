/*
 * Connects the views that the player screen's fields and click handler need to the activity. bind
 * looks up each required id in the source and casts it into the matching activity field. For
 * fourteen ids it attaches a debouncing click listener that passes the clicked view to the
 * activity's single onViewClicked handler, which tells the buttons apart by id. unbind clears the
 * nineteen view fields again but leaves the click listeners on the views. bind has to run before
 * any code reads those fields.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class PlayerActivity$$ViewBinder<T extends com.quavidex.alicsmart.activity.PlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, and the quoted description names
   * the field or method in that failure message. So a layout that lacks any of these ids stops
   * binding at that id instead of leaving a field null. castView then makes the unchecked cast to
   * the field's declared type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener captures target, not view, so
    // reassigning view afterwards does not change which handler a button reaches.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_activity_title, "field 'mTv_activity_title'");
    target.mTv_activity_title = finder.castView(view, R.id.tv_activity_title, "field 'mTv_activity_title'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.tv_cur_time, "field 'tvCurTime'");
    target.tvCurTime = finder.castView(view, R.id.tv_cur_time, "field 'tvCurTime'");
    view = finder.findRequiredView(source, R.id.sb_cur_duration, "field 'sbCurDuration'");
    target.sbCurDuration = finder.castView(view, R.id.sb_cur_duration, "field 'sbCurDuration'");
    view = finder.findRequiredView(source, R.id.tv_whole_time, "field 'tvWholeTime'");
    target.tvWholeTime = finder.castView(view, R.id.tv_whole_time, "field 'tvWholeTime'");
    view = finder.findRequiredView(source, R.id.circle_volume, "field 'circleVolume'");
    target.circleVolume = finder.castView(view, R.id.circle_volume, "field 'circleVolume'");
    view = finder.findRequiredView(source, R.id.lv_playlist, "field 'lvPlaylist'");
    target.lvPlaylist = finder.castView(view, R.id.lv_playlist, "field 'lvPlaylist'");
    view = finder.findRequiredView(source, R.id.lay_playlist, "field 'layPlaylist'");
    target.layPlaylist = finder.castView(view, R.id.lay_playlist, "field 'layPlaylist'");
    view = finder.findRequiredView(source, R.id.img_album, "field 'imgAlbum'");
    target.imgAlbum = finder.castView(view, R.id.img_album, "field 'imgAlbum'");
    // The description names both the field and the method because this id is bound twice: once to
    // the imgPlay field and once as a click source for onViewClicked.
    view = finder.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = finder.castView(view, R.id.img_play, "field 'imgPlay'");
    // DebouncingOnClickListener drops further clicks that arrive before it re-enables itself, so a
    // fast double tap on play reaches onViewClicked once. doClick passes the tapped view on so the
    // handler can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_blur, "field 'layBlur'");
    target.layBlur = finder.castView(view, R.id.lay_blur, "field 'layBlur'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.tv_bluetooth, "field 'tvBluetooth' and method 'onViewClicked'");
    target.tvBluetooth = finder.castView(view, R.id.tv_bluetooth, "field 'tvBluetooth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone' and method 'onViewClicked'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_playmode, "field 'imgPlaymode' and method 'onViewClicked'");
    target.imgPlaymode = finder.castView(view, R.id.img_playmode, "field 'imgPlaymode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_playlist, "field 'imgPlaylist' and method 'onViewClicked'");
    target.imgPlaylist = finder.castView(view, R.id.img_playlist, "field 'imgPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_audio_mode, "field 'layAudioMode'");
    target.layAudioMode = finder.castView(view, R.id.lay_audio_mode, "field 'layAudioMode'");
    view = finder.findRequiredView(source, R.id.img_right, "field 'imgRight' and method 'onViewClicked'");
    target.imgRight = finder.castView(view, R.id.img_right, "field 'imgRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here on the ids are click sources only. No field holds them, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.img_previous, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_afterward, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both transparency views route to onViewClicked, where each one hides its matching slide-in
    // panel.
    view = finder.findRequiredView(source, R.id.view_lay_audio_mode_transparency, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_lay_playlist_transparency, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls each bound field so the activity stops referencing its views once it is unbound. The
   * listeners set in bind are not removed here and keep their reference to target.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.mTv_activity_title = null;
    target.tvArtist = null;
    target.tvCurTime = null;
    target.sbCurDuration = null;
    target.tvWholeTime = null;
    target.circleVolume = null;
    target.lvPlaylist = null;
    target.layPlaylist = null;
    target.imgAlbum = null;
    target.imgPlay = null;
    target.layBlur = null;
    target.tvNum = null;
    target.tvBluetooth = null;
    target.tvPhone = null;
    target.imgPlaymode = null;
    target.imgPlaylist = null;
    target.layAudioMode = null;
    target.imgRight = null;
  }
}
