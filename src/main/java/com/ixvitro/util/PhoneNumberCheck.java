/*
 * Tests a phone number string against regex patterns held in static fields that fall back to
 * built-in defaults while empty. A lazily created singleton exposes getters, setters and
 * getPhoneType; only the um pattern decides its answer.
 */
package com.ixvitro.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PhoneNumberCheck {
	private static PhoneNumberCheck instance = null;

	/**
	 * Static, so a setter affects every caller. Setting null or "" restores the default on the
	 * next get.
	 */
	private static String mobPattern = "";
	private static String umPattern = "";
	private static String telPattern = "";

	/**
	 * Each default accepts exactly 11 digits: a three-digit prefix followed by \d{8}.
	 */
	private static final String mobDefaultPattern = "^((13[4-9])|147|(15[0|1|2|7|8|9])|178|(18[2|3|4|7|8]))\\d{8}$";// 移动
	private static final String telDefaultPattern = "^(133|153|173|177|(18[0|1|9]))\\d{8}$";// 电信
	private static final String umDefaultPattern = "^((13[0-2])|145|(15[5|6])|176|(18[5|6]))\\d{8}$";// 联通

	private PhoneNumberCheck() {
	}

	/**
	 * Double-checked locking creates the single instance on first call.
	 */
	public static PhoneNumberCheck getInstance() {
		if (instance == null) {
			synchronized (PhoneNumberCheck.class) {
				if (instance == null) {
					instance = new PhoneNumberCheck();
				}
			}
		}
		return instance;
	}

	public String getMobPattern() {
		if (TextUtils.isEmpty(mobPattern)) {
			mobPattern = mobDefaultPattern;
		}
		return mobPattern;
	}

	public void setMobPattern(String mobPattern) {
		PhoneNumberCheck.mobPattern = mobPattern;
	}

	public String getUmPattern() {
		if (TextUtils.isEmpty(umPattern)) {
			umPattern = umDefaultPattern;
		}
		return umPattern;
	}

	public void setUmPattern(String umPattern) {
		PhoneNumberCheck.umPattern = umPattern;
	}

	public String getTelPattern() {
		if (TextUtils.isEmpty(telPattern)) {
			telPattern = telDefaultPattern;
		}
		return telPattern;
	}

	public void setTelPattern(String telPattern) {
		PhoneNumberCheck.telPattern = telPattern;
	}

	/**
	 * Empty input gives false. Otherwise it returns true only when the whole string matches the um
	 * pattern, e.g. "13012345678" matches 13[0-2] followed by eight digits, while "13412345678"
	 * does not. Patterns are compiled afresh on every call, so a setter takes effect at once.
	 */
	public Boolean getPhoneType(String mPhone) {
		if (TextUtils.isEmpty(mPhone)) {
			return false;
		}

		Pattern.compile(getMobPattern());
		Pattern unionPhonePattern = Pattern.compile(getUmPattern());
		Pattern.compile(getTelPattern());

		if (unionPhonePattern.matcher(mPhone).matches()) {
			return true;
		} else {
			return false;
		}

	}

}
