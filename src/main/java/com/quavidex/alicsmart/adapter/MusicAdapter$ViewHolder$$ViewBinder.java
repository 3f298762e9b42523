/*
 * Fills the title, artist and row-container fields of MusicAdapter.ViewHolder from the row view,
 * and unbind sets them back to null. ButterKnife.bind in the holder's constructor invokes bind.
 */
package com.quavidex.alicsmart.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;

public class MusicAdapter$ViewHolder$$ViewBinder<T extends MusicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to its field type; findRequiredView throws if the id is
   * absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
    target.layItem = finder.castView(view, R.id.lay_item, "field 'layItem'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvArtist = null;
    target.layItem = null;
  }
}
