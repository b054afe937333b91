package com.telderix.mobile.tsx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.storage.PortfolioStore;
import app.storage.PortfolioStoreBase;
import app.util.DriveFileAccessor;

/**
 * Backs the portfolio database up to one text file on Google Drive, and restores it from a text
 * file the user picks. The outcome shows below the buttons.
 */
public class ImportExportActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_OPEN_FILE = 1;

    private DriveFileAccessor driveAccessor;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultText = (TextView) findViewById(R.id.import_export_result);
        findViewById(R.id.import_export_btn_export).setOnClickListener(this);
        findViewById(R.id.import_export_btn_import).setOnClickListener(this);

        Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(getString(R.string.app_name))
                .build();
        driveAccessor = new DriveFileAccessor(drive);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.import_export_btn_import) {
            startActivityForResult(driveAccessor.createOpenDocumentIntent(), REQUEST_OPEN_FILE);
            return;
        }
        PortfolioStoreBase store = new PortfolioStore(this);
        store.open();
        List<String> lines = store.backup();
        store.close();

        final String name = "tsx_backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        final String content = TextUtils.join("\n", lines);
        driveAccessor.createFileAsync(name)
                .addOnSuccessListener(fileId -> driveAccessor.updateFileAsync(fileId, name, content)
                        .addOnSuccessListener(done -> resultText.setText("Exported " + lines.size() + " rows to Drive file " + fileId))
                        .addOnFailureListener(this::showError))
                .addOnFailureListener(this::showError);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OPEN_FILE || resultCode != RESULT_OK || data == null) return;

        driveAccessor.readFileAsync(getContentResolver(), data.getData())
                .addOnSuccessListener(file -> {
                    PortfolioStoreBase store = new PortfolioStore(this);
                    store.open();
                    int rows = store.restore(file.second);
                    store.close();
                    // The watchlists and holdings shown elsewhere are reloaded on their next resume.
                    MyApplication.refreshRequested = true;
                    MyApplication.transactionsChanged = true;
                    resultText.setText(rows < 0 ? "Restore of " + file.first + " failed" : "Restored " + rows + " rows from " + file.first);
                })
                .addOnFailureListener(this::showError);
    }

    private void showError(Exception e) {
        resultText.setText("Error: " + e.getMessage());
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
