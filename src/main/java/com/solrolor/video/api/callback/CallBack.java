/*
 * Two-outcome callback that delivers either a value or a failure message.
 */
package com.solrolor.video.api.callback;

public interface CallBack<T> {
    void onSuccessful(T t);

    void onFailed(String msg);
}
