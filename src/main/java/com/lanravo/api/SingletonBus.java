package com.lanravo.api;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide Otto bus. Events are posted on the main thread; while paused they are queued and
 * delivered when the bus is resumed.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus();
    private final List<Object> mQueue = new ArrayList<>();
    private boolean mPaused;

    public void register(Object aSubscriber) {
        mBus.register(aSubscriber);
    }

    public void unregister(Object aSubscriber) {
        mBus.unregister(aSubscriber);
    }

    public void post(final Object aEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(aEvent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(aEvent);
                }
            });
        }
    }

    public void setPaused(boolean aPaused) {
        mPaused = aPaused;
        if (!aPaused) {
            List<Object> queued = new ArrayList<>(mQueue);
            mQueue.clear();
            for (Object event : queued) {
                post(event);
            }
        }
    }

    private void deliver(Object aEvent) {
        if (mPaused) {
            mQueue.add(aEvent);
        } else {
            mBus.post(aEvent);
        }
    }
}
