/*
 * Connects SourceActivity's view fields to the views of its layout and sends taps on five of those
 * views to SourceActivity.onViewClicked. bind looks up each view by id in source, casts it to the
 * field's type and stores it on target. For img_left, lay_right, lay_both, lay_net and lay_local
 * it also attaches a click listener that forwards the tapped view to onViewClicked. unbind clears
 * the same eleven fields that bind set.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class SourceActivity$$ViewBinder<T extends SourceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws as soon as an id is missing from source, using the description string
   * in its message, so a layout that lacks any of these ids fails here rather than leaving a null
   * field. The single view variable is reused for each lookup in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft' and method 'onViewClicked'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // DebouncingOnClickListener drops rapid repeat taps before calling doClick, so a double tap
    // normally reaches onViewClicked only once. The same listener pattern is used for every
    // clickable view below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // lay_left is stored as a field only and gets no listener, so taps land on onViewClicked only
    // when they hit img_left itself.
    view = finder.findRequiredView(source, R.id.lay_left, "field 'layLeft'");
    target.layLeft = finder.castView(view, R.id.lay_left, "field 'layLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    // The description names both the field and the method, so a missing lay_right is reported
    // against both.
    view = finder.findRequiredView(source, R.id.lay_right, "field 'layRight' and method 'onViewClicked'");
    target.layRight = finder.castView(view, R.id.lay_right, "field 'layRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_both, "field 'imgBoth'");
    target.imgBoth = finder.castView(view, R.id.img_both, "field 'imgBoth'");
    view = finder.findRequiredView(source, R.id.lay_both, "field 'layBoth' and method 'onViewClicked'");
    target.layBoth = finder.castView(view, R.id.lay_both, "field 'layBoth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_net, "field 'imgNet'");
    target.imgNet = finder.castView(view, R.id.img_net, "field 'imgNet'");
    view = finder.findRequiredView(source, R.id.lay_net, "field 'layNet' and method 'onViewClicked'");
    target.layNet = finder.castView(view, R.id.lay_net, "field 'layNet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_local, "field 'imgLocal'");
    target.imgLocal = finder.castView(view, R.id.img_local, "field 'imgLocal'");
    view = finder.findRequiredView(source, R.id.lay_local, "field 'layLocal' and method 'onViewClicked'");
    target.layLocal = finder.castView(view, R.id.lay_local, "field 'layLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views, and
   * each field is null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.layRight = null;
    target.imgBoth = null;
    target.layBoth = null;
    target.imgNet = null;
    target.layNet = null;
    target.imgLocal = null;
    target.layLocal = null;
  }
}
