/*
 * Lists stock entries, each row showing a running number, the lowercased name, the quantity, the
 * unit price and quantity times price. Tapping a row opens StockEditActivity for that entry. Two
 * list references are kept: inputs, the full list passed in, and filters, the list the rows show,
 * and both start as the same list object. getFilter matches names against inputs by
 * case-insensitive substring, and publishResults swaps filters and redraws every row.
 */
package net.solnora.app.seller.adapter;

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
import net.solnora.app.seller.activity.stock.StockEditActivity;
import net.solnora.app.seller.inter.ItemPosClickListener;
import net.solnora.app.seller.model.Stock;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;

public class AdapterStock extends RecyclerView.Adapter<AdapterStock.MyViewHolder> implements Filterable {

    private Context mcontext;
    private String cart;
    /**
     * inputs is the source for every search and filters is the current view. After an empty query,
     * filters points at inputs itself again, not at a copy.
     */
    private ArrayList<Stock> filters,inputs;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvNo, tvStock, tvTotal, tvHarga, tvSubHarga, tvTotal2;
        private ItemPosClickListener clickListener;
        private int qStock;

        public MyViewHolder(View view) {
            super(view);
            tvNo = view.findViewById(R.id.tv_no);
            tvStock = view.findViewById(R.id.tv_stock);
            tvTotal = view.findViewById(R.id.tv_total);
            tvHarga = view.findViewById(R.id.tv_price);
            tvTotal2 = view.findViewById(R.id.tv_total2);
            tvSubHarga = view.findViewById(R.id.tv_sub_price);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the row is clicked, so the index matches the row's current
            // slot in filters.
            clickListener.onClick(v, getPosition());
        }

        public void setClickListener(ItemPosClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    public AdapterStock(Context context, ArrayList<Stock> list) {
        mcontext = context;
        filters = list;
        inputs = list;
        new QPrefs(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_main_stock_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final double harga = filters.get(position).getPrice();
        // The subtotal is qty times price, for example 3 × 2500.0 gives 7500.0, and it is
        // formatted with rupiahNSNZ like the unit price.
        final double subHarga = (filters.get(position).getQty())*harga;

        // Rows are numbered from 1 by their position within filters, so a filtered list is
        // renumbered 1, 2, 3 instead of keeping its places in the full list.
        holder.tvNo.setText(QFormat.intToString(position + 1));
        holder.tvStock.setText(QFormat.toLower(filters.get(position).getName()));
        holder.tvTotal.setText(String.valueOf(filters.get(position).getQty()));
        holder.tvTotal2.setText(String.valueOf(filters.get(position).getQty()));
        holder.tvHarga.setText(QFormat.rupiahNSNZ(harga));
        holder.tvSubHarga.setText(QFormat.rupiahNSNZ(subHarga));

        // Each rebind replaces the holder's listener. The position it receives comes from the
        // holder at click time, not from the position bound here.
        holder.setClickListener(new ItemPosClickListener() {
            @Override
            public void onClick(View view, final int position) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent i = new Intent(mcontext, StockEditActivity.class);
                // The edit screen gets the stock's id, name and price, but not its quantity.
                i.putExtra("stock_id", filters.get(position).getStockId());
                i.putExtra("stock_name", filters.get(position).getName());
                i.putExtra("stock_price", filters.get(position).getPrice());
                mcontext.startActivity(i);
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
                // An empty query brings back the full list.
                if (charString.isEmpty()) {
                    result = inputs;
                } else {
                    ArrayList<Stock> filteredList = new ArrayList<>();
                    for (Stock row : inputs) {
                        // Both sides are lowercased, so "gula" matches "Gula Pasir".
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
                // The unchecked cast holds because performFiltering always stores an
                // ArrayList<Stock> in values.
                filters = (ArrayList<Stock>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Shows message in a dialog that can't be cancelled, so the Tutup button, which dismisses it,
     * is the only way out.
     */
    private void showDescInfo(final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
        View dialogView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        // show() returns the AlertDialog that the button has to dismiss, which is why the listener
        // is attached after this call.
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

    }

}
