/*
 * Login screen: validates phone and password, passes them to LoginPresenter, and reacts to success
 * or failure through the LoginContract.IView methods. Register and forgot-password open a
 * WebViewActivity whose bundle is built from a JSON-encoded ParamsModel holding the matching site
 * page. A checkbox toggles whether the password field shows plain text.
 */
package com.solrolor.video.ui.login;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.framework.base.BaseAppCompatActivity;
import com.framework.util.JsonUtils;
import com.framework.util.KeyboardUtils;
import com.solrolor.video.R;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.presenter.LoginPresenter;
import com.solrolor.video.presenter.contract.LoginContract;
import com.solrolor.video.ui.home.MainActivity;
import com.solrolor.video.ui.home.WebViewActivity;
import com.solrolor.video.utils.ToastUtils;
import com.solrolor.video.utils.UIUtil;

public class LoginActivity extends BaseAppCompatActivity implements LoginContract.IView {

    @BindView(R.id.edt_phone)
    EditText mEdtPhone;
    @BindView(R.id.edt_pwd)
    EditText mEdtPwd;
    @BindView(R.id.tv_login)
    TextView mTvLogin;
    @BindView(R.id.chk_pwd)
    TextView mChkPwd;

    private LoginPresenter mPresenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        getWindow().setBackgroundDrawable(null);
        // The presenter is given this activity as its view; login() relies on it being set before
        // the login button is tapped.
        mPresenter = new LoginPresenter(this);
    }

    @OnClick({R.id.tv_register, R.id.tv_pwd_forgot, R.id.tv_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                readyGo(WebViewActivity.class, WebViewActivity.getBundle(getParams(true)));
                break;
            case R.id.tv_pwd_forgot:
                readyGo(WebViewActivity.class, WebViewActivity.getBundle(getParams(false)));
                break;
            case R.id.tv_login:
                // The keyboard is hidden first, whether or not the input then passes validation.
                KeyboardUtils.hideSoftInput(this);
                login();
                break;
        }
    }

    /**
     * Returns the JSON form of a ParamsModel with an empty first field and either the register
     * page or the password-recovery page as its URL, ready for WebViewActivity.getBundle.
     */
    private String getParams(boolean isRegister) {
        String info;
        if (isRegister) {
            ParamsModel paramsModel = new ParamsModel("", "https://www.videosite.example/index.php?c=register");
            info = JsonUtils.toJson(paramsModel);
        } else {
            ParamsModel paramsModel = new ParamsModel("", "https://www.videosite.example/index.php?c=login&f=getpass");
            info = JsonUtils.toJson(paramsModel);
        }
        return info;
    }

    private void login() {
        String phone = UIUtil.getViewText(mEdtPhone);
        String pwd = UIUtil.getViewText(mEdtPwd);
        // Checked in order, so with both fields empty only the phone message is shown; the
        // presenter is called only when both are non-empty.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(VideoApplication.getInstance(), "手机号码不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShortToast(VideoApplication.getInstance(), "请输入密码");
        } else {
            mPresenter.login(phone, pwd);
        }
    }

    @OnCheckedChanged(R.id.chk_pwd)
    void onCheckedChange(CompoundButton button, boolean checked) {
        // Swapping the transformation method changes only how the typed text is displayed, not the
        // text itself.
        if (checked) {
            //显示密码
            mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //隐藏密码
            mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
    }

    @Override
    public void loginSuccess() {
        readyGoThenKill(MainActivity.class);
    }

    @Override
    public void onFailed(String msg) {
        // The presenter's message is not shown; every failure displays the same fixed toast.
        showToast("登录失败");
    }
}
