/*
 * Represents one picked image by its content Uri, creation time in seconds, folder and file
 * details, and orientation state, and it is compared and hashed by Uri alone. It is made
 * Parcelable through the Parceler annotation and the wrapper class, and it can also round-trip
 * through a single delimited string with serialize and deserialize.
 */
package jp.co.synorio.digipriphotobook

import android.net.Uri
import java.util.Date
import org.parceler.Parcel

// PHAssetクラス
@Parcel
class PHAsset : Cloneable {
    /**
     * 画像ファイルのUri
     */
    val uri: Uri

    /**
     * 作成日のunixtime
     */
    val creationDate: Long

    val folderName: String?
    val folderId: Int
    val filename: String

    /**
     * 画像の向き
     */
    var orientation: Int

    /**
     * orientationの初期化が完了したか
     */
    var isSetOrientation: Boolean = false

    /**
     * ファイルが見つからなかった
     */
    var isFileNotFound: Boolean = false

    /**
     * The Parcelable wrapper calls this no-argument constructor reflectively and then overwrites
     * each field.
     */
    private constructor() : this(Uri.EMPTY, 0L)

    constructor(uri: Uri, creationDate: Long, folderName: String? = "", filename: String = "", folderId: Int = 0, orientation: Int = 1) {
        this.uri = uri
        this.creationDate = creationDate
        this.folderName = folderName
        this.folderId = folderId
        this.filename = filename
        this.orientation = orientation
    }

    /**
     * Copies only the six constructor fields, so isSetOrientation and isFileNotFound start as
     * false on the copy.
     */
    constructor(asset: PHAsset) : this(asset.uri, asset.creationDate, asset.folderName, asset.filename, asset.folderId, asset.orientation)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow field-by-field copy that keeps both flags.
        return super.clone()
    }

    /**
     * Equality uses only the Uri, so the same image picked twice counts as equal, and hashCode
     * uses the Uri to match.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is PHAsset ->
                this.uri == other.uri
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    /**
     * creationDate holds seconds and Date expects milliseconds, so 1500000000 becomes
     * 1500000000000.
     */
    val creationDateObject: Date
        get() = Date(creationDate * 1000)

    companion object {
        private const val delimiter = "<<<PHAST>>>"

        fun serialize(asset: PHAsset?): String {
            when (asset == null) {
                true -> return ""
                else -> {}
            }
            asset as PHAsset
            // The field order here is the index order that deserialize reads back.
            return asset.uri.toString() + delimiter +
                    asset.creationDate + delimiter +
                    asset.folderName + delimiter +
                    asset.filename + delimiter +
                    asset.folderId + delimiter +
                    asset.orientation + delimiter +
                    asset.isFileNotFound + delimiter +
                    asset.isSetOrientation
        }

        fun deserialize(str: String): PHAsset? {
            when (str == "") {
                true -> return null
                else -> {}
            }
            // Expects the eight parts that serialize writes, and a shorter string fails on the
            // index lookups below.
            val ary = str.split(delimiter)

            val uriStr = ary[0]
            val creationDateStr = ary[1]
            val folderName = ary[2]
            val filename = ary[3]
            val folderIdStr = ary[4]
            val orientationStr = ary[5]
            val isFileNotFoundStr = ary[6]
            val isSetOrientationStr = ary[7]

            val creationDate = if (creationDateStr.isEmpty()) 0L else creationDateStr.toLong()
            val folderId = if (folderIdStr.isEmpty()) 0 else folderIdStr.toInt()
            // An empty orientation falls back to 0 here, not to the constructor default of 1.
            val orientation = if (orientationStr.isEmpty()) 0 else orientationStr.toInt()
            val isFileNotFound = if (isFileNotFoundStr.isEmpty()) false else isFileNotFoundStr.toBoolean()
            val isSetOrientation = if (isSetOrientationStr.isNotEmpty()) isSetOrientationStr.toBoolean() else false

            val uri = Uri.parse(uriStr)

            // orientation takes its default in this call and is set right after, along with the
            // two flags the constructor does not accept.
            val asset = PHAsset(uri, creationDate, folderName, filename, folderId)
            asset.orientation = orientation
            asset.isFileNotFound = isFileNotFound
            asset.isSetOrientation = isSetOrientation
            return asset
        }
    }
}
