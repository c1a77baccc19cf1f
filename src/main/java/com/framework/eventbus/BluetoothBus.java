/*
 * Process-wide event bus built on one serialized publish subject. Any object posted is pushed to
 * current subscribers, and each subscriber sees only those later events whose runtime type matches
 * the class it asked for.
 */
package com.framework.eventbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class BluetoothBus {
    /**
     * Declared volatile so the double-checked creation in getDefault hands other threads a fully
     * built instance.
     */
    private static volatile BluetoothBus bluetoothBus;
    private final Subject subjectBus;

    private BluetoothBus() {
        // The serialized wrapper lets post be called from several threads without interleaving
        // deliveries.
        subjectBus = new SerializedSubject<>(PublishSubject.create());
    }

    public static BluetoothBus getDefault() {
        if (bluetoothBus == null) {
            synchronized (BluetoothBus.class) {
                if (bluetoothBus == null) {
                    bluetoothBus = new BluetoothBus();
                }
            }
        }
        return bluetoothBus;
    }


    public void post(Object obj) {
        subjectBus.onNext(obj);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return subjectBus.ofType(eventType);
    }
}
