/*
 * Creates and versions the SQLite database that stores one row per remote device: an autoincrement
 * id plus name, ip, resolution, mark and connection state, all kept as text.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "DateBase.db";
    private static final int VERSION = 1;
    public static final String IP_TABLE = "ip_table";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IP = "ip";
    public static final String RESOLUTION = "resolution";
    public static final String MARK = "mark";
    public static final String IS_CONNECTED = "is_connected";

    public DBOpenHelper(Context context){
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
       
        String sql = "CREATE TABLE IF NOT EXISTS " + IP_TABLE + " (" + 
        ID + " integer primary key autoincrement, " +
        NAME + " TEXT, " +
        IP + " TEXT, " +
        RESOLUTION + " TEXT, " +
        MARK + " TEXT, " +
        IS_CONNECTED + " TEXT)";
        db.execSQL(sql);
        
    }

    /**
     * Runs when VERSION is raised above the stored version; it drops the table and rebuilds it
     * empty, so every saved row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS " + IP_TABLE);
        onCreate(db);
    }
}
