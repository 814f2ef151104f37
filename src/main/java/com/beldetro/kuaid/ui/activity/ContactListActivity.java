/*
 * Lists the phone's contacts sorted by display name, each with the first number found for it. The
 * tapped entry goes back to the caller with result code 3 and name and phone extras. readContacts
 * fills the contacts list before the SimpleAdapter is built, and the click handler indexes that
 * same list by position.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：列出手机联系人（姓名+号码，可能没有号码），选中后以结果码3返回name和phone
 */
public class ContactListActivity extends BaseActivity {

	/**
	 * Each map has a name key, plus a phone key only when a number was found.
	 */
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contactlist);

		findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every contact is loaded before the adapter is set, so the list is complete when first
		// shown.
		readContacts();
		ListView listView = (ListView) findViewById(R.id.contactlist);
		listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", contacts.get(position).get("name"));
				intent.putExtra("phone", contacts.get(position).get("phone"));
				// A contact without a number returns a null phone extra.
				setResult(3, intent);
				finish();
			}
		});
	}

	/**
	 * 读取所有联系人的姓名和第一个电话号码，没有号码的联系人号码为null
	 */
	private void readContacts() {
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		// A null cursor leaves the list empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Map<String, String> contact = new HashMap<String, String>();
			contact.put("name", cursor.getString(1));
			// Runs one extra query per contact, matching numbers by the _ID read from column 0.
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { cursor.getString(0) }, null);
			if (phones != null) {
				// Only the first row is kept, so a contact with several numbers shows one, in
				// whatever order the provider returns them.
				if (phones.moveToFirst()) {
					contact.put("phone", phones.getString(0));
				}
				// Each per-contact cursor is closed inside the loop.
				phones.close();
			}
			contacts.add(contact);
		}
		cursor.close();
	}
}
