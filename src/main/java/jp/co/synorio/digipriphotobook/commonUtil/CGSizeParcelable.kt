/*
 * Wraps a CGSize as an Android Parcelable using Parceler's identity keys. Each size is written as
 * an int key followed by its width and height floats, or as the key alone when that same instance
 * is already in the collection. The Parcelable entry points start a fresh IdentityCollection. The
 * CGRect wrapper instead calls the static write and read directly with its own collection.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `CGSize$$Parcelable`(private val size: CGSize) : Parcelable, ParcelWrapper<CGSize> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(size, dest, flags, IdentityCollection())
    }

    override fun getParcel(): CGSize {
        return size
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<`CGSize$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `CGSize$$Parcelable` {
            return `CGSize$$Parcelable`(read(parcel, IdentityCollection()))
        }

        override fun newArray(size: Int): Array<`CGSize$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun write(size: CGSize, dest: Parcel, flags: Int, collection: IdentityCollection) {
            val existingKey = collection.getKey(size)
            if (existingKey != -1) {
                dest.writeInt(existingKey)
                return
            }

            val newKey = collection.put(size)
            dest.writeInt(newKey)
            // Width goes out before height and read sets them in that same order, so the two sides
            // must change together.
            dest.writeFloat(InjectionUtil.getField(Float::class.java, CGSize::class.java, size, "width"))
            dest.writeFloat(InjectionUtil.getField(Float::class.java, CGSize::class.java, size, "height"))
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): CGSize {
            val key = parcel.readInt()
            // A key already in the collection returns the earlier instance without consuming any
            // floats, matching a write that emitted only the key.
            if (collection.containsKey(key)) {
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(key) as CGSize
            }

            // A default CGSize() is built and registered under a reserved key, then its val fields
            // are overwritten by name through reflection.
            val reservedKey = collection.reserve()
            val size: CGSize = CGSize()
            collection.put(reservedKey, size)
            InjectionUtil.setField(CGSize::class.java, size, "width", parcel.readFloat())
            InjectionUtil.setField(CGSize::class.java, size, "height", parcel.readFloat())
            collection.put(key, size)
            return size
        }

    }
}
