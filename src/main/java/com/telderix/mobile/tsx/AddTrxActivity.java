package com.telderix.mobile.tsx;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.finance.Portfolio;
import app.model.Transaction;

/**
 * Adds a transaction of the stock in the extras "number" (symbol) and "name", with an optional
 * "price", or edits the stored transaction whose id is the extra "id". It is saved in the current
 * account.
 */
public class AddTrxActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String[] TYPES = {"buy", "sell", "dividend"};
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Transaction trx;
    private Spinner typeSpinner;
    private EditText dateText;
    private EditText quantityText;
    private EditText priceText;
    private EditText brokerageText;
    private EditText noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trx);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typeSpinner = (Spinner) findViewById(R.id.add_trx_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.trx_types,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        dateText = (EditText) findViewById(R.id.add_trx_date);
        quantityText = (EditText) findViewById(R.id.add_trx_quantity);
        priceText = (EditText) findViewById(R.id.add_trx_price);
        brokerageText = (EditText) findViewById(R.id.add_trx_brokerage);
        noteText = (EditText) findViewById(R.id.add_trx_note);
        findViewById(R.id.add_trx_save).setOnClickListener(this);

        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        if (id > 0) {
            trx = Portfolio.loadTransaction(id);
            typeSpinner.setSelection(Math.max(0, Arrays.asList(TYPES).indexOf(String.valueOf(trx.trxCode).toLowerCase(Locale.US))));
            quantityText.setText(String.valueOf(trx.quantity));
            priceText.setText(String.valueOf(trx.price));
            brokerageText.setText(String.valueOf(trx.brokerage));
            noteText.setText(trx.trxNote);
        } else {
            trx = new Transaction();
            trx.stockCode = intent.getStringExtra("number");
            trx.stockName = intent.getStringExtra("name");
            trx.trxDate = new Date();
            if (intent.getStringExtra("price") != null) priceText.setText(intent.getStringExtra("price"));
        }
        dateText.setText(DATE_FORMAT.format(trx.trxDate));
        ((TextView) findViewById(R.id.add_trx_stock)).setText(trx.stockCode);
    }

    /** The save button. The total is quantity times price plus brokerage (less on a sale). */
    @Override
    public void onClick(View view) {
        String quantity = quantityText.getText().toString().trim();
        String price = priceText.getText().toString().trim();
        if (quantity.isEmpty() || price.isEmpty()) {
            Toast.makeText(this, "Please enter the quantity and the price", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            trx.trxCode = TYPES[typeSpinner.getSelectedItemPosition()];
            trx.trxDate = DATE_FORMAT.parse(dateText.getText().toString().trim());
            trx.quantity = Long.parseLong(quantity);
            trx.price = Float.parseFloat(price);
            String brokerage = brokerageText.getText().toString().trim();
            trx.brokerage = brokerage.isEmpty() ? 0 : Float.parseFloat(brokerage);
            trx.totalAmount = trx.quantity * trx.price + ("sell".equals(trx.trxCode) ? -trx.brokerage : trx.brokerage);
        } catch (Exception e) {
            Toast.makeText(this, "Invalid date or number", Toast.LENGTH_LONG).show();
            return;
        }
        trx.trxNote = noteText.getText().toString();
        Portfolio.saveTransaction(trx);
        MyApplication.transactionsChanged = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
