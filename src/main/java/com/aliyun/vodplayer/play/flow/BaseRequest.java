/*
 * Base for one-shot requests. execute runs the subclass's doRequest, and doRequest reports its
 * outcome through notifySuccess or notifyError. The outcome travels as a Message with what set to
 * success or error, arg1 holding the code and obj holding the payload. In threaded mode the work
 * runs on the player's executor or a new thread, and the message is posted to a main-looper
 * Handler. Otherwise both the work and the callback run synchronously on the calling thread. The
 * runInThread flag should be set before execute.
 */
package com.aliyun.vodplayer.play.flow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.playback.VodPlayerImpl;

import java.util.concurrent.ExecutorService;

public abstract class BaseRequest {

    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;

    private Callback listener = null;
    private boolean runInThread = true;
    /**
     * Indirection that drops results when no listener was given, so notify calls never need a null
     * check.
     */
    private Callback callbackProxy = new Callback() {
        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg);
            }
        }

        @Override
        public void onSuccess(Object requestInfo) {
            if (listener != null) {
                listener.onSuccess(requestInfo);
            }
        }
    };

    /**
     * Bound to the main looper at construction, so threaded results always reach the Callback on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            BaseRequest.this.dispatchMessage(msg);
        }
    };

    public BaseRequest(Callback listener) {
        this.listener = listener;
    }

    private void dispatchMessage(Message msg) {
        if (msg.what == MSG_SUCCESS) {
            callbackProxy.onSuccess(msg.obj);
        } else if (msg.what == MSG_ERROR) {
            callbackProxy.onError(msg.arg1, (String) msg.obj);
        }
    }

    /**
     * Posts through the handler in threaded mode; otherwise dispatches at once, before notify
     * returns.
     */
    private void sendMessage(Message msg) {
        if (runInThread) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    /**
     * Handler messages come from the message pool, while the synchronous path uses a plain Message
     * that is never queued.
     */
    private Message obtainMessage() {
        Message msg;
        if (runInThread) {
            msg = handler.obtainMessage();
        } else {
            msg = new Message();
        }
        return msg;
    }

    public abstract void doRequest();

    public void notifyError(int code, String msgStr) {
        Message msg = obtainMessage();
        msg.what = MSG_ERROR;
        msg.arg1 = code;
        msg.obj = msgStr;
        sendMessage(msg);
    }

    public void notifySuccess(Object requstInfo) {
        Message msg = obtainMessage();
        msg.what = MSG_SUCCESS;
        msg.obj = requstInfo;
        sendMessage(msg);
    }

    public void setRunInThread(boolean inThread) {
        this.runInThread = inThread;
    }

    /**
     * In threaded mode this returns at once and the result arrives later; otherwise doRequest and
     * its callback both finish before it returns.
     */
    public void execute() {
        if (runInThread) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    doRequest();
                }
            };

            // Falls back to a new thread for each request when the player has no shared executor.
            ExecutorService executorService = VodPlayerImpl.getThreadExecutor();
            if (executorService == null) {
                new Thread(runnable).start();
            } else {
                executorService.execute(runnable);
            }
        } else {
            doRequest();
        }
    }

    public interface Callback<T> {
        void onError(int code, String msg);

        void onSuccess(T info);
    }
}
