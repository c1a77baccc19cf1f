/*
 * Binds OldVideoActivity's fifteen view fields to views looked up by id in the given source, and
 * wires the download view's clicks to the activity's onViewClick. The returned unbinder keeps the
 * download view so that unbinding can both null the fields and remove that click listener. The
 * source is used only during bind. After that the unbinder holds the target until its first
 * unbind.
 */
package com.solrolor.video.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrolor.video.R;

public class OldVideoActivity$$ViewBinder<T extends OldVideoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups so the download view can be stored on it during binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mAliyunVodPlayerView'");
    target.mAliyunVodPlayerView = finder.castView(view, R.id.video_view, "field 'mAliyunVodPlayerView'");
    view = finder.findRequiredView(source, R.id.tv_keyword, "field 'mTvKeyword'");
    target.mTvKeyword = finder.castView(view, R.id.tv_keyword, "field 'mTvKeyword'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'mIvIcon'");
    target.mIvIcon = finder.castView(view, R.id.iv_icon, "field 'mIvIcon'");
    view = finder.findRequiredView(source, R.id.tv_info_title, "field 'mTvInfoTitle'");
    target.mTvInfoTitle = finder.castView(view, R.id.tv_info_title, "field 'mTvInfoTitle'");
    view = finder.findRequiredView(source, R.id.tv_info_name, "field 'mTvInfoName'");
    target.mTvInfoName = finder.castView(view, R.id.tv_info_name, "field 'mTvInfoName'");
    view = finder.findRequiredView(source, R.id.tv_info_desc, "field 'mTvInfoDesc'");
    target.mTvInfoDesc = finder.castView(view, R.id.tv_info_desc, "field 'mTvInfoDesc'");
    view = finder.findRequiredView(source, R.id.tv_info_tip, "field 'mTvInfoTip'");
    target.mTvInfoTip = finder.castView(view, R.id.tv_info_tip, "field 'mTvInfoTip'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum'");
    target.mTvNum = finder.castView(view, R.id.tv_num, "field 'mTvNum'");
    view = finder.findRequiredView(source, R.id.tv_lesson_num, "field 'mTvLessonNum'");
    target.mTvLessonNum = finder.castView(view, R.id.tv_lesson_num, "field 'mTvLessonNum'");
    view = finder.findRequiredView(source, R.id.tv_lesson_progress, "field 'mTvLessonProgress'");
    target.mTvLessonProgress = finder.castView(view, R.id.tv_lesson_progress, "field 'mTvLessonProgress'");
    view = finder.findRequiredView(source, R.id.rv_lessons, "field 'mRvLessons'");
    target.mRvLessons = finder.castView(view, R.id.rv_lessons, "field 'mRvLessons'");
    view = finder.findRequiredView(source, R.id.chk_comment_star, "field 'mChkCommentStar'");
    target.mChkCommentStar = finder.castView(view, R.id.chk_comment_star, "field 'mChkCommentStar'");
    view = finder.findRequiredView(source, R.id.rv_comments, "field 'mRvComments'");
    target.mRvComments = finder.castView(view, R.id.rv_comments, "field 'mRvComments'");
    view = finder.findRequiredView(source, R.id.activity_skin, "field 'mActivitySkin'");
    target.mActivitySkin = finder.castView(view, R.id.activity_skin, "field 'mActivitySkin'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    // The description names a method rather than a field: this view is not stored on the activity,
    // only used to attach the click handler.
    view = finder.findRequiredView(source, R.id.tv_download, "method 'onViewClick'");
    // Kept on the unbinder because the activity has no field for this view, and unbind needs it to
    // detach the listener.
    unbinder.tvDownloadView = view;
    // DebouncingOnClickListener passes clicks to doClick while dropping repeats that arrive in
    // quick succession, so a burst of taps yields a single onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound activity until the first unbind; holding the target is what lets unbind run
   * exactly once.
   */
  protected static class InnerUnbinder<T extends OldVideoActivity> implements Unbinder {
    private T target;

    View tvDownloadView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a second unbind: target is set to null below, so repeating the call throws
      // rather than touching views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field bind assigned, in the same order, so none of them keeps a reference to a
     * view after unbinding.
     */
    protected void unbind(T target) {
      target.mAliyunVodPlayerView = null;
      target.mTvKeyword = null;
      target.mIvIcon = null;
      target.mTvInfoTitle = null;
      target.mTvInfoName = null;
      target.mTvInfoDesc = null;
      target.mTvInfoTip = null;
      target.mTvNum = null;
      target.mTvLessonNum = null;
      target.mTvLessonProgress = null;
      target.mRvLessons = null;
      target.mChkCommentStar = null;
      target.mRvComments = null;
      target.mActivitySkin = null;
      target.mScrollView = null;

      // Removing the listener drops the anonymous click handler, which captured the target
      // activity.
      tvDownloadView.setOnClickListener(null);
    }
  }
}
