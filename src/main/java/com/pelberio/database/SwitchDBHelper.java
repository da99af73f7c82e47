/*
 * Stores SwitchDevice records in one local SQLite table, keyed in practice by the pair of _id and
 * groupnumb, and returns them as objects or as maps of display fields. insert acts as an upsert
 * through getValue and update, so writes made through it keep one row per id and group. Conversion
 * goes through Class2ContentValues and Cur2Class; Cur2Class reads columns by position in the order
 * onCreate declares. setAllFound and setAllOn read each row and write it back with update.
 * GetMaxTimesCodewidth combines getAllCodewidth and GetItemcountCodewidth to find a group's most
 * common code width.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.Device.SwitchDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchDBHelper extends SQLiteOpenHelper {
	// 数据库版本号
	private final static int DATABASE_VERSION = 1;
	// 创建数据库名称
	private final static String DATABASE_NAME = "mySwich_db";
	// 数据库表名
	private final static String TABLE_NAME = "mySwich_pwd";
	// 编号
	public final static String FIELD_ID = "_id";
	// 名称
	public final static String FIELD_NAME = "name";
	// 设备种类
	public final static String FIELD_TYPE = "type";
	// 设备当前状态
	public final static String FIELD_STATUS = "status";
	// Timed
	public final static String FIELD_TIMED = "Timed";
	// 设备是否被找到
	public final static String FIELD_ISFOUND = "isfound";
	// 打开时的码
	public final static String FIELD_ONCODE = "oncode";
	// 关闭时的码
	public final static String FIELD_OFFCODE = "offcode";
	// codewidth
	public final static String FIELD_CODEWIDTH = "codewidth";
	// 分组号
	public final static String FIELD_GROUPNUMB = "groupnumb";
	
	// 主键
	public final static String FIELD_NUM = "num";

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SwitchDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建表格
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column positions here fix the indexes in Cur2Class: _id is 0 through groupnumb at 9,
		// with num last at 10. getAllCodewidth also reads codewidth directly at index 8, so
		// reordering columns means changing both.
		String sql = "Create table " + TABLE_NAME 
				+ "(" + FIELD_ID +" int"
				+ "," + FIELD_NAME + " text"
				+ "," + FIELD_TYPE + " int"
				+ "," + FIELD_STATUS + " int"
				
				+ "," + FIELD_TIMED + " int"
				+ "," + FIELD_ISFOUND + " int"
				+ "," + FIELD_ONCODE + " int"
				+ "," + FIELD_OFFCODE + " int"
				
				+ "," + FIELD_CODEWIDTH + " int"
				 + "," + FIELD_GROUPNUMB + " int"
				
				+ "," + FIELD_NUM + " integer primary key autoincrement"
				+ ");";
		db.execSQL(sql);
	}

	/**
	 * 更新表格
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version increase discards all stored devices and recreates an empty table.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 
	 *Select
	 */
	public Cursor select(){
		// Returns an open cursor over every device in every group, sorted by _id; the caller must
		// close it.
		SQLiteDatabase db = this.getReadableDatabase();
		//查询获得游标
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
		//返回游标cursor
		return cursor;
	}
	
	/**
	 * 将设备转换为表中对应的字段值
	 */
	private ContentValues Class2ContentValues(SwitchDevice value)
	{
		// num is omitted so SQLite assigns it. _id and groupnumb come from value, so an update
		// whose value carries another id or group moves the matched row to that key.
		ContentValues cv = new ContentValues();	
		cv.put(FIELD_ID, value.getID());
		cv.put(FIELD_NAME, value.getName());
		
		cv.put(FIELD_TYPE, value.getType());
		cv.put(FIELD_STATUS, value.getStatus());
		
		cv.put(FIELD_TIMED, value.getTimed());
		cv.put(FIELD_ISFOUND, value.getIsfound());
		cv.put(FIELD_ONCODE, value.getOncode());
		cv.put(FIELD_OFFCODE, value.getOffcode());
		
		cv.put(FIELD_CODEWIDTH, value.getCodewidth());
		cv.put(FIELD_GROUPNUMB, value.getGroupnumb());
		return cv;
	}
	private SwitchDevice Cur2Class(Cursor cur)
    {
    	SwitchDevice item = new SwitchDevice();
    	item.setID(cur.getInt(0));
    	item.setName(cur.getString(1));
        
    	item.setType(cur.getInt(2));
    	item.setStatus(cur.getInt(3));
    	item.setTimed(cur.getInt(4));
    	
    	item.setIsfound(cur.getInt(5));
    	item.setOncode(cur.getInt(6));
    	item.setOffcode(cur.getInt(7));
    	item.setCodewidth(cur.getInt(8));
    	
    	item.setGroupnumb(cur.getInt(9));
    	
        return item;
    }
	
	public long insert(SwitchDevice value)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = Class2ContentValues(value);
    	
    	// Behaves as an upsert on (groupnumb, id). A new pair is inserted and the new row's num is
    	// returned, or -1 on failure. An existing pair is overwritten through update and the
    	// device id itself is returned. Example: device id 5 already in group 2 returns 5 whatever
    	// its num is, so the meaning of the result depends on which branch ran.
    	long row = 0;
    	
    	SwitchDevice item = getValue(value.getGroupnumb(), value.getID());
    	if(item == null)
    	     row = db.insert(TABLE_NAME, null, cv);
    	else{
    	     update(value.getGroupnumb(), value.getID(), value); 
    	     row = value.getID();
    	}
    	return row;
    }
	

    public void delete(int groupnumb, int id)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
        String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        // Ints are bound as text, yet they still match stored integers because these int columns
        // have integer affinity.
        String[] whereValue ={ Integer.toString(id), Integer.toString(groupnumb) };
        db.delete(TABLE_NAME, where, whereValue);
    }
    
    public void update(int groupnumb, int id, SwitchDevice value)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        // Every mapped column is rewritten from value, so a partly filled value overwrites stored
        // fields with its defaults.
        String[] whereValue = {Integer.toString(id), Integer.toString(groupnumb) };
       
        ContentValues cv = Class2ContentValues(value);
        db.update(TABLE_NAME, cv, where, whereValue);
    }
	
	public SwitchDevice getValue(int groupnumb, int id){
		SwitchDevice item = null;
    	SQLiteDatabase db=this.getReadableDatabase();
    	String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        String[] whereValue = {Integer.toString(id), Integer.toString(groupnumb) };
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
 
        // The count is checked before moveToFirst, so no match returns null without reading. With
        // several matches, only the first by _id is used.
        int count = cur.getCount();
        
        if(count >= 1) {     	
        	cur.moveToFirst();
        	item = Cur2Class(cur);
        }
        
        cur.close();
        return item;
	}
	
	public SwitchDevice getValueByCode(int code){
		SwitchDevice item = null;
    	SQLiteDatabase db=this.getReadableDatabase();
    	// A code matches a device when it equals that device's oncode or offcode, in any group.
    	// When several devices share the code, the one with the smallest _id is returned; with
    	// none, the result is null.
    	String where = FIELD_ONCODE + "=? OR " + FIELD_OFFCODE + "=?";
        String[] whereValue = {Integer.toString(code), Integer.toString(code) };
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
 
        int count = cur.getCount();
        
        if(count >= 1) {     	
        	cur.moveToFirst();
        	item = Cur2Class(cur);
        }
        
        cur.close();
        return item;
	}
	
	
	public void setAllFound(int isfound){
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        // Every device in every group gets the new isfound value, one update per row keyed by the
        // row's own _id and groupnumb. Other fields are written back unchanged.
        for(int i=0;i<count;i++){
           SwitchDevice item = Cur2Class(cur);
           item.setIsfound(isfound);
           update(item.getGroupnumb(), item.getID(), item);
            cur.moveToNext();
        }
        cur.close();
	}
	
	//将所有设备的状态设为isOn
		public void setAllOn(int isOn){
			SQLiteDatabase db=this.getReadableDatabase();
			Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
	        cur.moveToFirst();   
	        int count = cur.getCount();
	        
	        // Same per-row rewrite as setAllFound, but it sets status on every device in every
	        // group.
	        for(int i=0;i<count;i++){
	           SwitchDevice item = Cur2Class(cur);
	           item.setStatus(isOn);
	           update(item.getGroupnumb(), item.getID(), item);
	           cur.moveToNext();
	        }
		}
	
	
	public List<Map<String, Object>> getAllFound(int groupnumb, int isfound){
		List<Map<String, Object>>  list=new ArrayList<Map<String, Object>>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	
    	String where = FIELD_ISFOUND + "=? AND " + FIELD_GROUPNUMB + "=?";
        // Bound in placeholder order: isfound first, then groupnumb.
        String[] whereValue = {Integer.toString(isfound), Integer.toString(groupnumb) };
    	
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
        	SwitchDevice item = Cur2Class(cur);
			Map<String, Object> map = new HashMap<String, Object>();
			// id and info both hold the id as a String, and oncode, offcode and codewidth are
			// Strings too. img (the type), status, timed, isfound and groupnumb stay Integer, so
			// readers must cast each key to its own type.
			map.put("id", ""+item.getID());
			map.put("title", item.getName());
			
			map.put("info", ""+item.getID());
			map.put("img", item.getType());
			map.put("status", item.getStatus());
			map.put("timed", item.getTimed());
			
			map.put("isfound", item.getIsfound());
			map.put("oncode", ""+item.getOncode());
			map.put("offcode", ""+item.getOffcode());
			map.put("codewidth", ""+item.getCodewidth());
			map.put("groupnumb", item.getGroupnumb());
			
			list.add(map);
        	
            cur.moveToNext();
        }
        
        return list;
	}
	

	public List<Map<String, Object>> getAllInGroup(int groupnumb){
		List<Map<String, Object>>  list=new ArrayList<Map<String, Object>>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue = { Integer.toString(groupnumb) };
    	
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
        	SwitchDevice item = Cur2Class(cur);
			Map<String, Object> map = new HashMap<String, Object>();
			// Same keys and value types as getAllFound, filtered by group only.
			map.put("id", ""+item.getID());
			map.put("title", item.getName());
			
			map.put("info", ""+item.getID());
			map.put("img", item.getType());
			map.put("status", item.getStatus());
			map.put("timed", item.getTimed());
			
			map.put("isfound", item.getIsfound());
			map.put("oncode", ""+item.getOncode());
			map.put("offcode", ""+item.getOffcode());
			map.put("codewidth", ""+item.getCodewidth());
			map.put("groupnumb", item.getGroupnumb());
			
			list.add(map);
        	
            cur.moveToNext();
        }
        
        return list;
	}
	
	
	public int getAllFoundCount(int isfound){
    	SQLiteDatabase db=this.getReadableDatabase();
    	// Counts matching devices across all groups, unlike getAllFound, which also filters by
    	// group; the result is 0 when none match.
    	String where = FIELD_ISFOUND + "=?";
        String[] whereValue ={ Integer.toString(isfound) };
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        return cur.getCount();
	}

	public List<Map<String, Object>> getAll(){
		List<Map<String, Object>>  list=new ArrayList<Map<String, Object>>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
        	SwitchDevice item = Cur2Class(cur);
			Map<String, Object> map = new HashMap<String, Object>();
			// Same map layout, covering every device in every group.
			map.put("id", ""+item.getID());
			map.put("title", item.getName());
			
			map.put("info", ""+item.getID());
			map.put("img", item.getType());
			map.put("status", item.getStatus());
			map.put("timed", item.getTimed());
			
			map.put("isfound", item.getIsfound());
			map.put("oncode", ""+item.getOncode());
			map.put("offcode", ""+item.getOffcode());
			map.put("codewidth", ""+item.getCodewidth());
			map.put("groupnumb", item.getGroupnumb());
			
			list.add(map);
        	
            cur.moveToNext();
        }
        
        return list;
	}
	
	public List<SwitchDevice> getAllClass(){
		List<SwitchDevice>  list=new ArrayList<SwitchDevice>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	// Returns every device as an object sorted by _id; an empty table gives an empty list.
    	Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
        	SwitchDevice item = Cur2Class(cur);
			list.add(item);
        	
            cur.moveToNext();
        }
        
        return list;
	}
	
	public List<SwitchDevice> getAllClass(int groupnumb, int isfound){
		List<SwitchDevice>  list=new ArrayList<SwitchDevice>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	
    	// groupnumb is bound first here, matching this placeholder order, which is the reverse of
    	// getAllFound.
    	String where = FIELD_GROUPNUMB + "=? AND " + FIELD_ISFOUND + "=?";
        String[] whereValue = { Integer.toString(groupnumb), Integer.toString(isfound) };
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
    	
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
        	SwitchDevice item = Cur2Class(cur);
			list.add(item);
        	
            cur.moveToNext();
        }
        
        return list;
	}
	
	
	/**
	 * 读取出现次数最多的码宽
	 * 
	 * @param groupnumb
	 * @return
	 */
	public int GetMaxTimesCodewidth(int groupnumb){
		// Runs one count query per distinct width. Ties keep the earlier width because the
		// comparison is strict, and widths arrive in order of first appearance by _id. Example:
		// widths 300, 400, 400, 300 by _id give the list [300, 400] with counts 2 and 2, so the
		// result is 300. An empty group returns 0.
		List<Integer> list = getAllCodewidth(groupnumb);
		int maxcodewidth = 0;
		int maxcount = 0;
		
		for(int i=0;i<list.size();i++){
			int count = GetItemcountCodewidth(groupnumb, list.get(i));
			if(count > maxcount){
				maxcount = count;
				maxcodewidth = list.get(i);
			}
		}
		
		return maxcodewidth;
	}
	
	/**
	 * 获取码宽出现次数
	 * @param groupnumb
	 * @param codewudth
	 * @return
	 */
	public int GetItemcountCodewidth(int groupnumb, int codewudth){
		
		SQLiteDatabase db=this.getReadableDatabase();
    	
    	String where = FIELD_GROUPNUMB + "=? AND " + FIELD_CODEWIDTH + "=?";
        String[] whereValue = { Integer.toString(groupnumb), Integer.toString(codewudth) };
    	
    	// The cursor's row count is the result: rows in the group whose codewidth equals the
    	// argument.
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        return cur.getCount();
		
	}
	
	/**
	 * 获取到不同种类的codewidth
	 * @return
	 */
	public List<Integer> getAllCodewidth(int groupnumb){
		List<Integer> list=new ArrayList<Integer>();
    	SQLiteDatabase db=this.getReadableDatabase();
    	
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue = { Integer.toString(groupnumb) };
    	Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        // Collects each distinct codewidth (column 8) of the group in order of first appearance by
        // ascending _id, checking every row with a linear IsExistInList scan. An empty group gives
        // an empty list.
        for(int i=0;i<count;i++){
        	int codewidth = cur.getInt(8);
        	if(IsExistInList(codewidth, list) == false){
        		list.add(codewidth);
        	}
            cur.moveToNext();
        }
        
        return list;
	}
	
	
	
	//查询是否存在list中
	public boolean IsExistInList(int codewidth, List<Integer> mylist){
		// Linear search that stops at the first match; an empty list returns false.
		boolean flag = false;
		for(int i=0;i<mylist.size();i++){
			// codewidth is an int, so the Integer from the list is unboxed and compared by value. If
			// codewidth were an Integer, == would compare references.
			if(mylist.get(i) == codewidth){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void ClearAll(){
		// Removes every row but keeps the table. With AUTOINCREMENT, num does not restart after
		// clearing.
		SQLiteDatabase db=this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
	}
	
}
