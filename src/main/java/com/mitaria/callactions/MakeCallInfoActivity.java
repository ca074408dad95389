package com.mitaria.callactions;

/** The caller screen shown during a call: the same screen as LastCallInfoActivity. */
public class MakeCallInfoActivity extends LastCallInfoActivity {
}
