/*
 * Holds fixed sample values as companion members, reachable without an instance: a 1000 by 400
 * page size with no margins, drawable ids for images, default indices and a colour list. It also
 * declares the plain value classes that pair an id with a bitmap.
 */
package jp.co.synorio.digipriphotobook

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.commonUtil.UIColor

class MockData {

    companion object {
        fun getPageSizeData(): pageSizeData {
            // A fresh pageSizeData is built on every call, so callers never share one instance.
            val mPageSizeData = pageSizeData(1000f, 400f, 0f, 0f)
            return mPageSizeData
        }

        var mockImage = R.drawable.icon_image

        var homeImage = R.drawable.home
        var alarmImage = R.drawable.alarm
        var createImage = R.drawable.create_edit
        var cartImage = R.drawable.cart
        var mypageImage = R.drawable.mypage

        var defaultShapeIndex: Int = 0
        var defaultColorIndex: Int = 0


        //ColorList
        var colorList: List<Int> = listOf(
            UIColor(0f, 0f, 0f, 1f),
            UIColor(1f, 1f, 1f, 1f),
            UIColor(128f / 255f, 128f / 255f, 128f / 255f, 1f),
            UIColor(255f / 255f, 30f / 255f, 30f / 255f, 1f),
            UIColor(255f / 255f, 60f / 255f, 90f / 255f, 1f),
            UIColor(20f / 255f, 20f / 255f, 210f / 255f, 1f),
            UIColor(40f / 255f, 150f / 255f, 250f / 255f, 1f),
            UIColor(0f / 255f, 150f / 255f, 30f / 255f, 1f),
            UIColor(100f / 255f, 220f / 255f, 30f / 255f, 1f),
            UIColor(255f / 255f, 255f / 255f, 0f / 255f, 1f),
            UIColor(130f/255f, 0f / 255f, 190f / 255f, 1f),
            UIColor(250f/255f, 10f / 255f, 0f / 255f, 1f)
        )


    }

    // 型定義用Enum
    enum class pageSizeCategory {
        demoapp
    }
    // 型定義用Class
    class pageSizeData(
        val width: Float,
        val height: Float,
        val marginX: Float,
        val marginY: Float
    )
    class stampListStruct(
        val id: String,
        val image: Bitmap
    )
    class backgroundListStruct(
        val id: String,
        val image: Bitmap
    )
    class overlayImageListStruct(
        val id: String,
        val image: Bitmap
    )

}
