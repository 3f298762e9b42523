/*
 * Connects the phone result row holder's four fields to views in an inflated row. bind finds each
 * required id, casts it to its widget type and assigns it, and unbind sets the same four fields
 * back to null.
 */
package com.quavidex.alicsmart.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;

public class ChosePhoneAdapter$ViewHolder$$ViewBinder<T extends ChosePhoneAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required, so a row layout lacking tv_number, tv_result, tv_description
        // or lay_item fails binding with the quoted field name instead of leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
        target.tvNumber = (TextView) finder.castView(view, R.id.tv_number, "field 'tvNumber'");
        view = (View) finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
        target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");
        view = (View) finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
        target.tvDescription = (TextView) finder.castView(view, R.id.tv_description, "field 'tvDescription'");
        view = (View) finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
        target.layItem = (LinearLayout) finder.castView(view, R.id.lay_item, "field 'layItem'");
    }

    @Override
    public void unbind(T target) {
        target.tvNumber = null;
        target.tvResult = null;
        target.tvDescription = null;
        target.layItem = null;
    }
}
