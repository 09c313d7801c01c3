/*
 * Holds one helpline as a Firestore document maps to it, and carries it between Android screens as
 * a Parcel. Firestore builds it through the empty constructor and setters, and the Parcel
 * constructor rebuilds it from what writeToParcel wrote.
 */
package com.torvibex.tahirpurhelpline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

/**
 * A national or local helpline as Firestore maps it from "nationalhelplines" or "localhelplines",
 * passed on by Android as a Parcelable. userId is the user who added a local helpline.
 */
public class NationalHelpline implements Parcelable {

    private String docId;
    private String name;
    private String phone;
    private String logo;
    private String userId;

    /**
     * Firestore needs this empty constructor to create the object before calling the setters.
     */
    public NationalHelpline() {

    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected NationalHelpline(Parcel in) {
        docId = in.readString();
        name = in.readString();
        phone = in.readString();
        logo = in.readString();
        userId = in.readString();
    }

    /**
     * Android finds this field by its name, CREATOR, to rebuild helplines from a Parcel.
     */
    public static final Creator<NationalHelpline> CREATOR = new Creator<NationalHelpline>() {
        @Override
        public NationalHelpline createFromParcel(Parcel in) {
            return new NationalHelpline(in);
        }

        @Override
        public NationalHelpline[] newArray(int size) {
            return new NationalHelpline[size];
        }
    };

    @Exclude
    public String getDocId() {
        return docId;
    }

    @Exclude
    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor.
        dest.writeString(docId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(logo);
        dest.writeString(userId);
    }
}
