/*
 * Reads the block list as a JSON string from PrefUtils, parses it with Gson into Contact objects
 * and shows each one as a two-line "name, number" row in a plain list. When the stored text is
 * empty, parsing is skipped and the list shows no rows.
 */
package com.mitaria.callactions.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitaria.callactions.R;
import com.mitaria.callactions.object.Contact;
import com.mitaria.callactions.object.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The block list: every number stored by PrefUtils, with its name.
 */
public class MainActivity extends AppCompatActivity {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainom);
        mListView = (ListView) findViewById(R.id.list_todo);

        ArrayList<String> rows = new ArrayList<>();
        String json = PrefUtils.getContactBlackList(getApplicationContext());
        if (!json.equals("")) {
            // The anonymous TypeToken subclass keeps the List<Contact> element type, which a plain
            // List.class would lose, so Gson builds Contact objects.
            List<Contact> contacts = new Gson().fromJson(json, new TypeToken<List<Contact>>() {
            }.getType());
            for (Contact c : contacts) {
                // The newline makes simple_list_item_1 show the name and the number on separate
                // lines.
                rows.add(c.getName() + "\n" + c.getNumber());
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
