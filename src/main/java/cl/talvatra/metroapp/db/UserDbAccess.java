/*
 * Keeps the app's user profile in the users table through the shared DatabaseHelper handle.
 * insertNewUser writes one row with an explicit id, getUser reads the first row back into a User,
 * and removeUser empties the table.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.talvatra.metroapp.model.User;

public class UserDbAccess {

	private SQLiteDatabase db;

	public UserDbAccess(Context ctx) {
		if (!DatabaseHelper.database.isOpen()) {
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		this.db = DatabaseHelper.database;
	}

	public long insertNewUser(User u) {
		ContentValues cv = new ContentValues();
		cv.put("id", u.id);
		cv.put("name", u.name);
		cv.put("gender", u.gender);
		cv.put("age", u.age);
		cv.put("birthday", u.birthday);
		cv.put("email", u.email);
		cv.put("picurl", u.picURL);
		// Returns the row id, or -1 if SQLite rejects the row.
		return this.db.insert("users", null, cv);
	}

	public User getUser() {
		// No filter or order is given, so with several rows whichever comes first is returned; the
		// result is null when the table is empty.
		Cursor c = this.db.query("users", null, null, null, null, null, null);
		if (c.moveToFirst()) {
			User u = new User();
			u.id = c.getInt(c.getColumnIndex("id"));
			u.name = c.getString(c.getColumnIndex("name"));
			u.gender = c.getInt(c.getColumnIndex("gender"));
			u.age = c.getInt(c.getColumnIndex("age"));
			u.birthday = c.getString(c.getColumnIndex("birthday"));
			u.email = c.getString(c.getColumnIndex("email"));
			u.picURL = c.getString(c.getColumnIndex("picurl"));
			c.close();
			return u;
		}
		c.close();
		return null;
	}

	public void removeUser() {
		this.db.delete("users", null, null);
	}
}
