/*
 * isCrbt() and isDiy() are true only when the int flag is exactly 1; any other value, such as 2,
 * reads as false.
 */
package com.torvira.api.bean;

public class CrbtState extends BaseModel {
    public int isCrbt;
    public int isDiy;

    public int getIsCrbt() { return isCrbt; }
    public void setIsCrbt(int isCrbt) { this.isCrbt = isCrbt; }
    public int getIsDiy() { return isDiy; }
    public boolean isCrbt() { return isCrbt == 1; }
    public boolean isDiy() { return isDiy == 1; }
}
