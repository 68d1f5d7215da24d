/*
 * Plain serializable holder for one phone-book entry: a ContactsInfo type, phone number, name,
 * state, priority, a last-time value and a checked flag, each with a getter and setter and no
 * other logic.
 */
package com.lemon.faceu.common.storage2;

import java.io.Serializable;

public class PhoneContact implements Serializable {
    ContactsInfo type;
    String phone;
    String name;
    int state;
    int priority;
    /**
     * Stays 0 until setLastTime is called; checked likewise starts false.
     */
    long lastTime = 0;
    boolean checked = false;

    /**
     * Named values for state; nothing here checks that state holds one of them.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;

    public ContactsInfo getType() {
        return type;
    }

    public void setType(ContactsInfo type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
