/*
 * Binds recharge records to rows of a report list, showing each record's label and amount, its
 * source, a type label taken from the source text, the amount in USD and a formatted time. Views
 * are reused through a ViewHolder kept in each row's tag. A date header (TODAY, YESTERDAY or "dd
 * MMM yyyy") is shown on the first row and on any row whose date differs from the row before it.
 * The date is the text before the first space in dateTime, which is parsed as "yyyy-MM-dd
 * HH:mm:ss". Grouping compares only neighbouring rows, so equal dates share a header only when
 * their records are adjacent.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.square_xpress.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class RechargeReportAdapter extends ArrayAdapter<RechargeRecord> {
    Context context;
    LayoutInflater inflater;
    /**
     * getView reads records from this same list by position, including the previous row's record.
     */
    List<RechargeRecord> items;

    public RechargeReportAdapter(Context context, LayoutInflater inflater, List<RechargeRecord> items) {
        super(context, R.layout.recharge_share_report_item, items);
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            // Runs only when no recycled row is offered; the views found here are cached in the
            // holder.
            view = inflater.inflate(R.layout.recharge_share_report_item, null);

            holder.content = view.findViewById(R.id.content);
            holder.headerLayout = view.findViewById(R.id.header_layout);
            holder.header = view.findViewById(R.id.header);
            holder.description = view.findViewById(R.id.description);
            holder.rechargeBy = view.findViewById(R.id.rechargeBy);
            holder.time = view.findViewById(R.id.time);
            holder.date = view.findViewById(R.id.date);
            holder.rechargeTypeView = view.findViewById(R.id.rechargeType);
            holder.amountView = view.findViewById(R.id.amountView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        RechargeRecord record = items.get(position);
        holder.description.setText(record.label + ":   " + record.amount);
        holder.rechargeBy.setText(record.rechargeBy);
        // The type label comes from substrings of rechargeBy; any other source gets an empty
        // label, which also clears a recycled row's old text.
        if (record.rechargeBy.contains("Recharge Card")) {
            holder.rechargeTypeView.setText("Voucher");
        } else if (record.rechargeBy.contains("Balance Sent")) {
            holder.rechargeTypeView.setText("Balance Transfer");
        } else {
            holder.rechargeTypeView.setText("");
        }

        // Date part only, compared as a string against today and yesterday formatted with the same
        // pattern in the default time zone.
        String date = record.dateTime.split(" ")[0];
        holder.date.setText(date);

        holder.amountView.setText("Amount: " + record.amount + " USD");

        String headerFormat = "dd MMM yyyy";
        DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (position == 0) {
            String currentDate = serverDateFormat.format(new Date());
            if (date.equals(currentDate)) {
                date = "TODAY";
            } else if (date.equals(serverDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                date = "YESTERDAY";
            } else {
                try {
                    // Parsing the full dateTime with "yyyy-MM-dd" reads only the leading date and
                    // ignores the time; on failure the header keeps the raw date text.
                    date = new SimpleDateFormat(headerFormat).format(serverDateFormat.parse(record.dateTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            holder.header.setText(date);
            // Set explicitly because a recycled view may have had its header hidden.
            holder.headerLayout.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat serverTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // "hh" with "a" gives a 12-hour clock with an AM/PM marker.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy hh.mm a");

        try {
            holder.time.setText(timeFormat.format(serverTimeFormat.parse(record.dateTime)));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (position != 0) {
            String previousDate = items.get(position - 1).dateTime.split(" ")[0];
            if (record.dateTime.split(" ")[0].equals(previousDate)) {
                // Both branches set visibility because a recycled row may carry the header state
                // of another position.
                holder.headerLayout.setVisibility(View.GONE);
            } else {
                String currentDate = serverDateFormat.format(new Date());
                if (date.equals(currentDate)) {
                    date = "TODAY";
                } else if (date.equals(serverDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                    date = "YESTERDAY";
                } else {
                    try {
                        date = new SimpleDateFormat(headerFormat).format(serverDateFormat.parse(record.dateTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                holder.header.setText(date);
                holder.headerLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        TextView description;
        TextView rechargeBy;
        TextView date;
        TextView time;
        TextView rechargeTypeView;
        TextView header;
        LinearLayout content;
        LinearLayout headerLayout;
        TextView amountView;
    }
}
