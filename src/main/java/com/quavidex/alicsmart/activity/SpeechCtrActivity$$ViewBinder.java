/*
 * Connects SpeechCtrActivity's six view fields to its layout and forwards taps on img_ctr,
 * rl_speechCtrHistory and lay_left to onViewClicked. Each id is looked up in source and cast to
 * the field's type. unbind clears the six fields again.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class SpeechCtrActivity$$ViewBinder<T extends SpeechCtrActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, using the description, if an id is absent from source, so every
    // listed view must exist in the layout.
    view = finder.findRequiredView(source, R.id.img_ctr, "field 'imgCtr' and method 'onViewClicked'");
    target.imgCtr = finder.castView(view, R.id.img_ctr, "field 'imgCtr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_speech_content, "field 'tvSpeechContent'");
    target.tvSpeechContent = finder.castView(view, R.id.tv_speech_content, "field 'tvSpeechContent'");
    view = finder.findRequiredView(source, R.id.ll_speech_defalut, "field 'mLl_speech_defalut'");
    target.mLl_speech_defalut = finder.castView(view, R.id.ll_speech_defalut, "field 'mLl_speech_defalut'");
    view = finder.findRequiredView(source, R.id.rl_speechCtrHistory, "field 'mRl_speechCtrHistory' and method 'onViewClicked'");
    target.mRl_speechCtrHistory = finder.castView(view, R.id.rl_speechCtrHistory, "field 'mRl_speechCtrHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_right, "field 'mImg_right'");
    target.mImg_right = finder.castView(view, R.id.img_right, "field 'mImg_right'");
    // lay_left is looked up only to attach the listener. No field keeps it, which is why unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * The listeners stay attached to the views; only the activity's references are dropped.
   */
  @Override public void unbind(T target) {
    target.imgCtr = null;
    target.tvStatus = null;
    target.tvSpeechContent = null;
    target.mLl_speech_defalut = null;
    target.mRl_speechCtrHistory = null;
    target.mImg_right = null;
  }
}
