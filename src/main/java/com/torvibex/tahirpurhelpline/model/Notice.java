package com.torvibex.tahirpurhelpline.model;

/**
 * A public notice. Its expiry date is stored as shown, "MMM dd", with no year.
 */
public class Notice extends Update {

    private String expireDate;

    public Notice() {
        super("notice");
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
