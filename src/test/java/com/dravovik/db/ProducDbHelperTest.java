/*
 * Checks that the T_PRODUCT table made by ProducDbHelper keeps PRODUCTID unique, using a real
 * SQLite database under the Robolectric application.
 */
package com.dravovik.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProducDbHelperTest {

	/**
	 * A row holding only the two columns the test needs.
	 */
	private static ContentValues product(String id, int quantity) {
		ContentValues values = new ContentValues();
		values.put("PRODUCTID", id);
		values.put("QUANTITY", quantity);
		return values;
	}

	/** The guest cart keeps one row per product: a second row with the same PRODUCTID is refused. */
	@Test
	public void guestCartKeepsOneRowPerProduct() {
		SQLiteDatabase db = new ProducDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertTrue(db.insert("T_PRODUCT", null, product("p1", 1)) > 0);
		// SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so the
		// duplicate p1 is refused even with another quantity.
		assertEquals(-1, db.insert("T_PRODUCT", null, product("p1", 2)));
		// A different id still inserts, so the refusal applies per product id.
		assertTrue(db.insert("T_PRODUCT", null, product("p2", 1)) > 0);
		db.close();
	}
}
