/*
 * Call order matters: setup supplies the fragment manager and container, then addTab records each
 * tab's fragment class and arguments. The host registers itself as TabHost's own listener, so each
 * selection goes through onTabChanged. There doTabChanged builds a transaction that hides the
 * previous tab's fragment and shows or creates the new one, and then the caller's listener is
 * called. mAttached holds transactions back until the view is attached. onAttachedToWindow then
 * adopts fragments the manager already holds by tag and shows the current tab. mLastTab is the tab
 * whose fragment is showing.
 */
package com.solrolor.video.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Description: 与FragmentTabHost用法相同的TabHost, 切换Tab时隐藏/显示Fragment而不detach,
 * 每个Tab的Fragment只在第一次选中时创建并add到containerId, 之后保留其View和状态
 */
public class NoDetachFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private TabInfo mLastTab;
    private boolean mAttached;

    /**
     * fragment stays null until the tab is first selected or its fragment is found by tag.
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public NoDetachFragmentTabHost(Context context) {
        this(context, null);
    }

    public NoDetachFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overridden setOnTabChangedListener only stores the caller's listener, so this
        // registration cannot be replaced.
        super.setOnTabChangedListener(this);
    }

    /**
     * @param containerId the view (anywhere in the activity) the fragments are added to
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // the tab's own content is an empty view; the fragment lives in the container
        tabSpec.setContent(tag -> new View(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        mTabs.add(info);
        // TabHost may select the first tab added and call onTabChanged now; before attachment that
        // only reaches the caller's listener.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // fragments the manager kept (e.g. after a re-creation) are taken over, all but the current one hidden
        for (TabInfo tab : mTabs) {
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null) {
                // Marking it as shown lets doTabChanged see no change for the current tab.
                if (tab.tag.equals(currentTag)) {
                    mLastTab = tab;
                } else {
                    ft.hide(tab.fragment);
                }
            }
        }
        // Set before doTabChanged; later onTabChanged calls now commit transactions.
        mAttached = true;
        doTabChanged(currentTag, ft);
        ft.commit();
        // commit is asynchronous; this runs it now so the fragments exist before the method
        // returns.
        mFragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Selections made while detached skip the fragments; the next attach shows the current
        // tab.
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            doTabChanged(tabId, ft);
            ft.commit();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private void doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // No break: with a duplicate tag the last match wins, and an unknown tag hides the old
        // fragment and shows none.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (mLastTab == newTab) {
            return;
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
        }
        if (newTab != null) {
            if (newTab.fragment == null) {
                // instantiate creates the class by name with args as its arguments, so the class
                // needs a public no-argument constructor.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                // Added under the tab's tag so onAttachedToWindow can find it again.
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
        }
        mLastTab = newTab;
    }
}
