/*
 * Connects RegisterSuccActivity's layout to its ten fields. bind finds each required id in source
 * and casts it into the target field. The back area, the submit text and the forget text also get
 * click listeners that forward to target.onViewClicked. unbind clears all ten fields, while the
 * listeners remain on the views.
 */
package com.quavidex.alicsmart.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.weidge.CircleImageView;

public class RegisterSuccActivity$$ViewBinder<T extends RegisterSuccActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id, or a view of the wrong type, makes the finder fail with the quoted description
   * that names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.lay_left, "field 'layLeft' and method 'onViewClicked'");
    target.layLeft = finder.castView(view, R.id.lay_left, "field 'layLeft'");
    // The debounced listener passes the clicked view on, and onViewClicked picks the action by its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // img_ali_cover is cast to the app's CircleImageView, so the layout must use that class for
    // this id.
    view = finder.findRequiredView(source, R.id.img_ali_cover, "field 'imgAliCover'");
    target.imgAliCover = finder.castView(view, R.id.img_ali_cover, "field 'imgAliCover'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_regist_succ, "field 'tvRegistSucc'");
    target.tvRegistSucc = finder.castView(view, R.id.tv_regist_succ, "field 'tvRegistSucc'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
    target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
    view = finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onViewClicked'");
    target.tvForget = finder.castView(view, R.id.tv_forget, "field 'tvForget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.imgAliCover = null;
    target.tvUsername = null;
    target.tvRegistSucc = null;
    target.tvTip = null;
    target.edtPwd = null;
    target.tvSubmit = null;
    target.tvForget = null;
  }
}
