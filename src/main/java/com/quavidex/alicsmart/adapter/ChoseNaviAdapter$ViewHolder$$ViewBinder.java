/*
 * Connects each field of the navigation result row holder to its view in an inflated row. bind
 * looks up every id in the source view, casts it to the field's widget type and stores it. unbind
 * clears the same six fields so the holder no longer references the views.
 */
package com.quavidex.alicsmart.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;

public class ChoseNaviAdapter$ViewHolder$$ViewBinder<T extends ChoseNaviAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // row. castView fails in the same way when the view is not of the expected type, so a
        // layout missing any of these six ids cannot be bound.
        view = (View) finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
        target.tvNumber = (TextView) finder.castView(view, R.id.tv_number, "field 'tvNumber'");
        view = (View) finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
        target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");
        view = (View) finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
        target.tvDescription = (TextView) finder.castView(view, R.id.tv_description, "field 'tvDescription'");
        view = (View) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
        target.tvDistance = (TextView) finder.castView(view, R.id.tv_distance, "field 'tvDistance'");
        view = (View) finder.findRequiredView(source, R.id.pb_delay, "field 'pbDelay'");
        target.pbDelay = (ProgressBar) finder.castView(view, R.id.pb_delay, "field 'pbDelay'");
        view = (View) finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
        target.layItem = (LinearLayout) finder.castView(view, R.id.lay_item, "field 'layItem'");
    }

    @Override
    public void unbind(T target) {
        target.tvNumber = null;
        target.tvResult = null;
        target.tvDescription = null;
        target.tvDistance = null;
        target.pbDelay = null;
        target.layItem = null;
    }
}
