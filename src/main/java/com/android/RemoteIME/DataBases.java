/*
 * Reads and writes device rows in ip_table through DBOpenHelper, turning each row into a Service
 * built from ip, resolution, connection state and mark. Each method opens the database, works on
 * it and closes it before returning, so no connection stays open between calls. save and update
 * key rows by the service's ip, which they also write into the name column, and getData looks rows
 * up by that name. getData returns null and the list methods return an empty list when nothing
 * matches; getData, getDatas and save are synchronized on the instance.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBases {
    private static final String TAG = "DataBases";
    private DBOpenHelper openHelper;

    public DataBases(Context context){
        openHelper = new DBOpenHelper(context);
    }

    /**
     * Walks every row with the given name and builds a Service for each, so when duplicates exist
     * the last row read is returned. Returns null when no row matches. The name is used only for
     * matching and is not passed into Service.
     */
    public synchronized Service getData(String name){
        Service mService = null;
        String ip = null, resolution=null, is_connected=null, mark=null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select ip, resolution, mark, is_connected from ip_table where name=?", 
        new String[]{name});
        if (cursor.moveToFirst()) {
            // Indexes are looked up by column name once before the loop, so the order of the
            // select list does not matter.
            int ipcol = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutioncol = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int isconcol = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markcol = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                ip = cursor.getString(ipcol);
                resolution = cursor.getString(resolutioncol);
                is_connected = cursor.getString(isconcol);
                mark = cursor.getString(markcol);
                Log.d(TAG, "getData,ip:"+ip+", resolution:"+resolution+", is_connected:"+is_connected+", mark:"+mark);
                mService = new Service(ip, resolution, is_connected, mark);
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data(name is "+name+") on db!");
        }
        cursor.close();
        db.close();

        return mService;
    }

    /**
     * Returns every row, each wrapped in its own map under the key service; the list is empty, not
     * null, when the table has no rows.
     */
    public synchronized List<Map<String, Object>> getDatas(){
        String name=null, ip=null, resolution=null, state=null, mark=null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select name, ip, resolution, mark, is_connected from ip_table", null);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();;
        if (cursor.moveToFirst()) {
            int namecol = cursor.getColumnIndex(DBOpenHelper.NAME);
            int ipcol = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutioncol = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int isconcol = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markcol = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                name = cursor.getString(namecol);
                ip = cursor.getString(ipcol);
                resolution = cursor.getString(resolutioncol);
                state = cursor.getString(isconcol);
                mark = cursor.getString(markcol);
                Log.d(TAG, "getDatas, name:"+name+", ip:"+ip+", resolution:"+resolution+", state:"+state+", resolution:"+resolution);
                Map<String, Object> item = new HashMap<String, Object>();
                Service mService = new Service(ip, resolution, state, mark);
                item.put("service",mService);
                data.add(item);            
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data on db!");
        }
        cursor.close();
        db.close();
        
        return data;
    }

    /**
     * Same scan as getDatas, but it keeps only rows whose mark text equals true, as save writes
     * it, and returns the Service objects directly. Unlike the other read methods this one is not
     * synchronized.
     */
    public List<Service> getMarkDatas(){
        String name=null, ip=null, resolution=null, state=null, mark=null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select name, ip, resolution, mark, is_connected from ip_table", null);
        List<Service> data = new ArrayList<Service>();;
        if (cursor.moveToFirst()) {
            int namecol = cursor.getColumnIndex(DBOpenHelper.NAME);
            int ipcol = cursor.getColumnIndex(DBOpenHelper.IP);
            int resolutioncol = cursor.getColumnIndex(DBOpenHelper.RESOLUTION);
            int isconcol = cursor.getColumnIndex(DBOpenHelper.IS_CONNECTED);
            int markcol = cursor.getColumnIndex(DBOpenHelper.MARK);
            do {
                name = cursor.getString(namecol);
                ip = cursor.getString(ipcol);
                resolution = cursor.getString(resolutioncol);
                state = cursor.getString(isconcol);
                mark = cursor.getString(markcol);
                Log.d(TAG, "getDatas, name:"+name+", ip:"+ip+", resolution:"+resolution+", state:"+state+", resolution:"+resolution);
                if (mark.equals("true")) {
                    Service mService = new Service(ip, resolution, state, mark);
                    data.add(mService);
                }
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "no data on db!");
        }
        cursor.close();
        db.close();
        
        return data;
    }

    /**
     * Inserts a new row without checking for an existing one, so saving the same service twice
     * leaves two rows with the same name. A null service leaves name null and nothing is inserted,
     * yet the transaction still commits.
     */
    public synchronized void save(Service mService){
        String name=null,ip=null,resolution=null,is_connected=null,mark=null;
        
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            if (mService != null) {
                // The name column receives the ip, which is the value getData and update later
                // match on.
                name = mService.getIp();
                ip = mService.getIp();
                resolution = mService.getResolution();
                is_connected = mService.getConnected();
                // The boolean mark is stored as the text true or false, the form getMarkDatas
                // filters on.
                if (mService.getMark() == true) {
                    mark = "true";
                }else{
                    mark = "false";
                }
            }
            Log.d(TAG, "save, name:"+name+", ip:"+ip+", resolution:"+resolution+", is_connected:"+is_connected);
            if (name != null) {
                db.execSQL("insert into ip_table(name, ip, resolution, mark, is_connected) values(?,?,?,?,?)", 
                new Object[]{name, ip, resolution, mark, is_connected});
            }
            // Marking success before endTransaction makes the insert stick. When execSQL throws
            // SQLException this line is skipped and endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "save, error:"+e.toString());
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Rewrites every row whose name equals the service's ip. Nothing changes unless ip, resolution
     * and connection state are all non-null, and a service whose ip was never saved matches no
     * row.
     */
    public void update(Service mService){
        String name=null,ip=null,resolution=null,is_connected=null,mark=null;
        
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            if (mService != null) {
                name = mService.getIp();
                ip = mService.getIp();
                resolution = mService.getResolution();
                is_connected = mService.getConnected();
                if (mService.getMark() == true) {
                    mark = "true";
                }else{
                    mark = "false";
                }
            }
            Log.d(TAG, "update, name:"+name+", ip:"+ip+", resolution:"+resolution+", is_connected:"+is_connected+", mark:"+mark);
            if (name != null && ip != null  && resolution != null && is_connected != null) {
                db.execSQL("update ip_table set ip=?, resolution=?, mark=?, is_connected=? where name=?",
                new Object[]{ip, resolution, mark, is_connected, name});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "update, error:"+e.toString());
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Removes every row where the column named by type equals value. type is joined into the SQL
     * text while value is bound as a parameter, so type must be an existing column name such as
     * DBOpenHelper.NAME.
     */
    public void delete(String type, String value){
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from ip_table where "+type+"=?", new Object[]{value});
        db.close();
    }

    /**
     * Empties ip_table while keeping the table itself.
     */
    public void deleteAll() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("DELETE FROM ip_table");
        db.close();
    }
}
