/*
 * Opens the phone-number contact picker. When the caller passed a ContactInfoData under
 * EDIT_CONTACT_INFO, it fills that object with the picked number, its type, the display name and
 * the photo URI, and returns it as the result. getStartingIntent gives the pick intent to the base
 * view, and handleOnActivityResult reads the picked row and then always finishes.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melravel.handicalendar.calendarbase.info.data.ContactInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.views.RootStartView;

import java.util.ArrayList;
import java.util.List;

public class ContactInputView extends RootStartView {
    public static final String EDIT_CONTACT_INFO = "se.melravel.handicalendar.info.EDIT_CONTACT_INFO";

    @Override
    protected String getUniqueName() {
        return "se.melravel.contacts.ContactInputView";
    }

    @Override
    protected Intent getStartingIntent() {
        return getContactIntent();
    }

    @Override
    protected void handleOnActivityResult(int resultCode, Intent data) {
        Intent i = getIntent();

        // The ContactInfoData is filled only when the pick returned data and the caller supplied
        // the extra; otherwise the view finishes without setting a result here.
        if (data != null && i.hasExtra(EDIT_CONTACT_INFO)) {
            ContactInfoData contactInfo = (ContactInfoData) i.getSerializableExtra(EDIT_CONTACT_INFO);
            if (contactInfo != null) {
                // get the contact
                Uri result = data.getData();

                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Photo.PHOTO_URI};
                Cursor cursor = getContentResolver().query(result, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // get the contact number
                    String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    long type = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // Any earlier phone numbers are replaced by a one-entry list with the picked
                    // number and its type, and the whole display name goes into the first-name
                    // field.
                    List<ContactInfoData.InfoPhoneNumber> phoneNumbers = new ArrayList<>();
                    phoneNumbers.add(new ContactInfoData.InfoPhoneNumber(type, number));
                    contactInfo.setPhoneNumbers(phoneNumbers);
                    // get the contact name
                    contactInfo.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                    // get image
                    contactInfo.setImage(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_URI)));
                }
                // The cursor is closed whether or not a row was read, and the result is set even
                // when the query found no row, leaving the object unchanged.
                if (cursor != null) {
                    cursor.close();
                }

                HandiInfoCreateData.setInfoDataAsResult(this, contactInfo);
            }
        }
        finish();
    }

    private Intent getContactIntent() {
        // ACTION_PICK with the phone content type lets the user choose one phone number row, whose
        // content URI comes back in the result data.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);

        // type data: phone number
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        return contactPickerIntent;
    }

}
