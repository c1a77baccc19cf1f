/*
 * Wires WebViewActivity's views once its layout exists. bind looks up the root layout and the
 * title view and stores them in the target's fields, then puts a debounced click handler on the
 * left button that calls onViewClicked. The returned unbinder keeps that button so unbind can
 * clear both fields and the listener.
 */
package com.solrolor.video.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent from the layout, so
    // the layout must hold all three ids.
    view = finder.findRequiredView(source, R.id.ll_root, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.ll_root, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_left, "method 'onViewClicked'");
    unbinder.tvLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends WebViewActivity> implements Unbinder {
    private T target;

    View tvLeftView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails here, because the first call sets target to null below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRootView = null;
      target.mTvTitle = null;
      tvLeftView.setOnClickListener(null);
    }
  }
}
