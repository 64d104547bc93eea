package com.solrolin.carmyth.util;

import android.content.Context;

// SKELETON
public class MonitoringThread extends Thread {
    public boolean _run;

    public MonitoringThread(byte[] request, Context context) {
    }

    public void set_run(boolean run) {
        _run = run;
    }

    public void setListener(Listener listener) {
    }

    public interface Listener {
        void up(String[] s);
    }
}
