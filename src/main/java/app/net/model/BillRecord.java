/*
 * Mutable record of a single bill: its status, pickup and delivery endpoints with coordinates,
 * times and customer contact. Endpoints are stored as flat fields and turned into Point objects on
 * demand. The status code drives three classification helpers. Every reference field starts
 * non-null, which equals relies on.
 */
package app.net.model;

import app.geo.model.Point;

import java.util.Date;

public class BillRecord {
    public long id;
    public Status status;
    public String pickupNote;
    public String deliveryNote;
    public String billNumber;
    public String fromCode;
    public String fromName;
    public String fromAddress;
    public double fromLat;
    public double fromLng;

    public String toCode;
    public String toName;
    public String toAddress;
    public double toLat;
    public double toLng;

    public Date pickupTime;
    public Date deliveryTime;
    public String customerName;
    public String customerPhone;
    public String customerEmail;

    public long createdAt;
    public String comment;

    public BillRecord(){
        id = 0;
        status = new Status();
        pickupNote = "";
        deliveryNote = "";
        billNumber = "";
        fromCode = "";
        fromName = "";
        fromAddress = "";
        fromLat = 0;
        fromLng = 0;
        toCode = "";
        toName = "";
        toAddress = "";
        toLat = 0;
        toLng = 0;
        pickupTime = new Date();
        deliveryTime = new Date();
        customerName = "";
        customerPhone = "";
        customerEmail = "";

        createdAt = 0;
        comment = "";
    }

    /**
     * Builds a fresh Point from the from* fields on each call, so edits to the returned point do
     * not change this record.
     */
    public Point buildFromPoint() {
        Point pt = new Point();
        pt.address = fromAddress;
        pt.code = fromCode;
        pt.name = fromName;
        pt.lat = fromLat;
        pt.lng = fromLng;
        return pt;
    }

    public Point buildToPoint() {
        Point pt = new Point();
        pt.address = toAddress;
        pt.code = toCode;
        pt.name = toName;
        pt.lat = toLat;
        pt.lng = toLng;
        return pt;
    }

    /**
     * Codes 2, 3, 4, 5, 11, 12 and 14 count as in progress. The three helpers use disjoint sets,
     * so a code such as 0 or 15 matches none of them and all three return false.
     */
    public boolean isInProgress() {
        int code = status.code;
        return  code == 2 ||
                code == 3 ||
                code == 11 ||
                code == 4 ||
                code == 5 ||
                code == 12 ||
                code == 14;
    }

    /**
     * Codes 6 through 10 and 13 count as cancelled.
     */
    public boolean isCancelled() {
        int code = status.code;
        return code == 6 ||
                code == 10 ||
                code == 13 ||
                code == 9 ||
                code == 8 ||
                code == 7;
    }

    /**
     * Only codes 1 and 16 count as pending.
     */
    public boolean isPending() {
        int code = status.code;
        return code == 1 ||
                code == 16;
    }


    /**
     * Compares every field except createdAt and comment, so two records that differ only there are
     * equal. Doubles are compared with ==, and a null field on this side throws
     * NullPointerException.
     */
    public boolean equals(Object other) {
        BillRecord obj = (BillRecord) other;

        return
                id == obj.id &&
                        status.equals(obj.status) &&
                        pickupNote.equals(obj.pickupNote) &&
                        deliveryNote.equals(obj.deliveryNote) &&
                        billNumber.equals(obj.billNumber) &&
                        fromCode.equals(obj.fromCode) &&
                        fromName.equals(obj.fromName) &&
                        fromAddress.equals(obj.fromAddress) &&
                        fromLat == obj.fromLat &&
                        fromLng == obj.fromLng &&
                        toCode.equals(obj.toCode) &&
                        toName.equals(obj.toName) &&
                        toAddress.equals(obj.toAddress) &&
                        toLat == obj.toLat &&
                        toLng == obj.toLng &&
                        pickupTime.equals(obj.pickupTime) &&
                        deliveryTime.equals(obj.deliveryTime) &&
                        customerName.equals(obj.customerName) &&
                        customerPhone.equals(obj.customerPhone) &&
                        customerEmail.equals(obj.customerEmail);

    }
}
