/*
 * Realm-persisted record for one inner-page layout, holding its flags, frame counts and a list of
 * bodyLayoutOfElements entries; two computed properties turn the stored course code and ratio
 * integer into the Cource and PictureRatio types.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.PictureRatio

open class bodyLayoutElem: RealmObject() {
    // 内ページレイアウトid
    open var bodyLayoutId: String? = null
    // 見開きフラグ
    open var IsDoublePage: Boolean = false
    // カテゴリ
    open var category: String? = null
    // デフォルトのレイアウトか
    open var IsDefault: Boolean = false
    // 企画コード
    open var courseCode: String? = null
    // 要素の比率指定
    open var pictureRatio: Int = 0
    // レイアウト内の写真枠数
    open var pictureFrameCount: Int = 0
    // レイアウト内のテキスト枠数
    open var textFrameCount: Int = 0
    // 楽楽ブックでこのレイアウトが使用できるか否か
    open var canUseInRakurakuType: Boolean = false
    // 内ページレイアウトの要素
    open var layoutOfElements: RealmList<bodyLayoutOfElements> = RealmList()
//      courseCode, pictureRatio のenum
    val courseEnum: Cource?
        get() = if (courseCode == null) null else Cource.fromString(courseCode!!)

    /**
     * Has no backing field, so Realm does not store it; it is worked out on each read from
     * pictureRatio, which starts at 0.
     */
    val pictureRatioEnum: PictureRatio

        get() = PictureRatio.fromValue(this.pictureRatio)
}
