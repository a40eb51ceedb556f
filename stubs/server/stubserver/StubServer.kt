/*
 * Stand-in for the photobook maker's server, on this machine (the app's Configuration.plist points at it):
 * the API of ApiPath (version, tracking number, master data, master images, use-period check, cart, page
 * upload) and the web pages that WebViewActivity opens (top, login, cart, add to cart, news, my page), which
 * call the app's `android` bridge. Its data lies beside it in stubs/server: master.json (master data),
 * version.json (versions), expiry.json (use periods). Carts and uploaded pages are written under the store.
 * Start: stubs/server/run.sh [port] (default 18080); tests: StubServer.start(port) and StubServer.stop().
 * Settings, system properties read on each request: stubserver.dir (data folder, default stubs/server),
 * stubserver.store (default target/stubserver), stubserver.appVersion (replaces app_version, e.g. 129 asks
 * the app to update), stubserver.failUploadPage (a page number whose upload is refused).
 */
package stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.text.Charsets.ISO_8859_1
import kotlin.text.Charsets.UTF_8

/**
 * Answers every request through one root context. handle normalises the path, parses the query,
 * any urlencoded form and any multipart parts, and routes /api paths to JSON or PNG replies; every
 * other path goes to page, which builds HTML. Some state lives in memory only for the life of the
 * process: a tracking counter, a cart id counter, issued login tokens and carts; create_cart adds
 * a cart, upload fills its pages, and the cart page reads both. Master data, versions and use
 * periods are re-read from disk on each request, so edits take effect without a restart. An
 * exception in handling becomes a 500 reply carrying the exception text.
 */
object StubServer {
    private class Reply(val status: Int, val type: String, val body: ByteArray)
    /**
     * A created cart holds three ids from the shared counter, the posted text fields, and the page
     * numbers uploaded so far, kept sorted and without duplicates so a re-sent page counts once.
     */
    private class Cart(val adminId: Int, val detailId: Int, val setId: Int, val fields: Map<String, String>) {
        val pages = sortedSetOf<Int>()
        /**
         * This throws if pageCount is absent or not a number, but createCart refuses such carts,
         * so every stored cart has it.
         */
        val pageCount: Int get() = fields["pageCount"]!!.toInt()
    }

    /**
     * Adapter for plain maps, lists, strings, numbers and booleans; Moshi reads every JSON number
     * as a Double, hence the toInt calls below, and serializeNulls keeps null values such as a
     * missing expirationDate instead of dropping the key.
     */
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private var server: HttpServer? = null
    /**
     * Counter for tracking numbers: the first call gives T0000001.
     */
    private val trackingNo = AtomicInteger()
    /**
     * Each cart takes three ids in a row, so the first cart gets 1001, 1002 and 1003.
     */
    private val ids = AtomicInteger(1000)
    /**
     * Tokens issued by /login/index; a page honours onetimepw only if the token is in this set,
     * which is emptied by a restart.
     */
    private val tokens = mutableSetOf<String>()
    private val carts = mutableListOf<Cart>()

