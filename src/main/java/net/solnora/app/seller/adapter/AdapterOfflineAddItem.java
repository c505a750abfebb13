/*
 * Shows stock items as tappable cards, each with its name in lowercase and its price formatted,
 * and filters them by name. Tapping a card opens AddItemActivity for that stock in the given group
 * and closes the current screen. inputs is the full list and filters is the list on screen. Both
 * start as the caller's list, and getFilter swaps filters. A click goes from the ViewHolder's view
 * listener to an ItemPosClickListener set on each bind.
 */
package net.solnora.app.seller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.offline.AddItemActivity;
import net.solnora.app.seller.inter.ItemPosClickListener;
import net.solnora.app.seller.model.Stock;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;

public class AdapterOfflineAddItem extends RecyclerView.Adapter<AdapterOfflineAddItem.MyViewHolder> implements Filterable {

    /**
     * Registers itself once as the row view's click listener and forwards to clickListener. The
     * target is replaced on every bind, so a recycled row calls the listener for the stock it
     * shows now.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvStock, tvHarga;
        private int qStock;

        private ItemPosClickListener clickListener;

        public MyViewHolder(View view) {
            super(view);
            tvStock = view.findViewById(R.id.tv_stock);
            tvHarga = view.findViewById(R.id.tv_price);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position along. The listener set in onBindViewHolder ignores it
            // and uses the stock captured at bind.
            clickListener.onClick(v, getPosition());
        }

        public void setClickListener(ItemPosClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    private Context mcontext;
    /**
     * getItemCount and onBindViewHolder read only filters. inputs is the source the filter
     * searches.
     */
    private ArrayList<Stock> inputs, filters;
    private String cart, groupId;

    /**
     * Both fields reference the caller's list with no copy, so until the first filter result
     * arrives, changes to that list appear in the adapter.
     */
    public AdapterOfflineAddItem(Context context, ArrayList<Stock> stocks, String groupId) {
        mcontext = context;
        this.inputs = stocks;
        this.filters = stocks;
        this.groupId = groupId;

        new QPrefs(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_add_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        // Positions refer to the filtered list, not to inputs.
        final Stock stock = filters.get(pos);
        final double harga = stock.getPrice();
        holder.tvStock.setText(QFormat.toLower(stock.getName()));
        holder.tvHarga.setText(QFormat.rupiahNSNZ(harga));

        holder.setClickListener(new ItemPosClickListener() {
            @Override
            public void onClick(View view, int position) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                Intent i = new Intent(mcontext, AddItemActivity.class);
                i.putExtra("group_id", groupId);
                i.putExtra("name", stock.getName());
                i.putExtra("stock_id", stock.getStockId());
                i.putExtra("price", harga);
                // The context must be an Activity: once AddItemActivity starts, the context is
                // cast and finished, so picking an item replaces this screen.
                mcontext.startActivity(i);
                ((Activity) mcontext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here, on the filter's thread. Only publishResults, on the main thread, swaps
                // the list that the rows read.
                ArrayList<Stock> result;
                // An empty query restores the full inputs list itself. Otherwise the match is a
                // case-insensitive substring test that keeps the original order, so "GULA" matches
                // "gula pasir". Lowercasing uses the default locale.
                if (charString.isEmpty()) {
                    result = inputs;
                } else {
                    ArrayList<Stock> filteredList = new ArrayList<>();
                    for (Stock row : inputs) {

                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The values are cast back to the list built in performFiltering.
                // notifyDataSetChanged rebinds every row because positions may all have changed.
                filters = (ArrayList<Stock>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds a non-cancelable info dialog with the launcher icon and a relabelled button that only
     * dismisses it.
     */
    private void showDescInfo(String message){

        final AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);

        LayoutInflater inflater = LayoutInflater.from(mcontext);

        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

}
