/*
 * Holds one contact for the ring screens: its ids, name, avatar bytes and phone numbers, plus an
 * upper-case pinyin key that getPinyin builds from the name on first use. Renaming clears the
 * cached key, so the next getPinyin call recomputes it. Equality and hashing use contactId only,
 * so two objects for the same contact match in collections even when their other fields differ.
 */
package com.ixvitro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long _id;
    private long contactId;
    private String name;
    private String pinyin;
    /** 1 = the "add contact" tile */
    private int kind;
    private byte[] avatar;
    /**
     * Starts as an empty list, but setPhoneInfoList can replace it with null, which
     * phoneListToString tolerates.
     */
    private List<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Clears the cached pinyin so that the next getPinyin call rebuilds it from the new name.
        this.pinyin = null;
    }

    /** Upper-case pinyin of the name; starts with "#" when the name does not begin with a letter. */
    public String getPinyin() {
        if (pinyin == null) {
            pinyin = toPinyin(name);
        }
        return pinyin;
    }

    /**
     * Converts each character of the trimmed text on its own: a Chinese character becomes its
     * first toneless upper-case reading, and anything else becomes its own upper-case form. For
     * example "张a1" gives "ZHANGA1", while "1张" gives "1ZHANG" and then gets a "#" in front.
     */
    static String toPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (char c : text.trim().toCharArray()) {
                String[] py = null;
                try {
                    // A failed lookup leaves py null, so that character is kept as itself instead
                    // of the whole name failing.
                    py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                }
                sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toUpperCase(c)));
            }
        }
        // A null, empty or blank name gives just "#".
        if (sb.length() == 0 || sb.charAt(0) < 'A' || sb.charAt(0) > 'Z') {
            sb.insert(0, '#');
        }
        return sb.toString();
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public List<PhoneInfo> getPhoneInfoList() {
        return phoneInfoList;
    }

    public void setPhoneInfoList(List<PhoneInfo> phoneInfoList) {
        this.phoneInfoList = phoneInfoList;
    }

    /**
     * Joins the numbers with commas and no spaces, so two phones give "123,456"; a null or empty
     * list gives "".
     */
    public String phoneListToString() {
        StringBuilder sb = new StringBuilder();
        if (phoneInfoList != null) {
            for (PhoneInfo info : phoneInfoList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getPhoneNumber());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only contactId is compared, so any two contacts whose id was never set, and so is 0,
        // count as equal.
        return o instanceof ContactInfo && ((ContactInfo) o).contactId == contactId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (contactId ^ (contactId >>> 32));
    }
}
