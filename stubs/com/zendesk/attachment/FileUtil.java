/* Stand-in for the maker's attachment library (com.zendesk.attachment), which no registry here
 * serves: media type by file extension, and file size in megabytes. */
package com.zendesk.attachment;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

public final class FileUtil {

    private static final double BYTES_PER_MEGABYTE = 1024d * 1024d;

    private FileUtil() {
    }

    /** The media type for the extension of path, or fallback when it is not known. */
    public static String getFileMimeType(String path, String fallback) {
        if (path == null) {
            return fallback;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0 && dot < name.length() - 1) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type != null ? type : fallback;
    }

    /** Size of the file in megabytes (0 for null or a missing file). */
    public static double getFileSizeMegaBytes(File file) {
        return file == null ? 0d : file.length() / BYTES_PER_MEGABYTE;
    }
}
