/*
 * Lists transaction groups, each row showing the buyer and group name, the item names joined by
 * commas, the buyer and seller notes, a count and a formatted total. Tapping a row opens
 * TrxItemActivity with the row's header text plus its seller and group ids. Each holder passes
 * clicks to the listener set at bind time, along with its position and a state flag, and this
 * listener ignores the flag.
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
import net.solnora.app.seller.activity.report.TrxItemActivity;
import net.solnora.app.seller.inter.ItemStateClickListener;
import net.solnora.app.seller.model.ItemTrxDS;
import net.solnora.app.seller.tools.QFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterTrxDS extends RecyclerView.Adapter<AdapterTrxDS.MyViewHolder> {
    private Context mcontext;
    private ArrayList<ItemTrxDS> qItem;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName, tvTrxN, tvTrxTotal, tvItems, tvNoteBuyer, tvNoteSeller;
        private ImageView ivImg;
        /**
         * Stays false unless setState is called, and is passed to the listener as its third
         * argument.
         */
        private boolean qState;
        private ItemStateClickListener clickListener;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTrxN = view.findViewById(R.id.tv_trx);
            tvTrxTotal = view.findViewById(R.id.tv_total);
            tvItems = view.findViewById(R.id.tv_items);
            tvNoteBuyer = view.findViewById(R.id.tv_note_buyer);
            tvNoteSeller = view.findViewById(R.id.tv_note_seller);

            view.setOnClickListener(this);
        }

        public void setState(boolean state) {
            qState = state;
        }

        @Override
        public void onClick(View v) {
            // The position is taken at click time and the listener uses it to index qItem.
            clickListener.onClick(v, getPosition(), qState);
        }

        public void setClickListener(ItemStateClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    public AdapterTrxDS(Context context, ArrayList<ItemTrxDS> _Invoice) {
        mcontext = context;
        qItem = _Invoice;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trx_item_d, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Builds the comma list from the items array: names "Teh" and "Kopi" give "Teh, Kopi". A
        // separator follows every index except the last.
        String nameStr = "";
        JSONArray arr = qItem.get(position).getItems();
        for(int i=0;i<arr.length();i++) {
            // An entry whose name string can't be read adds nothing, and the loop goes on with the
            // next one.
            try {
                nameStr = nameStr + arr.getJSONObject(i).getString("name");
                if (i<arr.length()-1) {
                    nameStr = nameStr + ", ";
                }
            } catch (JSONException e) {
            }
        }
        // The header reads as buyer name then group name in brackets, "A (B)". It is final so the
        // click listener can pass the same text on.
        final String header = qItem.get(position).getBuyerName()+" ("+qItem.get(position).getName()+")";
        holder.tvName.setText(header);
        holder.tvItems.setText(nameStr);
        holder.tvNoteBuyer.setText(qItem.get(position).getBuyerNote());
        holder.tvNoteSeller.setText(qItem.get(position).getSellerNote());
        holder.tvTrxN.setText(String.valueOf(qItem.get(position).getLength()));
        holder.tvTrxTotal.setText(QFormat.rupiah(qItem.get(position).getTotal()));

        // The listener's position shadows the bound one, so the ids are read for the clicked row,
        // while header is the text from this holder's latest bind.
        holder.setClickListener(new ItemStateClickListener() {
            @Override
            public void onClick(View view, final int position, boolean isLongClick) {
                Intent i = new Intent(mcontext, TrxItemActivity.class);
                i.putExtra("header", header);
                i.putExtra("seller_id", qItem.get(position).getSellerId());
                i.putExtra("group_id", qItem.get(position).getGroupId());
                mcontext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return qItem.size();
    }

}
