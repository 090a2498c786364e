/*
 * Serves MediaStore-style content URIs from an in-memory SQLite database with an images table and
 * a video table, each row pointing at a real file through _data. add writes a one-colour JPEG
 * under the cache folder and inserts its row directly. addVideo sends its row through the app's
 * content resolver, so it reaches this provider's insert only after install has run. query and
 * openFile choose the table from the URI path and, when the URI ends in an id, narrow the
 * selection to that row. delete and update act on the images table whatever the URI.
 */
package com.ixvafen.imagepicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Test helper: Robolectric has no media provider, so this one serves the "media" authority's
 * images and videos from in-memory tables, each row a file on disk.
 */
public class MediaTable extends ContentProvider {
    /**
     * Created in memory, so each install starts with empty tables and nothing is kept between
     * tests.
     */
    private SQLiteDatabase db;
    /**
     * Folder under the app cache that holds the image files from add and insert; video files go to
     * external storage instead.
     */
    private File root;

    /** Registers a fresh, empty table for the "media" authority. */
    public static MediaTable install() {
        // Registering under "media", the authority of MediaStore content URIs, makes resolver
        // calls on those URIs land on this instance.
        return Robolectric.buildContentProvider(MediaTable.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        db = SQLiteDatabase.create(null);
        // relative_path is stored so that insert can build _data when a row arrives without one.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, mime_type TEXT,"
                + " date_added INTEGER, relative_path TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, duration INTEGER,"
                + " date_added INTEGER, mime_type TEXT)");
        return true;
    }

    /** Writes a w × h JPEG of one colour into folder and adds its row; returns its id. */
    public long add(String folder, String name, int color, int w, int h, long dateAddedSeconds) throws IOException {
        // For example, add("DCIM", "a.jpg", …) writes to <cache>/media/DCIM/a.jpg.
        File file = new File(new File(root, folder), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Read after the try block has closed the stream, so the length counts the whole written
        // file.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        // SQLiteDatabase.insert gives the new row id, or -1 on failure.
        return db.insert("images", null, values);
    }

    /**
     * Puts a video file of the given size on external storage, its row in the video table and its
     * metadata where the platform's MediaMetadataRetriever finds it.
     */
    public static File addVideo(String folder, String name, String mime, int durationMs, int bytes, long dateAdded)
            throws IOException {
        // The method is static and has no table of its own; its row reaches the video table only
        // through the resolver below.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Gives a file of exactly the requested length with no real video data; only its size
            // and the metadata below matter.
            out.setLength(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path = file.getPath();
        // The metadata is keyed by path. Width 720, height 1280 and bitrate 4000000 are fixed
        // whatever the arguments.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        return file;
    }

    /**
     * Counts only image rows; video rows are not included.
     */
    public int count() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM images", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The table of an images or video uri, else null. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        // Matches by prefix, so both the base URI and one with an id appended, such as
        // /external/images/media/5, map to a table.
        return path.startsWith("/external/images/media") ? "images"
                : path.startsWith("/external/video/media") ? "video" : null;
    }

    private static String idSelection(Uri uri, String selection) {
        // /external/images/media/5 has four segments [external, images, media, 5], so it carries
        // an id; the base URI has three and leaves the selection unchanged.
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        // The parentheses keep an OR in the caller's selection inside the id filter: "a OR b"
        // becomes "(a OR b) AND _id = 5".
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            // A null cursor for an unknown URI is what openFile reports as FileNotFoundException.
            return null;
        }
        return db.query(table, projection, idSelection(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A video insert appends the id to the URI it was given. Every other URI, including
        // unknown ones, falls through to the images table.
        if ("video".equals(table(uri))) {
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }
        // A row without _data gets a path built from RELATIVE_PATH and DISPLAY_NAME, and both must
        // be present. For example, "Pictures/App" and "x.jpg" give
        // <cache>/media/Pictures/App/x.jpg.
        if (!values.containsKey(MediaStore.Images.Media.DATA)) {
            File dir = new File(root, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            values.put(MediaStore.Images.Media.DATA, new File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getAbsolutePath());
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Going through query lets an id in the URI pick the row; a URI without an id opens the
        // first row's file.
        try (Cursor c = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            // A row created by insert points at a folder that may not exist yet, so it is created
            // before the file is opened.
            file.getParentFile().mkdirs();
            // parseMode turns mode strings such as "r", "w" or "rw" into open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, video included, reports image/jpeg.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", idSelection(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, idSelection(uri, selection), args);
    }
}
