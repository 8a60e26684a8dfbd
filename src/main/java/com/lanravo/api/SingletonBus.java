package com.lanravo.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app-wide Otto bus. Events are posted on the main thread; while paused they are queued and
 * delivered when the bus is resumed. A pause holds only while no activity is registered: an
 * activity that stops after the next one resumed does not pause the bus for that one.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus();
    private final List<Object> mQueue = new ArrayList<>();
    private final Set<Object> mActivities = new HashSet<>();
    private boolean mPaused;

    public void register(Object aSubscriber) {
        mBus.register(aSubscriber);
        if (aSubscriber instanceof Activity) {
            mActivities.add(aSubscriber);
        }
    }

    public void unregister(Object aSubscriber) {
        mBus.unregister(aSubscriber);
        mActivities.remove(aSubscriber);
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
        mPaused = aPaused && mActivities.isEmpty();
        if (!mPaused) {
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
