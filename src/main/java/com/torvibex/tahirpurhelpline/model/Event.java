package com.torvibex.tahirpurhelpline.model;

/**
 * An event. Its date and time are stored as shown, "MMM dd" and "hh:mm a", with no year and no
 * time zone.
 */
public class Event extends Update {

    private String expireDate;
    private String eventTime;

    public Event() {
        super("event");
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
