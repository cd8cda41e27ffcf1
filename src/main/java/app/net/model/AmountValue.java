/*
 * Parcelable labelled amount that is either a percentage or a sum in the app's currency, selected
 * by kind.
 */
package app.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanenor.tma.application.App;

public class AmountValue implements Parcelable {
    public String label;
    public int kind;
    public double amount;

    public AmountValue() {
        label = "";
        kind = 0;
        amount = 0;
    }

    public String format() {
        // Kind 1 gives a percent suffix; any other kind appends a space and the app currency code.
        // For example, amount 12.5 with kind 1 yields "12.50%". The default locale decides the
        // decimal separator.
        return String.format("%.2f", amount) + (kind == 1 ? "%": " " + App.getInstance().getCurrencyCode());
    }

    public boolean equals(Object other) {
        AmountValue obj = (AmountValue) other;
        return  label.equals(obj.label) &&
                kind == obj.kind &&
                amount == obj.amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(kind);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AmountValue> CREATOR = new Creator<AmountValue>() {
        @Override
        public AmountValue createFromParcel(Parcel in) {
            return new AmountValue(in);
        }

        @Override
        public AmountValue[] newArray(int size) {
            return new AmountValue[size];
        }
    };

    /**
     * Reads label, kind and amount in the same order writeToParcel writes them. Changing one order
     * without the other assigns values to the wrong fields.
     */
    public AmountValue(Parcel in) {
        label = in.readString();
        kind = in.readInt();
        amount = in.readDouble();
    }
}
