/*
 * Checks the app.net value types through their public fields: the wire bytes of a time message,
 * how a bill record groups status codes, builds points and compares itself, bill details read from
 * JSON and restored from a Parcel, and the text form of an amount. Robolectric supplies the Parcel
 * implementation, so the parcel round trips run on the JVM.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.message.TimeMessage;
import app.net.model.AmountValue;
import app.net.model.BillDetails;
import app.net.model.BillRecord;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void timeMessageCarriesItsTimeBigEndian() {
        TimeMessage message = new TimeMessage();
        // 258 is 0x0102, so of the eight big-endian bytes only the last two are nonzero: 1, then
        // 2.
        message.time = 258;
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 2}, message.encode().toByteArray());
    }

    @Test
    public void billRecordGroupsStatusesAndComparesFields() {
        BillRecord record = new BillRecord();
        int[] pending = {1, 16};
        int[] inProgress = {2, 3, 4, 5, 11, 12, 14};
        int[] cancelled = {6, 7, 8, 9, 10, 13};
        // Each code from 0 through 17 falls in at most one group, and 0, 15 and 17 fall in none,
        // so all three checks must report false for those codes.
        for (int code = 0; code <= 17; code++) {
            record.status.code = code;
            assertEquals(contains(pending, code), record.isPending());
            assertEquals(contains(inProgress, code), record.isInProgress());
            assertEquals(contains(cancelled, code), record.isCancelled());
        }
        record.fromLat = 50.06;
        record.toName = "Station";
        assertEquals(50.06, record.buildFromPoint().lat, 0);
        assertEquals("Station", record.buildToPoint().name);

        BillRecord other = new BillRecord();
        other.fromLat = 50.06;
        other.toName = "Station";
        // The loop left the status of record at 17, so the copy must take that code and both times
        // for equals to hold; a different customerPhone alone then breaks equality.
        other.status.code = record.status.code;
        other.pickupTime = record.pickupTime;
        other.deliveryTime = record.deliveryTime;
        assertTrue(record.equals(other));
        other.customerPhone = "1";
        assertFalse(record.equals(other));
    }

    private static boolean contains(int[] codes, int code) {
        for (int c : codes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void billDetailsReadJsonParcelAndKeepDefaultsOnBadJson() {
        BillDetails details = new BillDetails("{\"type\":2,\"billNumber\":\"B-7\",\"created\":\"2026-12-01\","
                + "\"pickupDate\":\"2026-12-02\",\"price\":12.5,\"hash\":\"h\",\"currency\":\"PLN\"}", "tag");
        assertEquals(2, details.type);
        assertEquals("B-7", details.billNumber);
        assertEquals(12.5, details.price, 0);
        // The currency is stored lowercased, so "PLN" reads back as "pln", and the parcel round
        // trip keeps the lowercase form.
        assertEquals("pln", details.currency);
        // Date.getYear counts from 1900, so this confirms that the year part of the created string
        // was parsed into a Date.
        assertEquals(126, details.created.getYear());
        Parcel parcel = Parcel.obtain();
        details.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before CREATOR reads it; otherwise reading
        // would start after the written data.
        parcel.setDataPosition(0);
        BillDetails restored = BillDetails.CREATOR.createFromParcel(parcel);
        assertEquals(details.created, restored.created);
        assertEquals("pln", restored.currency);

        // JSON cut off mid-object fails to parse, and the constructor then leaves type at 0 and
        // billNumber empty instead of throwing.
        BillDetails bad = new BillDetails("{\"type\":3,\"billNumber\":", "tag");
        assertEquals(0, bad.type);
        assertEquals("", bad.billNumber);
    }

    @Test
    public void amountValueFormatsAndParcels() {
        AmountValue value = new AmountValue();
        value.label = "tip";
        value.amount = 12.5;
        // The expected text is built with String.format under the same default locale, so the
        // check holds whatever decimal separator that locale uses; kind 0 appends " pln" and kind
        // 1 appends "%".
        assertEquals(String.format("%.2f", 12.5) + " pln", value.format());
        value.kind = 1;
        assertEquals(String.format("%.2f", 12.5) + "%", value.format());

        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(value.equals(AmountValue.CREATOR.createFromParcel(parcel)));
    }
}
