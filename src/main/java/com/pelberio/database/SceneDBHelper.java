/*
 * Persists scenes in a local SQLite table through Android's SQLiteOpenHelper, addressing each
 * scene by its group number plus its id within the group rather than by the autoincremented num
 * key. A scene holds two comma-separated device lists, one for devices switched on and one for
 * devices switched off, each with a stored count. Class2ContentValues and Cur2Class convert
 * between Scene objects and rows by fixed column positions, and addnew, the update paths and the
 * device-removal method all go through them. Removing a device rewrites every scene of a group:
 * each row is read, both lists are edited and the result is written back with update.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelberio.group.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Scene_db";
    /**
     * Raising this number makes onUpgrade run, which drops the table and every stored scene.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Scene_pwd";

    /**
     * Public column names; num is the only key the schema declares, and nothing in the schema
     * stops two rows from sharing the same id and groupnumb.
     */
    public static final String FIELD_ID 				= "id";
    public static final String FIELD_NAME 				= "name";
    public static final String FIELD_DEVICE_COUNT_ON 	= "devicecounton";
    public static final String FIELD_DEVICEID_ON	 	= "deviceidon";
    public static final String FIELD_DEVICE_COUNT_OFF 	= "devicecountoff";
    public static final String FIELD_DEVICEid_OFF 		= "deviceidoff";
    public static final String FIELD_STATUS 			= "status";
    public static final String FIELD_GROUPNUMB 			= "groupnumb";
    public static final String FIELD_TYPE 				= "type";
    public static final String FIELD_NUM 				= "num";

    public SceneDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions Cur2Class reads: id 0, name 1, on count 2, on list
        // 3, off count 4, off list 5, status 6, groupnumb 7, type 8, with num last at 9.
        String sql = "Create table "+TABLE_NAME+"("+
                FIELD_ID+" integer,"+
                FIELD_NAME+" text,"+
                FIELD_DEVICE_COUNT_ON+" integer,"+
                FIELD_DEVICEID_ON+" text,"+
                FIELD_DEVICE_COUNT_OFF+" integer,"+
                FIELD_DEVICEid_OFF+" text,"+
                FIELD_STATUS+" integer,"+
                FIELD_GROUPNUMB+" integer,"+
                FIELD_TYPE+" integer,"+
                FIELD_NUM+" integer primary key autoincrement);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so a version change discards all rows before
        // onCreate rebuilds it empty.
        String sql = " DROP TABLE IF EXISTS "+TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Returns an open cursor over every scene in every group, sorted by id; closing it is left to
     * the caller.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, null, null, null, null, " id asc");
    }

    /**
     * num is never put, so SQLite assigns it on insert and update leaves it unchanged.
     */
    private ContentValues Class2ContentValues(Scene value) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, value.getID());
        cv.put(FIELD_NAME, value.getName());
        cv.put(FIELD_DEVICE_COUNT_ON, value.getDeviceOnCount());
        cv.put(FIELD_DEVICEID_ON, value.getDeviceOnID());
        cv.put(FIELD_DEVICE_COUNT_OFF, value.getDeviceOffCount());
        cv.put(FIELD_DEVICEid_OFF, value.getDeviceOffID());
        cv.put(FIELD_STATUS, value.getStatus());
        cv.put(FIELD_GROUPNUMB, value.getGroupnumb());
        cv.put(FIELD_TYPE, value.getType());
        return cv;
    }

    /**
     * Reads by position, which works because every query passes null for the columns and so gets
     * onCreate's order. num at position 9 is not copied, and the cursor must already sit on a row.
     */
    private Scene Cur2Class(Cursor cur)
    {
        Scene item = new Scene();

        item.setID(cur.getInt(0));
        item.setName(cur.getString(1));
        item.setDeviceOnCount(cur.getInt(2));
        item.setDeviceOnID(cur.getString(3));
        item.setDeviceOffCount(cur.getInt(4));
        item.setDeviceOffID(cur.getString(5));

        item.setStatus(cur.getInt(6));
        item.setGroupnumb(cur.getInt(7));
        item.setType(cur.getInt(8));

        return item;
    }

    public long insert(Scene value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = Class2ContentValues(value);
        // Returns the new row's num, or -1 if SQLiteDatabase.insert fails; a duplicate id within
        // the group is not checked here.
        return db.insert(TABLE_NAME, null, cv);
    }

    // Stores the scene under the first free id of its group; ids of 50 and above are not stored.
    public int addnew(Scene value) {
        int id=0;
        // Probes each id from 0 upward, one query each, until getValue returns null; with ids 0 to
        // 4 taken, the scene gets id 5. No ids are skipped here.
        while(getValue(value.getGroupnumb(),id)!=null){id++;}
        if(id<50){
            Log.d("tag", ""+value.getName());
            value.setID(id);
            insert(value);
        }
        // The probed id is returned even when nothing was inserted, so a value of 50 or more tells
        // the caller the group is full.
        return id;
    }

    public void delete(int groupnumb,int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=? AND " +FIELD_GROUPNUMB +"=?";
        // The values must follow the placeholder order, id first then groupnumb; every row
        // matching the pair is removed.
        String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };
        db.delete(TABLE_NAME, where, whereValue);
    }
    /**
     * Writes every column except num from value onto the rows matching the pair; a different id or
     * group in value moves the row to that pair.
     */
    public void update(int groupnumb,int id, Scene value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};

        ContentValues cv = Class2ContentValues(value);
        db.update(TABLE_NAME, cv, where, whereValue);
    }

    /**
     * Returns the first scene matching the pair, or null when none is stored; addnew depends on
     * that null to find a free id.
     */
    public Scene getValue(int groupnumb,int id) {
        Scene item = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

        cur.moveToFirst();

        int count = cur.getCount();

        // A count of 0 skips the read, since moveToFirst cannot place an empty cursor on a row.
        if (count >= 1) {
            item = Cur2Class(cur);
        }

        return item;
    }

    /**
     * Lists the scenes in the group whose status equals ienable, ordered by id, or an empty list
     * when none match.
     */
    public List<Scene> getAllEnable(int groupnumb,int ienable) {
        List<Scene> list = new ArrayList<Scene>();
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_STATUS + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(ienable) ,Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Scene item = Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }

        return list;
    }

    /**
     * Writes ienable into the status of every scene in the group, one update per row, so a later
     * getAllEnable with the same value returns them all.
     */
    public void setAllEnable(int groupnumb,int ienable) {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Scene item = Cur2Class(cur);
            item.setStatus(ienable);
            update(item.getGroupnumb(), item.getID(), item);
            cur.moveToNext();
        }
    }

    /**
     * Builds one map per scene for list display. Counts, status, id and type become strings by
     * appending to an empty string, while groupnumb and num are left out.
     */
    public List<Map<String, Object>> getAllInGroup(int groupnumb) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        SQLiteDatabase db = this.getReadableDatabase();

        String where =FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Scene item = Cur2Class(cur);

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", item.getID()+"");
            map.put("name", item.getName());
            map.put("devicecounton", item.getDeviceOnCount()+"");
            map.put("deviceidon", item.getDeviceOnID());
            map.put("devicecountoff", item.getDeviceOffCount()+"");
            map.put("deviceidoff", item.getDeviceOffID());
            map.put("status", item.getStatus()+"");
            map.put("type",item.getType()+"");
            Log.d("tag", "i"+item.getName());
            list.add(map);
            cur.moveToNext();
        }

        return list;
    }

    // Removes a device number from the comma-separated device lists of every scene in the group.
    public void DeleAllNumSwitichAllInGroup(int groupnumb,int num) {

        SQLiteDatabase db = this.getReadableDatabase();

        String where =FIELD_GROUPNUMB +"=?";
        // Every scene of the group is visited, so a device is dropped from all scenes that list
        // it, not from just one.
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            // Positions 2 to 5 hold the on count, the on list, the off count and the off list, as
            // laid out in onCreate.
            int devicecounton=cur.getInt(2);
            String deviceidon=cur.getString(3);

            int devicecountoff=cur.getInt(4);
            String deviceidoff=cur.getString(5);

            // Both lists are cleaned, the off list and then the on list.
                if(deviceidoff==null || deviceidoff.equals("")){

                }else{
                    // For example, deviceidoff "2,5" with num 5 becomes ",2,5,", then ",2," after
                    // replacing ",5,", then "2" once trimmed, and devicecountoff drops by one.
                    deviceidoff=","+deviceidoff+",";

                    // Commas on both sides match whole entries only, so removing 5 leaves 15 or 50
                    // alone, and entries at either end match like middle ones.
                    if(deviceidoff.indexOf(","+num+",")!=-1){
                        devicecountoff--;
                        deviceidoff=deviceidoff.replace(","+num+",", ",");
                    }
                    // Removing the only entry leaves ",", of length 1, which becomes an empty
                    // string; otherwise the two outer commas are trimmed off.
                    if(deviceidoff.length()<=2){
                        deviceidoff="";
                    }else{
                        deviceidoff=deviceidoff.substring(1, deviceidoff.length()-1);
                    }
                }
            // The on list goes through the same steps, and its guard is the negation of the off
            // list's empty test, so a null or empty list passes through untouched.
            if(deviceidon!=null && !deviceidon.equals("")){
                deviceidon=","+deviceidon+",";

                if(deviceidon.indexOf(","+num+",")!=-1){
                    devicecounton--;
                    deviceidon=deviceidon.replace(","+num+",", ",");
                }
                if(deviceidon.length()<=2){
                    deviceidon="";
                }else{
                    deviceidon=deviceidon.substring(1, deviceidon.length()-1);
                }
            }
            // Lists that were null or unchanged are written back as read, so update rewrites every
            // scene of the group whether or not num was found in it.
            Scene item = Cur2Class(cur);
            item.setDeviceOnCount(devicecounton);
            item.setDeviceOnID(deviceidon);

            item.setDeviceOffCount(devicecountoff);
            item.setDeviceOffID(deviceidoff);
            update(item.getGroupnumb(), item.getID(), item);
            cur.moveToNext();
        }
    }

    /**
     * Returns every scene of the group as objects ordered by id, each read through Cur2Class.
     */
    public List<Scene> getAll(int groupnumb) {
        List<Scene> list = new ArrayList<Scene>();
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Scene item = Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }
        return list;
    }

    public void ClearAll(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes every row in every group. Because num uses AUTOINCREMENT, SQLite does not reuse
        // earlier num values afterwards.
        db.delete(TABLE_NAME,null,null);
    }
}
