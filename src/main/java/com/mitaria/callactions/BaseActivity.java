package com.mitaria.callactions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Base of the call list screens: gives them the settings button.
 */
public class BaseActivity extends Activity {

    /**
     * Makes the view R.id.btn_settings of the current layout open SettingsActivity.
     */
    protected void setSettingsButton() {
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
            }
        });
    }
}
