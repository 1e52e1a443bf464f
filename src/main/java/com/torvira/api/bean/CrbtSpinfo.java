/*
 * Flat record of settings with public fields, read-only getters and no logic of its own. Most
 * fields come in parallel groups (month, unorder, crbt and diy), each an int type, a String url
 * and a String value, so code written for one group carries over to the others by picking the
 * matching trio.
 */
package com.torvira.api.bean;

public class CrbtSpinfo extends BaseModel {
    public int res;
    public int spcode;
    public int checkphonemode;
    public int orderType;
    public int monthType;
    public String monthUrl;
    public String monthValue;
    public int unorderType;
    public String unorderUrl;
    public String unorderValue;
    public int crbtType;
    public String crbtUrl;
    public String crbtValue;
    public int diyType;
    public String diyUrl;
    public String diyValue;
    /**
     * These two message strings pair with the crbt and diy groups by name only; nothing here links
     * them.
     */
    public String openCrbtMessage;
    public String openDiyMessage;
    public boolean isdiy;
    public boolean isonline;
    public boolean isonlinetodiy;
    public boolean orderbycrbt;

    public int getRes() { return res; }
    public int getSpcode() { return spcode; }
    public int getCheckphonemode() { return checkphonemode; }
    public int getOrderType() { return orderType; }
    public int getMonthType() { return monthType; }
    public String getMonthUrl() { return monthUrl; }
    public String getMonthValue() { return monthValue; }
    public int getUnorderType() { return unorderType; }
    public String getUnorderUrl() { return unorderUrl; }
    public String getUnorderValue() { return unorderValue; }
    public int getCrbtType() { return crbtType; }
    public String getCrbtUrl() { return crbtUrl; }
    public String getCrbtValue() { return crbtValue; }
    public int getDiyType() { return diyType; }
    public String getDiyUrl() { return diyUrl; }
    public String getDiyValue() { return diyValue; }
    public String getOpenCrbtMessage() { return openCrbtMessage; }
    public String getOpenDiyMessage() { return openDiyMessage; }
    public boolean getIsdiy() { return isdiy; }
    public boolean getIsonline() { return isonline; }
    public boolean getIsonlinetodiy() { return isonlinetodiy; }
    /**
     * Most boolean getters here use the get prefix, as getIsdiy does, but this one uses is, so
     * check the exact name when binding.
     */
    public boolean isOrderbycrbt() { return orderbycrbt; }
}
