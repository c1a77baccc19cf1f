/*
 * Base activity that fixes the setup order for its subclasses. It registers with BaseAppManager,
 * passes intent extras to getBundleExtras, sets the layout, binds views and builds a
 * VaryViewHelperController when a loading target exists. Only then does it call
 * initViewsAndEvents, so subclasses already have bound views there. It unregisters on finish and
 * on destroy.
 */
package com.framework.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.framework.loading.VaryViewHelperController;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    protected final String TAG_LOG = getClass().getSimpleName();

    protected VaryViewHelperController mVaryViewHelperController;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppManager.getInstance().addActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        setContentView(getContentViewLayoutID());
        // bound after setContentView; a screen without a $$ViewBinder gets Unbinder.EMPTY
        mUnbinder = ButterKnife.bind(this);
        // getLoadingTargetView is called twice, so it should return the same view both times; when
        // it returns null, mVaryViewHelperController stays null.
        if (getLoadingTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
        }
        initViewsAndEvents();
    }

    @Override
    public void finish() {
        super.finish();
        BaseAppManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        // Also covers destruction without finish; after finish, removing an element that is no
        // longer in the list does nothing.
        BaseAppManager.getInstance().removeActivity(this);
    }

    protected void getBundleExtras(Bundle extras) {
    }

    protected abstract int getContentViewLayoutID();

    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(this, clazz).putExtras(bundle));
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
