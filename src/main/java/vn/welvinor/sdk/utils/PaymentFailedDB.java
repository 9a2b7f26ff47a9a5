/*
 * Stores failed purchase records in one SQLite table of the "PaymentFailed.db" database, each row
 * holding the developer payload, purchase data, data signature and the local time it was saved.
 * vInsert adds a timestamped row and vGet returns a cursor over every row, newest first. vDelete
 * and vDeleteAll first select the matching rows, then delete each one by its id. The caller owns
 * the cursor from vGet and must close it.
 */
package vn.welvinor.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentFailedDB extends SQLiteOpenHelper {

	private static final String TAG = PaymentFailedDB.class.getSimpleName();

	private static final String TABLE_NAME = "PAYMENTFAILED";

	// TABLE PAYMENTFAILED
	private static final String PAYMENTFAILED_ID = "PAYMENTFAILED_ID";
	private static final String PAYMENTFAILED_TIME = "PAYMENTFAILED_TIME";
	private static final String PAYMENTFAILED_DEVELOPERPAYLOAD = "PAYMENTFAILED_DEVELOPERPAYLOAD";
	private static final String PAYMENTFAILED_PURCHASEDATA = "PAYMENTFAILED_PURCHASEDATA";
	private static final String PAYMENTFAILED_DATASIGNATURE = "PAYMENTFAILED_DATASIGNATURE";

	/**
	 * The AUTOINCREMENT id keeps growing after deletes, so a deleted id is not handed out again,
	 * and that is what makes id order match insertion order in vGet.
	 */
	private static final String TABLE_ACCOUNT_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" + PAYMENTFAILED_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PAYMENTFAILED_TIME
			+ " VARCHAR(20), " + PAYMENTFAILED_DEVELOPERPAYLOAD
			+ " VARCHAR(10000), " + PAYMENTFAILED_PURCHASEDATA
			+ " VARCHAR(10000), " + PAYMENTFAILED_DATASIGNATURE
			+ " VARCHAR(10000)" + ");";

	public PaymentFailedDB(Context context) {
		super(context, "PaymentFailed.db", null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_ACCOUNT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every stored record is lost before the empty
		// table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

	public void vDelete(String paymentfailedId) {
		// The id is bound as a LIKE pattern, so an argument holding % or _ can match several ids,
		// and the loop below then deletes every match.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ PAYMENTFAILED_ID + " LIKE ?";
		 SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(paymentfailedId) });
		if (cursor.getCount() > 0) {
			if (cursor != null)
				cursor.moveToFirst();

			int i = 0;
			// The rows were read before any delete, so each pass deletes the id in column 0 of the
			// current row, and the counter stops the loop after getCount() passes.
			while (!cursor.isAfterLast() && i < cursor.getCount()) {
				i++;
				db.delete(TABLE_NAME,
						PAYMENTFAILED_ID + "=" + cursor.getString(0), null);
				cursor.moveToNext();
			}

			Log.i(TAG, "deleted: " + paymentfailedId);
		} else {
			Log.i(TAG, "delete fail: " + paymentfailedId);
		}
		cursor.close();
		
	}

	public void vDeleteAll() {
		 SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() > 0) {
			if (cursor != null)
				cursor.moveToFirst();

			int i = 0;
			while (!cursor.isAfterLast() && i < cursor.getCount()) {
				i++;
				db.delete(TABLE_NAME,
						PAYMENTFAILED_ID + "=" + cursor.getString(0), null);
				cursor.moveToNext();
			}
			
			Log.i(TAG, "deleted all");
		} else {
			Log.i(TAG, "delete all fail");
		}
		cursor.close();
		
	}
	
	/**
	 * Each call opens a new cursor that the caller must close; LIMIT 1000000 caps how many rows
	 * come back.
	 */
	public Cursor vGet() {
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + PAYMENTFAILED_ID + " DESC LIMIT 1000000";
		return db.rawQuery(query, null);
	}
	
	public void vInsert(String developerPayload, String purchaseData, String datasignature) {

		long rowID = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues cv = new ContentValues();
			// hh is the 12-hour field and there is no AM/PM marker, so a save at 14:05 on 3 March
			// 2024 is stored as "03/03/2024 02:05".
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm");
			String formatDate = dateFormat.format(new Date());
			cv.put(PAYMENTFAILED_TIME,formatDate);
			cv.put(PAYMENTFAILED_DEVELOPERPAYLOAD,developerPayload);
			cv.put(PAYMENTFAILED_PURCHASEDATA,purchaseData);
			cv.put(PAYMENTFAILED_DATASIGNATURE,datasignature);
			
			// insert returns -1 on failure, and rowID also stays -1 if an SQLiteException is
			// caught, so the log in finally shows -1 in both cases.
			rowID = db.insert(TABLE_NAME, null, cv);
		} catch (SQLiteException exception) {
			Log.e(TAG, "insert()", exception);
		} finally {
			Log.i(TAG, "insert(): rowId=" + rowID + " | developerPayload = "
					+ developerPayload);
		}
		
	}

}
