/*
 * Serializable alarm time. Hour and minute are kept in a Calendar created at construction, so its
 * date fields hold that moment; the setters overwrite only HOUR_OF_DAY and MINUTE. The active flag
 * is stored separately from the Calendar.
 */
package com.app.impossibletosleep;

import java.io.Serializable;
import java.util.Calendar;

public class Alarm implements Serializable {
    private static final long serialVersionUID = 1L;
    public Calendar cal = Calendar.getInstance();
    private boolean active;

    public int getMinuti() {
        return cal.get(Calendar.MINUTE);
    }

    public int getOra() {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMinuti(int minuti) {
        cal.set(Calendar.MINUTE, minuti);
    }

    public void setOra(int ora) {
        cal.set(Calendar.HOUR_OF_DAY, ora);
    }

}
