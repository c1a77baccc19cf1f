/*
 * Declares the two outcomes a login view is told about: success, or failure with a message.
 */
package com.solrolor.video.presenter.contract;

public interface LoginContract {
    interface IView {

        void loginSuccess();

        void onFailed(String errorMsg);
    }
}
