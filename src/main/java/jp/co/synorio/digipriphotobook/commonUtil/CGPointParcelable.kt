/*
 * Wraps a CGPoint as an Android Parcelable using Parceler's identity tracking. writeToParcel and
 * createFromParcel each start a fresh IdentityCollection and hand off to the static write and
 * read, which the CGRect wrapper also calls with its own shared collection. A point is written as
 * an int key followed by its x and y floats, or as the key alone if that same instance was already
 * written. read consumes the parcel in exactly the same order.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `CGPoint$$Parcelable`(private val point: CGPoint) : Parcelable, ParcelWrapper<CGPoint> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(point, dest, flags, IdentityCollection())
    }

    override fun getParcel(): CGPoint {
        return point
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<`CGPoint$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `CGPoint$$Parcelable` {
            return `CGPoint$$Parcelable`(read(parcel, IdentityCollection()))
        }

        override fun newArray(size: Int): Array<`CGPoint$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun write(point: CGPoint, dest: Parcel, flags: Int, collection: IdentityCollection) {
            // getKey returns -1 for an instance not yet seen; if the same point is written twice,
            // the second write emits only the earlier key.
            val existingKey = collection.getKey(point)
            if (existingKey != -1) {
                dest.writeInt(existingKey)
                return
            }

            val newKey = collection.put(point)
            dest.writeInt(newKey)
            // The fields are read by name through reflection; x must go out before y to match the
            // order in read.
            dest.writeFloat(InjectionUtil.getField(Float::class.java, CGPoint::class.java, point, "x"))
            dest.writeFloat(InjectionUtil.getField(Float::class.java, CGPoint::class.java, point, "y"))
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): CGPoint {
            val key = parcel.readInt()
            // A known key returns the earlier instance without reading any floats, which matches a
            // write that emitted only the key.
            if (collection.containsKey(key)) {
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(key) as CGPoint
            }

            // The new point is held under a reserved key while its fields are set, then stored
            // under the key from the parcel, so later references to that key resolve to this same
            // object.
            val reservedKey = collection.reserve()
            val point: CGPoint = CGPoint()
            collection.put(reservedKey, point)
            InjectionUtil.setField(CGPoint::class.java, point, "x", parcel.readFloat())
            InjectionUtil.setField(CGPoint::class.java, point, "y", parcel.readFloat())
            collection.put(key, point)
            return point
        }

    }
}
