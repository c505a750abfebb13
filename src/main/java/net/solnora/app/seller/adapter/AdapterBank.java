/*
 * Shows a seller's bank accounts in a RecyclerView, each row with the bank name, receiver and
 * account number plus delete and edit buttons. Delete opens BankListRemActivity and edit opens
 * BankListUpdateActivity, each with the row's data as extras. The adapter keeps the caller's list
 * by reference, and clear, setItem, addItem and remove change that list in place. Only addItem and
 * remove notify the RecyclerView.
 */
package net.solnora.app.seller.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.bank.BankListRemActivity;
import net.solnora.app.seller.activity.bank.BankListUpdateActivity;
import net.solnora.app.seller.model.Bank;
import net.solnora.app.seller.tools.OnSingleClickListener;

public class AdapterBank extends RecyclerView.Adapter<AdapterBank.ViewHolder> {

    private Context mcontext;
    private List<Bank> banks;

    private ProgressDialog progressBar;
    private AlertDialog.Builder dialog;

    /**
     * Finds the row's views once when the row is inflated, so binding only sets text and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvBankName, tvBankReceiver, tvBankNoRek;
        public Button btnEdit, btnDelete;

        public ViewHolder(View view) {
            super(view);
            tvBankName = view.findViewById(R.id.tv_bank_name);
            tvBankReceiver = view.findViewById(R.id.tv_bank_receiver);
            tvBankNoRek = view.findViewById(R.id.tv_bank_no_rek);
            btnEdit = view.findViewById(R.id.btn_edit);
            btnDelete = view.findViewById(R.id.btn_delete);
        }

    }

    public AdapterBank(Context context, List<Bank> banks) {
        mcontext = context;
        this.banks = banks;

        progressBar = new ProgressDialog(mcontext, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // All four fields come from the position passed to this bind call.
        final String bankId = banks.get(position).getBankId();
        final String bankName = banks.get(position).getBankName();
        final String bankReceiver = banks.get(position).getReceiver();
        final String bankNoRek = banks.get(position).getBankNoRek();

        holder.tvBankName.setText(bankName);
        holder.tvBankReceiver.setText(bankReceiver);
        holder.tvBankNoRek.setText(bankNoRek);

        // Delete uses the id and name captured at bind time, so it sends the values the row had
        // when it was last bound. It passes only those two extras.
        holder.btnDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(mcontext, BankListRemActivity.class);
                i.putExtra("bank_name", bankName);
                i.putExtra("bank_id", bankId);
                mcontext.startActivity(i);
            }
        });

        // Edit re-reads the row from the list when clicked, at the row's current position.
        holder.btnEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // NO_POSITION appears while the row is being removed or waiting for layout.
                // Returning early keeps -1 from being used as an index.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                String bankId = banks.get(pos).getBankId();
                String bankName = banks.get(pos).getBankName();
                String bankReceiver = banks.get(pos).getReceiver();
                String bankNoRek = banks.get(pos).getBankNoRek();

                Intent i = new Intent(mcontext, BankListUpdateActivity.class);
                i.putExtra("bank_id", bankId);
                i.putExtra("bank_name", bankName);
                i.putExtra("bank_receiver", bankReceiver);
                i.putExtra("bank_no_rek", bankNoRek);
                mcontext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    /**
     * Empties the shared list without notifying, so getItemCount returns 0 from then on.
     */
    public void clear() {
        banks.clear();
    }

    /**
     * Empties the current list first, which may be the list the caller passed to the constructor,
     * then adopts items by reference. Nothing is notified.
     */
    public void setItem(List<Bank> items) {
        banks.clear();
        banks = items;
    }

    /**
     * A position past the end, such as 5 on a list of 3, throws IndexOutOfBoundsException. It is
     * swallowed, so the list and the view stay unchanged.
     */
    public void addItem(Bank bank, int position) {
        try {
            banks.add(position, bank);
            notifyItemInserted(position);
        } catch (Exception e) {}
    }

    /**
     * get runs before the try, so an invalid position throws to the caller. A valid one removes
     * the bank, notifies the view and returns the removed bank.
     */
    public Bank remove(int position) {
        Bank bank = banks.get(position);
        try {
            banks.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {}

        return bank;
    }

    public Bank getItem(int position) {
        return banks.get(position);
    }

}
