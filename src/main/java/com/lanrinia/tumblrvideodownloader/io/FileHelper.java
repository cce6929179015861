/*
 * Static helpers that store a user-picked storage folder, move a downloaded video into such a
 * folder, read a post id out of a filename, vibrate the device and load MediaStore thumbnails.
 * documentSelectionPostProcess takes the picker's tree URI, keeps persistent read and write
 * access, makes sure the app subfolder exists and saves its document URI in SharedPreferences.
 * copyFileToSafFolder takes a folder URI string and moves a local file into it through the
 * document provider. The other helpers are independent and keep no shared state.
 */
package com.lanrinia.tumblrvideodownloader.io;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.lanrinia.tumblrvideodownloader.constants.SharedPreferencesConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Turns a picked folder tree into a stored app folder. Nothing is saved when the result
     * carries no URI or the app subfolder isn't there, and any exception leaves preferences
     * unchanged.
     */
    public static void documentSelectionPostProcess(Context context, Intent data, SharedPreferences sharedPreferences) {
        try {
            if (data.getData() != null) {
                DocumentFile documentFile
                        = DocumentFile.fromTreeUri(context, data.getData());

                // Access is granted and persisted before the subfolder check, so it stays in place
                // even when no folder is stored.
                context.grantUriPermission(context.getPackageName(), data.getData(),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A persisted grant keeps the tree readable and writable after the app
                    // restarts.
                    context.getContentResolver()
                            .takePersistableUriPermission(data.getData(),
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The subfolder is created only when missing, so the listing below can find it.
                if (documentFile.findFile("Tumblr Video Downloader") == null) {
                    documentFile.createDirectory("Tumblr Video Downloader");
                }

                DocumentFile[] files = documentFile.listFiles();

                String dir = "";
                // If several entries match, the last one listed wins.
                for (DocumentFile file : files) {
                    // Only a directory with the app folder's own name matches.
                    if (file.isDirectory() && file.getName().equals("Tumblr Video Downloader")) {
                        dir = file.getUri().toString();
                    }
                }
                // Without the subfolder nothing is stored, so the folder is asked for again.
                if (dir.isEmpty()) return;
                // apply() writes the preferences asynchronously.
                sharedPreferences.edit()
                        .putBoolean(SharedPreferencesConstants.DIRECTORY_PERMISSION_PREFERENCE_KEY, true)
                        .putString(SharedPreferencesConstants.SELECTED_DIRECTORY_PREFERENCE_KEY, dir)
                        .apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the file at path into the folder, then deletes the source; when that fails it returns
     * false, keeps the source and leaves no partial copy.
     */
    public static boolean copyFileToSafFolder(Context context, String path, String safFolder) {

        File file = new File(path);
        // The name is cut at the first ".mp4", so "clip.mp4" gives "clip" and "a.mp4b.mp4" gives
        // "a"; a name without ".mp4" stays whole.
        String filename = file.getName().split("\\.mp4")[0];
        Uri uri = Uri.parse(safFolder);
        // The stored string is turned into a document URI under its own tree, so children can be
        // listed and created.
        Uri docUri = DocumentsContract
                .buildDocumentUriUsingTree(uri, DocumentsContract.getDocumentId(uri));

        Uri fileUri = null;
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, docUri);
            if (documentFile != null) {
                // The display name is prefixed with the current child count, so with 3 entries
                // "clip" becomes "3_clip".
                fileUri = DocumentsContract
                        .createDocument(context.getContentResolver(), documentFile.getUri(), "video/mp4",
                                documentFile.listFiles().length + "_" + filename);
            }
        } catch (
                Exception e) {
        }
        // If the document can't be created, the source file is left untouched.
        if (fileUri == null) return false;
        // The streams are also closed by hand below, so the source is deleted only after a clean
        // close.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = context.getContentResolver().openOutputStream(fileUri, "w")) {
            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            file.delete();
        } catch (
                IOException e) {
            // Removes the partly written document so a failed move leaves no copy behind.
            DocumentFile.fromSingleUri(context, fileUri).delete();
            return false;
        }
        return true;
    }

    /**
     * Returns the text after the first " _id " and before any later one: "cat _id 123" gives
     * "123". A name without the marker, or a null name, gives null.
     */
    public static String getPostIdFromFilename(String filename) {
        try {
            return filename.split(" _id ")[1];
        } catch (Exception e) {
            return null;
        }
    }

    public static void vibrate(final Context c, int milli) {
        Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and above use a one-shot VibrationEffect at default amplitude, and older versions
        // use the millisecond call. A missing vibrator does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(milli, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (v != null) {
                v.vibrate(milli);
            }
        }
    }

    public static Bitmap getVideoThumbnail(Uri uri, Context context) {
        // The id is the part after the first colon of the last path segment, so "video:42" gives
        // 42. A segment without a colon throws.
        long videoId = Long.parseLong(uri.getLastPathSegment().split(":")[1]);
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
    }

    public static Bitmap getPhotoThumbnail(Uri uri, Context context) {
        // The id is parsed the same way as for videos, but looked up in the image thumbnails.
        long photoId = Long.parseLong(uri.getLastPathSegment().split(":")[1]);
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoId,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
    }
}
