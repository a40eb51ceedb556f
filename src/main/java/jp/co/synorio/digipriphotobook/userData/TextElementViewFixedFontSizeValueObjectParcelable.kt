/*
 * Wraps FixedFontSizeValueObject as an Android Parcelable using Parceler's helpers. write stores
 * an identity key and then the three sizes in the order small, large, medium, and read must
 * consume them in that same order. IdentityCollection lets an instance already written to the same
 * parcel be stored as its key alone and restored as the same object. Fields are read and written
 * by name, so the property names small, large and medium must match those in TextElementView.
 */
package jp.co.synorio.digipriphotobook.userData

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `TextElementView$FixedFontSizeValueObject$$Parcelable`(private val value: TextElementView.FixedFontSizeValueObject?) : Parcelable, ParcelWrapper<TextElementView.FixedFontSizeValueObject?> {

    /**
     * Returns the wrapped object, which may be null.
     */
    override fun getParcel(): TextElementView.FixedFontSizeValueObject? = value

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(value, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`TextElementView$FixedFontSizeValueObject$$Parcelable`> = object: Parcelable.Creator<`TextElementView$FixedFontSizeValueObject$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `TextElementView$FixedFontSizeValueObject$$Parcelable`
                    = `TextElementView$FixedFontSizeValueObject$$Parcelable`(read(parcel, IdentityCollection()))

            override fun newArray(size: Int): Array<`TextElementView$FixedFontSizeValueObject$$Parcelable`?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun write(`object`: TextElementView.FixedFontSizeValueObject?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
            // getKey returns -1 for an instance not yet written to this parcel.
            val key = identity.getKey(`object`)
            // 書き出し済みのインスタンスはキーのみ書き出す
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // The new key is written before the fields, so read gets it first.
                parcel.writeInt(identity.put(`object`))
                parcel.writeFloat(InjectionUtil.getField(Float::class.java, TextElementView.FixedFontSizeValueObject::class.java, `object`, "small"))
                parcel.writeFloat(InjectionUtil.getField(Float::class.java, TextElementView.FixedFontSizeValueObject::class.java, `object`, "large"))
                parcel.writeFloat(InjectionUtil.getField(Float::class.java, TextElementView.FixedFontSizeValueObject::class.java, `object`, "medium"))
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): TextElementView.FixedFontSizeValueObject {
            // A known id that is still reserved means the object is still being built. Otherwise
            // the instance stored earlier is returned.
            val id = parcel.readInt()
            if (identity.containsKey(id)) {
                if (identity.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identity.get(id) as TextElementView.FixedFontSizeValueObject
            }

            // The id is reserved before the fields are read, so a reference back to this object
            // during construction is detected.
            val reservation = identity.reserve()

            // Uses the private no-argument constructor; the fields are filled in next.
            val fixedFontSizeValueObject = InjectionUtil.callConstructor(TextElementView.FixedFontSizeValueObject::class.java, arrayOf<Class<*>>(), arrayOf<Any>())
            identity.put(reservation, fixedFontSizeValueObject)
            InjectionUtil.setField(TextElementView.FixedFontSizeValueObject::class.java, fixedFontSizeValueObject, "small", parcel.readFloat())
            InjectionUtil.setField(TextElementView.FixedFontSizeValueObject::class.java, fixedFontSizeValueObject, "large", parcel.readFloat())
            InjectionUtil.setField(TextElementView.FixedFontSizeValueObject::class.java, fixedFontSizeValueObject, "medium", parcel.readFloat())
            // Registers the instance under the written id, so later keys resolve to this same
            // object.
            identity.put(id, fixedFontSizeValueObject)

            return fixedFontSizeValueObject
        }
    }
}
