/*
 * Gives the current time as a yyyyMMddHHmmss string in the default time zone, and an MD5 digest
 * through BaseCommon.
 */
package com.torvira.api;

import com.torvira.comm.BaseCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GenApiPath {

    public static String getNowDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static String toMd5(byte[] bytes) {
        return BaseCommon.toMd5(bytes);
    }
}
