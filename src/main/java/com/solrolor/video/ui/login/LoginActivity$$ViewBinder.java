/*
 * Wires LoginActivity's phone, password, login and show-password views, and routes clicks on
 * login, register and forgot-password to onViewClicked and checked changes to onCheckedChange. The
 * returned unbinder keeps each view that got a listener, so unbind can detach those listeners as
 * well as null the fields.
 */
package com.solrolor.video.ui.login;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.edt_phone, "field 'mEdtPhone'");
    target.mEdtPhone = finder.castView(view, R.id.edt_phone, "field 'mEdtPhone'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'mEdtPwd'");
    target.mEdtPwd = finder.castView(view, R.id.edt_pwd, "field 'mEdtPwd'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onViewClicked'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    // Kept on the unbinder because the target's field is nulled on unbind while the listener still
    // has to be removed from this view.
    unbinder.viewTvLogin = view;
    // The debouncing listener drops repeat taps that come too close together, so rapid taps on
    // login reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The view with id chk_pwd must be a CompoundButton, since it is cast to one here and in
    // unbind even though the field type is TextView.
    view = finder.findRequiredView(source, R.id.chk_pwd, "field 'mChkPwd' and method 'onCheckedChange'");
    target.mChkPwd = finder.castView(view, R.id.chk_pwd, "field 'mChkPwd'");
    unbinder.viewChkPwd = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChange(p0, p1);
      }
    });
    // Register and forgot-password have no field, only a click handler, so only the unbinder holds
    // these views.
    view = finder.findRequiredView(source, R.id.tv_register, "method 'onViewClicked'");
    unbinder.viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pwd_forgot, "method 'onViewClicked'");
    unbinder.viewTvPwdForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    private T target;

    View viewTvLogin;

    View viewChkPwd;

    View viewTvRegister;

    View viewTvPwdForgot;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mEdtPhone = null;
      target.mEdtPwd = null;
      // Listeners are removed before the fields are cleared; the views stay reachable here because
      // the unbinder kept its own references.
      viewTvLogin.setOnClickListener(null);
      target.mTvLogin = null;
      ((CompoundButton) viewChkPwd).setOnCheckedChangeListener(null);
      target.mChkPwd = null;
      viewTvRegister.setOnClickListener(null);
      viewTvPwdForgot.setOnClickListener(null);
    }
  }
}
