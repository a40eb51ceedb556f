/*
 * Top-level helpers that give Android code Swift- and iOS-style calls. They cover Realm queries
 * and lists, predicate filtering, assertions, file and string writing, bitmap crop, resize and
 * rotation, view effects, unit conversion and a null guard. Predicate filtering has two paths.
 * Realm queries go through filter into equalTo, which picks the typed Realm overload from the
 * value's runtime type. In-memory lists instead read each object's field by reflection, calling a
 * getter whose name getGetterName builds. No shared state is held; each function works only on its
 * arguments and receiver.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.TypedValue
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Date
import kotlin.math.floor

val systemBlue = Color.BLUE
/**
 * Checks the raw value against each alignment in turn and returns the first match, or null when no
 * case has that value.
 */
fun getNSTextAlignment(value: Int): NSTextAlignment? {
    return when {
        (value == NSTextAlignment.left.value) -> NSTextAlignment.left
        (value == NSTextAlignment.right.value) -> NSTextAlignment.right
        (value == NSTextAlignment.center.value) -> NSTextAlignment.center
        (value == NSTextAlignment.justified.value) -> NSTextAlignment.justified
        (value == NSTextAlignment.natural.value) -> NSTextAlignment.natural
        else -> {
            null
        }
    }
}

/**
 * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException
 * on an unknown format.
 */
fun UIColor(hex: String) = Color.parseColor(hex)
/**
 * Components are expected in 0..1 and are scaled by 255 and truncated, so 0.5 becomes 127, not
 * 128.
 */
