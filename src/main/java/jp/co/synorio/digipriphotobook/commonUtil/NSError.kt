/*
 * Exception whose message joins code, optional userInfo and domain, e.g. code(3):x or
 * code(3),userInfo(null):x.
 */
package jp.co.synorio.digipriphotobook.commonUtil

// エラーレスポンス
class NSError : Exception {
    constructor()
    constructor(domain: String, code: Int) : super("code($code):$domain")
    constructor(domain: String, code: Int, userInfo: String?)
            : super("code($code),userInfo(${userInfo ?: "null"}):$domain")
}
