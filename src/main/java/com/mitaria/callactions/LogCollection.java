/*
 * Holds one call-log entry as five strings (number, call type, name, duration and date text), each
 * empty by default, plus a static list shared across the app.
 */
package com.mitaria.callactions;

import java.util.ArrayList;

public class LogCollection {
    public static ArrayList<LogCollection> logCollectionArr;
    public String phone_no = "";
    public String call_type = "";
    public String name = "";
    public String call_duration = "";
    public String call_date_st = "";

    public LogCollection(String phone_no, String call_type, String name, String call_duration, String call_date_st) {
        this.phone_no = phone_no;
        this.call_type = call_type;
        this.name = name;
        this.call_duration = call_duration;
        this.call_date_st = call_date_st;
    }
}
