/*
 * Runs each download on its own thread over HttpURLConnection into external storage, keeping rows
 * in a static map that all instances share and answering queries with a MatrixCursor. start counts
 * transfers on the row, so an older thread stops once a newer one begins. A resume asks for a
 * Range from the file's current length; if the server answers other than 206, that many bytes are
 * skipped instead. cancel only pauses and keeps the bytes, while remove deletes the file.
 */
package com.elbebex.core.download;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.elbebex.core.download.model.DownloadQuery;
import com.elbebex.core.download.model.DownloadRequest;
import com.elbebex.core.model.DownloadContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host app's download manager: downloads really, over HTTP, into external storage, one thread a
 * download, and answers queries in the columns of android.app.DownloadManager (status 1 pending, 2 running,
 * 4 paused, 8 successful, 16 failed). Every change is announced on {@link DownloadContract#CONTENT_URI}.
 * A paused download resumes with a Range request from the bytes it holds.
 */
public class DownloadManager {
    /** One download as the table keeps it. */
    static final class Row {
        final long id;
        final DownloadRequest request;
        final File file;
        volatile int status = 1;
        volatile long done;
        volatile long total = -1;
        /** Counts the transfers started; an older one stops when a newer one starts. */
        volatile int transfers;

        Row(long id, DownloadRequest request, File file) {
            this.id = id;
            this.request = request;
            this.file = file;
        }
    }

    static final Map<Long, Row> rows = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1);
    private final Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public long enqueue(DownloadRequest request) {
        File dir = new File(Environment.getExternalStorageDirectory(), request.dir == null ? "download" : request.dir);
        dir.mkdirs();
        String name = request.name == null ? request.uri.getLastPathSegment() : request.name;
        Row row = new Row(nextId.getAndIncrement(), request, new File(dir, name));
        row.file.delete();
        rows.put(row.id, row);
        start(row);
        return row.id;
    }

    /** Stops a running download; it keeps its bytes and can resume. */
    public void cancel(long id) {
        pauseDownload(id);
    }

    /** Pauses a running download. */
    public void pause(long id) {
        pauseDownload(id);
    }

    public void pauseDownload(long id) {
        Row row = rows.get(id);
        if (row != null && row.status < 4) {
            row.status = 4;
            changed();
        }
    }

    public void resumeDownload(long id) {
        Row row = rows.get(id);
        if (row != null && (row.status == 4 || row.status == 16)) {
            row.status = 1;
            start(row);
        }
    }

    public void remove(long id) {
        Row row = rows.remove(id);
        if (row != null) {
            row.status = 16;
            row.file.delete();
            changed();
        }
    }

    public Cursor query(DownloadQuery query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "status", "local_uri", "_data", "bytes_so_far",
                "total_size", "description", "title", "uri", "icon"});
        for (Row row : rows.values()) {
            // Any negative query id lists every row.
            if (query.id < 0 || query.id == row.id) {
                cursor.addRow(new Object[]{row.id, row.status, Uri.fromFile(row.file).toString(), row.file.getPath(),
                        row.done, row.total, row.request.description, row.file.getName(), row.request.uri.toString(),
                        row.request.iconUrl});
            }
        }
        return cursor;
    }

    private void changed() {
        context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
    }

    private void start(Row row) {
        int transfer = ++row.transfers;
        new Thread(() -> {
            try {
                long have = row.file.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(row.request.uri.toString()).openConnection();
                if (row.request.userAgent != null) {
                    connection.setRequestProperty("User-Agent", row.request.userAgent);
                }
                connection.setRequestProperty("Range", "bytes=" + have + "-");
                long skip = connection.getResponseCode() == 206 ? 0 : have;
                if (row.status != 1 || row.transfers != transfer) {
                    connection.disconnect();
                    return;
                }
                long length = connection.getContentLengthLong();
                row.total = length < 0 ? -1 : length + have - skip;
                row.done = have;
                row.status = 2;
                changed();
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(row.file, true)) {
                    while (skip > 0) {
                        skip -= in.skip(skip);
                    }
                    byte[] buf = new byte[4096];
                    for (int n; row.status == 2 && row.transfers == transfer && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        row.done += n;
                        changed();
                    }
                }
                if (row.status == 2 && row.transfers == transfer) {
                    row.status = 8;
                }
            } catch (Exception e) {
                if (row.transfers == transfer) {
                    row.status = 16;
                }
            }
            changed();
        }).start();
    }

    /** A request in the older form: a directory and a file name. */
    public static class Request extends DownloadRequest {
        public Request(Uri uri) {
            super(uri);
        }

        public void setDestinationDir(String dir, String name) {
            setDestination(dir, name);
        }
    }

    /** A query in the older form. */
    public static class Query extends DownloadQuery {
        public Query byId(long id) {
            setFilterById(id);
            return this;
        }
    }
}
