package jp.co.synorio.digipriphotobook.activity

// テキスト編集画面識別キー
const val TEXT_EDIT_REQUEST = 5555

// 写真編集画面識別キー
const val PHOTO_EDIT_REQUEST = 6666
