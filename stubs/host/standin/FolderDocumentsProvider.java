// Stand-in for the system's external-storage documents provider, which Robolectric lacks: a
// DocumentsProvider over a folder on disk. register() is the host's part: it installs the provider
// in Robolectric's content resolver and package manager, so that DocumentFile and
// DocumentsContract reach it and DocumentsContract.isDocumentUri knows its URIs.
package standin;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

import static org.robolectric.Shadows.shadowOf;

public class FolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    private static File root;

    /** Serves the folder and returns the tree URI that the folder picker gives for it. */
    public static Uri register(Context context, File folder) {
        root = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.name = FolderDocumentsProvider.class.getName();
        info.packageName = context.getPackageName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        FolderDocumentsProvider documents = Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info).get();
        // Robolectric's content resolver asks with the query form that DocumentsProvider refuses.
        ContentProvider resolverSide = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return documents.query(uri, projection, (Bundle) null, null);
            }

            public String getType(Uri uri) {
                return documents.getType(uri);
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }

            public Bundle call(String method, String arg, Bundle extras) {
                return documents.call(method, arg, extras);
            }

            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return documents.openFile(uri, mode);
            }
        };
        resolverSide.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, resolverSide);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // This stub returns a cursor with no rows, while the system's external storage provider
        // lists a row for each storage root.
        return new MatrixCursor(projection != null ? projection : new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(cursor, file(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = file(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(file(parentDocumentId), displayName);
        try {
            // A name that is already taken makes this stub throw, while the system provider gives
            // the new document a unique name, such as "Tumblr Video Downloader (1)". The settings
            // test depends on this failure.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                throw new FileNotFoundException("Can't create " + file);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        // File.delete removes no folder that still has content; the system provider deletes a
        // folder together with its content.
        if (!file(documentId).delete()) throw new FileNotFoundException("Can't delete " + documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // Compares ids only as text and treats every id as a child of the root, whereas the system
        // provider compares the actual files.
        return parentDocumentId.equals(ROOT_ID) || documentId.startsWith(parentDocumentId + "/");
    }

    private static File file(String documentId) throws FileNotFoundException {
        File file = new File(root, documentId.substring(ROOT_ID.length()));
        if (!file.exists()) throw new FileNotFoundException(documentId);
        return file;
    }

    private static String documentId(File file) {
        return ROOT_ID + root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    private static void addRow(MatrixCursor cursor, File file) {
        String mimeType = file.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(file.getName());
        int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId(file))
                .add(Document.COLUMN_MIME_TYPE, mimeType != null ? mimeType : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length());
    }
}
