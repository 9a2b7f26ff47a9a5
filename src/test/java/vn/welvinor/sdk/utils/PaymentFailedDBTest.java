/*
 * Exercises the failed-payment store on Robolectric's SQLite. Two rows are inserted and read back
 * newest first with their payload, purchase data and signature columns. They are then deleted by
 * id, by an id that matches no row, and all at once.
 */
package vn.welvinor.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentFailedDBTest {

    /**
     * Closes the cursor after counting, so repeated counts leave no open cursors.
     */
    private static int count(PaymentFailedDB db) {
        Cursor cursor = db.vGet();
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void storesReadsBackNewestFirstAndDeletes() {
        PaymentFailedDB db = new PaymentFailedDB(RuntimeEnvironment.getApplication());
        db.vInsert("payload-1", "purchase-1", "signature-1");
        db.vInsert("payload-2", "purchase-2", "signature-2");

        Cursor cursor = db.vGet();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("payload-2", cursor.getString(cursor.getColumnIndexOrThrow("PAYMENTFAILED_DEVELOPERPAYLOAD")));
        assertEquals("signature-2", cursor.getString(cursor.getColumnIndexOrThrow("PAYMENTFAILED_DATASIGNATURE")));
        // Column 0 is read as the row id to pass to vDelete; deleting it must leave only the older
        // row.
        String newestId = cursor.getString(0);
        cursor.moveToNext();
        assertEquals("purchase-1", cursor.getString(cursor.getColumnIndexOrThrow("PAYMENTFAILED_PURCHASEDATA")));
        cursor.close();

        db.vDelete(newestId);
        assertEquals(1, count(db));
        // An id with no row deletes nothing and raises no error, so the count stays at 1.
        db.vDelete("999");
        assertEquals(1, count(db));

        // Inserting first means vDeleteAll has two rows to clear rather than one before the count
        // drops to 0.
        db.vInsert("payload-3", "purchase-3", "signature-3");
        db.vDeleteAll();
        assertEquals(0, count(db));
    }
}
