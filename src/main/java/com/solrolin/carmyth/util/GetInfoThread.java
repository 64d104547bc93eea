package com.solrolin.carmyth.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.solrolin.carmyth.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Sends one frame to the box over Wi-Fi and keeps its reply. The box's address is the
 * box_host / box_port setting of the app's resources.
 */
public class GetInfoThread extends Thread {

    private static final int TIMEOUT = 3000;
    private final byte[] frame;
    /**
     * Written by run on this thread and read by getBytes on another, hence volatile.
     */
    private volatile String bytes;

    public GetInfoThread(byte[] frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            // An IOException leaves bytes null, the same as no reply yet.
            bytes = Utils.printHexString(send(RxUtils.getContext(), frame));
        } catch (IOException e) {
            Log.e("GetInfoThread", "box not reached", e);
        }
    }

    /** The reply in hex ("" when the box closed without one), null until it has come. */
    public String getBytes() {
        return bytes;
    }

    /** Writes the frame to the box and reads its reply until the box closes or a read times out. */
    static byte[] send(Context context, byte[] frame) throws IOException {
        Resources resources = context.getResources();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(resources.getString(R.string.box_host),
                    resources.getInteger(R.integer.box_port)), TIMEOUT);
            // Each read waits at most TIMEOUT. A box that never closes still ends the call after 3
            // s of silence.
            socket.setSoTimeout(TIMEOUT);
            socket.getOutputStream().write(frame);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
            } catch (SocketTimeoutException e) {
                // the box kept the connection open: what came is the reply
            }
            return reply.toByteArray();
        } finally {
            // Closed on every path, including when connect or write throws.
            socket.close();
        }
    }
}
