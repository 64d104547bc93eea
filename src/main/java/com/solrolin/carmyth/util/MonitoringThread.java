package com.solrolin.carmyth.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Polls the box over Wi-Fi while _run: sends the request, hands the listener the reply (one hex
 * text a byte), waits a little, and again.
 */
public class MonitoringThread extends Thread {

    private static final int PAUSE = 500;
    public volatile boolean _run;
    private final byte[] request;
    private final Context context;
    /**
     * Volatile so that a listener set from another thread is seen by the polling loop.
     */
    private volatile Listener listener;

    public MonitoringThread(byte[] request, Context context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public void run() {
        // The page also posts this to its Handler: only the thread itself polls.
        if (Thread.currentThread() != this) return;
        while (_run) {
            try {
                byte[] reply = GetInfoThread.send(context, request);
                // Read once so a listener cleared in the meantime is never called as null.
                Listener listener = this.listener;
                // Empty replies are dropped without calling the listener.
                if (reply.length > 0 && listener != null) {
                    String[] s = new String[reply.length];
                    for (int i = 0; i < reply.length; i++) {
                        // No zero padding is added: 0x05 becomes "5" and 0xAB becomes "ab".
                        s[i] = Integer.toHexString(reply[i] & 0xff);
                    }
                    listener.up(s);
                }
            } catch (IOException e) {
                Log.e("MonitoringThread", "box not reached", e);
            }
            try {
                Thread.sleep(PAUSE);
            } catch (InterruptedException e) {
                // An interrupt ends polling at once, whatever _run holds.
                return;
            }
        }
    }

    public void set_run(boolean run) {
        _run = run;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void up(String[] s);
    }
}
