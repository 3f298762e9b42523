/*
 * Binds LocalFragment's lvMusic to the view R.id.lv_music when ButterKnife.bind runs, and sets the
 * field back to null on unbind. findRequiredView throws if the layout lacks the view, naming the
 * field in the message.
 */
package com.quavidex.alicsmart.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;

public class LocalFragment$$ViewBinder<T extends LocalFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_music, "field 'lvMusic'");
    target.lvMusic = finder.castView(view, R.id.lv_music, "field 'lvMusic'");
  }

  @Override public void unbind(T target) {
    target.lvMusic = null;
  }
}
