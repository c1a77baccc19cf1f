package com.solrolor.video.interfaze;

import android.view.KeyEvent;

/**
 * Description: 由Activity转交按键事件的Fragment
 */
public interface BackPressFragment {

    /**
     * @return true 已处理, Activity不再处理该按键
     */
    boolean onBackPress(int keyCode, KeyEvent event);
}
