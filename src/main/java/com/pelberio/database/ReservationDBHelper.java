/*
 * Persists reservation records in a local SQLite table through Android's SQLiteOpenHelper,
 * addressing each record by its group number plus its id within that group rather than by the
 * autoincremented num key. Class2ContentValues and Cur2Class convert between Reser objects and
 * rows, and every query, insert and update goes through them, so their column order must match the
 * table built in onCreate. addnew finds the next free id by probing getValue before inserting. The
 * timer-removal method reads a row, edits its comma-separated timer list and writes it back
 * through update.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.group.Reser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Reservation_db";
    /**
     * Raising this number makes onUpgrade run, which drops the table and every stored reservation.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Reservation_pwd";

    /**
     * Public column names; num is the only key the schema declares, and no constraint stops two
     * rows from sharing the same id and groupnumb.
     */
    public static final String FIELD_ID 			= "id";
    public static final String FIELD_NAME 		= "name";
    public static final String FIELD_TIMER_COUNT 	= "timercount";
    public static final String FIELD_TIMER_NUMB 	= "timernumb";
    public static final String FIELD_STATUS 		= "status";
    public static final String FIELD_GROUPNUMB 	= "groupnumb";
    public static final String FIELD_TYPE 		= "type";
    public static final String FIELD_NUM 		= "num";

    public ReservationDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions Cur2Class reads: id 0, name 1, timercount 2,
        // timernumb 3, status 4, groupnumb 5, type 6, with num last at 7.
        String sql = "Create table "+TABLE_NAME+"("+
                FIELD_ID+" integer,"+
                FIELD_NAME+" text,"+
                FIELD_TIMER_COUNT+" integer,"+
                FIELD_TIMER_NUMB+" text,"+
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
     * Returns an open cursor over every row of every group, sorted by id; closing it is left to
     * the caller.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, null, null, null, null, " id asc");
    }

    /**
     * num is never put, so SQLite assigns it on insert and update leaves it as it was.
     */
    private ContentValues Class2ContentValues(Reser value) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, value.getID());
        cv.put(FIELD_NAME, value.getName());
        cv.put(FIELD_TIMER_COUNT, value.getTimerCount());
        cv.put(FIELD_TIMER_NUMB, value.getTimerNumb());
        cv.put(FIELD_STATUS, value.getStatus());
        cv.put(FIELD_GROUPNUMB, value.getGroupnumb());
        cv.put(FIELD_TYPE, value.getType());
        return cv;
    }

    /**
     * Reads by column position, not by name. This works because the queries pass null for the
     * columns and so get every column in onCreate's order. num at position 7 is not copied, and
     * the cursor must already sit on a row.
     */
    private Reser Cur2Class(Cursor cur)
    {
        Reser item = new Reser();

        item.setID(cur.getInt(0));
        item.setName(cur.getString(1));
        item.setTimerCount(cur.getInt(2));
        item.setTimerNumb(cur.getString(3));

        item.setStatus(cur.getInt(4));
        item.setGroupnumb(cur.getInt(5));
        item.setType(cur.getInt(6));

        return item;
    }

    public long insert(Reser value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = Class2ContentValues(value);
        // Returns the new row's num, or -1 if SQLiteDatabase.insert fails; it does not check
        // whether the id is already taken in the group.
        return db.insert(TABLE_NAME, null, cv);
    }

    // Stores the reservation under the first free id of its group; ids of 50 and above are not stored.
    public int addnew(Reser value) {
        // Each probe is one query; for a group holding ids 0, 1 and 3, getValue finds 0 and 1 and
        // misses 2, so the reservation is stored with id 2.
        int id=0;
        while(getValue(value.getGroupnumb(),id)!=null){id++;

            // When the probe counter lands on 126 or 122 it is advanced once more, so neither
            // value is ever tried as a free id.
            if(id==126){id++;}
            if(id==122){id++;}//去掉 122 126
        }

        if(id<50){
            value.setID(id);
            insert(value);
        }

        // The probed id is returned even when nothing was stored, so a result of 50 or more tells
        // the caller the group is full.
        return id;
    }
    public void delete(int groupnumb,int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=? AND " +FIELD_GROUPNUMB +"=?";
        // The values must follow the placeholder order, id first then groupnumb; every row
        // matching the pair is deleted.
        String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };
        db.delete(TABLE_NAME, where, whereValue);
    }
    /**
     * Writes every column except num from value onto the rows matching the pair; if value carries
     * another id or group, the row takes that pair.
     */
    public void update(int groupnumb,int id, Reser value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};

        ContentValues cv = Class2ContentValues(value);
        db.update(TABLE_NAME, cv, where, whereValue);
    }

    /**
     * Returns the first matching row as a Reser, or null when the pair is not stored; addnew
     * relies on that null to detect a free id.
     */
    public Reser getValue(int groupnumb,int id) {
        Reser item = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_ID + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

        cur.moveToFirst();

        int count = cur.getCount();

        // A count of 0 skips the read, because moveToFirst leaves an empty cursor with no row to
        // read.
        if (count >= 1) {
            item = Cur2Class(cur);
        }

        cur.close();
        return item;
    }

    /**
     * Lists the reservations in the group whose status equals ienable, ordered by id, or an empty
     * list when none match.
     */
    public List<Reser> getAllEnable(int groupnumb,int ienable) {
        List<Reser> list = new ArrayList<Reser>();
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_STATUS + "=? AND "+FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(ienable) ,Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Reser item = Cur2Class(cur);
            list.add(item);
            cur.moveToNext();
        }

        return list;
    }

    /**
     * Rewrites every reservation in the group with status 0, issuing one update per row through
     * the id and group read back from that row.
     */
    public void setAllEnable(int groupnumb,int ienable) {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Reser item = Cur2Class(cur);
            item.setStatus(0);
            update(item.getGroupnumb(), item.getID(), item);
            cur.moveToNext();
        }
    }

    /**
     * Builds one map per row for list display. Numbers become strings by appending to an empty
     * string, and groupnumb and num are left out.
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
            Reser item = Cur2Class(cur);
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", item.getID()+"");
            map.put("name", item.getName());
            map.put("timercount", item.getTimerCount()+"");
            map.put("timernumb", item.getTimerNumb());
            map.put("status", item.getStatus()+"");
            map.put("type",item.getType()+"");
            list.add(map);
            cur.moveToNext();
        }

        return list;
    }

    // Removes a timer number from the comma-separated timer list of one reservation.
    public void DeleNumTimerInGroup(int groupnumb,int reservationnum ,int timernum) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Selects the reservation by group and id; for example, timernumb "3,7,12" with timernum 7
        // becomes "3,12", and timercount drops by one.
        String where =FIELD_GROUPNUMB +"=? AND "+FIELD_ID +"=?";
        String[] whereValue = { Integer.toString(groupnumb),Integer.toString(reservationnum)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");

        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            int timercount=cur.getInt(2);
            String timernumb=cur.getString(3);

            // A null or empty timer list leaves the stored row unchanged.
            if(timernumb==null || timernumb.equals("")){

            }else{
                // Wrapping the list in commas means only whole entries match, so removing 7 does
                // not touch 17 or 70, and the first and last entries match like the middle ones.
                timernumb=","+timernumb+",";
                if(timernumb.indexOf(","+timernum+",")!=-1){
                    // The count drops only when the number was found, so a timer that is not in
                    // the list leaves both fields as they were.
                    timercount--;
                    timernumb=timernumb.replace(","+timernum+",", ",");
                }
                // Removing the only entry turns ",7," into ",", whose length of 1 becomes an empty
                // string; otherwise the outer commas added above are stripped off.
                if(timernumb.length()<=2){
                    timernumb="";
                }else{
                    timernumb=timernumb.substring(1, timernumb.length()-1);
                }


                // The edited count and list replace the values read from the row, and update
                // writes them back to the same id and group pair.
                Reser item = Cur2Class(cur);
                item.setTimerCount(timercount);
                item.setTimerNumb(timernumb);
                update(item.getGroupnumb(), item.getID(), item);
                cur.moveToNext();
            }
        }
    }

    /**
     * Returns every reservation of the group as objects ordered by id, each read through
     * Cur2Class.
     */
    public List<Reser> getAll(int groupnumb) {
        List<Reser> list = new ArrayList<Reser>();
        SQLiteDatabase db = this.getReadableDatabase();

        String where = FIELD_GROUPNUMB +"=?";
        String[] whereValue = { Integer.toString(groupnumb)};

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();

        for (int i = 0; i < count; i++) {
            Reser item = Cur2Class(cur);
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
