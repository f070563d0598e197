/*
 * Static helpers for picture files, with no shared state: find the file behind a uri, decode a
 * bitmap from a uri, read the EXIF rotation, undo it and write a bitmap as JPEG. The angle
 * getBitmapDegree returns is the one rotateBitmapByDegree takes.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /** The file behind a file:// or media content:// uri. */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Other schemes ask the content resolver for the media DATA column. Try-with-resources
        // closes the cursor, and null comes back when there is no cursor or no row.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0));
            }
        }
        return null;
    }

    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            // Decodes the full-size image; decodeStream returns null when the data is not a
            // picture.
            return BitmapFactory.decodeStream(input);
        }
    }

    /** The rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Zero returns the very same object. Other angles return a new bitmap and leave the input
        // as it is.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves the bitmap as a JPEG named name in the folder path. */
    public static void saveMyBitmap(Bitmap bitmap, String path, String name) throws IOException {
        // The name is appended to path as is, so path needs its trailing separator: "pics/" +
        // "a.jpg" gives pics/a.jpg, but "pics" gives picsa.jpg. Quality 100 is the highest JPEG
        // setting.
        try (FileOutputStream out = new FileOutputStream(new File(path + name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
