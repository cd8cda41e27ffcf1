/*
 * Parses a bill's JSON text into typed fields and carries both the raw text and the parsed values
 * across Android parcels. The public constructor stores the text and tag and decodes them at once.
 * The parcel constructor restores every field directly and never parses again.
 */
package app.net.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

import lib.taxi.common.util.DateUtils;

public class BillDetails implements Parcelable {
    public String rawData;
    public String tag;
    public int type;
    public String billNumber;
    public Date created;
    public double price;
    public String hash;
    public String currency;

    public BillDetails(String data, String tag) {
        rawData = "";
        this.tag = "";
        type = 0;
        billNumber = "";
        created = new Date();
        price = 0;
        hash = "";
        currency = "";
        this.rawData = data;
        this.tag = tag;
        decodeData();
    }

    /**
     * Reads keys in sequence into the fields. If a key is missing or malformed, fields already
     * assigned keep their parsed values, the rest keep the constructor defaults, and the error is
     * only logged.
     */
    public void decodeData() {

        try {
            JSONObject obj = new JSONObject(rawData);
            type = obj.getInt("type");
            billNumber = obj.getString("billNumber");
            // Both dates use the yyyy-MM-dd pattern. A failure on pickupDate stops decoding before
            // price, hash and currency are read.
            created = DateUtils.parseDate(obj.getString("created"), "yyyy-MM-dd");
            // parsed for validation only, the value is not kept
            DateUtils.parseDate(obj.getString("pickupDate"), "yyyy-MM-dd");

            price = obj.getDouble("price");
            hash = obj.getString("hash");
            // Stored in lowercase, so comparisons against currency codes must use lowercase too.
            currency = obj.getString("currency").toLowerCase();

        }catch (Exception e){
            Log.d("BillDetails", "decodeData json error: " + e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. created
        // travels as epoch milliseconds.
        dest.writeString(rawData);
        dest.writeString(tag);
        dest.writeInt(type);
        dest.writeString(billNumber);
        dest.writeLong(created.getTime());
        dest.writeDouble(price);
        dest.writeString(hash);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillDetails> CREATOR = new Creator<BillDetails>() {
        @Override
        public BillDetails createFromParcel(Parcel in) {
            return new BillDetails(in);
        }

        @Override
        public BillDetails[] newArray(int size) {
            return new BillDetails[size];
        }
    };

    protected BillDetails(Parcel in) {
        rawData = "";
        tag = "";
        type = 0;
        billNumber = "";
        created = new Date();
        price = 0;
        hash = "";
        currency = "";

        rawData = in.readString();
        tag = in.readString();
        type = in.readInt();
        billNumber = in.readString();
        created = new Date(in.readLong());
        price = in.readDouble();
        hash = in.readString();
        currency = in.readString();
    }
}
