/*
 * Adds an int res and a message string to BaseModel's fields.
 */
package com.torvira.api.bean;

public class OpenCrbt extends BaseModel {
    public int res;
    public String message;

    public int getRes() { return res; }
    public String getMessage() { return message; }
}
