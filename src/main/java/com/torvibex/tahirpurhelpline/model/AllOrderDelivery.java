/*
 * Holds one order record: the buyer's name and phone, the delivery address, the total as text, the
 * bkashno value, the ordered items as strings, the order date and a delivered flag. Firestore maps
 * it through the no-argument constructor and the getter and setter pairs, while the document id is
 * kept out of the stored fields. The Parcelable half lets a record be passed between Android
 * components, and it only works while the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.torvibex.tahirpurhelpline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.Date;

public class AllOrderDelivery implements Parcelable {

    private String documentid;
    private String username;
    private String userphone;
    private String deliveryaddress;
    private String totalamount;
    private String bkashno;
    private ArrayList<String> orderitems;
    private Date orderDate;
    /**
     * Starts false, so a record built empty and never updated counts as not delivered.
     */
    private boolean delivered = false;

    /**
     * Firestore needs this public no-argument constructor to build the object before it calls the
     * setters.
     */
    public AllOrderDelivery() {

    }

    /**
     * Reads mirror writeToParcel one for one; moving a read or a write here shifts every later
     * field into the wrong slot.
     */
    protected AllOrderDelivery(Parcel in) {
        documentid = in.readString();
        username = in.readString();
        userphone = in.readString();
        deliveryaddress = in.readString();
        totalamount = in.readString();
        bkashno = in.readString();
        // A null list written by writeStringList comes back here as null, not as an empty list.
        orderitems = in.createStringArrayList();
        // The date travels as epoch milliseconds; -1 stands for a date not set yet.
        long orderTime = in.readLong();
        orderDate = orderTime == -1 ? null : new Date(orderTime);
        // Any nonzero byte reads as true; the writer only ever uses 1 or 0.
        delivered = in.readByte() != 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds objects from a Parcel;
     * newArray serves typed arrays.
     */
    public static final Creator<AllOrderDelivery> CREATOR = new Creator<AllOrderDelivery>() {
        @Override
        public AllOrderDelivery createFromParcel(Parcel in) {
            return new AllOrderDelivery(in);
        }

        @Override
        public AllOrderDelivery[] newArray(int size) {
            return new AllOrderDelivery[size];
        }
    };

    public AllOrderDelivery(String documentid, String username, String userphone, String deliveryaddress, String totalamount, String bkashno, ArrayList<String> orderitems, Date orderDate, boolean delivered) {
        this.documentid = documentid;
        this.username = username;
        this.userphone = userphone;
        this.deliveryaddress = deliveryaddress;
        this.totalamount = totalamount;
        this.bkashno = bkashno;
        this.orderitems = orderitems;
        this.orderDate = orderDate;
        this.delivered = delivered;
    }

    @Exclude
    public String getDocumentid() {
        return documentid;
    }

    @Exclude
    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getDeliveryaddress() {
        return deliveryaddress;
    }

    public void setDeliveryaddress(String deliveryaddress) {
        this.deliveryaddress = deliveryaddress;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getBkashno() {
        return bkashno;
    }

    public void setBkashno(String bkashno) {
        this.bkashno = bkashno;
    }

    /**
     * Returns the held list itself, so a caller's edits change this record.
     */
    public ArrayList<String> getOrderitems() {
        return orderitems;
    }

    public void setOrderitems(ArrayList<String> orderitems) {
        this.orderitems = orderitems;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentid);
        dest.writeString(username);
        dest.writeString(userphone);
        dest.writeString(deliveryaddress);
        dest.writeString(totalamount);
        dest.writeString(bkashno);
        // Writes nothing about the list's type, only its size and strings, which is why the reader
        // uses createStringArrayList.
        dest.writeStringList(orderitems);
        // A date not set yet, as on a new order, is written as -1.
        dest.writeLong(orderDate != null ? orderDate.getTime() : -1);
        dest.writeByte((byte) (delivered ? 1 : 0));
    }
}
