/*
 * Base fragment that inflates its layout, binds its views, optionally subscribes to EventCenter
 * events on the main thread, and then calls initViewsAndEvents. Visibility is recomputed from
 * three inputs, the resumed state, the hidden state and the user visible hint, in each callback
 * that can change one of them. updateUserVisible turns each real change into exactly one callback.
 * The event subscription and the view binding are released in onDestroyView.
 */
package com.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.framework.eventbus.BluetoothBus;
import com.framework.eventbus.EventCenter;
import com.framework.loading.VaryViewHelperController;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A fragment that tells its subclass when the user first sees it (onFirstUserVisible, once), sees it
 * again (onUserVisible) and stops seeing it (onUserInvisible): it is seen while resumed, not hidden
 * and with the user visible hint set.
 */
public abstract class BaseLazyFragment extends Fragment {

    protected final String TAG_LOG = getClass().getSimpleName();

    protected Context mContext;

    protected VaryViewHelperController mVaryViewHelperController;

    private Unbinder mUnbinder;
    private Subscription mEventSubscription;
    /**
     * Cleared on the first visible transition and kept with the instance, so onFirstUserVisible
     * runs once even if the view is recreated.
     */
    private boolean isFirstVisible = true;
    /**
     * The last visibility reported; it starts false, so the first true result counts as a change.
     */
    private boolean isUserVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        if (getLoadingTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
        }
        if (isBindEventBusHere()) {
            // The subscription is made only when the subclass opts in; otherwise the field stays
            // null, which onDestroyView checks.
            mEventSubscription = BluetoothBus.getDefault().toObserverable(EventCenter.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onEventComming);
        }
        initViewsAndEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserVisible(isResumed() && !isHidden() && getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always reports not visible, whatever the hint and hidden state are.
        updateUserVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Uses the hidden value passed in rather than reading isHidden.
        updateUserVisible(isResumed() && !hidden && getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager sets the hint before the fragment is resumed, isResumed is false and
        // nothing fires; onResume picks up the hint later.
        updateUserVisible(isResumed() && !isHidden() && isVisibleToUser);
    }

    private void updateUserVisible(boolean visible) {
        // Ignoring repeats gives one callback per transition; for example, onResume followed by
        // setUserVisibleHint(true) fires onFirstUserVisible only once.
        if (visible == isUserVisible) {
            return;
        }
        isUserVisible = visible;
        if (!visible) {
            onUserInvisible();
        } else if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mEventSubscription != null) {
            mEventSubscription.unsubscribe();
            mEventSubscription = null;
        }
        // mUnbinder is set only in onViewCreated, so this relies on the view having been created.
        mUnbinder.unbind();
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(getActivity(), clazz).putExtras(bundle));
    }

    protected abstract int getContentViewLayoutID();

    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    protected abstract boolean isBindEventBusHere();

    protected abstract void onEventComming(EventCenter eventCenter);

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();
}
