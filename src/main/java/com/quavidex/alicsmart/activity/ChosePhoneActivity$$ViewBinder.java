/*
 * Binds ChosePhoneActivity's views by id from the source into its fields. Taps on the control
 * image and the left layout both go to onViewClicked. unbind clears the three fields again.
 */
package com.quavidex.alicsmart.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class ChosePhoneActivity$$ViewBinder<T extends com.quavidex.alicsmart.activity.ChosePhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_result, "field 'rvResult'");
    target.rvResult = finder.castView(view, R.id.rv_result, "field 'rvResult'");
    view = finder.findRequiredView(source, R.id.iv_ctr, "field 'ivCtr' and method 'onViewClicked'");
    target.ivCtr = finder.castView(view, R.id.iv_ctr, "field 'ivCtr'");
    // Both listeners are ButterKnife's debouncing kind, which ignores a repeat tap posted before
    // the previous one is handled. onViewClicked tells the two views apart by id.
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
    target.rvResult = null;
    target.ivCtr = null;
    target.tvEmpty = null;
  }
}
