/*
 * Keeps at most five phone numbers in SQLite, each row holding an explicit _id, the number and a
 * host marker. insert finds the lowest free _id by probing getValue upward from 0, so ids stay
 * within 0–4 and gaps left by delete are reused. ChangeHost toggles the marker and getHostValue
 * collects the numbers that carry it. Rows are read by column position in creation order: 0 is
 * _id, 1 is phone and 2 is host.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhonenumdbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "phonenum_db";
    //字段phone为手机号
    public static final String FIELD_ID     = "_id";
    public static final String FIELD_PHONE  = "phone";
    public static final String FIELD_HOST  = "host";
    private static final String TABLE_NAME  = "phonenum_pwd";
	
    public PhonenumdbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
    	String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID
        + " integer primary key autoincrement,"+ FIELD_PHONE + " text,"+ FIELD_HOST + " text );";
        db.execSQL(sql);
    }
    /**
     * Drops the table and recreates it empty, so raising DATABASE_VERSION loses every stored
     * number.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVision, int newVision) {
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        this.onCreate(db);
   }
    /*
     * 按_id降序查询全部号码
     */
    public Cursor select() {
        // The caller owns the returned cursor and must close it.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, null, null, null, null," "+FIELD_ID+" desc");
    }
 
    /*
     * 将号码添加到数据库中, 使用最小的未用编号作为id
     * 编号小于5时才插入
     */
    public int insert(String phone)
    {
    	// With rows 0, 1 and 3 present, the probe stops at 2 and inserts there. When 0–4 are all
    	// taken it returns 5 and writes nothing, so a return of 5 tells the caller the list is
    	// full.
    	int id = 0;
    	while(getValue(id) != null){
    		id++;
    	}
    	if(id<5){
    		SQLiteDatabase db=this.getWritableDatabase();  
    		ContentValues cv=new ContentValues();  
    		cv.put(FIELD_ID,id);  
    		cv.put(FIELD_PHONE,phone); 
    		cv.put(FIELD_HOST,"");
    		db.insert(TABLE_NAME,null ,cv);  
    	}
    	return id;
    }
    /*
     * 根据id值来删除数据库中指定的数据
     */
    public void delete(int id)
    {
    	SQLiteDatabase db=this.getWritableDatabase();  
    	String where=FIELD_ID+"=?";  
    	String[] whereValue={Integer.toString(id)};
    	db.delete(TABLE_NAME, where, whereValue);
    }
    /*
     * 根据id值来更新数据库中的数据
     */
    public void update(int id, String phone)
    {
        SQLiteDatabase db = this.getWritableDatabase(); 
        String where=FIELD_ID+"=?";  
        String[] whereValue={Integer.toString(id)}; 
        ContentValues cv = new ContentValues();  
        cv.put(FIELD_PHONE,phone);  
        db.update(TABLE_NAME,cv, where, whereValue);
    }
    /*
     * 根据id值来查询数据库中数据
     */
    public String getValue(int id)
    {
    	// Returns the phone column, or null when no row has this id; insert relies on null to mean
    	// the id is free.
    	String numString = null; 
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where=FIELD_ID+"=?"; 
    	String[] whereValue={Integer.toString(id)} ;
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, null); 
    	cur.moveToFirst();
    	int count = cur.getCount(); 
    	if(count >= 1){ 
    		numString = cur.getString(1);
    	} 
    	cur.close();
    	return numString;
    }
    /*
     * 切换第id个号码的主人状态
     */
    public void ChangeHost(int id)
    {
    	// The row must exist, because on an unknown id the cursor is empty and getString(2)
    	// throws. The marker flips between "主人" and the empty string that insert writes.
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where=FIELD_ID+"=?";
    	String[] whereValue={Integer.toString(id)};
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, null); 
    	cur.moveToFirst();
    	ContentValues cv = new ContentValues();
    	if(cur.getString(2).equals(""))
    		cv.put(FIELD_HOST,"主人");
    	else
    		cv.put(FIELD_HOST,"");
    	db.update(TABLE_NAME, cv, where, whereValue);
    	
    }
    /*
     * 查找所有主人号码
     */
    public String[] getHostValue()
    {
    	// Collects the phones whose host column holds the marker set by ChangeHost; returns an
    	// empty array, never null, when none match.
    	String[] numString = new String[0]; 
    	SQLiteDatabase db=this.getReadableDatabase();  
    	String where=FIELD_HOST +"=?"; 
    	String[] whereValue={"主人"} ;
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, null); 
    	cur.moveToFirst();
    	int count = cur.getCount(); 
    	if(count >= 1){ 
    		numString = new String[count];
    		for(int i=0;i<count;i++){
    			numString[i] = cur.getString(1);
    			cur.moveToNext();
    		}
    	} 
    	cur.close();
    	return numString;
    }
	
}
