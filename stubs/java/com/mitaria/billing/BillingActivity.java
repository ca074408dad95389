// Stand-in for the billing service's purchase screen (com.mitaria.billing), which is not part of
// this project: it only says that purchases are not available here.
package com.mitaria.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The purchase screen: a plain text, since nothing can be bought here.
 */
public class BillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Purchases are not available in this build.");
        setContentView(text);
    }
}
