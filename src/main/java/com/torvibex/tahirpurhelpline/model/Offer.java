package com.torvibex.tahirpurhelpline.model;

import java.util.ArrayList;

/**
 * A shop's offer. The expiry date is stored as "MMMM dd, yyyy"; each offer item is one string,
 * "name, four spaces, then value and type". The category is the category's name, categoryId its
 * document id.
 */
public class Offer extends Update {

    private String userProfile;
    private boolean helplineVerified;
    private String category;
    private String categoryId;
    private String expireDate;
    private String terms;
    private ArrayList<String> offerItems;

    public Offer() {
        super("offer");
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public boolean isHelplineVerified() {
        return helplineVerified;
    }

    public void setHelplineVerified(boolean helplineVerified) {
        this.helplineVerified = helplineVerified;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    /**
     * An ArrayList, because the items travel as a string list extra.
     */
    public ArrayList<String> getOfferItems() {
        return offerItems;
    }

    public void setOfferItems(ArrayList<String> offerItems) {
        this.offerItems = offerItems;
    }
}
