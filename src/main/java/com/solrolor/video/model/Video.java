/*
 * Lessons and Comments stay null when the response lacks them; OldVideoPresenter's getters turn
 * null into empty lists.
 */
package com.solrolor.video.model;

import java.util.List;

/**
 * Description: 视频详情, 字段名与接口返回的JSON一致
 */
public class Video {

    public String PlayAuth;

    public VideoMeta VideoMeta;

    public List<LessonModel> Lessons;

    public List<String> Comments;

    public static class VideoMeta {

        public String VideoId;

        public String Title;

        public String CoverURL;

        public float Duration;

        public String Status;
    }
}
