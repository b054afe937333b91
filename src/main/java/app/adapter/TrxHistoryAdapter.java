/*
 * Lists stored transactions in a RecyclerView, showing each row either as a dividend panel or as a
 * trade panel, with sells also showing realized gain or loss. The Context captured in
 * onCreateViewHolder is reused by bind for colors and by the delete dialog. The delete flow casts
 * it to TrxHistoryActivity, so the adapter has to live inside that activity. Confirming a delete
 * removes the record from TrxHistoryStore and from the list, asks the activity to reload, and sets
 * MyApplication.transactionsChanged. Any other tap on a row opens AddTrxActivity with that
 * transaction's id.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telderix.mobile.tsx.AddTrxActivity;
import com.telderix.mobile.tsx.MyApplication;
import com.telderix.mobile.tsx.R;
import com.telderix.mobile.tsx.TrxHistoryActivity;

import app.model.Transaction;
import app.storage.TrxHistoryStore;
import app.util.Utils;

import java.util.List;
import java.util.Locale;

public class TrxHistoryAdapter extends RecyclerView.Adapter<TrxHistoryAdapter.TrxViewHolder> {

    /**
     * Held by reference; both addTransaction and the delete dialog change the caller's list in
     * place.
     */
    private List<Transaction> transactions;

    /**
     * Null until the first onCreateViewHolder. RecyclerView always creates a holder before binding
     * it, so bind never sees it unset.
     */
    private Context context;

    public TrxHistoryAdapter(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public void addTransaction(Transaction trx, int position) {
        transactions.add(position, trx);
        notifyItemInserted(position);
    }

    public Transaction getTransaction(int position) {
        return transactions.get(position);
    }

    @Override
    public void onBindViewHolder(TrxViewHolder holder, int position) {
        holder.bind(transactions.get(position), context);
    }

    @Override
    public TrxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.trx_item, parent, false);
        return new TrxViewHolder(itemView);
    }

    /**
     * Swaps the reference without copying and rebinds every row.
     */
    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Not static, so the holder can reach the adapter's transactions list and its context from the
     * delete dialog.
     */
    public class TrxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout tradePanel;
        private RelativeLayout dividendPanel;

        private TextView date;
        private TextView code;
        private TextView quantity;
        private TextView price;
        private TextView amount;
        private TextView note;
        private TextView gainLossLabel;
        private TextView gainLossAmount;

        private TextView dividendCode;
        private TextView dividendAmount;
        private TextView dividendNote;

        private ImageButton deleteButton;

        /**
         * Saved in bind so a row tap edits the record currently shown, even after the holder is
         * recycled.
         */
        private long transactionId;

        public TrxViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            tradePanel = (RelativeLayout) view.findViewById(R.id.trx_hist_trx_panel);
            dividendPanel = (RelativeLayout) view.findViewById(R.id.trx_hist_dividend_panel);

            date = (TextView) view.findViewById(R.id.trx_hist_trx_date);
            code = (TextView) view.findViewById(R.id.trx_hist_trx_code);
            quantity = (TextView) view.findViewById(R.id.trx_hist_trx_quantity);
            price = (TextView) view.findViewById(R.id.trx_hist_trx_price);
            amount = (TextView) view.findViewById(R.id.trx_hist_trx_amount);
            note = (TextView) view.findViewById(R.id.trx_hist_trx_note);
            gainLossLabel = (TextView) view.findViewById(R.id.trx_hist_text_gainloss);
            gainLossAmount = (TextView) view.findViewById(R.id.trx_hist_gainloss_amount);

            dividendCode = (TextView) view.findViewById(R.id.trx_hist_dividend_code);
            dividendAmount = (TextView) view.findViewById(R.id.trx_hist_dividend_amount);
            dividendNote = (TextView) view.findViewById(R.id.trx_hist_dividend_note);

            deleteButton = (ImageButton) view.findViewById(R.id.trx_hist_btn_delete);
            deleteButton.setOnClickListener(this);
        }

        /**
         * Opens a new store for this one delete and closes it right after, keeping no connection
         * between calls.
         */
        private void deleteTransaction(Long id) {
            TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());

            store.open();
            store.deleteTrx(id);
            store.close();
        }

        public void bind(Transaction trx, Context context) {
            transactionId = trx.id;

            // Reset to green on every bind because holders are recycled. Without this, a holder
            // that last showed a sell would keep its red code on a buy.
            code.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));

            // Both checks ignore case, so "Dividend" and "SELL" match.
            if ("dividend".equalsIgnoreCase(trx.trxCode)) {
                tradePanel.setVisibility(View.GONE);
                dividendPanel.setVisibility(View.VISIBLE);

                dividendCode.setText(trx.trxCode.toUpperCase(Locale.getDefault()));
                dividendAmount.setText(Utils.currencyFormat.format(trx.totalAmount));
                dividendNote.setText(trx.trxNote);
            } else {
                tradePanel.setVisibility(View.VISIBLE);
                dividendPanel.setVisibility(View.GONE);

                if ("sell".equalsIgnoreCase(trx.trxCode)) {
                    gainLossLabel.setVisibility(View.VISIBLE);
                    gainLossAmount.setVisibility(View.VISIBLE);
                    code.setTextColor(ContextCompat.getColor(context, R.color.DarkRed));
                    // A profit of exactly 0 counts as "Gained" and shows in green. For example,
                    // -12.5 shows "Loss" in red.
                    gainLossLabel.setText(trx.realizedProfit >= 0 ? "Gained" : "Loss");
                    gainLossAmount.setText(Utils.marketCapFormat.format(trx.realizedProfit));
                    // Green is set first and replaced only when negative, so a recycled holder
                    // never keeps an earlier red.
                    gainLossAmount.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
                    if (trx.realizedProfit < 0) {
                        gainLossAmount.setTextColor(ContextCompat.getColor(context, R.color.DarkRed));
                    }
                } else {
                    gainLossLabel.setVisibility(View.GONE);
                    gainLossAmount.setVisibility(View.GONE);
                }

                code.setText(trx.trxCode.toUpperCase(Locale.getDefault()));
                quantity.setText(Utils.volumeFormat.format(trx.quantity));
                price.setText(Utils.priceFormat.format(trx.price));
                amount.setText(Utils.currencyFormat.format(trx.totalAmount));
                note.setText(trx.trxNote);
            }

            // Shown for both panels: the same date in two Utils formats, joined by " - ".
            date.setText(Utils.dateFormat.format(trx.trxDate) + " - " + Utils.dayFormat.format(trx.trxDate));
        }

        @Override
        public void onClick(View v) {

            // Read at click time, so it reflects inserts or removals made since the row was bound.
            final int position = getAdapterPosition();

            if (v.getId() == R.id.trx_hist_btn_delete) {

                // Both the record and the position are captured now. The Yes handler deletes by
                // the record's id and then removes the item at the captured index.
                final Transaction transaction = transactions.get(position);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TrxHistoryAdapter.this.context);
                alertDialog.setTitle("Remove Record");
                alertDialog.setMessage("Confirm remove this transaction?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteTransaction(transaction.id);
                                transactions.remove(position);

                                // Refreshes the whole list, then has the activity reload its
                                // history. This cast throws if the adapter was created from any
                                // other context.
                                TrxHistoryAdapter.this.notifyDataSetChanged();
                                ((TrxHistoryActivity) TrxHistoryAdapter.this.context).loadHistory();

                                // Signals that stored transactions changed. Only this flag is set
                                // here; nothing in this adapter reads it.
                                MyApplication.transactionsChanged = true;

                                Toast.makeText(v.getContext(), "Record deleted", Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
            else {
                // Reached for a tap anywhere on the row except the delete button.
                Intent intent = new Intent(v.getContext(), AddTrxActivity.class);
                intent.putExtra("id", transactionId);

                v.getContext().startActivity(intent);
            }
        }
    }
}