    /**
     * Both folders are looked up on every call, so a test may change the properties between
     * requests.
     */
    private fun dir() = File(System.getProperty("stubserver.dir", "stubs/server"))
    private fun store() = File(System.getProperty("stubserver.store", "target/stubserver"))
    /**
     * Parses a JSON object from the data folder on each call; a file whose top level is not an
     * object fails the cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun data(name: String) = json.fromJson(File(dir(), name).readText()) as Map<String, Any?>

    @JvmStatic
    fun main(args: Array<String>) {
        // The first argument is the port; a non-numeric one throws before any server starts.
        start(args.firstOrNull()?.toInt() ?: 18080)
        // Prints the port actually bound, which differs from the argument when 0 asked for any
        // free port.
        println("stand-in server on http://127.0.0.1:${server!!.address.port}/ (data ${dir().absolutePath})")
    }

    @Synchronized
    fun start(port: Int) {
        // Stopping first lets a test call start again without clashing with an earlier server on
        // the same port.
        stop()
        // Binds the loopback address only; a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex ->
                val r = try { handle(ex) } catch (e: Exception) { e.printStackTrace(); Reply(500, "text/plain", "$e".toByteArray()) }
                println("${ex.requestMethod} ${ex.requestURI} ${r.status}")
                ex.responseHeaders.set("Content-Type", r.type)
                // -1 tells HttpServer there is no body, whereas a length of 0 would mean a chunked
                // body.
                ex.sendResponseHeaders(r.status, if (r.body.isEmpty()) -1 else r.body.size.toLong())
                ex.responseBody.use { it.write(r.body) }
            }
            // No executor is set, so exchanges run one at a time on the server's own thread, and
            // the token set and cart list are touched only from there.
            start()
        }
    }

    @Synchronized
    fun stop() {
        // stop(0) closes at once without waiting for exchanges in progress.
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange): Reply {
        // the scheme-specific part keeps a path that starts with "//" (the app writes root + "/login/index")
        val path = ex.requestURI.rawSchemeSpecificPart.substringBefore('?').replace(Regex("/+"), "/").trimEnd('/').ifEmpty { "/" }
        val query = params(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        // Parts are read only from a multipart body and form fields only from an urlencoded one; a
        // body in the other encoding leaves that map empty.
        val parts = if (type.startsWith("multipart/")) multipart(body, type) else emptyMap()
        val form = if (type.startsWith("application/x-www-form-urlencoded")) params(String(body, UTF_8)) else emptyMap()
        return when {
            // Whole-number Doubles become Ints, so 3 is sent as 3 and not 3.0; when
            // stubserver.appVersion is set, its value replaces app_version because the right side
            // of + wins, e.g. 129 gives app_version 129.
            path == "/api/version" -> reply(data("version.json").mapValues { (_, v) -> if (v is Double) v.toInt() else v } + (System.getProperty("stubserver.appVersion")
                ?.let { mapOf("app_version" to it.toInt()) } ?: emptyMap()))
            // Each call gives the next number, so the third call answers T0000003.
            path == "/api/tracking_no" -> reply(mapOf("tracking_no" to "T%07d".format(trackingNo.incrementAndGet())))
            // master.json is sent byte for byte, without parsing.
            path == "/api/master" -> Reply(200, "application/json", File(dir(), "master.json").readBytes())
            path == "/api/check_use_period" -> checkUsePeriod(form)
            path == "/api/create_cart" -> createCart(parts)
            path == "/api/upload" -> upload(parts)
            // The last path segment names the kind, e.g. /api/image/mask gives mask; each query
            // value is the first of its repeated keys.
            path.startsWith("/api/image/") -> image(path.substringAfterLast('/'), query["ID"]?.first(), query["sizeCode"]?.first(), query["pageCount"]?.first())
            else -> page(path, query, form)
        }
    }

    private fun reply(value: Any?, status: Int = 200) = Reply(status, "application/json", json.toJson(value).toByteArray())

    /**
     * Splits on &, URL-decodes name and value, gives a pair without = an empty value, and keeps
     * the values of a repeated name in order, e.g. a=1&a=2&b gives a=[1, 2] and b=[""].
     */
    private fun params(s: String?): Map<String, List<String>> = s.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { URLDecoder.decode(it.substringBefore('='), UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), UTF_8) }
        .groupBy({ it.first }, { it.second })

    private fun multipart(body: ByteArray, type: String): Map<String, ByteArray> {
        // For example boundary="xyz" in the Content-Type gives the delimiter --xyz.
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
        // ISO-8859-1 maps each byte to one char and back, so binary parts such as JPEGs survive
        // the String round trip; the preamble and the closing -- piece do not start with CRLF and
        // are dropped.
        return String(body, ISO_8859_1).split(boundary).filter { it.startsWith("\r\n") }.associate { part ->
            val name = Regex("; name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))!!.groupValues[1]
            // A part's headers end at its first blank line, and the CRLF before the next delimiter
            // is removed; a part without a name throws, and a repeated name keeps the last part.
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(ISO_8859_1)
        }
    }

    /**
     * Decodes every part as UTF-8 text, binary ones included; callers take binary parts from the
     * raw map instead.
     */
    private fun fields(parts: Map<String, ByteArray>) = parts.mapValues { String(it.value, UTF_8) }

    /** Entries of one list of the plan (e.g. "coverDesign"). */
    @Suppress("UNCHECKED_CAST")
    private fun section(master: Map<String, Any?>, key: String) =
        (master["plan"] as List<Map<String, Any?>>).flatMap { it[key] as List<Map<String, Any?>> }

    /** Every value of key at any depth, as text (JSON numbers without ".0"). */
    private fun values(node: Any?, key: String, out: MutableSet<String> = mutableSetOf()): Set<String> {
        // Walks maps and lists depth-first, and a matching key's value is recorded without being
        // descended into; 12.0 is recorded as 12, while 12.5 stays 12.5.
        when (node) {
            is Map<*, *> -> node.forEach { (k, v) ->
                if (k == key && v != null) out.add(if (v is Double && v % 1.0 == 0.0) v.toLong().toString() else "$v")
                else values(v, key, out)
            }
            is List<*> -> node.forEach { values(it, key, out) }
        }
        return out
    }

    /**
     * A PNG for a known ID: masks, overlays, stamps and circles are transparent around their shape. Backgrounds and
     * the cover's overlay are print art, at the size list's paper size for the size (and page count) asked; the rest is small.
     */
    private fun image(kind: String, id: String?, sizeCode: String?, pageCount: String?): Reply {
        // master.json is parsed afresh for every image.
        val master = data("master.json")
        // The kind decides which IDs are valid: the body kinds check bodyDesign ids, and any kind
        // not named, such as cover_background, checks coverDesign ids.
        val known = when (kind) {
            "page_size" -> values(master, "sizeItemImageId")
            "page_count" -> values(master, "pageItemImageId")
            "mask" -> values(master, "maskId")
            "stamp" -> values(master, "stampId")
            "body_sample", "body_circle", "body_background" -> values(section(master, "bodyDesign"), "bodyDesignId")
            else -> values(section(master, "coverDesign"), "coverDesignId")
        }
        if (id == null || id !in known) return Reply(404, "text/plain", "no image $kind $id".toByteArray())
        // This is null when sizeCode is missing or not listed, and the image then falls back to a
        // small fixed size.
        val size = section(master, "sizeList").firstOrNull { it["sizeCode"] == sizeCode }
        // The query's pageCount is parsed to a Double to match the Doubles Moshi read, so
        // pageCount=24 matches 24.0.
        val paper = when (kind) {
            "body_background" -> size?.get("bodyPaperSize")
            "cover_background", "cover_overlay" -> (size?.get("pageCountList") as List<*>?)?.map { it as Map<*, *> }
                ?.firstOrNull { it["pageCount"] == pageCount?.toDoubleOrNull() }?.get("coverPaperSize")
            else -> null
        } as Map<*, *>?
        val (w, h) = if (paper != null) (paper["width"] as Double).toInt() to (paper["height"] as Double).toInt()
            else if (kind.startsWith("page_")) 240 to 160 else 160 to 160
        // Without a paper size, page_size and page_count images are 240×160 and the rest 160×160;
        // a paper size's width and height are used as pixels, and a zero one throws, giving 500.
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        // The hue comes from the low 8 bits of the ID's hash, so an ID always gets the same
        // colour; backgrounds get a pale 0.15 saturation against 0.6.
        g.color = Color.getHSBColor((id.hashCode() and 0xff) / 255f, if (kind.endsWith("background")) 0.15f else 0.6f, 0.9f)
        // Whatever is not drawn stays transparent. A mask whose ID contains round is an oval, and
        // any other mask is a rectangle with corners a quarter of its size; the cover overlay is a
        // 12-pixel frame set in by 6, so the stroke lies inside the edge.
        when (kind) {
            "mask" -> if ("round" in id) g.fillOval(0, 0, w, h) else g.fillRoundRect(0, 0, w, h, w / 4, h / 4)
            "cover_overlay" -> { g.stroke = BasicStroke(12f); g.drawRect(6, 6, w - 12, h - 12) }
            "stamp", "cover_circle", "body_circle" -> g.fillOval(0, 0, w, h)
            else -> g.fillRect(0, 0, w, h)
        }
        g.dispose()
        return Reply(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    /** Valid when every posted ID has an unexpired date in expiry.json; else the unknown (NoData) or expired ones. */
    private fun checkUsePeriod(form: Map<String, List<String>>): Reply {
        val expiry = data("expiry.json")
        // Dates compare as strings, which orders them only because this form is fixed-width with
        // the largest unit first, so expiry.json must use the same form.
        val now = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date())
        // Each key is read both plain and with [] as array fields are posted, and a key posted
        // under neither is checked as an empty ID. Each item is labelled key:id, e.g. sizeCode:A5,
        // with its date or null; each of the four keys must have an object in expiry.json, or the
        // cast throws.
        val dates = listOf("sizeCode", "coverDesignId", "pageDesignId", "frameLayoutIdBySize").flatMap { k ->
            (form[k].orEmpty() + form["$k[]"].orEmpty()).ifEmpty { listOf("") }.map { "$k:$it" to (expiry[k] as Map<*, *>)[it] as String? }
        }
        val noData = dates.filter { it.second == null }.map { it.first }
        // Unknown items are removed here because their missing date, read as empty, would sort
        // before now.
        val expired = dates.filter { it.second.orEmpty() < now }.map { it.first } - noData.toSet()
        // NoData outranks Expired, and expiredItem then lists only the unknown items;
        // expirationDate is the earliest known date, or null.
        return reply(mapOf(
            "status" to if (noData.isNotEmpty()) "NoData" else if (expired.isNotEmpty()) "Expired" else "Valid",
            "expirationDate" to dates.mapNotNull { it.second }.minOrNull(),
            "expiredItem" to noData.ifEmpty { expired }))
    }

    /**
     * For the first cart this is target/stubserver/1001/1002/1003.
     */
    private fun cartDir(c: Cart) = File(store(), "${c.adminId}/${c.detailId}/${c.setId}")

    private fun createCart(parts: Map<String, ByteArray>): Reply {
        val f = fields(parts)
        val thumbnail = parts["thumbnailImage"]
        val required = listOf("loginToken", "courseCode", "sizeCode", "coverDesignId", "bodyDesignId", "albumId")
        // Checks run before any id is drawn, so a refused request stores nothing and uses no ids.
        if (thumbnail == null || required.any { f[it].isNullOrEmpty() } || f["pageCount"]?.toIntOrNull() == null) {
            return reply(mapOf("status" to "Error", "message" to "missing fields"), 400)
        }
        // The thumbnail bytes are left out of the stored fields.
        val cart = Cart(ids.incrementAndGet(), ids.incrementAndGet(), ids.incrementAndGet(), f - "thumbnailImage")
        File(cartDir(cart).apply { mkdirs() }, "thumbnail.jpg").writeBytes(thumbnail)
        carts.add(cart)
        return reply(mapOf("albumId" to f["albumId"], "cartAdminId" to cart.adminId, "cartDetailId" to cart.detailId, "cartSetId" to cart.setId))
    }

    private fun upload(parts: Map<String, ByteArray>): Reply {
        val f = fields(parts)
        // A cart is matched on all three ids as decimal text.
        val cart = carts.find { "${it.adminId}" == f["cartAdminId"] && "${it.detailId}" == f["cartDetailId"] && "${it.setId}" == f["cartSetId"] }
            ?: return reply(mapOf("status" to "NoCart"), 404)
        val page = f["pageNumber"]?.toIntOrNull()
        val image = parts["image"]
        // Pages run from 1 to pageCount + 1, e.g. 25 uploads for a 24-page book; the page named by
        // stubserver.failUploadPage is refused with 500 even when it is otherwise valid.
        if (page == null || image == null || page !in 1..cart.pageCount + 1 || "$page" == System.getProperty("stubserver.failUploadPage")) {
            return reply(mapOf("status" to "Failure"), 500)
        }
        // Page 3 is written as page003.jpg; a repeated upload overwrites the file and, since pages
        // is a set, counts once.
        File(cartDir(cart), "page%03d.jpg".format(page)).writeBytes(image)
        cart.pages.add(page)
        return reply(mapOf("status" to "Success"))
    }

    /**
     * The result is base64 of a random 16-byte IV followed by the AES-CBC ciphertext, so one token
     * encrypts differently each time, and a reader must take the first 16 bytes as the IV.
     */
    private fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("digipri-login-k1".toByteArray(UTF_8), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(UTF_8)))
    }

    /**
     * Goes from sizeList to the entry with the cart's sizeCode, then its pageCountList entry for
     * the page count (compared as a Double), then priceByCourse for the cart's courseCode; if any
     * step finds nothing the result is null, which the cart page prints as null.
     */
    private fun price(c: Cart): Any? = section(data("master.json"), "sizeList").filter { it["sizeCode"] == c.fields["sizeCode"] }
        .flatMap { it["pageCountList"] as List<*> }.map { it as Map<*, *> }.filter { it["pageCount"] == c.pageCount.toDouble() }
        .flatMap { it["priceByCourse"] as List<*> }.map { it as Map<*, *> }.firstOrNull { it["courseCode"] == c.fields["courseCode"] }
        ?.get("price")?.let { (it as Double).toInt() }

    /**
     * Keeps digits, dots and minus signs, so 35.68abc becomes 35.68.
     */
    private fun coordinate(c: Char) = c.isDigit() || c == '.' || c == '-'

    /**
     * arg is pasted into onclick as a JavaScript object literal, and call sends it JSON-encoded to
     * the bridge method of that name.
     */
    private fun button(label: String, method: String, arg: String) = """<p><button onclick="call('$method',$arg)">$label</button></p>"""

    /** A page with the hidden inputs that tell the app which native bars to show. */
    private fun html(title: String, appFrom: String, back: Boolean, close: Boolean, tab: Boolean, body: String): Reply {
        // Each flag becomes a hidden input with value true or false; navigation_bar is shown
        // exactly when the tab bar is not.
        val bars = listOf("navigation_bar_back" to back, "navigation_bar_close" to close, "navigation_bar" to !tab, "tab_bar" to tab)
            .joinToString("") { (id, v) -> """<input type="hidden" id="$id" value="$v">""" }
        // window.back returns preview when app_from, reduced to letters, is preview; otherwise it
        // goes back in history and returns back. Without the android bridge, call shows an alert
        // instead.
        return Reply(200, "text/html; charset=utf-8", """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>$title</title><script>
function call(m, o) { if (window.android) android[m](JSON.stringify(o)); else alert(m + ' ' + JSON.stringify(o)); }
window.back = function () { if ('${appFrom.filter { it.isLetter() }}' == 'preview') return 'preview'; history.back(); return 'back'; };
</script></head><body>$bars<h1>$title</h1>
$body
</body></html>""".toByteArray(UTF_8))
    }

    private fun page(path: String, query: Map<String, List<String>>, form: Map<String, List<String>>): Reply {
        // A onetimepw this server did not issue is treated as logged out.
        val token = query["onetimepw"]?.first()?.takeIf { it in tokens }
        val appFrom = query["app_from"]?.first() ?: "top"
        // Links carry the token on, so the next page stays logged in.
        val pw = "onetimepw=${token.orEmpty()}"
        val login = """<p><a href="/login/index">ログイン</a></p>"""
        val logout = """<p><button onclick="if (confirm('ログアウトしますか？')) call('logout',{})">ログアウト</button></p>"""
        return when (path) {
            "/" -> {
                val master = data("master.json")
                // Makes one button for each course, size and page count: two sizes with three
                // counts each give 12 buttons.
                val designs = listOf("rakuraku" to "らくらく", "yokubari" to "よくばり").joinToString("") { (course, name) ->
                    section(master, "sizeList").joinToString("") { s ->
                        (s["pageCountList"] as List<*>).map { it as Map<*, *> }.joinToString("") { p ->
                            val count = (p["pageCount"] as Double).toInt()
                            button("$name ${s["sizeName"]} ${count}ページ", "selectDesign", "{courseCode:'$course',sizeCode:'${s["sizeCode"]}',pageCount:$count}")
                        }
                    }
                }
                html("フォトブック", appFrom, false, false, true, (if (token == null) login else "<p>ログイン中</p>$logout") +
                    (query["tracking_no"]?.let { "<p>お問い合わせ番号 ${it.first().filter { c -> c.isLetterOrDigit() }}</p>" } ?: "") +
                    button("らくらくコースで作る", "selectCourse", "{courseCode:'rakuraku'}") +
                    button("よくばりコースで作る", "selectCourse", "{courseCode:'yokubari'}") + designs +
                    """<p><a href="/news/index?$pw">お知らせ</a> <a href="/mypage/index?$pw">マイページ</a> <a href="/cart/amount?$pw">カート</a></p>""")
            }
            "/login/index" -> {
                val loginId = form["loginId"]?.first().orEmpty()
                if (loginId.isEmpty()) {
                    html("ログイン", appFrom, true, false, false, """<form method="post" action="/login/index">
<p><input name="loginId" placeholder="ログインID"></p><p><input name="password" type="password" placeholder="パスワード"></p>
<p><input type="submit" value="ログイン"></p></form>""")
                } else {
                    // A random 128-bit number as 32 zero-padded hex digits. The plain token goes
                    // into the redirect URL, and the encrypted one goes to the app's login bridge.
                    val issued = "%032x".format(java.math.BigInteger(128, SecureRandom())).also { tokens.add(it) }
                    html("ログイン", appFrom, true, false, false,
                        "<p>${loginId.filter { it.isLetterOrDigit() }} さん、ようこそ</p><script>call('login',{onetimepw:'${encrypt(issued)}'}); location.href = '/?onetimepw=$issued';</script>")
                }
            }
            "/notification/start_add_cart" -> {
                // True when some cart was created with this token; without a token the login link
                // is shown instead of the button.
                val active = carts.any { it.fields["loginToken"] == token }
                html("カートに入れる", appFrom, true, false, false, if (token == null) login
                    else button("カートに入れる", "startAddCart", "{start_add_cart:true,active_cart:$active}"))
            }
            "/cart/amount" -> {
                // Logged out, the page shows the latest cart of anyone; logged in, it shows the
                // latest cart created with this token.
                val cart = if (token == null) carts.lastOrNull() else carts.lastOrNull { it.fields["loginToken"] == token }
                html("カート", appFrom, false, true, false, if (cart == null) "<p>カートは空です</p>" else {
                    val ids = "cart_admin_id:${cart.adminId},cart_detail_id:${cart.detailId},cart_set_id:${cart.setId}"
                    // A cart is done when all pageCount + 1 pages are in, the same range that
                    // upload accepts; the page then offers the purchase event instead of the
                    // upload buttons.
                    val done = cart.pages.size == cart.pageCount + 1
                    "<p>${cart.fields["albumTitle"].orEmpty().replace("<", "&lt;")} ${cart.fields["sizeCode"]} ${cart.pageCount}ページ ${price(cart)}円</p>" +
                        "<p>送信済み ${cart.pages.size} / ${cart.pageCount + 1}</p>" +
                        (if (done) button("購入を記録", "af_purchase", "{eventName:'af_purchase',eventValue:{af_order_id:'${cart.adminId}',af_revenue:${price(cart)},af_quantity:1,af_currency:'JPY'}}")
                        else button("注文する（写真を送る）", "startUpload", "{$ids}") + button("送信を止める", "stopUpload", "{}")) +
                        """<p><a href="/cart/amount?$pw">更新</a></p>"""
                })
            }
            "/news/index" -> html("お知らせ", appFrom, false, true, false, """<p>スタンド・イン サーバーのお知らせ</p>
<p><a href="https://example.com/" target="_blank">詳しく見る</a></p>""" + button("閲覧を記録", "appsFlyer", "{event:'news_view'}"))
            "/mypage/index" -> html("マイページ", appFrom, false, false, true, (if (token == null) login else logout) +
                """<form action="/mypage/index" method="get"><input type="hidden" name="onetimepw" value="${token.orEmpty()}">
<p>緯度 <input id="lat" name="lat"> 経度 <input id="lng" name="lng"></p></form>""" +
                (query["lat"]?.let { "<p>${it.first().filter(::coordinate)}, ${query["lng"]?.first().orEmpty().filter(::coordinate)} 付近の受け取り店舗: 1件</p>" } ?: "") +
                button("位置情報を使う", "setupLocationManager", "{}") + button("現在地から探す", "getLocation", "{}") +
                """<p>端末ID <input id="terminalid"></p>""" + button("端末IDを表示", "get_appsFlyerid", "{}"))
            else -> Reply(404, "text/html; charset=utf-8", "<p>not found: $path</p>".toByteArray(UTF_8))
        }
    }
}
