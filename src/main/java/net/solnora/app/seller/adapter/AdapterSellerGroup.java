/*
 * Lists order groups, each row showing the group name, seller and buyer notes, date, item names
 * joined with commas, a total and a status label. Every bind scans the group's items JSONArray
 * again, summing price times qty over items whose status is ready. Tapping a row sends offline
 * groups to ItemActivity and all other groups to ItemSellerActivity, each with the same three
 * extras. The adapter keeps the caller's list by reference and changes it through the same helpers
 * as the other list adapters.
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
import net.solnora.app.seller.activity.group.ItemSellerActivity;
import net.solnora.app.seller.activity.offline.ItemActivity;
import net.solnora.app.seller.model.Group;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSellerGroup extends RecyclerView.Adapter<AdapterSellerGroup.ViewHolder> {

    private Context mcontext;
    private List<Group> groups;

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * tvCart shows the joined item names, and llStatus is the container whose background marks
         * offline groups.
         */
        public TextView tvName, tvNoteSeller, tvTotalPrice, tvDate, tvStatus, tvCart, tvNoteBuyer;
        public LinearLayout llStatus;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTotalPrice = view.findViewById(R.id.tv_total_price);
            tvDate = view.findViewById(R.id.tv_date);
            tvStatus = view.findViewById(R.id.tv_status);
            tvNoteSeller = view.findViewById(R.id.tv_note_seller);
            tvNoteBuyer = view.findViewById(R.id.tv_note_buyer);
            tvCart = view.findViewById(R.id.tv_cart);
            llStatus = view.findViewById(R.id.ll_status);
        }

    }

    public AdapterSellerGroup(Context context, List<Group> groups){
        mcontext = context;
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seller_group_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Both notes must be non-null, because equals is called on them below.
        String noteSeller = groups.get(position).getNoteSeller();
        String noteBuyer = groups.get(position).getNoteBuyer();
        String nameStr = "";

        double total = 0;

        // The items array must be non-null. Each name is appended with ", " between entries, and
        // only ready items add price times qty. For example, items Beras (ready, 12000 x 2) and
        // Gula (another status, 15000 x 1) give "Beras, Gula" and a total of 24000.
        JSONArray ja = groups.get(position).getItems();
        for (int i = 0; i < ja.length() ; i ++) {
            // A JSONException skips the rest of that item only. A missing name adds no name and no
            // separator. A missing status, price or qty keeps the name but adds nothing to the
            // total.
            try {
                JSONObject json = ja.getJSONObject(i);
                nameStr = nameStr + json.getString("name");
                if (i < ja.length() - 1) nameStr = nameStr + ", ";
                int st = json.getInt("status");
                double price = json.getDouble("price");
                double qty = json.getDouble("qty");
                if (st == Static.STATUS_ITEM_READY) {
                    total = total + price * qty;
                }
            } catch (JSONException e) { }
        }

        // Empty notes and an empty item list are shown as "-".
        if (noteSeller.equals("")) noteSeller = "-";
        if (noteBuyer.equals("")) noteBuyer = "-";
        if (nameStr.equals("")) nameStr = "-";

        holder.tvName.setText(groups.get(position).getName());
        holder.tvNoteSeller.setText(noteSeller);
        holder.tvNoteBuyer.setText(noteBuyer);
        holder.tvDate.setText(groups.get(position).getDate());
        holder.tvCart.setText(nameStr);
        // The total is 0 when no item is ready, or when the array is empty.
        holder.tvTotalPrice.setText(QFormat.rupiah(total));

        // Group status codes run from -1 to 10, and any other value shows "-". Only 9 and 10, the
        // offline states, set the offline background; a recycled row loses it first.
        holder.llStatus.setBackgroundResource(0);
        switch (groups.get(position).getStatus()) {
            case Static.STATUS_GROUP_DELETE:
                holder.tvStatus.setText("Dihapus");
                break;
            case Static.STATUS_GROUP_IN_CART:
                holder.tvStatus.setText("Dalam Keranjang");
                break;
            case Static.STATUS_GROUP_REQUEST_PRICE:
                holder.tvStatus.setText("Permintaan Harga");
                break;
            case Static.STATUS_GROUP_SUBMIT_PRICE:
                holder.tvStatus.setText("Menunggu Konfirmasi Pembeli");
                break;
            case Static.STATUS_GROUP_ORDER:
                holder.tvStatus.setText("Menunggu konfirmasi penjual");
                break;
            case Static.STATUS_GROUP_PROCESS:
                holder.tvStatus.setText("Diproses oleh penjual");
                break;
            case Static.STATUS_GROUP_SEND:
                holder.tvStatus.setText("Dikirim");
                break;
            case Static.STATUS_GROUP_CANCEL:
                holder.tvStatus.setText("Dibatalkan");
                break;
            case Static.STATUS_GROUP_PARTIAL_CANCEL:
                holder.tvStatus.setText("Dibatalkan Sebagian");
                break;
            case Static.STATUS_GROUP_DELIVERED:
                holder.tvStatus.setText("Terkirim");
                break;
            // These two offline statuses are also the only ones that route a click to
            // ItemActivity.
            case Static.STATUS_GROUP_SELF:
                holder.tvStatus.setText("Keranjang Offline");
                holder.llStatus.setBackgroundResource(R.drawable.bg_status_offline);
                break;
            case Static.STATUS_GROUP_SELF_DELIVERED:
                holder.tvStatus.setText("Selesai Offline");
                holder.llStatus.setBackgroundResource(R.drawable.bg_status_offline);
                break;
            default:
                holder.tvStatus.setText("-");
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is read from the list when clicked, at the row's current position, so
                // a row moved by an insert or removal opens its own group.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                String id = groups.get(pos).getGroupId();
                String name = groups.get(pos).getName();
                int status = groups.get(pos).getStatus();

                // Both targets get the group id, name and status under the same keys, so each
                // opened screen can act on the status.
                if (status == Static.STATUS_GROUP_SELF || status == Static.STATUS_GROUP_SELF_DELIVERED) {
                    Intent i = new Intent(mcontext, ItemActivity.class);
                    i.putExtra("group_id", id);
                    i.putExtra("group_name", name);
                    i.putExtra("status", status);
                    mcontext.startActivity(i);

                } else {
                    Intent i = new Intent(mcontext, ItemSellerActivity.class);
                    i.putExtra("group_id", id);
                    i.putExtra("group_name", name);
                    i.putExtra("status", status);
                    mcontext.startActivity(i);
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Empties the shared list without notifying; getItemCount returns 0 afterwards.
     */
    public void clear() {
        groups.clear();
    }

    /**
     * Empties the current list first, which may be the caller's original list, then adopts items
     * by reference without notifying.
     */
    public void setItem(List<Group> items) {
        groups.clear();
        groups = items;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException, which is swallowed, leaving the
     * list and the view unchanged.
     */
    public void addItem(Group group, int position) {
        try {
            groups.add(position, group);
            notifyItemInserted(position);
        } catch (Exception e) {}
    }

    /**
     * get runs before the try, so an invalid position throws to the caller. A valid one removes
     * the group, notifies the view and returns the removed group.
     */
    public Group remove(int position) {
        Group group = groups.get(position);
        try {
            groups.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {}

        return group;
    }

    public Group getItem(int position) {
        return groups.get(position);
    }

}
