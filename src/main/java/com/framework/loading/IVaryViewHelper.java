/*
 * Contract for swapping a view's displayed layout, restoring it, inflating layouts and reaching
 * its context.
 */
package com.framework.loading;

import android.content.Context;
import android.view.View;

public interface IVaryViewHelper {
    View getView();

    View getCurrentLayout();

    void restoreView();

    Context getContext();

    void showLayout(View view);

    View inflate(int layoutId);
}
