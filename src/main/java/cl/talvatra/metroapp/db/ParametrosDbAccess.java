/*
 * Reads and writes id/value pairs in the parametros table through the shared SQLite handle held by
 * DatabaseHelper, reopening it through a new helper when it is closed; a lookup returns the stored
 * value or null.
 */
package cl.talvatra.metroapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ParametrosDbAccess {

	private SQLiteDatabase db;
	
	public ParametrosDbAccess(Context ctx){
		if( !DatabaseHelper.database.isOpen() ){
			DatabaseHelper db = new DatabaseHelper(ctx);
			db.open();
		}
		this.db = DatabaseHelper.database;
	}
	
	
	public String getParametroByID(String id)
	{
		Cursor c = this.db.query("parametros", null, "id=?", new String[]{ id }, null, null, null);
		if( c.moveToFirst() )
		{
			// Only the first matching row is read, and the cursor is closed on both paths.
			String valor = c.getString(c.getColumnIndex("value"));
			c.close();
			return valor;
		}
		c.close();
		return null;
	}
	
	public void insertParametro(String id, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("value", value);
		this.db.insert("parametros", null, cv);
	}
}
