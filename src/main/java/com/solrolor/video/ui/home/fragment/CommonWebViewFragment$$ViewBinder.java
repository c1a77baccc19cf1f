/*
 * Binds a CommonWebViewFragment's root layout and title view from the inflated layout, and returns
 * an unbinder that later nulls those same two fields.
 */
package com.solrolor.video.ui.home.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

// Generated code from Butter Knife. Do not modify!
public class CommonWebViewFragment$$ViewBinder<T extends CommonWebViewFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent, so the layout must contain both ll_root and
    // tv_title; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.ll_root, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.ll_root, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends CommonWebViewFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, because the first call drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRootView = null;
      target.mTvTitle = null;
    }
  }
}
