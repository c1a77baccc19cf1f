/*
 * Serializable so it can travel in a Bundle; the no-arg constructor leaves every field null and
 * the two-argument one leaves vid null.
 */
package com.solrolor.video.model;

import java.io.Serializable;

/**
 * Description: 页面之间传递的参数（标题、地址、视频id）
 */
public class ParamsModel implements Serializable {

    public String title;

    public String url;

    public String vid;

    public ParamsModel() {
    }

    public ParamsModel(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
