/*
 * Builds a map from normalised phone number to contact display name by querying the phone-number
 * rows of the contacts provider, sorted by primary sort key. Rows whose raw number is shorter than
 * 11 characters are skipped, and when two rows normalise to the same number the later row's name
 * wins. Any exception stops the scan and returns whatever was gathered, with the cursor closed in
 * either case.
 */
package com.lemon.faceu.common.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lemon.faceu.common.core.AppCore;

import java.util.HashMap;

public class ContactsReader {
    static final String[] PHONE_COLUMNS = new String[] {
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public static HashMap<String, String> loadPhoneContacts() {
        HashMap<String, String> phoneContacts = new HashMap();
        final ContentResolver cr = AppCore.getInstance().getContext().getContentResolver();
        Cursor contactCursor = null;
        try {
            contactCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONE_COLUMNS, null, null,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY);
            final int nameColumnIndex = contactCursor.getColumnIndex(PHONE_COLUMNS[1]);
            final int numberColumnIndex = contactCursor.getColumnIndex(PHONE_COLUMNS[2]);
            while (contactCursor.moveToNext()) {
                String number = contactCursor.getString(numberColumnIndex);

                // The length test runs on the raw string before normalisation, so spaces or dashes
                // count toward the 11.
                if (number.length() >= 11) {
                    number = MiscUtil.normalizePhoneNumber(number);
                    phoneContacts.put(number, contactCursor.getString(nameColumnIndex));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCursor != null)
                contactCursor.close();
        }

        return phoneContacts;
    }
}
