/*
 * Shows the stored skip numbers and lets the user add one. onCreate loads the list once from
 * CallListDBHelper, sorted, and binds it to the list view through an adapter that shares the same
 * ArrayList. The add button passes the typed text to insertNumber, which checks it, writes it to
 * the database and appends it to that shared list. The helper is opened in onCreate and closed in
 * onDestroy, so it serves every insert in between.
 */
package com.mitaria.callactions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mitaria.callactions.db.CallListDBHelper;

import java.util.ArrayList;

/**
 * Lists the stored skip (CUG) numbers and adds one typed in.
 */
public class AddSkipNumberActivity extends AppCompatActivity {
    private EditText mNumberEdit;
    private ArrayList<String> mSkipNumbersList;
    private ArrayAdapter<String> mAdapter;
    private CallListDBHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_skip_number);
        mNumberEdit = (EditText) findViewById(R.id.edit_number);

        mDbHelper = new CallListDBHelper(this);
        // Loaded only here; added numbers are appended in memory rather than reread, so a new
        // number shows at the end instead of in sorted place.
        mSkipNumbersList = mDbHelper.getSkipNumberList(true);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSkipNumbersList);
        ((ListView) findViewById(R.id.list_numbers)).setAdapter(mAdapter);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertNumber(mNumberEdit.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        mDbHelper.close();
        super.onDestroy();
    }

    /**
     * The checks and alerts of FirstActivity.insertNumber1: fewer than 10 characters is refused, a
     * number already stored bare, with "+91" or with "0" is skipped silently.
     */
    private void insertNumber(String phoneNumber) {
        if (!"".equalsIgnoreCase(phoneNumber) && phoneNumber.length() >= 10) {
            // Only prefixes added to the typed text are checked: typing 9876543210 matches a
            // stored "+919876543210" or "09876543210".
            if (!mSkipNumbersList.contains(phoneNumber) && !mSkipNumbersList.contains("+91" + phoneNumber) && !mSkipNumbersList.contains("0" + phoneNumber)) {
                String msg = "Sorry! Unable to add the number";
                // A false result, for example from the unique constraint on the number column,
                // leaves the list unchanged and shows the "Unable" message.
                if (mDbHelper.insertSkipNumber(phoneNumber)) {
                    msg = "Succssfully number added to skip list";
                    // The adapter shows mSkipNumbersList, so the list refreshes with it.
                    mSkipNumbersList.add(phoneNumber);
                    mAdapter.notifyDataSetChanged();
                }
                Util.showAlert(this, "Alert!", msg);
            }
        } else {
            Util.showAlert(this, "Alert!", "Please enter valid number");
        }
    }
}
