/*
 * Hosts a tab bar in which each tab shows a CommonWebViewFragment loading one page URL.
 * initViewsAndEvents builds one tab per entry of the tabs string array. Each tab takes the title,
 * URL and icon selector at the same index, and its fragment gets the title and URL as a
 * ParamsModel in its arguments bundle. onTabChanged records the selected tab id, and onKeyDown
 * uses that id to find the tab's fragment and let it consume key events before the activity does.
 */
package com.solrolor.video.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;

import com.framework.base.BaseAppCompatActivity;
import com.solrolor.video.R;
import com.solrolor.video.interfaze.BackPressFragment;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.ui.home.fragment.CommonWebViewFragment;
import com.solrolor.video.utils.LogUtil;
import com.solrolor.video.widget.NoDetachFragmentTabHost;

public class MainActivity extends BaseAppCompatActivity implements
        TabHost.OnTabChangeListener {

    @BindView(R.id.fl_content2)
    FrameLayout mFlContent;
    @BindView(R.id.tabhost)
    NoDetachFragmentTabHost mTabHost;
    @BindView(android.R.id.tabcontent)
    FrameLayout mTabcontent;
    private long mExitTime = 0;
    private LayoutInflater mInflater;
    private String[] mTabTitles;
    private String mCurrentTag;

    /**
     * Indexed in parallel with mTabTitles and mTabStatus: the tabs string array must have no more
     * than these four entries, or mUrls[i] throws in the tab loop.
     */
    private String[] mUrls = {
            "http://www.portal.example",
            "http://www.portal.example/index.php?id=teacher",
            "http://www.portal.example/index.php?id=product",
            "http://www.portal.example/index.php?c=usercp&_noCache=0.1504500493"
    };

    private int[] mTabStatus = {
            R.drawable.selector_tab_home_btn,
            R.drawable.selector_tab_teacher_btn,
            R.drawable.selector_tab_shopping_btn,
            R.drawable.selector_tab_mine_btn
    };

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        mInflater = LayoutInflater.from(this);
        // Tab fragments are placed into fl_content2, the same container bound as mFlContent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_content2);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // The listener is set before any tab is added, so tab changes made while the tabs are
        // being added also reach onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        mTabTitles = getResources().getStringArray(R.array.tabs);
        int count = mTabTitles.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTitles[i]).setIndicator(getTabItemView(i));
            // 将数据放在bundle中
            Bundle bundle = new Bundle();
            // The key "webview_data" is where the fragment receives its title and URL pair.
            bundle.putSerializable("webview_data", new ParamsModel(mTabTitles[i], mUrls[i]));
            mTabHost.addTab(tabSpec, CommonWebViewFragment.class, bundle);
            mTabHost.setTag(i);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.text_color_ff);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finds the fragment whose tag equals the last recorded tab id and casts it, so every
        // fragment added as a tab must implement BackPressFragment.
        BackPressFragment backPressFragment = (BackPressFragment) getSupportFragmentManager().findFragmentByTag(mCurrentTag);
        // If the fragment handles the key it returns true and the activity's default handling,
        // such as closing on back, is skipped.
        if (backPressFragment != null && backPressFragment.onBackPress(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // Inflated with no parent, because the view becomes a tab indicator that the tab host
        // attaches itself.
        View view = mInflater.inflate(R.layout.item_tab, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.tab_imageview);
        TextView mTextView = (TextView) view.findViewById(R.id.tab_textview);
        mImageView.setBackgroundResource(mTabStatus[index]);
        mTextView.setText(mTabTitles[index]);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // 记录当前选中的TAB
        LogUtil.d(TAG_LOG, tabId);
        // The tab id is the tab title used in newTabSpec, which onKeyDown then uses as the
        // fragment tag.
        mCurrentTag = tabId;
    }
}
