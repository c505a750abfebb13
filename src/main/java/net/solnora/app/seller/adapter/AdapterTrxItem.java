/*
 * A RecyclerView adapter: onCreateViewHolder inflates a row and caches its four text views in a
 * holder. onBindViewHolder then fills them from the item at the row's position, with the price
 * going through QFormat.rupiah.
 */
package net.solnora.app.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.model.ItemTrxItem;
import net.solnora.app.seller.tools.QFormat;

/**
 * Each row is one item of a finished order: name, price and both notes. It shares the row layout
 * with AdapterTrxDS.
 */
public class AdapterTrxItem extends RecyclerView.Adapter<AdapterTrxItem.MyViewHolder> {
    private Context mcontext;
    /**
     * The caller's list itself is kept, so changes the caller makes appear once it notifies the
     * adapter.
     */
    private ArrayList<ItemTrxItem> qItem;

    /**
     * Looking the views up once per row, rather than at every bind, is what the holder is for.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvTrxTotal, tvNoteBuyer, tvNoteSeller;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTrxTotal = view.findViewById(R.id.tv_total);
            tvNoteBuyer = view.findViewById(R.id.tv_note_buyer);
            tvNoteSeller = view.findViewById(R.id.tv_note_seller);
        }
    }

    public AdapterTrxItem(Context context, ArrayList<ItemTrxItem> _items) {
        mcontext = context;
        qItem = _items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own width and height apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trx_item_d, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvName.setText(qItem.get(position).getName());
        // A price of 25000 reads "Rp 25.000".
        holder.tvTrxTotal.setText(QFormat.rupiah(qItem.get(position).getPrice()));
        holder.tvNoteBuyer.setText(qItem.get(position).getBuyerNote());
        holder.tvNoteSeller.setText(qItem.get(position).getSellerNote());
    }

    @Override
    public int getItemCount() {
        return qItem.size();
    }
}
