/*
 * Lists monthly transaction summaries, each row showing a date label, a transaction count and a
 * formatted total. Tapping a row opens TrxDSActivity. It reuses the card_trx_item_y row layout.
 * The click passes year, month, day, the date label, the count and the total as extras.
 */
package net.solnora.app.seller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.report.TrxDSActivity;
import net.solnora.app.seller.inter.ItemStateClickListener;
import net.solnora.app.seller.model.ItemTrxMS;
import net.solnora.app.seller.tools.QFormat;

public class AdapterTrxMS extends RecyclerView.Adapter<AdapterTrxMS.MyViewHolder> {
    private Context mcontext;
    private ArrayList<ItemTrxMS> qItem;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvMonth, tvTrxN, tvTrxTotal;
        private ImageView ivImg;
        /**
         * False unless setState is called. It is forwarded to the listener, which ignores it.
         */
        private boolean qState;
        private ItemStateClickListener clickListener;

        public MyViewHolder(View view) {
            super(view);
            tvMonth = view.findViewById(R.id.tv_month);
            tvTrxN = view.findViewById(R.id.tv_trx);
            tvTrxTotal = view.findViewById(R.id.tv_total);

            view.setOnClickListener(this);
        }

        public void setState(boolean state) {
            qState = state;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, and the listener uses it to index qItem.
            clickListener.onClick(v, getPosition(), qState);
        }

        public void setClickListener(ItemStateClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    public AdapterTrxMS(Context context, ArrayList<ItemTrxMS> _Invoice) {
        mcontext = context;
        qItem = _Invoice;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trx_item_y, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The date label goes into the view with id tv_month.
        holder.tvMonth.setText(qItem.get(position).getDate());
        holder.tvTrxN.setText(String.valueOf(qItem.get(position).getTrx()));
        holder.tvTrxTotal.setText(QFormat.rupiah(qItem.get(position).getTotal()));

        // The extras are read from qItem at the clicked position, not at the position bound here.
        holder.setClickListener(new ItemStateClickListener() {
            @Override
            public void onClick(View view, final int position, boolean isLongClick) {
                Intent i = new Intent(mcontext, TrxDSActivity.class);
                i.putExtra("year", qItem.get(position).getYear());
                i.putExtra("month", qItem.get(position).getMonth());
                // The day is sent here, which the yearly adapter does not do.
                i.putExtra("day", qItem.get(position).getDay());
                i.putExtra("date", qItem.get(position).getDate());
                i.putExtra("trx", qItem.get(position).getTrx());
                i.putExtra("total", qItem.get(position).getTotal());
                mcontext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return qItem.size();
    }

}
