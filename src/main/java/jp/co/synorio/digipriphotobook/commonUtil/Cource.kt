/*
 * Names two courses, each with a stored raw value and a Japanese label.
 */
package jp.co.synorio.digipriphotobook.commonUtil

enum class Cource(val rawValue: String) {
    rakuraku("rakuraku"),
    yokubari("yokubari");

    override fun toString(): String {
        return when (this){
            rakuraku -> "らくらく"
            yokubari -> "よくばり"
            else -> ""
        }
    }

    companion object {
        /**
         * Matches rawValue exactly and case-sensitively; any unmatched name yields rakuraku.
         */
        fun fromString(name:String): Cource {
            for (type in Cource.values()) {
                if (name == type.rawValue) return type
            }
            return rakuraku
        }
    }
}
