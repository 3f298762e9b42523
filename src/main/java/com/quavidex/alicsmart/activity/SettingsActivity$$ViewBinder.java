/*
 * Connects SettingsActivity's widget fields and its click handler to the views of an inflated
 * layout. bind looks up each view by resource id in the given source, casts it to the field's type
 * and stores it on the target. It also routes clicks from seven views into the single
 * onViewClicked method through debouncing listeners. unbind clears the stored fields again, so
 * bind must run after the layout is set and unbind when the screen is torn down.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.weidge.SwitchView;

/**
 * The type bound T lets the same binder serve SettingsActivity or any subclass, and each field it
 * writes must be visible to code in this package.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: findRequiredView fails with the quoted description when the id is
   * absent from source, and castView fails when the view is not of the field's declared type. A
   * layout change that drops or retypes one of these ids therefore breaks binding at startup
   * rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.img_ali_cover, "field 'imgCover'");
    target.imgCover = finder.castView(view, R.id.img_ali_cover, "field 'imgCover'");
    view = finder.findRequiredView(source, R.id.tv_ali_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_ali_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.sv_sync, "field 'svSync'");
    target.svSync = finder.castView(view, R.id.sv_sync, "field 'svSync'");
    view = finder.findRequiredView(source, R.id.lay_sync_tip, "field 'laySyncTip'");
    target.laySyncTip = finder.castView(view, R.id.lay_sync_tip, "field 'laySyncTip'");
    view = finder.findRequiredView(source, R.id.tv_source, "field 'tvSource'");
    target.tvSource = finder.castView(view, R.id.tv_source, "field 'tvSource'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.ble_tip, "field 'bleTip'");
    target.bleTip = finder.castView(view, R.id.ble_tip, "field 'bleTip'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    // The firmware row is both stored in a field and made clickable, which is why its description
    // names the field and the method together.
    view = finder.findRequiredView(source, R.id.lay_firmware, "field 'layFirmware' and method 'onViewClicked'");
    target.layFirmware = finder.castView(view, R.id.lay_firmware, "field 'layFirmware'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // cannot, for example, open the logout dialog twice; every click listener here hands the
    // tapped view to onViewClicked, which tells the rows apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // viewLine is declared as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.viewLine = view;
    // These six views only get click handling and are not kept in fields, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sync, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_update, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_source, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_out, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_reset_pwd, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Sets the thirteen bound fields to null so the activity stops holding its views; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.imgCover = null;
    target.tvName = null;
    target.svSync = null;
    target.laySyncTip = null;
    target.tvSource = null;
    target.tvVersion = null;
    target.bleTip = null;
    target.tvStatus = null;
    target.layFirmware = null;
    target.viewLine = null;
  }
}
