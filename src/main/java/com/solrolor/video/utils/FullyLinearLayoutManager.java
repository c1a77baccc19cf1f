/*
 * Only passes the context on, so it keeps LinearLayoutManager's default vertical orientation and
 * measuring.
 */
package com.solrolor.video.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Description: 嵌在NestedScrollView中的列表所用的LinearLayoutManager
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
