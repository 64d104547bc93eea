package com.solrolin.carmyth.util;

// SKELETON
public class GetInfoThread extends Thread {
    public GetInfoThread(byte[] frame) {
    }

    public String getBytes() {
        return null;
    }
}
