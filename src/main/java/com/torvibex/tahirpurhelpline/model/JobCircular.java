package com.torvibex.tahirpurhelpline.model;

/**
 * A job circular. Its closing date is stored as shown, "MMM dd", with no year.
 */
public class JobCircular extends Update {

    private String expireDate;

    public JobCircular() {
        super("jobcircular");
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
