/*
 * Stores SecAreaTimer records in their own SQLite database and table, keyed by an integer primary
 * key id. Writers build their values through Class2ContentValues. Readers map rows that have all
 * columns by position through Cur2Class. addnew picks the id for a new record by probing getValue
 * for the first free one. Every list reader, and setAllFound, passes over rows whose status is
 * above 1. Those rows are reachable only through getValue, select, update, delete,
 * DeleItemInSecArea and ClearAll.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.Timer.SecAreaTimer;

import java.util.ArrayList;
import java.util.List;

public class SecAreaTimeDBHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "mySecAreaTimer_pwd";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DEVICE_ID = "deviceid";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_WEEKDAY = "weekday";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_CHANGED = "changed";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_CODEWIDTH = "codewidth";
    public static final String FIELD_SECAREA_NUMB = "secareanumb";
    public static final String FIELD_COUNTDOWN = "countdown";


    private static final String DATABASE_NAME = "mySecAreaTimer_db";
    /**
     * Raising this number makes onUpgrade run, which drops every stored timer.
     */
    private static final int DATABASE_VERSION = 1;


    public SecAreaTimeDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions Cur2Class reads, from id at 0 to countdown at 12.
        // Status is at position 3, which the readers test. Because id is the primary key, each id
        // can appear only once.
        String sql = "Create table " +
                TABLE_NAME + "(" +
                FIELD_ID + " integer primary key," +
                FIELD_NAME + " text," +
                FIELD_DEVICE_ID + " integer," +
                FIELD_STATUS + " integer," +
                FIELD_TIME + " integer," +
                FIELD_DATE + " integer," +
                FIELD_WEEKDAY + " integer," +
                FIELD_ACTION + " integer," +
                FIELD_CHANGED + " integer," +
                FIELD_CODE + " integer," +
                FIELD_CODEWIDTH + " integer," +
                FIELD_SECAREA_NUMB + " integer," +
                FIELD_COUNTDOWN + " integer);";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an open cursor over all timers ordered by time rather than by id, and the caller
        // owns it.
        return db.query(TABLE_NAME, null, null, null, null, null, " time asc");
    }

    /**
     * Writes every column, including id. update can therefore change a row's id, and insert stores
     * the id the caller chose.
     */
    private ContentValues Class2ContentValues(SecAreaTimer value) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, value.getID());
        cv.put(FIELD_NAME, value.getName());
        cv.put(FIELD_DEVICE_ID, value.getDeviceid());
        cv.put(FIELD_STATUS, value.getStatus());
        cv.put(FIELD_TIME, value.getTime());
        cv.put(FIELD_DATE, value.getDate());
        cv.put(FIELD_WEEKDAY, value.getWeekday());
        cv.put(FIELD_ACTION, value.getAction());
        cv.put(FIELD_CHANGED, value.getChanged());
        cv.put(FIELD_CODE, value.getCode());
        cv.put(FIELD_CODEWIDTH, value.getCodewidth());
        cv.put(FIELD_SECAREA_NUMB, value.getSecAreaNumb());
        cv.put(FIELD_COUNTDOWN, value.getCountdown());

        return cv;
    }

    private SecAreaTimer Cur2Class(Cursor cur) {
        SecAreaTimer item = new SecAreaTimer();
        item.setID(cur.getInt(0));
        item.setName(cur.getString(1));
        item.setDeviceid(cur.getInt(2));
        item.setStatus(cur.getInt(3));
        item.setTime(cur.getInt(4));
        item.setDate(cur.getInt(5));
        item.setWeekday(cur.getInt(6));
        item.setAction(cur.getInt(7));
        item.setChanged(cur.getInt(8));
        item.setCode(cur.getInt(9));
        item.setCodewidth(cur.getInt(10));
        item.setSecAreaNumb(cur.getInt(11));
        item.setCountdown(cur.getInt(12));

        return item;
    }

    /**
     * An id already present breaks the primary key, so the insert returns -1 instead of replacing
     * the row.
     */
    public long insert(SecAreaTimer value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = Class2ContentValues(value);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Probes ids upward from 0 with one getValue query each. For example, if ids 0, 1 and 2 exist,
     * 3 is stored and returned. If every id below 100 is taken, the returned id is 100 or more and
     * nothing is stored.
     */
    public int addnew(SecAreaTimer value) {

        // first free id, skipping 0x7e and 0x7a; only ids below 100 are stored
        int id = 0;
        while (getValue(id) != null) {
            id++;
            // A reserved value is skipped only when the increment lands on it, and only by one
            // step.
            if ((id == 0x7e) || (id == 0x7a)) {
                id++;
            }
        }

        value.setID(id);
        if (id < 100) {
            insert(value);
        }
        return id;
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        db.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * Matches on id alone, so it can reach timers of any sec area and any status.
     */
    public void update(int id, SecAreaTimer value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = Class2ContentValues(value);
        db.update(TABLE_NAME, cv, where, whereValue);
    }

    public SecAreaTimer getValue(int id) {
        SecAreaTimer item = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        // The primary key allows at most one match, so the sort order has no effect here.
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, "time asc");

        cur.moveToFirst();
        int count = cur.getCount();
        // The loop body runs at most once and takes the first row. With no match, item stays null.
        for (int i = 0; i < count; ++i) {
            if (count >= 1) {
                item = Cur2Class(cur);
                break;
            }
        }

        cur.close();
        return item;
    }


    /**
     * Sets status to ienable on every timer whose current status is 0, 1 or below. Timers above 1
     * keep their status.
     */
    public void setAllFound(int ienable) {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = null;
        String[] whereValue = null;

        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " time asc");
        cur.moveToFirst();

        int count = cur.getCount();
        for (int i = 0; i < count; ++i) {
            // rows with status above 1 are left out
            if (cur.getInt(3) > 1) {
                cur.moveToNext();
                continue;
            }
            SecAreaTimer item = Cur2Class(cur);

            item.setStatus(ienable);

            // Each timer is written back in full, keyed by its own id.
            update(item.getID(), item);


            cur.moveToNext();
        }
    }

    /**
     * Returns the timers whose status equals ienable. Because of the skip below, an ienable above
     * 1 always gives an empty list.
     */
    public List<SecAreaTimer> getAllFound(int ienable) {
        List<SecAreaTimer> list = new ArrayList<SecAreaTimer>();

        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_STATUS + "=?";
        String[] whereValue = {Integer.toString(ienable)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " time asc");
        cur.moveToFirst();

        int count = cur.getCount();
        for (int i = 0; i < count; ++i) {
            if (cur.getInt(3) > 1) {
                cur.moveToNext();
                continue;
            }
            SecAreaTimer item = Cur2Class(cur);

            list.add(item);
            cur.moveToNext();
        }
        return list;
    }


    /**
     * Filters on the changed column and also leaves out timers whose status is above 1.
     */
    public List<SecAreaTimer> getAllChanged(int ichanged) {
        List<SecAreaTimer> list = new ArrayList<SecAreaTimer>();

        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_CHANGED + "=?";
        String[] whereValue = {Integer.toString(ichanged)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " time asc");
        cur.moveToFirst();

        int count = cur.getCount();
        for (int i = 0; i < count; ++i) {
            if (cur.getInt(3) > 1) {
                cur.moveToNext();
                continue;
            }
            SecAreaTimer item = Cur2Class(cur);

            list.add(item);
            cur.moveToNext();
        }
        return list;
    }


    /**
     * Deletes every timer whose secareanumb matches, whatever its status.
     */
    public void DeleItemInSecArea(int secarea_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_SECAREA_NUMB + "=?";
        String[] whereValue = {Integer.toString(secarea_id)};

        db.delete(TABLE_NAME, where, whereValue);
    }


    /**
     * Returns all timers with status 1 or below, ordered by id rather than by time.
     */
    public List<SecAreaTimer> getAll() {
        List<SecAreaTimer> list = new ArrayList<SecAreaTimer>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();
        for (int i = 0; i < count; ++i) {
            if (cur.getInt(3) > 1) {
                cur.moveToNext();
                continue;
            }
            SecAreaTimer item = Cur2Class(cur);

            list.add(item);
            cur.moveToNext();
        }
        return list;
    }

    /**
     * Like getAll, restricted to one sec area number.
     */
    public List<SecAreaTimer> getAllInSecArea(int secarea_id) {
        List<SecAreaTimer> list = new ArrayList<SecAreaTimer>();

        SQLiteDatabase db = this.getReadableDatabase();
        String where = FIELD_SECAREA_NUMB + "=?";
        String[] whereValue = {Integer.toString(secarea_id)};
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
        cur.moveToFirst();

        int count = cur.getCount();
        for (int i = 0; i < count; ++i) {
            if (cur.getInt(3) > 1) {
                cur.moveToNext();
                continue;
            }
            SecAreaTimer item = Cur2Class(cur);

            list.add(item);
            cur.moveToNext();
        }
        return list;
    }


    /**
     * Deletes every timer but keeps the table.
     */
    public void ClearAll() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
