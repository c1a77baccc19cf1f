package com.solrolor.video.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 观察者 工具类
 */
public class ObservableUtil {

    /**
     * 倒计时, 每秒发出剩余秒数, 从 seconds 到 0
     *
     * @param seconds 秒
     */
    public static Observable<Long> countDownObservable(int seconds) {
        // Emits seconds+1 values, first at once, e.g. seconds=3 gives 3,2,1,0 over three seconds;
        // runs on the interval scheduler, not the main thread.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(aLong -> seconds - aLong);
    }

    /**
     * 计时器
     *
     * @param delaySeconds 秒
     */
    public static Observable<Long> timer(int delaySeconds) {
        // Emits a single 0 after the delay, delivered on the Android main thread.
        return Observable.timer(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

}
