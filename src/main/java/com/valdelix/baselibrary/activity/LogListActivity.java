/*
 * Builds its screen in code, with no layout resource: one ListView fills the activity and an
 * ArrayAdapter feeds it the log entries.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * Shows the log lines LogRecordUtils kept in this run, oldest first.
 */
public class LogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // simple_list_item_1 gives each entry one text row, showing the entry's toString().
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LogRecordUtils.getLogs()));
        setContentView(listView);
    }
}
