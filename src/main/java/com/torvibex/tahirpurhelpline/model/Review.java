package com.torvibex.tahirpurhelpline.model;

import java.util.Date;

/**
 * One user's review of a helpline or service, stored under that user's id. The rating is a whole
 * number of stars, 1 to 5, which the star counters query.
 */
public class Review {

    private int rating;
    private String reviews;
    private String username;
    private String userimage;
    private Date date;

    public Review() {
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
