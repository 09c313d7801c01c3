package com.torvibex.tahirpurhelpline.model;

import com.google.firebase.firestore.Exclude;

import java.util.Date;

/**
 * What every city update has. All update kinds live in the one "offers" collection and are told
 * apart by their "type" field, which each kind fixes and exposes through getType, so that every
 * write of an update (and every bookmark copy of it) stores it.
 */
public abstract class Update {

    private String documentId;
    private String name;
    private String userName;
    private String coverImage;
    private String description;
    private String phone;
    private String helplineDocId;
    private Date offerCreateDate;
    private final String type;

    protected Update(String type) {
        this.type = type;
    }

    /**
     * The document id is not a stored field; readers copy it in from the snapshot.
     */
    @Exclude
    public String getDocumentId() {
        return documentId;
    }

    @Exclude
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHelplineDocId() {
        return helplineDocId;
    }

    public void setHelplineDocId(String helplineDocId) {
        this.helplineDocId = helplineDocId;
    }

    public Date getOfferCreateDate() {
        return offerCreateDate;
    }

    public void setOfferCreateDate(Date offerCreateDate) {
        this.offerCreateDate = offerCreateDate;
    }

    public String getType() {
        return type;
    }
}
