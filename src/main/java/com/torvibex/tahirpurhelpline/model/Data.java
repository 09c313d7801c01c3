package com.torvibex.tahirpurhelpline.model;

/**
 * The "data" payload of a push, sent as JSON (Gson writes these fields by name). The receiving
 * device gets each field as a string: the notification shows title, body and icon, and a tap
 * opens the screen that type names with docId.
 */
public class Data {

    private String user;
    private String body;
    private String title;
    private String sent;
    private int icon;
    private String docId;
    private String type;

    public Data(String user, String body, String title, String sent, int icon, String docId, String type) {
        this.user = user;
        this.body = body;
        this.title = title;
        this.sent = sent;
        this.icon = icon;
        this.docId = docId;
        this.type = type;
    }
}
