/*
 * Tries to turn a content, document, settings or file Uri into a filesystem path string, returning
 * null whenever it cannot. getPath picks a strategy by authority and scheme. Most strategies end
 * in queryDataColumn, which reads the "_data" column of the first matching row from a content
 * provider.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class UriPathUtils {
    /**
     * Any failure, including a missing "_data" column reported by getColumnIndexOrThrow, is
     * printed and yields null; the cursor is closed on every path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String columnValue;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                columnValue = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                return columnValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPath(final Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        String settingsUri = "settings";
        String authority = uri.getAuthority();
        // A settings Uri is first swapped for the Uri stored in its "value" column and then
        // resolved like any other. An empty result keeps the original Uri, and a failed query
        // returns null.
        if (settingsUri.equals(authority)) {
            Cursor cursor = null;
            String value = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"value"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    value = cursor.getString(0);
                    uri = Uri.parse(value);
                }
            } catch (Exception e) {
                uri = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (uri == null) {
                return null;
            }
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Only the primary volume is mapped: "primary:Music/a.mp3" becomes the external
                // storage directory plus "/Music/a.mp3". Other volumes fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                long fileId;
                // A numeric id is looked up in the public downloads provider. "raw:/sdcard/x.pdf"
                // already holds the path and yields "/sdcard/x.pdf"; any other id returns null.
                try {
                    fileId = Long.valueOf(documentId);
                } catch (NumberFormatException e) {
                    if (documentId.startsWith("raw:")) {
                        return documentId.substring(4);
                    }
                    return null;
                }
                return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), fileId), null, null);
            } else if (isMediaDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;

                // Media ids have the form type:id, and the part after the colon is matched against
                // _id, so "image:42" queries the images collection for _id 42.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String[] selectionArgs = new String[]{split[1]};
                return queryDataColumn(context, contentUri, "_id=?", selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    public static String getFilePath(final Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * These three checks compare only the Uri authority against the platform's document providers
     * for downloads, external storage and media.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
