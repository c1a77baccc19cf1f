// Host adjustment for Robolectric (test scope, listed in src/test/resources/robolectric.properties):
// Robolectric's own TabHost shadow keeps the tab indicators out of the TabWidget (the main screen
// styles them through getTabWidget().getChildAt(i)); these empty shadows let the real TabHost and
// TabSpec code run instead, as on a device.
package com.solrolor.video.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
