/*
 * Robolectric test of the about screen's recommend button. A stub contacts provider, registered
 * under the contacts authority, answers both the contact lookup and the phone lookup. The test
 * feeds a picked-contact result back to the activity and checks the SMS intent it then starts.
 * Finally it presses back.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.dalrerio.netkaka.ui.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** J16: the about screen recommends the app by SMS to a picked contact's number. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/** One contact, id 7, with one phone number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone lookup: the number is returned only when the selection equals CONTACT_ID + " =
			// 7" exactly; any other selection gives an empty cursor.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
					phones.addRow(new Object[] { "13900000000" });
				}
				return phones;
			}
			// Any other uri is treated as the picked contact, and its id comes from the last path
			// segment, so .../contacts/7 gives one row with _ID 7.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			contact.addRow(new Object[] { Long.valueOf(uri.getLastPathSegment()) });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void recommendsBySmsToPickedContact() throws Exception {
		Device.boot();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		about.findViewById(R.id.about_btn_for_friend).performClick();
		Intent pick = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Acts as the picker returning contact 7.
		shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// Idles the main looper so any work the result posted runs before the SMS intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000000", sms.getDataString());
		assertEquals(about.getString(R.string.about_btn_recommendation_sms_text), sms.getStringExtra("sms_body"));

		about.findViewById(R.id.list_btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
