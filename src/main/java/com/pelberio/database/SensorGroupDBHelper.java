/*
 * Stores SensorGroup records in one local SQLite table and converts them to and from rows. Writes
 * go through Class2ContentValues and reads go through Cur2Class. Cur2Class maps columns by
 * position, so both depend on the column order that onCreate declares. Single-row lookups and
 * writes key a row by id together with groupnumb, and addnew picks the lowest free id in a group.
 * setAllEnable and DeleAllNumSwitichAllInGroup read each row of a group and write it back through
 * update. The deviceid column holds a comma-separated list of linked device numbers, which
 * DeleAllNumSwitichAllInGroup edits as text.
 */
package com.pelberio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberio.group.SensorGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sensor groups in one SQLite table. Rows are addressed by the pair (id, groupnumb), so the
 * same id can appear in different groups. The num column is the autoincrement primary key and no
 * method here writes or reads it.
 */
public class SensorGroupDBHelper extends SQLiteOpenHelper{
	private final static int DATABASE_VERSION = 1;
	// 创建数据库名称
	private final static String DATABASE_NAME = "SensorGroup_db";
	private final static String TABLE_NAME = "SensorGroup_pwd";// 数据库表名
	public final static String FIELD_ID = "id";// 编号
	public final static String FIELD_NAME = "name";// 名称
	public final static String FIELD_DEVICE_COUNT = "devicecount";// 联动设备数量
	public final static String FIELD_DEVICEID = "deviceid";// 联动设备编号 数组的字符串
	public final static String FIELD_STATUS = "status";// 情景组状态
	public final static String FIELD_GROUPNUMB = "groupnumb";// 分组号
	public final static String FIELD_TYPE = "type";// 设备类型
	public final static String FIELD_NUM = "num";// 主键

	public SensorGroupDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Cur2Class reads columns by index in exactly the order declared here: id 0 through type 6,
	 * with num 7. Inserting or reordering a column shifts those indexes and the
	 * getInt(2)/getString(3) reads in DeleAllNumSwitichAllInGroup.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//使用执行SQL语句的方式创建一个表，表名为SensorGroup_pwd
		//id:相当于字段 type:字段的类型
		//int INTEGER 整型值
		//String TEXT text类型
		String sql = "Create table " + TABLE_NAME 
				+ "(" + FIELD_ID +" integer" //设备的ID
				+ "," + FIELD_NAME + " text"//设备的名称
				+ "," + FIELD_DEVICE_COUNT + " integer" //联动设备的数量
				+ "," + FIELD_DEVICEID + " text" //联动设备的编号 数组的字符串
				+ "," + FIELD_STATUS + " integer" //情景组状态
				 + "," + FIELD_GROUPNUMB + " integer" //分组号
				 + "," + FIELD_TYPE + " integer" //设备类型
				
