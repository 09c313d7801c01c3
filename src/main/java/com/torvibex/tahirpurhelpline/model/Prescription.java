/*
 * Holds one prescription request: who sent it and how to reach them, an address, a note, the
 * prescription image, five status flags, a medicine count, a delivery phone, an amount, a total
 * text, a bkashTransactionId and two dates. Firestore maps it through the no-argument constructor
 * and the getters and setters, with the document id excluded and both dates marked
 * @ServerTimestamp. The Parcelable half carries every field except prescriptioncreated, in an
 * order the Parcel constructor must read exactly as writeToParcel writes it. The five flags are
 * plain booleans, so each is always true or false, never null.
 */
package com.torvibex.tahirpurhelpline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Prescription implements Parcelable {

    private String documentid;
    private String userid;
    private String name;
    private String phone;
    private String address;
    private String note;
    private String prescriptionimage;
    /**
     * All five status flags start false, so a newly built prescription has none of them set.
     */
    private boolean delivered = false;
    private boolean amountsend = false;
    private boolean addedqueue = false;
    private boolean canceled = false;
    private boolean decliened = false;
    /**
     * A primitive int, so it starts at 0 and travels in a Parcel as a plain int with no null case.
     */
    private int medicine;
    private String deliveryPhone;
    private String amount;
    private String totaltext;
    private String bkashTransactionId;

    @ServerTimestamp
    private Date prescriptioncreated;

    /**
     * Same rule as above: writing while this is still null stamps it with the server time.
     */
    @ServerTimestamp
    private Date prescriptionDelivered;

    /**
     * Firestore builds prescriptions through this constructor and then the setters.
     */
    public Prescription() {

    }

    /**
     * Reads follow writeToParcel field by field; prescriptioncreated is neither written nor read.
     */
    protected Prescription(Parcel in) {
        documentid = in.readString();
        userid = in.readString();
        name = in.readString();
        phone = in.readString();
        address = in.readString();
        note = in.readString();
        prescriptionimage = in.readString();
        // Each flag reads true for any nonzero byte; the writer only uses 1 and 0.
        delivered = in.readByte() != 0;
        amountsend = in.readByte() != 0;
        addedqueue = in.readByte() != 0;
        canceled = in.readByte() != 0;
        decliened = in.readByte() != 0;
        medicine = in.readInt();
        // From here on, the Parcel order is amount, totaltext, deliveryPhone, bkashTransactionId,
        // which differs from the field declarations where deliveryPhone comes first.
        amount = in.readString();
        totaltext = in.readString();
        deliveryPhone = in.readString();
        bkashTransactionId = in.readString();
        // The date travels as epoch milliseconds; -1 stands for a date not set yet.
        long deliveredTime = in.readLong();
        prescriptionDelivered = deliveredTime == -1 ? null : new Date(deliveredTime);
    }

    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    /**
     * Argument order follows the Parcel order for the string fields (amount, totaltext,
     * deliveryPhone, bkashTransactionId) and ends with the two dates.
     */
    public Prescription(String documentid, String userid, String name, String phone, String address, String note, String prescriptionimage, boolean delivered, boolean amountsend, boolean addedqueue, boolean canceled, boolean decliened, int medicine, String amount, String totaltext, String deliveryPhone, String bkashTransactionId, Date prescriptioncreated, Date prescriptionDelivered) {
        this.documentid = documentid;
        this.userid = userid;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.note = note;
        this.prescriptionimage = prescriptionimage;
        this.delivered = delivered;
        this.amountsend = amountsend;
        this.addedqueue = addedqueue;
        this.canceled = canceled;
        this.decliened = decliened;
        this.medicine = medicine;
        this.amount = amount;
        this.totaltext = totaltext;
        this.deliveryPhone = deliveryPhone;
        this.bkashTransactionId = bkashTransactionId;
        this.prescriptioncreated = prescriptioncreated;
        this.prescriptionDelivered = prescriptionDelivered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the Parcel must be written here and read at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentid);
        dest.writeString(userid);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(note);
        dest.writeString(prescriptionimage);
        // Flags go out as 1 for true and 0 for false, in the order delivered, amountsend,
        // addedqueue, canceled, decliened.
        dest.writeByte((byte) (delivered ? 1 : 0));
        dest.writeByte((byte) (amountsend ? 1 : 0));
        dest.writeByte((byte) (addedqueue ? 1 : 0));
        dest.writeByte((byte) (canceled ? 1 : 0));
        dest.writeByte((byte) (decliened ? 1 : 0));
        dest.writeInt(medicine);
        dest.writeString(amount);
        dest.writeString(totaltext);
        dest.writeString(deliveryPhone);
        dest.writeString(bkashTransactionId);
        // A date not set yet, as on a new or not yet stored prescription, is written as -1.
        dest.writeLong(prescriptionDelivered != null ? prescriptionDelivered.getTime() : -1);
    }

    @Exclude
    public String getDocumentid() {
        return documentid;
    }

    @Exclude
    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPrescriptionimage() {
        return prescriptionimage;
    }

    public void setPrescriptionimage(String prescriptionimage) {
        this.prescriptionimage = prescriptionimage;
    }

    public boolean isAddedqueue() {
        return addedqueue;
    }

    public void setAddedqueue(boolean addedqueue) {
        this.addedqueue = addedqueue;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isAmountsend() {
        return amountsend;
    }

    public void setAmountsend(boolean amountsend) {
        this.amountsend = amountsend;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isDecliened() {
        return decliened;
    }

    public void setDecliened(boolean decliened) {
        this.decliened = decliened;
    }

    public int getMedicine() {
        return medicine;
    }

    public void setMedicine(int medicine) {
        this.medicine = medicine;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTotaltext() {
        return totaltext;
    }

    public void setTotaltext(String totaltext) {
        this.totaltext = totaltext;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public String getBkashTransactionId() {
        return bkashTransactionId;
    }

    public void setBkashTransactionId(String bkashTransactionId) {
        this.bkashTransactionId = bkashTransactionId;
    }

    /**
     * Null until the server stamps it on a write, and null on any copy rebuilt from a Parcel,
     * because that date is not parceled.
     */
    public Date getPrescriptioncreated() {
        return prescriptioncreated;
    }

    public void setPrescriptioncreated(Date prescriptioncreated) {
        this.prescriptioncreated = prescriptioncreated;
    }

    /**
     * Null while not set; if written to Firestore while null, the server stamps it as noted on the
     * field.
     */
    public Date getPrescriptionDelivered() {
        return prescriptionDelivered;
    }

    public void setPrescriptionDelivered(Date prescriptionDelivered) {
        this.prescriptionDelivered = prescriptionDelivered;
    }


}
