/*
 * Two public string fields, read and written directly; both start null.
 */
package com.solrolor.video.model;

/**
 * Description: 课节
 */
public class LessonModel {

    public String id;

    public String name;
}
