package jp.co.synorio.digipriphotobook.activity

/**タイトル編集ボタン */
const val TITLE_TEXT_EDIT_REQUEST = 1001

/**サブタイトル編集ボタン */
const val SUBTITLE_TEXT_EDIT_REQUEST = 1002

/**表紙写真選択ボタン */
const val COVER_PHOTO_SELECT_REQUEST = 1003

/**本体写真選択ボタン */
const val BODY_PHOTO_SELECT_REQUEST = 1004
