/*
 * Connects KMusicActivity to its layout: bind finds the four app labels, stores them in the
 * activity's fields and gives each a click listener. It also wires the close button and the top
 * area to the same onViewClicked method. Each listener is a DebouncingOnClickListener, which drops
 * rapid repeat clicks before forwarding the view.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class KMusicActivity$$ViewBinder<T extends KMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup throws with the quoted description when its id is missing from source.
    view = finder.findRequiredView(source, R.id.tv_quan, "field 'tvQuan' and method 'onViewClicked'");
    target.tvQuan = finder.castView(view, R.id.tv_quan, "field 'tvQuan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chang, "field 'tvChang' and method 'onViewClicked'");
    target.tvChang = finder.castView(view, R.id.tv_chang, "field 'tvChang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mai, "field 'tvMai' and method 'onViewClicked'");
    target.tvMai = finder.castView(view, R.id.tv_mai, "field 'tvMai'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_kugou, "field 'tvKugou' and method 'onViewClicked'");
    target.tvKugou = finder.castView(view, R.id.tv_kugou, "field 'tvKugou'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The close button and top view have no field in the activity, so only a listener is set and
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.v_kmusic_top, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears only the four stored labels; the listeners set on the views stay in place.
   */
  @Override public void unbind(T target) {
    target.tvQuan = null;
    target.tvChang = null;
    target.tvMai = null;
    target.tvKugou = null;
  }
}
