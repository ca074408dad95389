/*
 * Holds one reminder's settings and converts them to and from a single delimited string, so one
 * alarm fits in one SharedPreferences entry. toString joins the fields in a fixed order separated
 * by SEP, and fromString splits on SEP and reads each field back by its position, so the two
 * methods must change together. The no-argument constructor leaves every field at its default for
 * fromString to fill in. The three-argument constructor starts a new in-call reminder dated at the
 * moment it is created.
 */
package com.mitaria.callactions.alarm;

import android.util.Base64;

/**
 * Represents an alarm that is saved to preferences.
 */
public class Alarm {
    public static final int VERSION = 1;
    /**
     * String.split reads this as a regular expression; it has no metacharacters, so it matches
     * literally. The phone number and note are written raw and must not contain it, or fromString
     * reads every later field from the wrong position.
     */
    private static final String SEP = "@#@#@SEP@#@#@";

    private String phoneNum;
    private long date;
    private String note;
    private boolean sticky;
    private boolean vibrate;
    private boolean hasSound;
    private int notificationId;
    private boolean active;
    private int version;
    private boolean alarm;
    private boolean inCall;
    private String contactName;

    public Alarm() {
    }

    /**
     * Starts active, shown in call, not a timed alarm, silent, with an empty note. Vibrate stays
     * false and version stays 0 from the field defaults.
     */
    public Alarm(String phoneNum, String contactName, int notificationId) {
        super();
        this.phoneNum = phoneNum;
        this.notificationId = notificationId;
        date = System.currentTimeMillis();
        note = "";
        sticky = false;
        hasSound = false;
        active = true;
        alarm = false;
        inCall = true;
        this.contactName = contactName;
    }

    /**
     * Serializes the alarm so it can be saved as a single SharedPreferences entry
     */
    @Override
    public String toString() {
        // Field positions 0 to 11 are version, phone, date, note, sticky, sound, id, active,
        // vibrate, alarm, inCall and contact name. The name is Base64-encoded so it can hold any
        // text, SEP included, and a null name is stored as empty. The trailing SEP leaves an empty
        // 13th piece when the string is split.
        StringBuilder sb = new StringBuilder()
                .append(version).append(SEP)
                .append(phoneNum).append(SEP)
                .append(date).append(SEP)
                .append(note).append(SEP)
                .append(sticky).append(SEP)
                .append(hasSound).append(SEP)
                .append(notificationId).append(SEP)
                .append(active).append(SEP)
                .append(vibrate).append(SEP)
                .append(alarm).append(SEP)
                .append(inCall).append(SEP)
                .append(Base64.encodeToString((contactName != null ? contactName : "").getBytes(), Base64.DEFAULT)).append(SEP)
        ;
        return sb.toString();
    }

    /**
     * Takes the single SharedPreferences string used in {@link #toString()} and re-creates the Alarm instance
     */
    public static Alarm fromString(String alarmStr) {
        // A limit of -1 keeps trailing empty pieces. With the default limit, an empty encoded name
        // would be dropped along with the final piece, and atts[11] would throw.
        String[] atts = alarmStr.split(SEP, -1);
        Alarm alarm = new Alarm();
        // A non-numeric number field throws NumberFormatException, and fewer than 12 pieces throws
        // ArrayIndexOutOfBoundsException. The boolean fields never throw, because parseBoolean
        // returns false for anything but "true".
        alarm.setVersion(Integer.parseInt(atts[0]));
        alarm.setPhoneNum(atts[1]);
        alarm.setDate(Long.parseLong(atts[2]));
        alarm.setNote(atts[3]);
        alarm.setSticky(Boolean.parseBoolean(atts[4]));
        alarm.setHasSound(Boolean.parseBoolean(atts[5]));
        alarm.setNotificationId(Integer.parseInt(atts[6]));
        alarm.setActive(Boolean.parseBoolean(atts[7]));
        alarm.setVibrate(Boolean.parseBoolean(atts[8]));
        alarm.setAlarm(Boolean.parseBoolean(atts[9]));
        alarm.setInCall(Boolean.parseBoolean(atts[10]));
        // A name that was null when saved comes back as an empty string, not null. getBytes here
        // and new String here both use the platform default charset.
        alarm.setContactName(new String(Base64.decode(atts[11], Base64.DEFAULT)));
        return alarm;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

}
