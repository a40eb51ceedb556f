/*
 * Describes one equality filter on a named field, with the getter name derived from fieldName by
 * getGetterName on each access.
 */
package jp.co.synorio.digipriphotobook.commonUtil

// 簡易抽出処理
class NSPredicate<ValueType> (
    val fieldName:String,
    val type:PredicateType,
    val value:ValueType
) {
    enum class PredicateType {
        equal
    }

    // フィールド用のゲッター名
    val fieldGetterName: String
        get() {
            return getGetterName(fieldName)
        }
}
