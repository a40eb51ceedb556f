/*
 * Holds app-wide constants in the companion object, so nothing is kept per instance and every
 * member is reached as CommonData.NAME. Most members are string keys for passing and reading
 * values, some marked as onActivityResult keys, alongside file and folder names, swipe settings, a
 * background list, a text color palette, a font list and one page size lookup. backgroundList
 * keeps three single entries before two double_ entries, with sample_back02 listed before
 * sample_back01, so an entry's index comes from its position, not its resource name. colorList
 * packs each color with Color.argb into one opaque Int; for example argb(255, 75, 76, 76) becomes
 * 0xFF4B4C4C, matching the hex note beside it. colorList, fontList and defaultFontIndex are vars,
 * so any caller can reassign them for the whole process.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Color
import jp.co.synorio.digipriphotobook.R

class CommonData {

    // direction
    enum class direction {
        from,
        to
    }

    // layout type
    enum class layoutType {
        /**
         * single and double_ are the first element of each backgroundList pair, which groups the
         * backgrounds by these two values.
         */
        single,
        double_
    }

    // Page Size Data
    data class pageSizeData(
        var width : Float,
        var height: Float,
        var marginX: Float,
        var marginY: Float
    )

    // PageSizeType
    enum class pageSizeType {
        /**
         * getPageSizeData's when has a branch only for this constant and no else, so adding a
         * constant here will not compile until a matching branch is added there.
         */
        demoapp,
    }

    companion object{
        /**
         * The string value of each key is what gets compared, so renaming a constant is harmless
         * but changing its string loses anything put under the old string; values must also stay
         * distinct within one container.
         */
        const val BACK_ACTIVITY = "BACK_ACTIVITY"

        const val ALBUM_ID = "ALBUM_ID"
        const val SELECT_SIZE = "SELECT_SIZE"
        const val SELECT_COUNT = "SELECT_COUNT"
        const val SELECT_BODY = "SELECT_BODY"
        const val SELECT_COVER = "SELECT_COVER"
        const val SELECT_COURSE = "SELECT_COURSE"

        /**
         * The OLD_ keys differ from the SELECT_ keys only by prefix, so both sets can be held side
         * by side without colliding.
         */
        const val OLD_SELECT_SIZE = "OLD_SELECT_SIZE"
        const val OLD_SELECT_COUNT = "OLD_SELECT_COUNT"
        const val OLD_SELECT_BODY = "OLD_SELECT_BODY"
        const val OLD_SELECT_COVER = "OLD_SELECT_COVER"
        const val OLD_SELECT_COURSE = "OLD_SELECT_COURSE"

        const val BEFORE_EDIT_PAGE = "BEFORE_EDIT_PAGE"
        const val BEFORE_EDIT_PAGES = "BEFORE_EDIT_PAGES"

        const val PHOTO_EDIT_MATRIX = "PHOTO_EDIT_MATRIX"
        const val PHOTO_EDIT_FRAME_SIZE = "PHOTO_EDIT_FRAME_SIZE"
        const val PHOTO_EDIT_BRIGHTNESS = "PHOTO_EDIT_BRIGHTNESS"
        const val PHOTO_EDIT_SHAPE = "PHOTO_EDIT_SHAPE"
        const val PHOTO_EDIT_TINT = "PHOTO_EDIT_TINT"
        const val PHOTO_EDIT_SKIN = "PHOTO_EDIT_SKIN"
        const val PHOTO_EDIT_ASSET = "PHOTO_EDIT_ASSET"
        const val PHOTO_EDIT_PHOTO_CHANGED = "PHOTO_EDIT_PHOTO_CHANGED"

        const val TITLE_EDITING_PHOTOBOOK = "TITLE_EDITING_PHOTOBOOK"
        const val EDITING_PAGE_INDEX = "EDITING_PAGE_INDEX"
        const val EDITING_SPREAD_INDEX = "EDITING_SPREAD_INDEX"
        const val EDITED_SPREAD_INDEX = "EDITED_SPREAD_INDEX"
        const val PHOTOBOOK_DATA = "PHOTOBOOK_DATA"
        const val CURRENT_SORT_ORDER = "CURRENT_SORT_ORDER"
        const val NEAREST_EXPIRED = "NEAREST_EXPIRED"
        const val SCROLL_Y = "SCROLL_Y"
        const val SCREEN_WIDTH = "SCREEN_WIDTH"
        const val SCREEN_HEIGHT = "SCREEN_HEIGHT"
        /**
         * Unlike the surrounding uppercase keys, these values are names with file extensions or
         * lowercase folder-style names; changing one changes the name used wherever it is read.
         */
        const val PHOTOBOOK_JSON = "PhotoBook.json"
        const val THUMBNAIL_FILE = "thumb001.jpg"
        const val CORRECTION_FOLDER = "correction"
        const val THUMBNAIL_FOLDER = "thumb"
        const val BACKUP_FOLDER = "temp"
        const val RESIZE_FOLDER = "resizedPicture"
        const val BODY_PHASSETS = "BODY_PHASSETS"
        const val COVER_PHASSET = "COVER_PHASSET"
        const val TMP_BODY_PHOTO_FILE_NAME_AND_SIZE = "TMP_BODY_PHOTO_FILE_NAME_AND_SIZE"
        const val COVER_PHOTO_FILE_NAME_AND_SIZE = "COVER_PHOTO_FILE_NAME_AND_SIZE"
        const val IS_PHOTOBOOK_EDIT_CHANGED = "IS_PHOTOBOOK_EDIT_CHANGED"
        const val KANPAKE_FOLDER = "fullImage"

        // 背景
        // Pair(<シングル写真？>, <背景画像>)
        val backgroundList = listOf(
            Pair(CommonData.layoutType.single, R.drawable.sample_back00),
            Pair(CommonData.layoutType.single, R.drawable.sample_back02),
            Pair(CommonData.layoutType.single, R.drawable.sample_back01),
            Pair(CommonData.layoutType.double_, R.drawable.sample_back03),
            Pair(CommonData.layoutType.double_, R.drawable.sample_back04)
        )

        /**
         * Builds a new pageSizeData on every call, so mutating the returned vars never changes
         * later results; demoapp gives width 310, height 160, marginX 10 and marginY 10, in
         * constructor order.
         */
        fun getPageSizeData(type: pageSizeType): pageSizeData {
            return when (type) {
                pageSizeType.demoapp -> pageSizeData(310.0f, 160.0f, 10.0f, 10.0f)
            }
        }

        // Key for onActivityResult
        val TEXT_EDIT_KEY  = "TEXT_POSIION_KEY"

        // Key for onActivityResult
        val PHOTO_PICKER_KEY_1  = "PHOTO_POSIION_KEY"
        /**
         * These values differ from the constant names (PHOTO_PICKER_KEY_2 holds SELECT_NUM_KEY),
         * so trace reads and writes by the constant; unlike the const keys, these are plain vals.
         */
        val PHOTO_PICKER_KEY_2  = "SELECT_NUM_KEY"
        val PHOTO_PICKER_KEY_3  = "MULTI_SELECT_FLAG_KEY"

        // Key for onActivityResult
        val PHOTO_EDIT_KEY_1  = "PHOTO_EDIT_POSITION_KEY"
        val PHOTO_EDIT_KEY_2  = "PHOTO_EDIT_SHAPE_TYPE_KEY"

        // Finger Scroll Setting
        val SWIPE_MIN_DISTANCE = 40
        val SWIPE_THRESHOLD_VELOCITY = 30
        /**
         * SWIPE_MAX_OFF_PATH at 200 is five times SWIPE_MIN_DISTANCE at 40; because all three are
         * plain vals rather than const, none can be used where a compile-time constant is
         * required.
         */
        val SWIPE_MAX_OFF_PATH = 200

        // Text Edit Setting
        // カラーパレット
        var colorList = listOf(
                Color.argb(255, 0   , 0 , 0),     //  #000000
                Color.argb(255, 75  , 76, 76),    //  #4B4C4C
                Color.argb(255, 93  , 60, 55),    //  #5D3C37
                Color.argb(255, 255 , 255, 255),  //  #FFFFFF
                Color.argb(255, 240 , 148, 149),  //  #F09495
                Color.argb(255, 235 , 99 , 99),   //  #EB6363
                Color.argb(255, 242 , 151 , 77),  //  #F2974D
                Color.argb(255, 138 , 177 , 93),  //  #8AB15D
                Color.argb(255, 52  , 147 , 99),  //  #349363
                Color.argb(255, 110 , 175 , 171), //  #6EAFAB
                Color.argb(255, 59  , 81 , 145), //  #3B5191
                Color.argb(255, 177 , 113 , 159)) //  #B1719F

        /**
         * Starts at 0 and is a mutable global; nothing here saves it, so a change lasts only while
         * the process runs.
         */
        var defaultFontIndex = 0

        /**
         * Each Pair holds a .ttf file name first and a Japanese display label second; an entry's
         * position among the four is its index.
         */
        var fontList = listOf(
                Pair("UDReiminPro-Medium.ttf",       "UD黎ミン Pro M"),
                Pair("CinemaLetterStd-Light.ttf",    "シネマレター Std L"),
                Pair("MaruFoPro-Medium.ttf",         "丸フォーク Pro M"),
                Pair("ShueiMGoStd-B.ttf",            "秀英丸ゴシック Std B"))


        // Keys definition
        // EntryPoint: 起動時
        const val ENTRY_POINT = "ENTRY_POINT"

        const val APP_FROM = "APP_FROM"

        const val IS_RELOAD = "IS_RELOAD"

        /**
         * The TEXT_EDIT_ keys and the COVER_MAIN_ and COVER_SUB_ keys that follow each have their
         * own string, so settings for the main and sub cover text can be kept apart in one
         * container.
         */
        const val TEXT_EDIT_FONT = "TEXT_EDIT_FONT"
        const val TEXT_EDIT_COLOR = "TEXT_EDIT_COLOR"
        const val TEXT_EDIT_ALIGN = "TEXT_EDIT_ALIGN"
        const val TEXT_EDIT_SIZE = "TEXT_EDIT_SIZE"
        const val TEXT_EDIT_SIZE_DEFS = "TEXT_EDIT_SIZE_DEFS"
        const val TEXT_EDIT_DEFAULT_TEXT = "TEXT_EDIT_DEFAULT_TEXT"
        const val TEXT_EDIT_TYPE = "TEXT_EDIT_TYPE"
        const val TEXT_EDIT_MAX_WIDTH = "TEXT_EDIT_MAX_WIDTH"
        const val TEXT_EDIT_MAX_HEIGHT = "TEXT_EDIT_MAX_HEIGHT"
        const val TEXT_EDIT_TEXT = "TEXT_EDIT_TEXT"
        const val TEXT_EDIT_PARCEL = "TEXT_EDIT_PARCEL"
        const val SELECTING_OBJECT_INDEX = "SELECTING_OBJECT_INDEX"
        const val CURRENT_SPREAD_INDEX = "CURRENT_SPREAD_INDEX"
        const val IS_COVER = "IS_COVER"
        const val IS_CHANGED = "IS_CHANGED"
        const val IS_PREVIEW = "IS_PREVIEW"
        const val IS_TOP = "IS_TOP"
        const val IS_CHANGE_MODE = "IS_CHANGE_MODE"
        const val PRE_SELECTED_COVER_DESIGN_ID = "PRE_SELECTED_COVER_DESIGN_ID"
        const val PRE_SELECTED_BODY_DESIGN_ID = "PRE_SELECTED_BODY_DESIGN_ID"
        const val COVER_MAIN_TEXT = "COVER_MAIN_TEXT"
        const val COVER_MAIN_TEXT_FONT_ID = "COVER_MAIN_TEXT_FONT_ID"
        const val COVER_MAIN_TEXT_ALIGNMENT = "COVER_MAIN_TEXT_ALIGNMENT"
        const val COVER_MAIN_TEXT_COLOR_ID = "COVER_MAIN_TEXT_COLOR_ID"
        const val COVER_SUB_TEXT = "COVER_SUB_TEXT"
        const val COVER_SUB_TEXT_FONT_ID = "COVER_SUB_TEXT_FONT_ID"
        const val COVER_SUB_TEXT_ALIGNMENT = "COVER_SUB_TEXT_ALIGNMENT"
        const val COVER_SUB_TEXT_COLOR_ID = "COVER_SUB_TEXT_COLOR_ID"
        const val SELECTED_TAB_POSITION = "SELECTED_TAB_POSITION"
        const val DATE_DIR = "DATE_DIR"
        const val IS_SINGLE_PHOTO_SELECT_MODE = "IS_SINGLE_PHOTO_SELECT_MODE"
        const val IS_SINGLE_EACH_IMAGE_SELECT_MODE = "IS_SINGLE_EACH_IMAGE_SELECT_MODE"
        const val SELECTED_ASSETS = "SELECTED_ASSETS"
        const val IMAGE_PICKER_TITLE = "IMAGE_PICKER_TITLE"
        const val PHOTO_SELECT_IS_SINGLE = "PHOTO_SELECT_IS_SINGLE"
        const val PHOTO_SELECT_IS_SINGLE_RETURN = "PHOTO_SELECT_IS_SINGLE_RETURN"
        const val PHOTO_BOOK_EDIT_IS_CHANGED = "PHOTO_BOOK_EDIT_IS_CHANGED"
        const val PHOTO_BOOK_IS_PREVIEW = "PHOTO_BOOK_IS_PREVIEW"
        /**
         * The numbered DESIGN_SELECT_ and PAGE_ keys hold descriptive strings; for example,
         * DESIGN_SELECT_KEY_2 is DESIGN_SELECT_IS_COVER_KEY.
         */
        const val DESIGN_SELECT_KEY_1 = "DESIGN_SELECT_IS_CHANGED_KEY"
        const val DESIGN_SELECT_KEY_2 = "DESIGN_SELECT_IS_COVER_KEY"
        const val DESIGN_SELECT_KEY_3 = "DESIGN_SELECT_IS_PREVIEW_KEY"
        const val DESIGN_SELECT_IS_TOP = "DESIGN_SELECT_IS_TOP"
        const val PAGE_SIZE_SELECT_KEY_1 = "PAGE_SIZE_IS_CHANGED_KEY"
        const val PAGE_COUNT_SELECT_KEY_1 = "PAGE_COUNT_SELECT_IS_CHANGED_KEY"
        const val PAGE_COUNT_SELECT_KEY_2 = "PAGE_COUNT_SELECT_IS_PREVIEW_KEY"

        // 画像選択
        const val PHOTO_SELECT_TITLE_KEY = "PHOTO_SELECT_TITLE_KEY"
        /**
         * These strings differ from IMAGE_PICKER_TITLE and the PHOTO_PICKER_KEY values, so a value
         * must be read with the same constant it was written with.
         */
        const val PHOTO_SELECT_MODE_KEY = "PHOTO_SELECT_MODE_KEY"
        const val PHOTO_SELECT_PHASSET = "PHOTO_SELECT_PHASSET"
        const val PHOTO_SELECT_DONE_FLAG_KEY = "PHOTO_SELECT_DONE_FLAG_KEY"
        const val PHOTO_SELECT_IS_FINISH_KEY = "PHOTO_SELECT_IS_FINISH_KEY"
    }
}
