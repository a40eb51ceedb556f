/*
 * Supplies the layout categories for the left or right page. initialize loads layoutData once from
 * the current photo book's course and size code. After that, setting a value on isLeft makes
 * layoutCategories emit the matching list. If isLeft gets a value before layoutData is set,
 * reading the lateinit property throws.
 */
package jp.co.synorio.digipriphotobook.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.LayoutData
import jp.co.synorio.digipriphotobook.userData.PhotoBookData

class PageLayoutViewModel(application: Application) : AndroidViewModel(application) {

    private var initialized = false
    lateinit var layoutData: LayoutData.layoutDataList
    private val isLeft = MutableLiveData<Boolean>()

    val layoutCategories: LiveData<List<LayoutData.layoutDataCategory>> =
        Transformations.map(isLeft) {
            if (it)
                layoutData.left
            else
                layoutData.right
        }

    //左右ページの選択
    fun isLeft() = isLeft

    fun initialize() {
        if (initialized) return
        // When there is no photo book data, layoutData stays unset, yet initialized still becomes
        // true, so no later call retries.
        MyApp.photoBookData?.let {
            //コース定義とサイズコードからLayoutDataを取得する
            layoutData =
                LayoutData.getLayoutData(
                    it.cource,
                    it.sizeCode
                )
        }
        initialized = true
    }
}
