/*
 * Posts phone and password as a form with c=login. On success it writes the returned body into the
 * shared preferences under "Token" before telling the view. Server errors and network errors both
 * reach the view's onFailed.
 */
package com.solrolor.video.presenter;

import com.framework.util.SharedpreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.solrolor.video.api.ApiConfig;
import com.solrolor.video.api.callback.BaseResponseCallBack;
import com.solrolor.video.api.callback.IResponseResult;
import com.solrolor.video.api.callback.ResponseResult;
import com.solrolor.video.api.retrofit.RetrofitHttpHandler;
import com.solrolor.video.presenter.contract.LoginContract;
import com.solrolor.video.utils.UIUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 登录, 成功后保存token
 */
public class LoginPresenter {

    private LoginContract.IView mView;

    public LoginPresenter(LoginContract.IView view) {
        this.mView = view;
    }

    public void login(String phone, String pwd) {
        // Insertion order keeps the form fields as c, mobile, pass.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("c", "login");
        params.put("mobile", phone);
        params.put("pass", pwd);
        RetrofitHttpHandler.getInstance().httpPostForm(ApiConfig.URL_SUFFIX, params, new BaseResponseCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessful(IResponseResult<String> responseResult) {
                // SharedpreferenceUtils stores a String with putString; a null body would be saved
                // as the text "null".
                SharedpreferenceUtils.put(UIUtil.getContext(), "Token", responseResult.getResponseBody());
                mView.loginSuccess();
            }

            @Override
            public void onFailed(String errMsg) {
                mView.onFailed(errMsg);
            }

            @Override
            public void onNetError(String errMsg) {
                mView.onFailed(errMsg);
            }
        }, new TypeToken<ResponseResult<String>>() {
        }.getType());
    }
}
