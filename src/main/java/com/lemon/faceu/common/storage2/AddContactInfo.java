/*
 * Carries the details of one contact-add record: the source ContactsInfo, a phone number, an
 * optional remark, and int codes for verify type, status, channel, priority and grade, all read
 * and written through plain accessors. Setters store values without range checks, so nothing ties
 * the int fields to the constants declared below. The only logic is in getRemark, which
 * substitutes a localized default when no remark is set.
 */
package com.lemon.faceu.common.storage2;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.config.Resources2;

public class AddContactInfo {

    public final static int VERIFY_TYPE_0 = 0;
    public final static int VERIFY_TYPE_1 = 1;
    public final static int VERIFY_TYPE_2 = 2;
    public final static int VERIFY_TYPE_3 = 3;
    public final static int VERIFY_TYPE_4 = 4;
    public final static int VERIFY_TYPE_5 = 5;

    public final static int CHANNEL_0 = 0;
    public final static int CHANNEL_1 = 1;

    public final static int GRADE_0 = 0;
    public final static int GRADE_1 = 1;
    public final static int GRADE_2 = 2;
    public final static int GRADE_3 = 3;
    public final static int GRADE_4 = 4;
    public final static int GRADE_5 = 5;

    public final static int PRIORITY_0 = 0;
    public final static int PRIORITY_1 = 1;

    String TAG = "AddContactInfo";


    int sourceCount;
    int verifyType;
    ContactsInfo source;
    int status;
    int channel;
    int priority;
    int grade;
    String remark;
    String phone;

    public void setSource(ContactsInfo source) {
        this.source = source;
    }

    public ContactsInfo getSource() {
        return source;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored remark unless it is null or empty. In that case it reads the
     * str_apply_friend string from the application context, so a caller never gets an empty
     * remark; this needs AppCore to hold a context.
     */
    public String getRemark() {
        if ( StringUtils.isNullOrEmpty(remark) ) {
            return AppCore.getInstance().getContext().getString(Resources2.string.str_apply_friend);
        }

        return remark;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

}