				+ "," + FIELD_NUM + " integer primary key autoincrement" //序号
				+ ");";
		db.execSQL(sql);
	}

	/**
	 * Raising DATABASE_VERSION drops the table and recreates it empty, so every stored group is
	 * lost rather than migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//对数据库升级时使用
		//删除旧表后重新创建
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Returns an open cursor over every row in all groups, sorted by id alone, so rows from
	 * different groups that share an id sit next to each other. The caller owns the cursor and
	 * must close it.
	 */
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		//查询获得游标
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " "+FIELD_ID+" asc");
		//返回游标cursor
		return cursor;
	}
	
	//Class2ContentValues(),通过这个方法，可以实现表中对应的字段值的设置
	private ContentValues Class2ContentValues(SensorGroup value)
	{
		// Every column except num is mapped, so SQLite assigns num on insert and update leaves it
		// alone. Because id and groupnumb are included, updating with a value whose id or group
		// differs from the where key moves the row to that new key.
		ContentValues cv = new ContentValues();	
		//联动设置的ID编号
		cv.put(FIELD_ID, value.getID());
		//联动设置的名称
		cv.put(FIELD_NAME, value.getName());
		//联动设备的数量
		cv.put(FIELD_DEVICE_COUNT, value.getDeviceCount());
		//联动设备编号 数组的字符串
		cv.put(FIELD_DEVICEID, value.getDeviceID());
		//情景组状态
		cv.put(FIELD_STATUS, value.getStatus());
		//分组号
		cv.put(FIELD_GROUPNUMB, value.getGroupnumb());
		//设置的类型
		cv.put(FIELD_TYPE, value.getType());
		return cv;
	}
	
	
	//从游标当前行读取情景组
	private SensorGroup Cur2Class(Cursor cur)
    {
    	// Reading by position works because every query here passes null columns, which returns
    	// them in table order.
    	SensorGroup item = new SensorGroup();
    	item.setID(cur.getInt(0));
    	item.setName(cur.getString(1));
        
    	item.setDeviceCount(cur.getInt(2));
    	item.setDeviceID(cur.getString(3));
    	item.setStatus(cur.getInt(4));
    	item.setGroupnumb(cur.getInt(5));
    	item.setType(cur.getInt(6));
        return item;
    }
	
	public long insert(SensorGroup value)
    {
    	//获取到写数据库
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = Class2ContentValues(value);
    	// Returns the new row's num, or -1 if SQLite rejects the insert. No check for an existing
    	// (groupnumb, id) pair is made here; addnew is the path that picks a free id first.
    	return db.insert(TABLE_NAME, null, cv);
    }
	//查找第一个空闲的编号，小于50时插入
	public int addnew(SensorGroup value){
		// Scans ids upward from 0, running one getValue query per step, until no row exists in the
		// value's group; 122 and 126 are stepped over. Example: ids 0, 1 and 3 used in group 2
		// give id 2, which is set on the caller's object and inserted. If 0 to 49 are all taken,
		// the loop ends at 50 or above, nothing is inserted, and the caller sees a return of at
		// least 50.
		int id = 0;
		while(getValue(value.getGroupnumb(), id) != null){
			id++;
			if(id==126||id==122)id++;
		}
		if(id<50){
			//设置导入的value.setID
			value.setID(id);
			insert(value);
		}
		return id;
	}
	
	
	
    public void delete(int groupnumb, int id)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
        String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        // The ints are bound as text, but the integer affinity of these columns makes SQLite
        // compare them numerically, so "5" matches a stored 5.
        String[] whereValue ={ Integer.toString(id),Integer.toString(groupnumb) };
        db.delete(TABLE_NAME, where, whereValue);
    }
    
    public void update(int groupnumb, int id, SensorGroup value)
    {
        //获取到写数据库
    	SQLiteDatabase db=this.getWritableDatabase();
        //? 由 whereValue 填充
    	String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        // All mapped columns are overwritten from value, not only the changed ones, so value must
        // be fully populated; the row is located by the parameters, not by value's own id.
        String[] whereValue = {Integer.toString(id),Integer.toString(groupnumb) };
        //转换为要写入的字段值
        ContentValues cv = Class2ContentValues(value);
        //更新数据
        db.update(TABLE_NAME, cv, where, whereValue);
    }
	
	public SensorGroup getValue(int groupnumb, int id){
		SensorGroup item = null;
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//填充问号
    	String where = FIELD_ID + "=? AND " + FIELD_GROUPNUMB + "=?";
        String[] whereValue = {Integer.toString(id),Integer.toString(groupnumb) };
        //进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        // Returns null when no row matches; otherwise item is built from the first row of the
        // cursor.
        cur.moveToFirst();   
        int count = cur.getCount();
        
        if(count >= 1)
        for(int i=0;i<count;i++){
        	item = Cur2Class(cur);
        }
        
        cur.close();
        return item;
	}
	
	
	public List<SensorGroup> getAllEnable(int groupnumb, int ienable){
		List<SensorGroup> list=new ArrayList<SensorGroup>();
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//填充问号
    	String where = FIELD_STATUS + "=? AND " + FIELD_GROUPNUMB + "=?";
        // Bound in the same order as the placeholders: status first, then groupnumb.
        String[] whereValue ={ Integer.toString(ienable) ,Integer.toString(groupnumb)};
    	
        //进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
           SensorGroup item = Cur2Class(cur);

           list.add(item);
           cur.moveToNext();
        }
        
        return list;
	}
	
	//将组内所有情景组的状态置为ienable
	public void setAllEnable(int groupnumb, int ienable){
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//填充问号
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue ={Integer.toString(groupnumb)};
    	
        //进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        // Each row of the group is read, given the new status, and written back whole through
        // update, one write per row. The key is the row's own id and groupnumb, so no row moves.
        cur.moveToFirst();
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
           SensorGroup item = Cur2Class(cur);
           item.setStatus(ienable);
           update(item.getGroupnumb(), item.getID(), item);
           cur.moveToNext();
        }
        cur.close();
	}
	
	//获取到同一个组中的所有设备信息
	public List<Map<String, Object>> getAllInGroup(int groupnumb){
		List<Map<String, Object>>  list=new ArrayList<Map<String, Object>>();
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//将每一设备的组号都设置进行筛选
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue ={Integer.toString(groupnumb)};
    	//进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
           SensorGroup item = Cur2Class(cur);
           Map<String, Object> map = new HashMap<String, Object>();
			// Numbers become strings through concatenation, while name and deviceidon keep the
			// stored text, which may be null. The keys devicecounton and deviceidon differ from
			// the column names, and groupnumb is not included.
			map.put("id", ""+item.getID());
			map.put("name", item.getName());
			map.put("devicecounton", ""+item.getDeviceCount());
			map.put("deviceidon", item.getDeviceID());
			map.put("status", ""+item.getStatus());
			map.put("type", ""+item.getType());
			list.add(map);

           cur.moveToNext();
        }
        
        return list;
	}
	
	//删除所有的关联设备的id
	public void DeleAllNumSwitichAllInGroup(int groupnumb, int num){
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//填充问号
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue = { Integer.toString(groupnumb) };
        //进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        //转到起始位置
        cur.moveToFirst();        
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
           int devicecounton = cur.getInt(2);
   		   String deviceidon = cur.getString(3);
   		   if(deviceidon==null || deviceidon.equals("")){
   			   
   		   }else{
   			   // Wrapping in commas makes indexOf match num only as a whole entry, so 7 does not
   			   // match 17. Example: "3,7,9" becomes ",3,7,9,"; the match turns ",7," into ",",
   			   // giving ",3,9,"; stripping the ends leaves "3,9", and the count drops by one.
   			   deviceidon = ","+deviceidon+",";
   			   if(deviceidon.indexOf(","+num+",")!=-1){
   				   devicecounton--;
   				   deviceidon = deviceidon.replace(","+num+",", ",");
   				   
   			   }
   			//去掉首尾的逗号
   			    if(deviceidon.length() <= 2){
   	        	    deviceidon = "";
   	            }else{
   	        	  deviceidon = deviceidon.substring(1, deviceidon.length()-1);
   	            }
   			   
   		   }
   		   
           // Rows with a null or empty list keep their values, but every row in the group is still
           // written back through update.
           SensorGroup item = Cur2Class(cur);
           item.setDeviceCount(devicecounton);
           item.setDeviceID(deviceidon);
           update(item.getGroupnumb(), item.getID(), item);
           
           
           cur.moveToNext();
        }
	}
	
	public List<SensorGroup> getAll(int groupnumb){
		List<SensorGroup> list=new ArrayList<SensorGroup>();
		//打开获取到读数据库
    	SQLiteDatabase db=this.getReadableDatabase();
    	//填充问号
    	String where = FIELD_GROUPNUMB + "=?";
        String[] whereValue = { Integer.toString(groupnumb) };
        //进行排序
        Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " "+FIELD_ID+" asc");
        cur.moveToFirst();   
        int count = cur.getCount();
        
        for(int i=0;i<count;i++){
           SensorGroup item = Cur2Class(cur);
           list.add(item);
           cur.moveToNext();
        }
        
        return list;
	}
	
	//清除所有数据库信息
	public void ClearAll(){
		// Deletes all rows but keeps the table. Because num is AUTOINCREMENT, new rows continue
		// after the highest num ever used instead of restarting.
		SQLiteDatabase db=this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
	}
	
}
