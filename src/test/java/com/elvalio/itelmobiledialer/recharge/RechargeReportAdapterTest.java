/*
 * Checks how RechargeActivity's list shows three records passed through the "records" extra: each
 * row's description, amount, recharge type, reformatted time and day header. The recharge type
 * comes out as Voucher, Balance Transfer or empty for the rechargeBy texts used here. The header
 * appears only on the first row of each day and reads TODAY for the current date.
 */
package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.square_xpress.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RechargeReportAdapterTest {
    private static RechargeRecord record(String label, String amount, String rechargeBy, String dateTime) {
        RechargeRecord record = new RechargeRecord();
        record.label = label;
        record.amount = amount;
        record.rechargeBy = rechargeBy;
        record.dateTime = dateTime;
        return record;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void activityShowsRecordsWithTypesTimesAndDayHeaders() {
        // Today's date is computed at run time, so the TODAY header check holds on any day the
        // test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ArrayList<RechargeRecord> records = new ArrayList<RechargeRecord>();
        records.add(record("Card", "5", "Recharge Card 1234", today + " 12:15:00"));
        records.add(record("Sent", "2", "Balance Sent to 555", today + " 08:00:00"));
        records.add(record("Paid", "10", "Online", "2024-03-05 10:30:00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("records", records);
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        // setContentView placed the ListView as the only child of the content frame.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getCount());

        // A null convertView makes the adapter build a fresh row for each check.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Card:   5", text(first, R.id.description));
        assertEquals("Amount: 5 USD", text(first, R.id.amountView));
        assertEquals("Voucher", text(first, R.id.rechargeType));
        // The stored form yyyy-MM-dd HH:mm:ss is shown as dd/MM/yyyy with a 12-hour hh.mm time and
        // AM or PM, so 12:15:00 today becomes today's date followed by 12.15 PM.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 12.15 PM", text(first, R.id.time));
        assertEquals("TODAY", text(first, R.id.header));
        assertEquals(View.VISIBLE, first.findViewById(R.id.header_layout).getVisibility());

        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Balance Transfer", text(second, R.id.rechargeType));
        // The second record falls on the same day as the first, so its header is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.header_layout).getVisibility());

        View third = list.getAdapter().getView(2, null, list);
        assertEquals("", text(third, R.id.rechargeType));
        assertEquals("05/03/2024 10.30 AM", text(third, R.id.time));
        // A past day's header shows day, short month and year in place of TODAY.
        assertEquals("05 Mar 2024", text(third, R.id.header));
        assertEquals(View.VISIBLE, third.findViewById(R.id.header_layout).getVisibility());
    }
}
