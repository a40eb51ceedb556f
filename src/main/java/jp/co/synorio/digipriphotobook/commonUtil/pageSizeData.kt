package jp.co.synorio.digipriphotobook.commonUtil

/**
 * A page's size in pixels with its trimming margins.
 */
class pageSizeData(val width: Float, val height: Float, val trimming: Trimming)
