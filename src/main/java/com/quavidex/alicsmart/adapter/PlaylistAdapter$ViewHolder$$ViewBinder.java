/*
 * Copies the four row views of a playlist item into a PlaylistAdapter.ViewHolder, and clears them
 * again. bind looks up each view by its id, casts it to the field's type and stores it. unbind
 * nulls the same four fields so the holder no longer refers to the row.
 */
package com.quavidex.alicsmart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;

public class PlaylistAdapter$ViewHolder$$ViewBinder<T extends PlaylistAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that names the field when the id is absent from the
        // row, so a layout missing any of these views cannot be bound.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
        target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
        view = finder.findRequiredView(source, R.id.tv_line, "field 'tvLine'");
        target.tvLine = finder.castView(view, R.id.tv_line, "field 'tvLine'");
        view = finder.findRequiredView(source, R.id.iv_playing, "field 'ivPlaying'");
        target.ivPlaying = finder.castView(view, R.id.iv_playing, "field 'ivPlaying'");
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvArtist = null;
        target.tvLine = null;
        target.ivPlaying = null;
    }
}
