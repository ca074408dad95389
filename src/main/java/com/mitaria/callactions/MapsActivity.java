package com.mitaria.callactions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Stands in for the map of the call location: no map SDK is served here, so this screen shows
 * the address, its date and the coordinates it is given as text.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        String address = getIntent().getStringExtra("addressStr");
        String created = getIntent().getStringExtra("createdStr");
        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("long");
        ((TextView) findViewById(R.id.address_tv)).setText(address);
        ((TextView) findViewById(R.id.created_tv)).setText(created);
        ((TextView) findViewById(R.id.coordinates_tv)).setText(lat + ", " + lng);
    }
}
