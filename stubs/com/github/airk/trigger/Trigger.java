/*
 * Stand-in for the job-queue library's Trigger: runs each scheduled job's action on its thread as soon as its
 * network condition holds, keeps it until then (looked at again when connectivity changes) and drops it past
 * its deadline.
 */
package com.github.airk.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Trigger {
    private static Trigger instance;
    private final Context context;
    private final List<Job> pending = new ArrayList<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private Trigger(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runReady();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized Trigger getInstance(Context context) {
        if (instance == null) {
            instance = new Trigger(context);
        }
        return instance;
    }

    public void schedule(Job job) {
        synchronized (pending) {
            pending.add(job);
        }
        runReady();
    }

    private void runReady() {
        List<Job> ready = new ArrayList<>();
        synchronized (pending) {
            for (Iterator<Job> it = pending.iterator(); it.hasNext(); ) {
                Job job = it.next();
                if (System.currentTimeMillis() > job.deadline) {
                    it.remove();
                } else if (job.networkType == 0 || isConnected()) {
                    it.remove();
                    ready.add(job);
                }
            }
        }
        for (final Job job : ready) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    job.action.act();
                }
            };
            if (job.threadSpace == ThreadSpace.MAIN) {
                main.post(run);
            } else {
                background.execute(run);
            }
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
