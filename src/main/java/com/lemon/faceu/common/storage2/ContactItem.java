/*
 * Holds a source ContactsInfo, a phone number and a status int. The class declares STATE_ENABLED
 * (1) and STATE_DISABLED (0) for status, but setStatus stores any int unchecked.
 */
package com.lemon.faceu.common.storage2;

public class ContactItem {
    public static final int STATE_ENABLED = 1;
    public static final int STATE_DISABLED = 0;

    ContactsInfo source;
    String phone;
    int status;

    public ContactsInfo getSource() {
        return source;
    }

    public void setSource(ContactsInfo source) {
        this.source = source;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
