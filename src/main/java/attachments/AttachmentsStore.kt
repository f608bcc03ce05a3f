/*
 * Copies the content behind a content URI into a subdirectory of the app cache and returns the
 * local file together with a FileProvider URI for it. trySaveToFile reads the display name and
 * MIME type, creates a temp file from them, streams the content in, and deletes the partial file
 * if copying fails. reserveFile creates an empty JPEG-typed file for a caller to fill. All file
 * work runs on dispatchers.io().
 */
package attachments

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import coroutines.Dispatchers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class AttachmentsStore(
    private val context: Context,
    private val dispatchers: Dispatchers,
    private val fileNameResolver: FileNameResolver
) {

    /**
     * suffix is a MIME type, and MimeTypeMap turns it into the file extension; createTempFile
     * inserts random digits between name and extension, so equal display names still get distinct
     * files.
     */
    private suspend fun createLocalFile(prefix: String, suffix: String): File {
        return withContext(dispatchers.io()) {
            val extension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(suffix)
            // File.createTempFile needs a prefix of at least three characters
            val name = "${prefix}_".padEnd(3, '_')

            // For example, prefix "a" becomes "a_", which padEnd widens to "a__".
            File.createTempFile(name, ".$extension", getAttachmentsDir())
        }
    }

    /**
     * Only IOException becomes null; any other exception propagates to the caller.
     */
    private suspend fun tryCreateLocalFile(prefix: String, suffix: String): File? {
        return try {
            createLocalFile(prefix, suffix)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * mkdir's false result when the directory already exists is ignored, so each call can reuse
     * it.
     */
    private suspend fun getAttachmentsDir(): File {
        return File(context.cacheDir, "attachments_photos").apply {
            withContext(dispatchers.io()) { mkdir() }
        }
    }

    private fun contentResolver(): ContentResolver {
        return context.contentResolver
    }

    /**
     * The !! throws if the provider reports no type; in trySaveToFile this happens before any file
     * is created.
     */
    private fun getMimeType(uri: Uri): String {
        return contentResolver().getType(uri)!!
    }

    private fun getDisplayName(uri: Uri): String {
        return fileNameResolver.resolve(uri)
    }

    private suspend fun nonCancelableDelete(file: File) {
        // runs under NonCancellable so the file is removed even if the caller is being cancelled
        withContext(dispatchers.io() + NonCancellable) { file.delete() }
    }

    /**
     * Both streams are closed by use; a null input stream raises IllegalStateException, which
     * trySaveToFile rethrows after deleting the file.
     */
    private suspend fun saveContentsFrom(file: File, uri: Uri): Unit = withContext(dispatchers.io()) {
        fun error(): Nothing {
            throw IllegalStateException(
                "According to documentation (https://developer.android.com/reference/android/content/ContentResolver#openInputStream%28android.net.Uri%29) " +
                    "contentResolver.openInputStream returns null only if provider recently crashed. " +
                    "This should not take place here."
            )
        }

        contentResolver().openInputStream(uri)?.use {
            FileOutputStream(file).use { output -> it.copyTo(output) }
        } ?: error()
    }

    private fun buildAttachment(file: File): Attachment = Attachment(
        uri = FileProvider.getUriForFile(context, "com.zopim.ZopimApp.fileprovider", file),
        file = file
    )

    suspend fun trySaveToFile(uri: Uri): Attachment? {
        val prefix = getDisplayName(uri)
        val suffix = getMimeType(uri)

        val file = tryCreateLocalFile(prefix, suffix) ?: return null
        // Any failure deletes the partly written file; only IOException turns into null, and
        // everything else, cancellation included, is rethrown after the delete.
        try {
            saveContentsFrom(file, uri)
        } catch (e: Exception) {
            nonCancelableDelete(file)
            when (e) {
                is IOException -> return null
                else -> throw e
            }
        }
        return buildAttachment(file)
    }

    suspend fun deleteAttachment(attachment: Attachment) {
        withContext(dispatchers.io()) { attachment.file.delete() }
    }

    /**
     * Unlike trySaveToFile, an IOException from file creation propagates here instead of yielding
     * null.
     */
    suspend fun reserveFile(): Attachment = withContext(dispatchers.io()) {
        buildAttachment(
            file = createLocalFile(
                prefix = "attachment",
                suffix = "image/jpeg"
            )
        )
    }

    /**
     * deleteAttachment uses only file; uri is the shareable FileProvider form of the same file.
     */
    data class Attachment(val uri: Uri, val file: File)

    companion object
}
