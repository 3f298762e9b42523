/*
 * Connects ChoseNaviActivity's annotated fields and click handler to the views of its layout. bind
 * looks up each view by id and stores three of them in the activity's fields. It routes clicks on
 * two of them to onViewClicked. unbind clears the stored fields so the activity stops holding its
 * views.
 */
package com.quavidex.alicsmart.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class ChoseNaviActivity$$ViewBinder<T extends ChoseNaviActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_result, "field 'rvResult'");
    target.rvResult = finder.castView(view, R.id.rv_result, "field 'rvResult'");
    view = finder.findRequiredView(source, R.id.iv_ctr, "field 'ivCtr' and method 'onViewClicked'");
    target.ivCtr = finder.castView(view, R.id.iv_ctr, "field 'ivCtr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are cleared; the click listeners stay on their views.
    target.rvResult = null;
    target.ivCtr = null;
    target.tvEmpty = null;
  }
}
