/*
 * Keeps one instance per process; the application name of the first getInstance call is stamped on
 * every message. send builds a Bundle of string pairs and, under the instance lock, either queues
 * the Message or hands it to deliver. The ServiceConnection flushes the queue under that same lock
 * when the monitor connects. bindService must run before sends, or messages are dropped rather
 * than queued.
 */
package com.cyratra.androidinternal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyratra.androidinternal.utils.MonitorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the SDK monitor, a separate developer app: it binds to the monitor's service and sends
 * it the SDK's logs, network calls and placement events as Messages. What is sent while the service
 * is bound but not yet connected is kept and sent once it connects; while unbound nothing is sent.
 */
public class MonitorManager {
    /**
     * The monitor's service component, addressed explicitly by package and class.
     */
    static final String SERVICE = MonitorUtils.SDK_MONITOR_PACKAGE + ".SdkMonitorService";
    /**
     * The Message.what codes the monitor tells the message kinds apart by; each send method uses
     * exactly one.
     */
    static final int MSG_GET_FEATURE_SET = 1, MSG_NETWORK_CALL = 2, MSG_LOG = 3, MSG_RENDER_SUCCESS = 4,
            MSG_RENDER_FAILED = 5, MSG_MONITOR_DATA = 6, MSG_CLICKED = 7, MSG_API_EVENT = 8;
    private static MonitorManager sInstance;
    private final String mApplicationName;
    private Messenger mService;
    /**
     * Set only from bindService's result; together with a null mService, it decides that a message
     * is queued rather than dropped.
     */
    private boolean mBound;
    /**
     * Messages waiting for the first connection; guarded by this instance's lock and emptied on
     * flush or unbind.
     */
    private final List<Message> mPending = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same lock as send, so a concurrent send either lands in mPending before the flush or
            // sees mService already set and goes straight out.
            synchronized (MonitorManager.this) {
                mService = new Messenger(service);
                for (Message message : mPending) {
                    deliver(message);
                }
                mPending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound stays true here, so later sends queue again until the service reconnects.
            mService = null;
        }
    };

    private MonitorManager(String applicationName) {
        mApplicationName = applicationName;
    }

    /**
     * The argument matters only on the first call; after that it is ignored and the same instance
     * comes back.
     */
    public static synchronized MonitorManager getInstance(String applicationName) {
        if (sInstance == null) {
            sInstance = new MonitorManager(applicationName);
        }
        return sInstance;
    }

    public void bindService(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(MonitorUtils.SDK_MONITOR_PACKAGE, SERVICE));
        // Binding on the application context keeps it from being tied to one activity; false here,
        // for example when the monitor app isn't installed, means every later message is dropped.
        mBound = context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void unbindService(Context context) {
        context.getApplicationContext().unbindService(mConnection);
        mService = null;
        mBound = false;
        // Queued messages are thrown away, not sent.
        mPending.clear();
    }

    public void sendGetFeatureSet(Messenger replyTo, String featureSetJson) {
        send(MSG_GET_FEATURE_SET, replyTo, "featureSet", featureSetJson);
    }

    public void sendNetworkCall(long timestamp, String url) {
        // Bundle values here are all strings, so the timestamp goes as its decimal text.
        send(MSG_NETWORK_CALL, null, "url", url, "timestamp", String.valueOf(timestamp));
    }

    public void sendLogMessage(String message) {
        send(MSG_LOG, null, "log", message);
    }

    public void sendWebPlacementRenderSuccess(String placementId, String sdkType, String placementName, Messenger replyTo) {
        send(MSG_RENDER_SUCCESS, replyTo, "placementId", placementId, "sdkType", sdkType, "placementName", placementName);
    }

    public void sendWebPlacementRenderFailed(String placementId, String sdkType, String placementName, Messenger replyTo) {
        send(MSG_RENDER_FAILED, replyTo, "placementId", placementId, "sdkType", sdkType, "placementName", placementName);
    }

    public void sendWebPlacementMonitorData(String placementId, String data, String extraData) {
        send(MSG_MONITOR_DATA, null, "placementId", placementId, "data", data, "extraData", extraData);
    }

    public void sendWebPlacementClicked(String placementId) {
        send(MSG_CLICKED, null, "placementId", placementId);
    }

    /** A native placement's event ("available", "visible"), with its handler for the monitor's commands. */
    public void sendApiPlacementEvent(String placementId, String event, Messenger replyTo) {
        send(MSG_API_EVENT, replyTo, "placementId", placementId, "event", event);
    }

    /**
     * Pairs are read two at a time, so an odd trailing key is skipped: ("log", "x") gives
     * {applicationName, log=x}.
     */
    private synchronized void send(int what, Messenger replyTo, String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("applicationName", mApplicationName);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        // Bound but not connected: queue. Connected: send. Unbound: deliver, which finds no
        // service and drops it.
        if (mService == null && mBound) {
            mPending.add(message);
        } else {
            deliver(message);
        }
    }

    private void deliver(Message message) {
        if (mService == null) {
            return;
        }
        try {
            mService.send(message);
        } catch (RemoteException e) {
            mService = null;
        }
    }
}
