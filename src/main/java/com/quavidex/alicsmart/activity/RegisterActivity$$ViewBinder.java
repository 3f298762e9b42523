/*
 * Connects RegisterActivity's layout to its fields. bind looks up each id in source through the
 * finder and casts the view into the matching target field. For the back area, the get-code text
 * and the submit text, it also attaches a click listener that forwards to target.onViewClicked.
 * unbind clears the same twelve fields so the activity stops holding the views. Every lookup is
 * required, so bind must run only after the activity's layout is in place.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its description text, such as "field 'imgLeft'", when
   * the id is absent. A layout missing any of these ids therefore stops binding at that view
   * instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup. Each listener is attached right after its own view is found, before
    // the variable is overwritten by the next lookup.
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.lay_left, "field 'layLeft' and method 'onViewClicked'");
    target.layLeft = finder.castView(view, R.id.lay_left, "field 'layLeft'");
    // DebouncingOnClickListener lets one click through and ignores clicks that arrive before it
    // re-enables itself on the next main-thread pass, so a fast double tap reaches onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // p0 is the clicked view. onViewClicked switches on its id to tell back, get-code and
        // submit apart.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.edt_phone, "field 'edtPhone'");
    target.edtPhone = finder.castView(view, R.id.edt_phone, "field 'edtPhone'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
    target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
    view = finder.findRequiredView(source, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    target.edtPwdCheck = finder.castView(view, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.edt_check_code, "field 'edtCheckCode'");
    target.edtCheckCode = finder.castView(view, R.id.edt_check_code, "field 'edtCheckCode'");
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onViewClicked'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_scroll, "field 'layScroll'");
    target.layScroll = finder.castView(view, R.id.lay_scroll, "field 'layScroll'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.edtPhone = null;
    target.edtPwd = null;
    target.edtPwdCheck = null;
    target.tvTip = null;
    target.edtCheckCode = null;
    target.tvGetCode = null;
    target.tvSubmit = null;
    target.layScroll = null;
    target.scrollview = null;
  }
}
