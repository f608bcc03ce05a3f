/*
 * Resolves a display file name for a content uri through the content resolver, with fallbacks so
 * that it always returns a non-null name.
 */
package attachments

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * Finds the name a content uri is shown under, for naming the local copy of an attachment.
 */
class FileNameResolver(private val context: Context) {

    /**
     * Uses the provider's display name; when the provider has none, the last path segment of the
     * uri, and "attachment" if that is missing as well.
     */
    fun resolve(uri: Uri): String {
        // query may return null, which skips the block; use closes the cursor even when reading
        // from it throws.
        val displayName = context.contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        return displayName ?: uri.lastPathSegment ?: "attachment"
    }
}
