/*
 * Holds a postal address with its coordinates and travels between screens as a Parcelable. It is
 * built empty, from a map point or from an address suggestion. hasLocation and isComplete decide
 * whether it is usable, and toString gives the text shown for it.
 */
package lib.taxi.core.client.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import lib.taxi.common.geo.filter.model.AddressSuggestion;
import lib.taxi.common.util.GeoPoint;

public class Address implements Parcelable {
    public String city = "";
    public String street = "";
    public String houseNumber = "";
    public double latitude;
    public double longitude;
    /**
     * 5 is an address chosen from a restricted area's suggestions.
     */
    public int type;

    public Address() {
    }

    public Address(GeoPoint point) {
        latitude = point.latitude;
        longitude = point.longitude;
    }

    /**
     * Marks the address with type 5, while the other constructors leave it at 0.
     */
    public Address(AddressSuggestion suggestion) {
        city = suggestion.city;
        street = suggestion.street;
        houseNumber = suggestion.houseNumber;
        latitude = suggestion.latitude;
        longitude = suggestion.longitude;
        type = 5;
    }

    public boolean hasLocation() {
        // Zero on either axis counts as unset, which is what a new Address holds before
        // coordinates are assigned.
        return latitude != 0 && longitude != 0;
    }

    public boolean isComplete() {
        return hasLocation() && !TextUtils.isEmpty(street);
    }

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    @Override
    public String toString() {
        ArrayList<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(street)) {
            // Example: street "Main" and house "5" in city "Town" give "Main 5, Town".
            parts.add(TextUtils.isEmpty(houseNumber) ? street : street + " " + houseNumber);
        }
        if (!TextUtils.isEmpty(city)) {
            parts.add(city);
        }
        // The coordinates stand in only when neither street nor city is known. Locale.US makes the
        // separator always a dot, so 48.1 and 17.25 give "48.10000, 17.25000". With no location
        // either, the result is an empty string.
        if (parts.isEmpty() && hasLocation()) {
            return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        }
        return TextUtils.join(", ", parts);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly, because a Parcel is read back
        // in the order it was written.
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(houseNumber);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            Address address = new Address();
            address.city = in.readString();
            address.street = in.readString();
            address.houseNumber = in.readString();
            address.latitude = in.readDouble();
            address.longitude = in.readDouble();
            address.type = in.readInt();
            return address;
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
