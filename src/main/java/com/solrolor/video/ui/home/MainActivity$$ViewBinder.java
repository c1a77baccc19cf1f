/*
 * Binds MainActivity's three view fields to views looked up by id in the given source, and returns
 * an unbinder that later sets those same fields back to null.
 */
package com.solrolor.video.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first and returned last, so the caller gets the handle that reverses
    // exactly the fields assigned below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fl_content2, "field 'mFlContent'");
    target.mFlContent = finder.castView(view, R.id.fl_content2, "field 'mFlContent'");
    view = finder.findRequiredView(source, R.id.tabhost, "field 'mTabHost'");
    target.mTabHost = finder.castView(view, R.id.tabhost, "field 'mTabHost'");
    // This container uses the platform id android.R.id.tabcontent rather than an app id, so the
    // layout must declare it with that id.
    view = finder.findRequiredView(source, android.R.id.tabcontent, "field 'mTabcontent'");
    target.mTabcontent = finder.castView(view, android.R.id.tabcontent, "field 'mTabcontent'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works only once: the target is cleared after the first call, so a second call
      // throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mFlContent = null;
      target.mTabHost = null;
      target.mTabcontent = null;
    }
  }
}
