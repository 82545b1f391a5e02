/*
 * Keeps one app-wide map from receivers to intent filters and delivers each broadcast by posting
 * it to the main looper. At delivery, the receivers whose filter lists the intent's action are
 * collected under a lock and then called one after another.
 */
package com.ixrilia.mycalendar.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcaster. Intents never leave the app, and receivers are called on the main
 * thread whichever thread sends.
 */
public class BroadcastHelper {
    private static BroadcastHelper instance;

    private final Context context;
    private final HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    private BroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the singleton does not hold on to a
            // caller's Activity or other short-lived context.
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            // The map is keyed by receiver, so registering the same receiver again replaces its
            // earlier filter.
            receivers.put(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public void sendBroadcast(final Intent intent) {
        // Delivery is always posted, even when the sender is already on the main thread, so
        // receivers run in a later message and never inside sendBroadcast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Targets are copied out under the lock and called after it is released, so a
                // receiver can register or unregister during onReceive without changing the map
                // while it is being walked.
                ArrayList<BroadcastReceiver> targets = new ArrayList<>();
                synchronized (receivers) {
                    for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                        // Only the action is compared; the filter's categories and data are not
                        // checked.
                        if (entry.getValue().hasAction(intent.getAction())) {
                            targets.add(entry.getKey());
                        }
                    }
                }
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }
}
