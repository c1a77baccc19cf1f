/*
 * Exercises RetrofitHttpHandler's form POST end to end and ResultErrorSubscriber's mapping of
 * exceptions to user messages, under Robolectric. Each test first runs StandInServers.start(). The
 * login helper sends one POST and pumps the main looper until one of the four callback methods
 * records a tagged string. That string shows which path (success, failure or network error) the
 * answer took. The message helper calls a subscriber's onError(Throwable) directly and captures
 * the text it passes to its onError(String).
 */
package com.solrolor.video.api.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.MalformedJsonException;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.api.ApiConfig;
import com.solrolor.video.api.callback.BaseResponseCallBack;
import com.solrolor.video.api.callback.IResponseResult;
import com.solrolor.video.api.callback.ResponseResult;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpHandlerTest {

    private static final String NET_ERROR = "服务器开小差了,稍后请重试!";

    @Before
    public void servers() {
        StandInServers.start();
    }

    /** Posts the login form to baseUrl + path; what reached the callback, once on the main thread. */
    private static String login(String baseUrl, String path, String pass) throws InterruptedException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("c", "login");
        params.put("mobile", StandInCatalogue.USER_MOBILE);
        params.put("pass", pass);
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals but still has to hand a value back.
        String[] got = new String[1];
        RetrofitHttpHandler.getInstance().httpPostForm(baseUrl, path, params, new BaseResponseCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessful(IResponseResult<String> responseResult) {
                got[0] = "ok " + responseResult.getResponseBody();
            }

            @Override
            public void onFailed(String errMsg) {
                got[0] = "failed " + errMsg;
            }

            @Override
            public void onNetError(String errMsg) {
                got[0] = "net " + errMsg;
            }
        }, new TypeToken<ResponseResult<String>>() {
        }.getType());
        // Returns null after 15 s with no callback, so a lost answer fails the assertion instead
        // of hanging the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (got[0] == null && System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, where the callback is delivered from the
            // request's thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got[0];
    }

    @Test
    public void postFormAnswersReachTheCallback() throws Exception {
        String pass = StandInCatalogue.USER_PASSWORD;
        // The right password makes onSuccessful receive the token that StandInCatalogue gives for
        // that mobile, as the response body.
        assertEquals("ok " + StandInCatalogue.tokenFor(StandInCatalogue.USER_MOBILE),
                login(ApiConfig.BASE_URL, ApiConfig.URL_SUFFIX, pass));
        assertEquals("failed 手机号码或密码错误", login(ApiConfig.BASE_URL, ApiConfig.URL_SUFFIX, "wrong"));
        // an HTML page where JSON is due: JsonUtils.fromJson swallows the parse error and gives null
        assertEquals("failed 数据解析异常", login(ApiConfig.BASE_URL, "/index.php", pass));
        // The host is unreachable, so the answer goes through onNetError, not onFailed.
        assertEquals("net " + NET_ERROR, login("http://nothing.invalid", ApiConfig.URL_SUFFIX, pass)); // HTTP 404
        ConnectivityManager cm = (ConnectivityManager) VideoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the handler reports through onFailed with its network-check
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("failed 请检查网络是否可用", login(ApiConfig.BASE_URL, ApiConfig.URL_SUFFIX, pass));
    }

    private static String message(Throwable e) {
        String[] got = new String[1];
        // An anonymous ResultErrorSubscriber that overrides only the protected onError(String), so
        // the message it chose can be read back.
        new ResultErrorSubscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(String s) {
            }

            @Override
            protected void onError(String errorMsg) {
                got[0] = errorMsg;
            }
        }.onError(e);
        return got[0];
    }

    @Test
    public void errorMessageFromTheCauseChain() {
        assertEquals("数据解析错误", message(new JsonParseException("bad")));
        assertEquals("数据解析错误", message(new JSONException("bad")));
        // the deepest exception that still has a cause decides
        assertEquals("数据解析错误", message(new RuntimeException(new JsonSyntaxException(new MalformedJsonException("bad")))));
        // Here the deepest exception with a cause is the RuntimeException itself, because
        // JsonParseException("bad") has none. That makes it a network error, not a parse error.
        assertEquals(NET_ERROR, message(new RuntimeException(new JsonParseException("bad"))));
        assertEquals(NET_ERROR, message(new UnknownHostException("nothing.invalid")));
        // A Retrofit HTTP 500 error with an empty body maps to the network message.
        assertEquals(NET_ERROR, message(new HttpException(Response.error(500, ResponseBody.create(null, "")))));
        assertEquals(NET_ERROR, message(new TimeoutException()));
        // A null throwable leaves the slot null, whether or not onError(String) runs.
        assertNull(message(null));
    }
}
