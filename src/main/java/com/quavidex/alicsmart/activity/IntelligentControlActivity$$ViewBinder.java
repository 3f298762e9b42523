/*
 * Connects IntelligentControlActivity to its layout: bind looks up the tab strip and the left-hand
 * frame by id and stores them in the activity's fields. It also routes clicks on the frame to
 * onViewClicked, and unbind clears both stored views.
 */
package com.quavidex.alicsmart.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class IntelligentControlActivity$$ViewBinder<T extends IntelligentControlActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout without tab_layout cannot bind.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.lay_left, "field 'lay_left' and method 'onViewClicked'");
    target.lay_left = finder.castView(view, R.id.lay_left, "field 'lay_left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.lay_left = null;
  }
}
