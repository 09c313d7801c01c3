/*
 * Holds one directory entry with contact details, a category and its id, a company, address, about
 * text, review count, type, image and cover image, plus several Boolean flags. Firestore maps it
 * through the no-argument constructor and the getters and setters, with the document id excluded.
 * The Parcelable half carries the nullable Boolean and Integer fields with a marker byte each, so
 * null, true and false all come through a Parcel. The read order in the Parcel constructor must
 * match writeToParcel exactly, and that order differs from both the field list and the full
 * constructor's argument order.
 */
package com.torvibex.tahirpurhelpline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

public class Helpline implements Parcelable {

    private String documentId;
    private String name;
    private String category;
    private String phone;
    private String categoryId;
    private String company;
    /**
     * Boxed Booleans start false but can become null through a setter, the full constructor or a
     * Parcel with marker 0; unboxing a null one, as in if (getStar()), throws a
     * NullPointerException.
     */
    private Boolean basic = false;
    private Boolean star = false;
    private Boolean business = false;
    private Boolean verified = false;
    private String address;
    private String about;
    /**
     * Null means no count is held; in a Parcel this field is preceded by a presence byte.
     */
    private Integer reviews;
    private String type;
    private String image;
    private String coverimage;
    private Boolean adUser = false;


    /**
     * Firestore builds entries through this constructor and then the setters.
     */
    public Helpline() {

    }

    /**
     * Parcel order here is documentId, name, category, phone, categoryId, company, basic, star,
     * business, address, about, type, reviews, image, coverimage, adUser, verified, with verified
     * last even though it sits beside business in the fields.
     */
    protected Helpline(Parcel in) {
        documentId = in.readString();
        name = in.readString();
        category = in.readString();
        phone = in.readString();
        categoryId = in.readString();
        company = in.readString();
        // Nullable booleans are stored as 0 = null, 1 = true, 2 = false
        byte tmpBasic = in.readByte();
        // Worked example: byte 2 is not 0, and 2 == 1 is false, so basic becomes false; byte 0
        // gives null, byte 1 gives true.
        basic = tmpBasic == 0 ? null : tmpBasic == 1;
        byte tmpStar = in.readByte();
        star = tmpStar == 0 ? null : tmpStar == 1;
        byte tmpBusiness = in.readByte();
        business = tmpBusiness == 0 ? null : tmpBusiness == 1;
        address = in.readString();
        about = in.readString();
        type = in.readString();
        // A 0 marker means no int follows, so nothing more is read for reviews; any other marker
        // is followed by the int.
        if (in.readByte() == 0) {
            reviews = null;
        } else {
            reviews = in.readInt();
        }
        image = in.readString();
        coverimage = in.readString();
        byte tmpAdUser = in.readByte();
        adUser = tmpAdUser == 0 ? null : tmpAdUser == 1;
        byte tmpVerified = in.readByte();
        verified = tmpVerified == 0 ? null : tmpVerified == 1;
    }

    public static final Creator<Helpline> CREATOR = new Creator<Helpline>() {
        @Override
        public Helpline createFromParcel(Parcel in) {
            return new Helpline(in);
        }

        @Override
        public Helpline[] newArray(int size) {
            return new Helpline[size];
        }
    };

    /**
     * Argument order differs from the Parcel order: reviews comes before image, adUser and
     * verified, and type is last, so calls must be matched against this signature.
     */
    public Helpline(String documentId, String name, String category, String phone, String categoryId, String company, Boolean basic, Boolean star, Boolean business, String address, String about, Integer reviews, String image, String coverimage, Boolean adUser, Boolean verified, String type) {
        this.documentId = documentId;
        this.name = name;
        this.category = category;
        this.phone = phone;
        this.categoryId = categoryId;
        this.company = company;
        this.basic = basic;
        this.star = star;
        this.business = business;
        this.address = address;
        this.about = about;
        this.reviews = reviews;
        this.image = image;
        this.coverimage = coverimage;
        this.adUser = adUser;
        this.verified = verified;
        this.type = type;
    }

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Can return null, as can the other Boolean getters here.
     */
    public Boolean getBasic() {
        return basic;
    }

    public void setBasic(Boolean basic) {
        this.basic = basic;
    }

    public Boolean getStar() {
        return star;
    }

    public void setStar(Boolean star) {
        this.star = star;
    }

    public Boolean getBusiness() {
        return business;
    }

    public void setBusiness(Boolean business) {
        this.business = business;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public Integer getReviews() {
        return reviews;
    }

    public void setReviews(Integer reviews) {
        this.reviews = reviews;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    public Boolean getAdUser() {
        return adUser;
    }

    public void setAdUser(Boolean adUser) {
        this.adUser = adUser;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; a change to either side must be made
     * on both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentId);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(phone);
        dest.writeString(categoryId);
        dest.writeString(company);
        // The nested ternary maps null to 0, true to 1 and false to 2, for example star = true
        // writes 1.
        dest.writeByte((byte) (basic == null ? 0 : basic ? 1 : 2));
        dest.writeByte((byte) (star == null ? 0 : star ? 1 : 2));
        dest.writeByte((byte) (business == null ? 0 : business ? 1 : 2));
        dest.writeString(address);
        dest.writeString(about);
        dest.writeString(type);
        // The presence byte lets a null count round-trip as null instead of failing on unboxing in
        // writeInt.
        if (reviews == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(reviews);
        }
        dest.writeString(image);
        dest.writeString(coverimage);
        dest.writeByte((byte) (adUser == null ? 0 : adUser ? 1 : 2));
        dest.writeByte((byte) (verified == null ? 0 : verified ? 1 : 2));
    }
}
