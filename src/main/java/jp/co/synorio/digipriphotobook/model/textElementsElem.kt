package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

//テキスト要素
@JsonClass(generateAdapter = true)
class textElementsElem(
        var textIndex: Int,
        var isVertical: Boolean
) {
    //文字列
    var textString: String? = null
    //フォントのID
    var fontIdentifier: String? =  null
    //色
    var textColorIdentifier: String? =  null
    //配置
    var textAlignment: String? =  null
    //サイズのID
    var fontSize: String? =  null
    //配置位置
    var pagePosition: Int? = null
}
