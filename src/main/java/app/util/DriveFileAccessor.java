/*
 * Runs Google Drive file operations and local document reads off the main thread, returning each
 * result as a Play services Task. createFileAsync makes an empty plain-text file in the Drive root
 * and yields its ID, which updateFileAsync later needs in order to replace that file's name and
 * content. createOpenDocumentIntent builds a picker request whose returned Uri can be passed to
 * readFileAsync, which yields the document's display name and its lines. All work goes through one
 * single-thread executor, so tasks run one at a time in submission order.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.client.http.ByteArrayContent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveFileAccessor {

    private static final String TAG = DriveFileAccessor.class.getName();

    /**
     * A single worker thread shared by every async call keeps Drive and content-resolver work
     * serialized.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private final Drive driveService;

    public DriveFileAccessor(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Creates only metadata, with "root" as the parent alias, and sends no content. Exceptions
     * from the Drive call propagate and fail the returned Task.
     */
    private String createDriveFile(String name) throws Exception {
        File fileMetadata = new File()
                .setParents(Collections.singletonList("root"))
                .setMimeType("text/plain")
                .setName(name);

        File file = driveService.files()
                .create(fileMetadata)
                .execute();

        if (file == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return file.getId();
    }

    /**
     * The name query runs first, and a null or empty cursor throws before the stream is opened.
     * Lines come back without terminators, an empty document yields an empty list, and bytes are
     * decoded with the platform default charset.
     */
    private static Pair<String, List<String>> readUriLines(ContentResolver resolver, Uri uri) throws Exception {
        String uriName;
        try (Cursor cursor = resolver.query(uri, null, null, null, null) ) {
            if (cursor != null && cursor.moveToFirst()) {
                uriName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.d(TAG, "Reading content " + uriName + " uri=" + uri.getPath());
            }
            else {
                throw new IOException("Empty cursor returned for file.");
            }
        }

        List<String> lines = new ArrayList<>();
        // Try-with-resources closes both the reader and the stream, even when reading throws.
        try (InputStream is = resolver.openInputStream(uri);
             BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = r.readLine()) != null) {
                lines.add(line);
            }
        }

        return Pair.create(uriName, lines);
    }

    /**
     * Returns Void so the method fits Tasks.call as a Callable. The metadata sets only the name,
     * and the whole file body is replaced by the given string as plain text.
     */
    private Void updateDriveFile(String name, String content, String id) throws Exception {
        File metadata = new File()
                .setName(name);
        ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);
        driveService.files()
                .update(id, metadata, contentStream)
                .execute();
        return null;
    }

    public Task<String> createFileAsync(String name) {
        // Any exception thrown by the callable completes the Task as failed rather than reaching
        // the caller directly.
        return Tasks.call(executor, () -> createDriveFile(name));
    }

    /**
     * Opens the system document picker, limited to openable plain-text documents.
     */
    public Intent createOpenDocumentIntent() {
        Intent openFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openFileIntent.setType("text/plain");
        return openFileIntent;
    }

    public Task<Pair<String, List<String>>> readFileAsync(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(executor,
                () -> readUriLines(contentResolver, uri));
    }

    public Task<Void> updateFileAsync(String fileId, String name, String content) {
        return Tasks.call(executor, () -> updateDriveFile(name, content, fileId));
    }
}
