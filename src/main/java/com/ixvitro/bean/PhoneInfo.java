/*
 * Wraps one phone number and never holds null: the constructor and the setter both turn null into
 * an empty string, so callers can use the number without a null check.
 */
package com.ixvitro.bean;

import java.io.Serializable;

public class PhoneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phoneNumber = "";

    public PhoneInfo() {
    }

    public PhoneInfo(String phoneNumber) {
        setPhoneNumber(phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }
}
