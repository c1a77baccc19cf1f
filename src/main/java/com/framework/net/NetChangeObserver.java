/*
 * Callback base whose connect and disconnect hooks are empty, for subclasses to override.
 */
package com.framework.net;

public class NetChangeObserver {
    public void onNetConnected(NetUtils.NetType type) {
    }

    public void onNetDisConnect() {
    }
}
