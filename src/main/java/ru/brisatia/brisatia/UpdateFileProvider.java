package ru.brisatia.brisatia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Checks;
import unnamed.ObjectsUtil;

public final class UpdateFileProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than exactly r, such as w or rw, is rejected before the file is resolved.
        if (mode.equals("r")) {
            ParcelFileDescriptor open = ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
            return open;
        }
        Checks.fail("Failed requirement.");
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        // A null projection defaults to display name and size; requested columns other than those
        // two get null, and the returned cursor holds a single row.
        String[] projectionOrDefault = projection == null ? new String[]{"_display_name", "_size"} : projection;
        MatrixCursor cursor = new MatrixCursor(projectionOrDefault);
        Collection values = new ArrayList(projectionOrDefault.length);
        int length = projectionOrDefault.length;
        for (int i = 0; i < length; i++) {
            String column = projectionOrDefault[i];
            values.add(ObjectsUtil.equal(column, "_display_name") ? file.getName() : ObjectsUtil.equal(column, "_size") ? Long.valueOf(file.length()) : null);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    public final File getFileForUri(Uri uri) {
        try {
            // Only <cache>/updates/brisatia-update-*/update.apk may be served
            if (uri.getPathSegments().size() == 2) {
                String directoryName = uri.getPathSegments().get(0);
                if (directoryName.startsWith("brisatia-update-") && ObjectsUtil.equal(uri.getPathSegments().get(1), "update.apk")) {
                    Context context = getContext();
                    File rootDir = new File(context.getCacheDir(), "updates").getCanonicalFile();
                    List<String> pathSegments = uri.getPathSegments();
                    String relativePath = String.join("/", pathSegments);
                    // Canonicalizing resolves symlinks, so a brisatia-update- directory that links
                    // elsewhere fails the grandparent check that follows; for segments
                    // brisatia-update-7 and update.apk the accepted file is
                    // <cache>/updates/brisatia-update-7/update.apk.
                    File file = new File(rootDir, relativePath).getCanonicalFile();
                    // isFile also rejects a path that does not exist or is a directory.
                    if (ObjectsUtil.equal(file.getParentFile().getParentFile(), rootDir) && file.isFile()) {
                        return file;
                    }
                    Checks.fail("Failed requirement.");
                    return null;
                }
            }
            Checks.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            // Any throwable from the checks or from getCanonicalFile, including a checked
            // IOException, propagates unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
