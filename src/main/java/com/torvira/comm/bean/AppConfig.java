/*
 * Mutable settings with two network switches, which both start true, and three dates, which start
 * null, so callers must handle times that were never set.
 */
package com.torvira.comm.bean;

import java.util.Date;

public class AppConfig {
    private boolean use3G = true;
    private boolean useWifi = true;
    private Date startTime;
    private Date endTime;
    /**
     * Set on its own; nothing here relates the three dates to one another.
     */
    private Date lastStartTime;

    public boolean isUse3G() { return use3G; }
    public void setUse3G(boolean use3G) { this.use3G = use3G; }
    public boolean isUseWifi() { return useWifi; }
    public void setUseWifi(boolean useWifi) { this.useWifi = useWifi; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public Date getLastStartTime() { return lastStartTime; }
    public void setLastStartTime(Date lastStartTime) { this.lastStartTime = lastStartTime; }
}
