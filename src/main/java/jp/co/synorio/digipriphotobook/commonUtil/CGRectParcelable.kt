/*
 * Wraps a CGRect as an Android Parcelable. It writes the rect as an identity key followed by its
 * size and then its origin. The static write and read pass one IdentityCollection down to the
 * CGSize and CGPoint wrappers. A size or point instance met earlier in the same parcel is
 * therefore written and read back as a key alone. read must consume the children in the same
 * size-then-origin order that write emits them.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `CGRect$$Parcelable`(private val rect: CGRect) : Parcelable, ParcelWrapper<CGRect> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(rect, dest, flags, IdentityCollection())
    }

    override fun getParcel(): CGRect {
        return rect
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<`CGRect$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `CGRect$$Parcelable` {
            return `CGRect$$Parcelable`(read(parcel, IdentityCollection()))
        }

        override fun newArray(size: Int): Array<`CGRect$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun write(rect: CGRect, dest: Parcel, flags: Int, collection: IdentityCollection) {
            // -1 means this rect has not yet been written through this collection; otherwise only
            // its key goes out, and read returns the earlier instance.
            val existingKey = collection.getKey(rect)
            if (existingKey != -1) {
                dest.writeInt(existingKey)
                return
            }

            val newKey = collection.put(rect)
            dest.writeInt(newKey)
            // Size is written before origin, and read depends on this order; changing only one
            // side would read the size floats into the origin.
            val _size = InjectionUtil.getField(CGSize::class.java, CGRect::class.java, rect, "size")
            `CGSize$$Parcelable`.write(_size, dest, flags, collection)
            val _origin = InjectionUtil.getField(CGPoint::class.java, CGRect::class.java, rect, "origin")
            `CGPoint$$Parcelable`.write(_origin, dest, flags, collection)
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): CGRect {
            val key = parcel.readInt()
            // A known key returns the stored rect without reading any nested data; isReserved
            // throws when that key belongs to an object still being built.
            if (collection.containsKey(key)) {
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(key) as CGRect
            }

            val reservedKey = collection.reserve()
            // An empty rect is made through the private no-argument constructor and held under a
            // reserved key while the nested reads run; it is stored under the parcel key only once
            // both fields are set.
            val rect: CGRect = InjectionUtil.callConstructor(CGRect::class.java, arrayOf<Class<*>>(), arrayOf<Any>())
            collection.put(reservedKey, rect)
            val _size: CGSize = `CGSize$$Parcelable`.read(parcel, collection)
            InjectionUtil.setField(CGRect::class.java, rect, "size", _size)
            val _origin: CGPoint = `CGPoint$$Parcelable`.read(parcel, collection)
            InjectionUtil.setField(CGRect::class.java, rect, "origin", _origin)
            collection.put(key, rect)
            return rect
        }
    }
}
