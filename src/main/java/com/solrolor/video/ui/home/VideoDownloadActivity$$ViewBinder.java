/*
 * bind looks up rv_downloads in the source, stores it in the activity's mRvDownloads and returns
 * an unbinder that clears that field. findRequiredView throws when the id is missing and puts the
 * field description in the message. Unbinding twice throws, because the target is cleared after
 * the first time.
 */
package com.solrolor.video.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

public class VideoDownloadActivity$$ViewBinder<T extends VideoDownloadActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rv_downloads, "field 'mRvDownloads'");
    target.mRvDownloads = finder.castView(view, R.id.rv_downloads, "field 'mRvDownloads'");
    return unbinder;
  }

  /**
   * Subclasses can override this to supply an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends VideoDownloadActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRvDownloads = null;
    }
  }
}
