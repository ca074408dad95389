/*
 * An empty activity; it adds nothing to Activity.
 */
package com.mitaria.callactions.alarm;

import android.app.Activity;

public class InCallReminderActivity extends Activity {}
