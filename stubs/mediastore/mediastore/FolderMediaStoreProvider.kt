// Stands in for the device's MediaStore provider (authority "media"), which the JVM host lacks:
// answers the image queries of PhotoCategorySelectActivity (MediaStore.Images.Media) and of
// PhotoImagePickerActivityDemo (MediaStore.Files, media_type=1) from the image files under `root`,
// one folder (bucket) per subfolder, and opens their content:// uris. Not in the manifest: the
// start runner and the tests register it, e.g. Robolectric.setupContentProvider(FolderMediaStoreProvider::class.java, "media").
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

class FolderMediaStoreProvider : ContentProvider() {
    companion object {
        /** The gallery's folder; by default the system property "mediastore.root". */
        var root: File? = System.getProperty("mediastore.root")?.let { File(it) }
    }

    override fun onCreate() = true

    // Image files by path; an image's _id is its index + 1 here.
    private fun images(): List<File> =
        root?.walkTopDown()?.filter { it.isFile && mimeType(it).startsWith("image/") }?.sortedBy { it.path }?.toList() ?: listOf()

    private fun mimeType(file: File) = URLConnection.guessContentTypeFromName(file.name)
        ?: if (file.extension.lowercase() in listOf("heic", "heif")) "image/" + file.extension.lowercase() else ""

    private fun value(file: File, id: Int, column: String): Any? = when (column) {
        MediaStore.MediaColumns._ID -> id
        MediaStore.MediaColumns.DISPLAY_NAME -> file.name
        MediaStore.MediaColumns.DATA -> file.path
        MediaStore.MediaColumns.MIME_TYPE -> mimeType(file)
        MediaStore.Files.FileColumns.MEDIA_TYPE -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        // File modification time stands in for DATE_ADDED, which in MediaStore is when the item
        // entered its database.
        MediaStore.MediaColumns.DATE_ADDED -> file.lastModified() / 1000
        MediaStore.MediaColumns.BUCKET_ID -> file.parentFile!!.path.lowercase().hashCode()
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> file.parentFile!!.name
        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT -> BitmapFactory.Options().run {
            inJustDecodeBounds = true
            file.inputStream().use { BitmapFactory.decodeStream(it, null, this) }
            if (column == MediaStore.MediaColumns.WIDTH) outWidth else outHeight
        }
        else -> throw IllegalArgumentException("column $column is not served")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Every file here is an image, so media_type=1 holds for all; other selections are not served.
        require(selection == null || selection.replace(" ", "") == "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}") { "selection $selection is not served" }
        // A null projection gives these six columns only; MediaStore gives all of its columns.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED)
        val id = uri.lastPathSegment?.toIntOrNull()
        // Rows are always ordered by file modification time, and sortOrder only counts for a
        // trailing DESC, whereas MediaStore sorts by the columns sortOrder names.
        var rows = images().mapIndexed { i, f -> i + 1 to f }.filter { id == null || it.first == id }.sortedBy { it.second.lastModified() }
        if (sortOrder != null && sortOrder.uppercase().endsWith("DESC")) rows = rows.reversed()
        return MatrixCursor(columns).apply { rows.forEach { (i, f) -> addRow(columns.map { value(f, i, it) }) } }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = images().getOrNull(ContentUris.parseId(uri).toInt() - 1) ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Null for every uri, where MediaStore gives an item's MIME type.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
}
