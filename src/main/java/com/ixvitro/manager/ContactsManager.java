/*
 * Reads the phone's contacts through the ContactsContract provider and writes ringtones and photos
 * back to it. It also keeps a separate list of ContactInfo, saved with SharedPreferencesManager
 * under one key. getContacts builds the full list, getCommonlyUsedContact filters it against the
 * saved list, and addContactToLoc grows that list. Ringtone and photo calls find contacts by
 * contact id; setContactRing first has RingManager insert the ring to get the uri it assigns.
 */
package com.ixvitro.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.torvira.api.bean.Ring.RingInfo;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.PhoneInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone address book (read, search, ringtone, photo) and the local list of contacts the user set
 * rings for ("loc_contacts").
 */
public class ContactsManager {

    private static final String LOC_KEY = "loc_contacts";

    /** one ContactInfo per contact with its numbers, sorted by pinyin; never null */
    public static List<ContactInfo> getContacts(Context context, String selection) {
        // The linked map keeps the query order, and the stable sort keeps that order among equal
        // pinyin.
        Map<Long, ContactInfo> map = new LinkedHashMap<Long, ContactInfo>();
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, selection, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                ContactInfo info = map.get(id);
                if (info == null) {
                    info = new ContactInfo();
                    info.setContactId(id);
                    info.setName(c.getString(1));
                    info.setAvatar(getAvatar(context, id));
                    map.put(id, info);
                }
                info.getPhoneInfoList().add(new PhoneInfo(c.getString(2)));
            }
            c.close();
        }
        List<ContactInfo> list = new ArrayList<ContactInfo>(map.values());
        Collections.sort(list, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        return list;
    }

    /** the contacts of all that are in the local list */
    public static List<ContactInfo> getCommonlyUsedContact(Context context, List<ContactInfo> all) {
        List<ContactInfo> loc = getLocContactList(context);
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        if (all != null) {
            for (ContactInfo info : all) {
                if (indexOf(loc, info.getContactId()) >= 0) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static List<ContactInfo> getLocContactList(Context context) {
        // A missing key yields a new empty list. Changes to the returned list are stored only by
        // saving it again, as addContactToLoc does.
        Object o = SharedPreferencesManager.readObject(context, LOC_KEY);
        return o == null ? new ArrayList<ContactInfo>() : (ArrayList<ContactInfo>) o;
    }

    /** false when the contact is already in the local list */
    public static boolean addContactToLoc(Context context, ContactInfo info) {
        // Membership is by contact id only. For a new id, the whole list is saved again with info
        // at the end.
        List<ContactInfo> list = getLocContactList(context);
        if (indexOf(list, info.getContactId()) >= 0) {
            return false;
        }
        list.add(info);
        SharedPreferencesManager.saveObject(context, LOC_KEY, list);
        return true;
    }

    /** Sets the ring as ringtone of each contact; returns how many were set. */
    public static int setContactRing(Context context, RingInfo info, List<ContactInfo> contacts) {
        // When no uri comes back, or contacts is null, no contact is touched and 0 is returned.
        Uri uri = RingManager.insertRing(context, info);
        int count = 0;
        if (uri != null && contacts != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            for (ContactInfo contact : contacts) {
                // Each update matches one contact by _ID, and a contact that no longer exists adds
                // 0. Three contacts with one deleted give 2.
                count += context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                        ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contact.getContactId()) });
            }
        }
        return count;
    }

    public static Ringtone getContactRingtone(Context context, long contactId) {
        Uri uri = getContactRingUri(context, contactId);
        return uri == null ? null : RingtoneManager.getRingtone(context, uri);
    }

    /** the contact's own ringtone, null when none */
    public static Uri getContactRingUri(Context context, long contactId) {
        Uri uri = null;
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, ContactsContract.Contacts._ID + "=?",
                new String[] { String.valueOf(contactId) }, null);
        if (c != null) {
            // A missing row and an empty CUSTOM_RINGTONE column both leave null.
            if (c.moveToFirst() && c.getString(0) != null) {
                uri = Uri.parse(c.getString(0));
            }
            c.close();
        }
        return uri;
    }

    public static Bitmap createBitmap(byte[] avatar) {
        // decodeByteArray gives null for bytes it cannot decode.
        return avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
    }

    /** Replaces the photo of the contact's first raw contact. */
    public static boolean setContactIcon(Context context, Bitmap bitmap, long contactId) {
        ContentResolver cr = context.getContentResolver();
        // The photo belongs to a raw contact, so the first raw contact of the aggregate is looked
        // up; -1 marks none found.
        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        if (c == null) {
            return false;
        }
        long rawId = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        if (rawId < 0) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
        // Existing photo rows of that raw contact are removed first, so only the new one remains.
        cr.delete(ContactsContract.Data.CONTENT_URI, where, new String[] { String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE });
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, out.toByteArray());
        // Returns true only when the insert gives back a row uri.
        return cr.insert(ContactsContract.Data.CONTENT_URI, values) != null;
    }

    /**
     * Reads the thumbnail blob from the contact's photo directory; null when the contact has no
     * photo.
     */
    private static byte[] getAvatar(Context context, long contactId) {
        byte[] data = null;
        Uri uri = Uri.withAppendedPath(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor c = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts.Photo.PHOTO },
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                data = c.getBlob(0);
            }
            c.close();
        }
        return data;
    }

    /**
     * Linear scan by contact id; -1 when absent.
     */
    private static int indexOf(List<ContactInfo> list, long contactId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContactId() == contactId) {
                return i;
            }
        }
        return -1;
    }
}
