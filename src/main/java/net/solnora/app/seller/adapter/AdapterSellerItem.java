/*
 * Shows a seller's items in a RecyclerView, one row per Item, with its name, note, formatted
 * price, quantity, total and a status word. Tapping a row opens PriceItemActivity with that item's
 * fields, but only after setEnabled(true) has been called. The constructor fixes offline mode,
 * which hides the status block and the note views on every row. The list passed in is held rather
 * than copied, so clear, addItem and remove change the caller's list too.
 */
package net.solnora.app.seller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.item.PriceItemActivity;
import net.solnora.app.seller.model.Item;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.Static;

public class AdapterSellerItem extends RecyclerView.Adapter<AdapterSellerItem.ViewHolder>{

    private List<Item> items;
    private Context mcontext;
    private boolean isButtonEnable;
    private boolean isOffline;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llStatus;
        public TextView tvName, tvStatus, tvNote, tvPrice, tvQty, tvTotalPrice, tvNoteHeader, tvNoteSpace;
        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvStatus = view.findViewById(R.id.tv_status);
            tvNote = view.findViewById(R.id.tv_note);
            tvPrice = view.findViewById(R.id.tv_price);
            tvQty = view.findViewById(R.id.tv_qty);
            tvTotalPrice = view.findViewById(R.id.tv_total_price);

            llStatus = view.findViewById(R.id.ll_status);

            tvNoteHeader = view.findViewById(R.id.tv_note_header);
            tvNoteSpace = view.findViewById(R.id.tv_note_space);
        }
    }

    public AdapterSellerItem(Context context, List<Item> list, boolean offline) {
        mcontext = context;
        items = list;
        isButtonEnable = false;
        isOffline = offline;
    }

    @Override
    public AdapterSellerItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seller_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvName.setText(items.get(position).getName());
        holder.tvNote.setText(items.get(position).getBuyerNote());
        holder.tvPrice.setText(QFormat.rupiah(items.get(position).getPrice()));
        holder.tvNote.setText(items.get(position).getSellerNote());

        holder.tvQty.setText(String.valueOf(items.get(position).getQty()));
        holder.tvTotalPrice.setText(QFormat.rupiah(items.get(position).getTotalPrice()));

        // The status code picks the label: STATUS_ITEM_NOT_READY shows "kosong", STATUS_ITEM_READY
        // shows "ada", and any other value shows "-".
        int status = items.get(position).getStatus();
        switch ( status ) {
            case Static.STATUS_ITEM_NOT_READY:
                holder.tvStatus.setText("kosong");
                break;
            case Static.STATUS_ITEM_READY:
                holder.tvStatus.setText("ada");
                break;
            default:
                holder.tvStatus.setText("-");
        }

        // The hidden views are never set back to VISIBLE here. That holds only because isOffline
        // is fixed for the adapter's life, so every recycled row gets the same treatment.
        if (isOffline) {
            holder.llStatus.setVisibility(View.GONE);
            holder.tvNote.setVisibility(View.GONE);
            holder.tvNoteSpace.setVisibility(View.GONE);
            holder.tvNoteHeader.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at tap time rather than at bind time, so setEnabled takes
                // effect without rebinding.
                // The item is read at the row's current position, not the one it was bound at.
                int pos = holder.getAdapterPosition();
                if (isButtonEnable && pos != RecyclerView.NO_POSITION) {
                    String idItem = items.get(pos).getId();
                    String name = items.get(pos).getName();
                    String groupId = items.get(pos).getGroupId();
                    String sellerNote = items.get(pos).getSellerNote();
                    double price = items.get(pos).getPrice();
                    int status = items.get(pos).getStatus();

                    Intent i = new Intent(mcontext, PriceItemActivity.class);
                    i.putExtra("item_id", idItem);
                    i.putExtra("item_name", name);
                    i.putExtra("group_id", groupId);
                    i.putExtra("price", price);
                    i.putExtra("seller_note", sellerNote);
                    // PriceItemActivity gets the status as a boolean that is true only for
                    // STATUS_ITEM_READY, so NOT_READY and any unknown code both arrive as false.
                    if (status == Static.STATUS_ITEM_READY) {
                        i.putExtra("status", true);
                    } else {
                        i.putExtra("status", false);
                    }
                    mcontext.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the held list without notifying the RecyclerView, so getItemCount drops to 0 at once
     * while the drawn rows stay until the next refresh.
     */
    public void clear() {
        items.clear();
    }

    public void setEnabled(boolean status) {
        isButtonEnable = status;
    }

    /**
     * The current list is cleared before the new one is swapped in, so the caller's earlier list
     * ends up empty. No change is notified, so the caller has to call notifyDataSetChanged for the
     * rows to redraw.
     */
    public void setItem(List<Item> list) {
        items.clear();
        items = list;
    }

    /**
     * Inserts at position, which runs from 0 to size inclusive, and notifies one insertion. An
     * out-of-range position throws inside the try, so both the list and the view stay unchanged.
     */
    public void addItem(Item group, int position) {
        try {
            items.add(position, group);
            notifyItemInserted(position);
        } catch (Exception e){}
    }

    /**
     * The lookup runs before the try, so an out-of-range position throws to the caller. A valid
     * position is removed, notified as removed, and its item returned.
     */
    public Item remove(int position) {
        Item group = items.get(position);
        try {
            items.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {}
        return group;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

}
