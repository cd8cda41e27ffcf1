/*
 * Runs poll on a background HandlerThread that resume creates and pause quits; each poll schedules
 * the next one after it finishes.
 */
package com.quanenor.tma.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import app.net.message.Message;

/**
 * Polls a dispatch server on a thread of its own while resumed and hands each reply to the
 * listener, if there is one.
 */
public abstract class Poller {
    public interface Listener {
        void onPolled(Message reply);
    }

    protected final Listener listener;
    private final String tag;
    private final long interval;
    private HandlerThread thread = null;

    protected Poller(Listener listener, String tag, long interval) {
        this.listener = listener;
        this.tag = tag;
        this.interval = interval;
    }

    /**
     * One poll; runs on the poller's thread.
     */
    protected abstract void poll();

    public synchronized void resume() {
        // While a thread is running, resume is a no-op, so repeated calls never start a second
        // loop.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(tag + getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                poll();
                // The delay starts after poll returns: with a 5000 ms interval and a 1000 ms poll,
                // polls begin 6000 ms apart.
                handler.postDelayed(this, interval);
            }
        });
    }

    /**
     * Quitting the thread drops the next poll.
     */
    public synchronized void pause() {
        if (thread != null) {
            thread.quit();
            // Clearing the field lets a later resume start a fresh thread.
            thread = null;
        }
    }

    protected void handOn(Message reply) {
        // A null listener is allowed, and replies are then dropped.
        if (listener != null) {
            listener.onPolled(reply);
        }
    }
}
