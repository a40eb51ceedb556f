package jp.co.synorio.digipriphotobook.commonUtil

enum class ElementType {
    photo,
    text,
    stamp
}
