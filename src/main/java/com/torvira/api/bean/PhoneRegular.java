/*
 * Holds a list of Phoneregularinfo entries, each pairing a carrier with a value string, both
 * read-only; the nested class is static and needs no enclosing instance.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class PhoneRegular extends BaseModel {
    public List<Phoneregularinfo> list = new ArrayList<Phoneregularinfo>();

    public List<Phoneregularinfo> getList() {
        return list;
    }

    public static class Phoneregularinfo {
        public String carrier;
        public String value;

        public String getCarrier() { return carrier; }
        public String getValue() { return value; }
    }
}
