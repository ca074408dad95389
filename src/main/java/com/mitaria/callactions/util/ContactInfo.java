package com.mitaria.callactions.util;

/**
 * A device contact with one of its phone numbers; sorts by display name.
 */
public class ContactInfo implements Comparable<ContactInfo> {
    private String id;
    private String rawId;
    private String displayName;
    private String phoneNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRawId() {
        return rawId;
    }

    public void setRawId(String rawId) {
        this.rawId = rawId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * By display name, ignoring case; a missing name sorts first.
     */
    @Override
    public int compareTo(ContactInfo other) {
        String a = displayName == null ? "" : displayName;
        String b = other.displayName == null ? "" : other.displayName;
        return a.compareToIgnoreCase(b);
    }
}
