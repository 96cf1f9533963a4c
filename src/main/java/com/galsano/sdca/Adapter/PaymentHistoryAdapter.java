/*
 * Lists payment receipts, each a string map, in a RecyclerView and shows a receipt number, a date
 * and a total amount formatted as currency for the English-India locale. Tapping a row opens
 * PaymentReportWebActivity with that row's member code, receipt number, receipt date and entry
 * number, plus a flage of "entry", and plays a slide transition on the activity passed in. A
 * one-second debounce stored in a Config object drops repeated taps, so a double-tap does not
 * launch the report twice.
 */
package com.galsano.sdca.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.PaymentHistoryActivity;
import com.galsano.sdca.Activity.PaymentReportWebActivity;
import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    PaymentHistoryActivity fa;
    /**
     * A single currency formatter for the en-IN locale is shared by all rows; it turns a parsed
     * amount into a currency string for the amount field.
     */
    Format format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    /**
     * Holds mLastClickTime, which the row click handler both reads and writes to debounce taps.
     */
    Config config = new Config();

    // data is passed into the constructor
    public PaymentHistoryAdapter(Context context, ArrayList<HashMap<String, String>> list, PaymentHistoryActivity fa) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.fa = fa;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.row_payment_history_list_layout1, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime is not affected by wall-clock changes, and taps within 1000 ms
                // of the last accepted one are ignored; for example, with the last tap at 5000 a
                // tap at 5600 (a gap of 600) is dropped and a tap at 6200 is accepted.
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                // The time is updated only for accepted taps, so the one-second window counts from
                // the last launch.
                config.mLastClickTime = SystemClock.elapsedRealtime();

                int itemPosition = holder.getAdapterPosition();
                HashMap<String, String> resultp = list.get(itemPosition);
                Intent intent = new Intent(context, PaymentReportWebActivity.class);
                intent.putExtra("memcode", resultp.get("MEMCODE"));
                intent.putExtra("recptno", resultp.get("RECPTNO"));
                intent.putExtra("recptdate", resultp.get("RECPTDATE"));
                intent.putExtra("entryno", resultp.get("ENTRYNO"));
                // Every launch from this list sends the fixed flage value "entry" along with the
                // receipt keys.
                intent.putExtra("flage", "entry");
                context.startActivity(intent);
                fa.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        return holder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(PaymentHistoryAdapter.MyViewHolder holder, int position) {
        HashMap<String, String> resultp = list.get(position);
        holder.recptnoTV.setText("Receipt No. : " + resultp.get("RECPTNO"));
        holder.dateTV.setText("Date : " + resultp.get("RECPTDATE"));
        // TOTAMT is parsed as a BigDecimal so the decimal value is exact; text that is not a
        // number makes the constructor throw NumberFormatException during binding.
        holder.amountTV.setText(format.format(new BigDecimal(resultp.get("TOTAMT"))));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView recptnoTV;
        TextView dateTV;
        TextView amountTV;
        TextView viewrcptTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            recptnoTV = (TextView) itemView.findViewById(R.id.recptnoTV);
            dateTV = (TextView) itemView.findViewById(R.id.dateTV);
            amountTV = (TextView) itemView.findViewById(R.id.amountTV);
            viewrcptTV = (TextView) itemView.findViewById(R.id.viewrcptTV);
        }
    }
}
