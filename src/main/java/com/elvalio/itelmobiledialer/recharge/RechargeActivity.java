/*
 * Shows the recharge records passed in the starting intent's "records" extra as a list. When the
 * intent also carries "rechargeType", it starts a recharge through RechargeHelper, taking the
 * server URL, user name, password and argument array from the same intent.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public final class RechargeActivity extends Activity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<RechargeRecord> records = (ArrayList<RechargeRecord>) intent.getSerializableExtra("records");
        // A missing extra gives an empty list, so the adapter never receives null.
        if (records == null) {
            records = new ArrayList<RechargeRecord>();
        }
        ListView list = new ListView(this);
        list.setAdapter(new RechargeReportAdapter(this, getLayoutInflater(), records));
        setContentView(list);
        if (intent.hasExtra("rechargeType")) {
            new RechargeHelper(this).recharge(intent.getIntExtra("rechargeType", 0), intent.getStringExtra("serverUrl"),
                    intent.getStringExtra("userName"), intent.getStringExtra("password"), intent.getStringArrayExtra("args"));
        }
    }
}
