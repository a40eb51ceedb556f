/*
 * Writes a PHAsset into an Android Parcel and rebuilds it field by field through Parceler's
 * reflection helpers. write and read share a fixed field order and an IdentityCollection that maps
 * instances to integer keys. An asset already written in the same pass is sent as its key only,
 * and read returns the instance it already built for that key. Android uses CREATOR to turn parcel
 * data back into this wrapper, and getParcel hands out the asset.
 */
package jp.co.synorio.digipriphotobook

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `PHAsset$$Parcelable` : Parcelable, ParcelWrapper<PHAsset> {
    private var mParcel: PHAsset

    constructor(parcel: PHAsset) {
        mParcel = parcel
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        `PHAsset$$Parcelable`.write(mParcel, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): PHAsset {
        return mParcel
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<`PHAsset$$Parcelable`> = object : Parcelable.Creator<`PHAsset$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `PHAsset$$Parcelable` {
                return `PHAsset$$Parcelable`(`PHAsset$$Parcelable`.read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`PHAsset$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(image: PHAsset, parcel: Parcel, flags: Int, parcels: IdentityCollection) {
            // The check below treats -1 as an instance not yet written in this pass.
            val id = parcels.getKey(image)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // The key from put goes first, then the fields in the order that read must mirror
                // exactly: orientation, isSetOrientation, filename, isFileNotFound, folderName,
                // creationDate, uri, folderId. Booleans are written as 1 or 0.
                parcel.writeInt(parcels.put(image))
                parcel.writeInt(InjectionUtil.getField(Int::class.java, PHAsset::class.java, image, "orientation"))
                parcel.writeInt(if (InjectionUtil
                                .getField<Boolean>(Boolean::class.java, PHAsset::class.java, image, "isSetOrientation")) 1
                    else 0
                )
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, PHAsset::class.java, image, "filename"))
                parcel.writeInt(if (InjectionUtil
                                .getField<Boolean>(Boolean::class.java, PHAsset::class.java, image, "isFileNotFound")) 1
                    else 0
                )
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, PHAsset::class.java, image, "folderName"))
                parcel.writeLong(InjectionUtil.getField<Long>(Long::class.java, PHAsset::class.java, image, "creationDate"))
                parcel.writeParcelable(InjectionUtil.getField<Uri>(Uri::class.java, PHAsset::class.java, image, "uri"), flags)
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, PHAsset::class.java, image, "folderId"))
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, parcels: IdentityCollection): PHAsset {
            val id = parcel.readInt()
            if (parcels.containsKey(id)) {
                // A reserved key means the instance under that key is still being built, so
                // returning it would hand back a half-filled object.
                if (parcels.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  " +
                            "This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return parcels.get(id) as PHAsset
            } else {
                // The key is reserved before any field is read, so a reference back to an instance
                // still under construction is caught by the check above.
                val reservation = parcels.reserve()
                // Calls the private no-argument constructor, then sets every field reflectively,
                // including the read-only ones.
                val image = InjectionUtil.callConstructor(PHAsset::class.java, emptyArray(), emptyArray())
                parcels.put(reservation, image)
                run {
                    val value = parcel.readInt()
                    InjectionUtil.setField(PHAsset::class.java, image, "orientation", value)
                }
                run {
                    // Any value other than 1 reads as false.
                    val value = parcel.readInt() == 1
                    InjectionUtil.setField(PHAsset::class.java, image, "isSetOrientation", value)
                }
                run {
                    val value = parcel.readString()
                    InjectionUtil.setField(PHAsset::class.java, image, "filename", value)
                }
                run {
                    val value = parcel.readInt() == 1
                    InjectionUtil.setField(PHAsset::class.java, image, "isFileNotFound", value)
                }
                run {
                    val value = parcel.readString()
                    InjectionUtil.setField(PHAsset::class.java, image, "folderName", value)
                }
                run {
                    val value = parcel.readLong()
                    InjectionUtil.setField(PHAsset::class.java, image, "creationDate", value)
                }
                run {
                    // readParcelable needs a class loader to resolve the stored Uri class.
                    val value = parcel.readParcelable<Uri>(`PHAsset$$Parcelable`::class.java.classLoader)
                    InjectionUtil.setField(PHAsset::class.java, image, "uri", value)
                }
                run {
                    val value = parcel.readInt()
                    InjectionUtil.setField(PHAsset::class.java, image, "folderId", value)
                }
                // Registers the finished asset under the key read from the stream, so later
                // occurrences of that key return this same instance.
                parcels.put(id, image)
                return image
            }
        }
    }
}
