package com.pelberio;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从通讯录选择报警号码，点击后返回RESULT_OK及"phonenumb"
 */
public class ContactsList extends ListActivity {
	private List<Map<String, Object>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = getData();
		setListAdapter(new SimpleAdapter(this, mData, R.layout.listitem,
				new String[] { "title", "info" }, new int[] { R.id.title, R.id.info }));
	}

	// 读取联系人的姓名和电话
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", cursor.getString(0));
			map.put("info", cursor.getString(1));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("phonenumb", (String) mData.get(position).get("info"));
		setResult(RESULT_OK, intent);
		finish();
	}
}
