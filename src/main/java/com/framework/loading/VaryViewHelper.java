/*
 * Records the target view's parent, child index and layout params on the first showLayout call,
 * then fills that same slot with whichever view is asked for; restoreView puts the target back the
 * same way. The target must already sit in a ViewGroup when showLayout first runs.
 */
package com.framework.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps the target view in its parent for another view (same place, same layout params) and back.
 */
public class VaryViewHelper implements IVaryViewHelper {
    private View view;
    private ViewGroup parentView;
    private int viewIndex;
    private ViewGroup.LayoutParams params;
    /**
     * Whichever view now occupies the slot; it starts as the target itself.
     */
    private View currentView;

    public VaryViewHelper(View view) {
        this.view = view;
        this.currentView = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public View getCurrentLayout() {
        return currentView;
    }

    @Override
    public void restoreView() {
        showLayout(view);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void showLayout(View layout) {
        if (parentView == null) {
            // where the target view sits, read once before it is first swapped out
            parentView = (ViewGroup) view.getParent();
            viewIndex = parentView.indexOfChild(view);
            params = view.getLayoutParams();
        }
        currentView = layout;
        // If the view is already in the slot, only currentView changes, so repeated calls or
        // restoreView before any swap touch nothing.
        if (parentView.getChildAt(viewIndex) != layout) {
            // A view can have only one parent, and addView throws if layout is still attached
            // elsewhere.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            parentView.removeViewAt(viewIndex);
            parentView.addView(layout, viewIndex, params);
        }
    }

    @Override
    public View inflate(int layoutId) {
        return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
    }
}