fun UIColor(red: Float, green: Float, blue: Float, alpha: Float): Int {
    return Color.argb((alpha * 255).toInt(), (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
}

/**
 * The end is included when the step lands on it: stride(0, 10, 3) gives [0, 3, 6, 9]. Start above
 * end gives an empty list, and a non-positive stride makes Kotlin's step throw.
 */
fun stride(start: Int, end: Int, stride: Int): List<Int> {
    val res = arrayListOf<Int>()
    for (i in start..end step stride) {
        res.add(i)
    }
    return res
}

/**
 * Joins with no separator, so print("a", "b") writes "ab".
 */
fun print(vararg values: String) {
    println(values.joinToString("", transform = { x -> x }))
}

inline fun <reified E : RealmModel> Realm.objects(): RealmResults<E> {
    return this.where(E::class.java).findAll()
}

/**
 * Each comparison calls the getter named from the key path on both objects, so "title" invokes
 * getTitle, and the results are compared as Comparable.
 */
fun <E : RealmModel> RealmResults<E>.sorted(byKeyPath: String): List<E> {
    return this.sortedWith(Comparator { obj1: E, obj2: E ->
        compareValues(obj1.javaClass.getMethod(getGetterName(byKeyPath)).invoke(obj1) as Comparable<Any>,
                obj2.javaClass.getMethod(getGetterName(byKeyPath)).invoke(obj2) as Comparable<Any>)
    })
}

/**
 * Only equality predicates are applied; other types leave the query unchanged.
 */
fun <E : RealmModel, ValueType> RealmQuery<E>.filter(predicate: NSPredicate<ValueType>): RealmQuery<E> {
    // Starts from the receiver so non-equality predicates return the query untouched.
    var query = this
    when (predicate.type) {
        NSPredicate.PredicateType.equal -> {
            query = equalTo(predicate)
        }
    }
    return query
}

/**
 * Only equality predicates are applied; other types return the list unchanged.
 */
fun <E : RealmModel> List<E>.filter(predicate: NSPredicate<*>): List<E> {
    return when (predicate.type) {
        NSPredicate.PredicateType.equal -> {
            // A null predicate value matches nothing, because the elvis turns the missing result
            // into false.
            this.filter {
                predicate.value?.equals(it.getField(predicate)) ?: false
            }
        }
        else -> {
            this
        }
    }
}

/**
 * Uses the predicate's own getter name, while the String overload builds one from the field name.
 */
fun <E : RealmModel> E.getField(predicate: NSPredicate<*>): Any {
    return this.javaClass.getMethod(predicate.fieldGetterName).invoke(this)
}

fun <E : RealmModel> E.getField(fieldName: String): Any {
    return this.javaClass.getMethod(getGetterName(fieldName)).invoke(this)
}

/**
 * Chooses Realm's typed equalTo overload from the value's runtime type; a null value or any
 * unlisted type adds no condition.
 */
fun <E : RealmModel> RealmQuery<E>.equalTo(predicate: NSPredicate<*>): RealmQuery<E> {
    var query = this
    when {
        predicate.value is Date -> {
            query = equalTo(predicate.fieldName, predicate.value as Date)
        }
        predicate.value is Boolean -> {
            query = equalTo(predicate.fieldName, predicate.value as Boolean)
        }
        predicate.value is Byte -> {
            query = equalTo(predicate.fieldName, predicate.value as Byte)
        }
        predicate.value is ByteArray -> {
            query = equalTo(predicate.fieldName, predicate.value as ByteArray)
        }
        predicate.value is Double -> {
            query = equalTo(predicate.fieldName, predicate.value as Double)
        }
        predicate.value is Float -> {
            query = equalTo(predicate.fieldName, predicate.value as Float)
        }
        predicate.value is Int -> {
            query = equalTo(predicate.fieldName, predicate.value as Int)
        }
        predicate.value is Long -> {
            query = equalTo(predicate.fieldName, predicate.value as Long)
        }
        predicate.value is Short -> {
            query = equalTo(predicate.fieldName, predicate.value as Short)
        }
        predicate.value is String -> {
            query = equalTo(predicate.fieldName, predicate.value as String)
        }
    }
    return query
}

val <E : RealmModel> RealmQuery<E>.first: E?
    get() = this.findFirst()

/**
 * Loads every result and tests the lambda in memory, returning the first match or null.
 */
fun <E : RealmModel> RealmQuery<E>.first(where: (E) -> Boolean): E? {
    return this.findAll().filter { where(it) }.first
}

/**
 * Only the first character is uppercased: "title" becomes "setTitle".
 */
fun getSetterName(propertyName: String): String {
    return "set${propertyName.capitalize()}"
}

fun getGetterName(propertyName: String): String {
    return "get${propertyName.capitalize()}"
}

val <E> List<E>.first: E?
    get() {
        // Returns null for an empty list instead of throwing.
        return if (this.isNotEmpty()) this[0] else null
    }

fun <E> List<E>.sorted(sortmethod: Comparator<E>): List<E> {
    return this.sortedWith(sortmethod)
}

fun <E> List<E>.firstIndex(item: E): Int {
    return this.indexOf(item)
}

/**
 * Throws Error rather than Exception, so catch blocks for Exception do not stop it.
 */
fun fatalError(): Nothing {
    throw Error()
}

fun fatalError(message: String): Nothing {
    throw Error(message)
}

fun precondition(bool: Boolean) {
    precondition(bool, "")
}

fun precondition(bool: Boolean, message: String) {
    if (!bool) preconditionFailure(message)
}

fun preconditionFailure(message: String) {
    throw Error(message)
}

/**
 * 1..num is empty for num of zero or less, so nothing is removed; a num above the size throws once
 * the list is empty.
 */
fun <E> ArrayList<E>.removeLast(num: Int) {
    for (i in 1..num) {
        this.removeAt(this.size - 1)
    }
}

/**
 * Throws IndexOutOfBoundsException on an empty list.
 */
fun <E> ArrayList<E>.removeFirst() {
    this.removeAt(0)
}

fun min(vararg items: Float): Float {
    // An empty argument list throws here; otherwise this starts from the first item and keeps any
    // smaller one.
    var result = items[0]
    for (item in items) {
        if (item < result) result = item
    }
    return result
}

val Int.description: String
    get() = "$this"

val Integer.description: String
    get() = this.toInt().description

val Int.debugDescription: String
    get() = "DEBUG($this)"

val Integer.debugDescription: String
    get() = this.toInt().debugDescription

/**
 * Uses String.format with the default locale: ("%d items", 5) gives "5 items".
 */
fun String(format: String, value: Any): String {
    return format.format(value)
}

fun <E> List<E>.prefix(num: Int): List<E> {
    return this.take(num)
}

fun File.appendingPathComponent(file: String): File {
    return File(this, file)
}

fun File.appendPathComponent(file: String): File {
    return File(this, file)
}

fun File.deletingLastPathComponent(): File {
    return this.parentFile
}

// Assigning a size has no effect.
var Bitmap.size: CGSize
    get() = CGSize(this.width, this.height)
    set(value) {}

/**
 * The origin is floored and the size truncated. Width and height are clipped to the bitmap's right
 * and bottom edges: on a 100-wide bitmap, x 80.6 becomes 80 and a width of 30 is cut to 20.
 */
fun Bitmap.cropping(to: CGRect): Bitmap {
    val x = floor(to.origin.x).toInt()
    val y = floor(to.origin.y).toInt()
    val w = to.size.width.toInt()
    val h = to.size.height.toInt()
    return Bitmap.createBitmap(this, x, y,
            (if (x + w > this.width) {
                this.width - x
            } else w), if (y + h > this.height) {
        this.height - y
    } else h, null, true)
}

/**
 * Target dimensions are truncated to whole pixels, and filtering is on for smoother scaling.
 */
fun Bitmap.resize(to: CGSize): Bitmap {
    return Bitmap.createScaledBitmap(this, to.width.toInt(), to.height.toInt(), true)
}

fun Bitmap.jpegData(compressionQuality: Float): JpegImage {
    return JpegImage(this, compressionQuality)
}

fun String.write(to: File, atomically: Boolean = false, encoding: Charset = StandardCharsets.UTF_8) {
    try {
        // FileOutputStream overwrites any existing file. Failures are logged and then rethrown to
        // the caller.
        OutputStreamWriter(FileOutputStream(to), encoding).use { it.write(this) }
    } catch (e: IOException) {
        CrashAnalysisUtils.logHandledException(e)
        e.printStackTrace()
        throw e
    }
}

fun String.replacingOccurrences(of: String, with: String): String {
    return this.replace(of, with)
}

@Throws(IOException::class)
fun ByteArray.write(to: File) {
    try {
        // Replaces the file's contents; failures are logged and rethrown.
        to.writeBytes(this)
    } catch (e: IOException) {
        CrashAnalysisUtils.logHandledException(e)
        e.printStackTrace()
        throw e
    }
}

fun String.addingPercentEncoding(characterSet: CharacterSet): String {
    return when (characterSet) {
        // URLEncoder applies form encoding, so a space becomes "+", e.g. "a b" gives "a+b".
        CharacterSet.urlHostAllowed -> URLEncoder.encode(this, "UTF-8")
    }
}

fun Bitmap(bitmap: Bitmap): Bitmap {
    return Bitmap.createBitmap(bitmap)
}

fun ImageView.shrinkAnimation() {
    val x: Float = this.x
    val y: Float = this.y
    // Scales from 90% to full size around the view's x and y, given as absolute pixel pivots.
    val animation = ScaleAnimation(
        0.9f, 1.0f, 0.9f, 1.0f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y
    )
    animation.duration = 200
    animation.repeatCount = 0
    // Keeps the final full-size transform once the 200 ms run ends.
    animation.fillAfter = true
    startAnimation(animation)
}

fun TextView.drawUnderline() {
    // The current text goes into an HTML string, so any markup-like characters in it are parsed,
    // and its existing spans are lost.
    this.text = HtmlCompat.fromHtml("<u>${this.text}</u>", HtmlCompat.FROM_HTML_MODE_COMPACT)
}

fun Bitmap.rotateImageIfRequired(orientation: Int): Bitmap {
    var bmp = this
    // Other orientation values, such as normal or flipped, return the receiver unchanged and do
    // not recycle it.
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_180 ->
            bmp = rotateImage(180)
        ExifInterface.ORIENTATION_ROTATE_90 ->
            bmp = rotateImage(90)
        ExifInterface.ORIENTATION_ROTATE_270 ->
            bmp = rotateImage(270)
    }
    return bmp
}

fun Bitmap.rotateImage(degree: Int): Bitmap {
    // Getting width of image
    val rotate = this.width
    // Getting height of image
    val rotate1 = this.height

    // Getting matrix object
    // from matrix class
    val matrix = Matrix()

    // Implementing Post rotate image
    // method of matrix object
    matrix.postRotate(degree.toFloat())


    // Creating bitmap object using bitmap
    // class width, height and matrix
    val bitmap = Bitmap.createBitmap(
            this, 0, 0, rotate, rotate1, matrix, true)

    // Recycling the source bitmap
    // to free the memory
    this.recycle()

    // The receiver has been recycled, so callers must use only this returned bitmap; for 90 and
    // 270 degrees its width and height are swapped.
    return bitmap
}


/**
 * Converts a dp value to pixels.
 */
val Float.dp: Float
    get() =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this,
                Resources.getSystem().displayMetrics)

/**
 * Converts an sp value to pixels.
 */
val Float.sp: Float
    get() =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                this,
                Resources.getSystem().displayMetrics)

/**
 * Truncates after scaling: at density 1.5, 3.dp is 4.5 and becomes 4. Density comes from the
 * system resources, not an app context.
 */
val Int.dp: Int
    get() = this.toFloat().dp.toInt()

val Int.sp: Int
    get() = this.toFloat().sp.toInt()

/**
 * Because the function is inline and ifNull is not crossinline, a return inside ifNull leaves the
 * calling function, as a Swift guard would. If ifNull completes normally, the exception is thrown.
 */
@Throws(Exception::class)
inline fun <T> guard(
        value : T?,
        ifNull: () -> Unit): T
{
    // The elvis result is discarded and is only there to run the null branch; past it the value is
    // known to be non-null.
    value
    ?: run {
        ifNull()
        throw Exception("Guarded from null!")
    }
    return value
}
