package com.torvibex.tahirpurhelpline.model;

/**
 * The body of one FCM send request: the payload and the device token it goes to.
 */
public class Sender {

    private Data data;
    private String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
