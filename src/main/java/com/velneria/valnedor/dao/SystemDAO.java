/*
 * Stores and reads string settings as name/value rows in the system_config table of the shared
 * database. setValue passes a row and a where clause matching the name to the inherited
 * insertTable. getValue reads back the value for a name, and createTable builds the table if it is
 * absent.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.util.AppLog;

public class SystemDAO extends DAO {
    /**
     * No key or unique constraint is declared, so the table itself allows several rows with the
     * same config_name.
     */
    protected final static String createSQL = "CREATE TABLE IF NOT EXISTS system_config (config_name TEXT, config_value TEXT)";

    public final static String KEY_LASTHOUSEKEEPING = "KEY_LASTHOUSEKEEPING";

    public SystemDAO(Context c, DatabaseHelper databaseHelper){
        super(c, "system_config", databaseHelper);
    }

    protected void createTable(){
        try{
            getDatabase().execSQL(createSQL);
        }catch(Exception ex){
            // The failure is only logged, so callers carry on as if the table exists.
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public void setValue(String config_name, String config_value){
        ContentValues values = new ContentValues();
        values.put("config_name", config_name);
        values.put("config_value", config_value);

        insertTable(values, "config_name = ?", new String[] { config_name });
    }

    public String getValue(String config_name){
        String result = null;
        Cursor cursor = null;
        String query = "SELECT config_value from system_config WHERE config_name = ?";
        try {
            SQLiteDatabase database = getDatabase();

            cursor = database.rawQuery(query, new String[] { config_name });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // Only the first matching row is read. Null comes back when no row matches,
                    // when the stored value is NULL, or when any exception is caught below.
                    result = cursor.getString(0);
                }
            }

        } catch(Exception ex){

        }finally{
            if (cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
        }
        return result;
    }
}
