/*
 * Builds page-layout catalogs for a course from Realm master data, and offers helpers to scale or
 * shift element rectangles. getLayoutData reads every body layout record for the course and sorts
 * the records into categories: double-page spread, no photo, or frame count. It keeps only layout
 * entries that match the size code and turns each entry's left and right IDs into photo and text
 * rectangles. The result holds two parallel category lists, left and right, filled at the same
 * indices. Scale and move build new rectangles in new lists rather than changing the given ones.
 */
package jp.co.synorio.digipriphotobook.model

import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PageSizeType
import jp.co.synorio.digipriphotobook.commonUtil.filter

class LayoutData {
    companion object {

        /**レイアウトデータを指定倍率で拡縮して返す*/
        fun scaleLayoutData(layoutData: ArrayList<Pair<ElementType, CGRect>>, scale: Float): ArrayList<Pair<ElementType, CGRect>> {
            val scaledData = ArrayList<Pair<ElementType, CGRect>>()
            for ((type, rect) in layoutData) {
                // Every value, the origin included, is multiplied, so scaling is about (0,0):
                // scale 2 turns (10,5,20,30) into (20,10,40,60).
                scaledData.add(Pair(type, CGRect(rect.origin.x * scale, rect.origin.y * scale, rect.size.width * scale, rect.size.height * scale)))
            }
            return scaledData
        }

        /**レイアウトデータを指定ベクトル分移動して返す*/
        fun moveLayoutData(layoutData: ArrayList<Pair<ElementType, CGRect>>, moveVector: CGPoint): ArrayList<Pair<ElementType, CGRect>> {
            val movedData = ArrayList<Pair<ElementType, CGRect>>()
            for ((type, rect) in layoutData) {
                // Only the origin shifts; width and height are copied unchanged, e.g. vector
                // (5,-2) turns (10,5,20,30) into (15,3,20,30).
                movedData.add(Pair(type, CGRect(rect.origin.x + moveVector.x, rect.origin.y + moveVector.y, rect.size.width, rect.size.height)))
            }
            return movedData
        }

        /**Cell表示用にレイアウトデータ取得して返す*/
        fun getLayoutData(course: Cource, sizeCode: String): layoutDataList {
            val bodyLayoutElement = mapLayoutDataList(getBodyLayoutElem(course), sizeCode)
            // Each left/right pair carries the same sortCode, so sorting both lists with the
            // stable sortBy keeps entry i of left matched with entry i of right.
            if (bodyLayoutElement.left.count() > 1) {
                bodyLayoutElement.left.sortBy { it.sortCode }
            }
            if (bodyLayoutElement.right.count() > 1) {
                bodyLayoutElement.right.sortBy { it.sortCode }
            }
            return bodyLayoutElement
        }

        /**bodyLayoutElemのリスト抽出*/
        private fun getBodyLayoutElem(course: Cource): List<bodyLayoutElem> {
            // The course filter is applied by the NSPredicate filter to the full findAll result,
            // not inside the Realm query.
            val predicate = NSPredicate("courseCode", NSPredicate.PredicateType.equal, course.rawValue)
            return Common.realm.where(bodyLayoutElem::class.java).findAll().filter(predicate)
        }

        /**サイズでフィルタリングして暫定Map作成*/
        private fun mapLayoutDataList(bodyLayoutElems: List<bodyLayoutElem>, sizeCode: String): layoutDataList {
            val predicate = NSPredicate("sizeCode", NSPredicate.PredicateType.equal, sizeCode)

            //写真枚数とtypeとサイズTypeを含む配列作成
            val groupableList = bodyLayoutElems.map { bodyLayoutElem ->

                when {
                    // The spread check comes first, so a double-page layout with zero frames still
                    // counts as a spread; sort keys 98 and 99 place spreads and photo-less layouts
                    // after the frame-count groups while counts stay below 98.
                    bodyLayoutElem.IsDoublePage -> {
                        return@map Pair(Triple("見開き", 98, PageSizeType.double), bodyLayoutElem)

                    }

                    bodyLayoutElem.pictureFrameCount == 0 -> {
                        return@map Pair(Triple("写真なし", 99, PageSizeType.single), bodyLayoutElem)
                    }

                    else -> {
                        // For example, pictureFrameCount 3 gives the label "3枚" with sort key 3.
                        return@map Pair(Triple("${bodyLayoutElem.pictureFrameCount}枚", bodyLayoutElem.pictureFrameCount.toInt(), PageSizeType.single), bodyLayoutElem)
                    }
                }
            }

            //暫定Map作成 (カテゴリーの展開Key1:Sort2:TypeValue3:elementDataID）
            val grouped = groupableList.groupBy ({ it.first.first }) { it }
            val groupedData = mutableListOf<Pair<layoutDataCategory, layoutDataCategory>>()

            //Map内配列群の内容(Value)に応じgroupedにデータ追加
            grouped.forEach {
                // Name, sort and size come from the first member; the whole group shares them
                // because they all follow from the same label.
                val categoryName = it.value.first().first.first
                val categorySort = it.value.first().first.second
                val categorySizeType = it.value.first().first.third

                // The size predicate drops layout entries of other sizes, and the surviving
                // entries of every record in the group are merged into one list.
                val filteredArr = it.value.map { elementSet ->
                    elementSet.second.layoutOfElements.filter(predicate)
                }.flatten()

                val leftCategory = mapLayoutDataCategory(filteredArr, categoryName, categorySort, categorySizeType, PageSideType.left)
                val rightCategory = mapLayoutDataCategory(filteredArr, categoryName, categorySort, categorySizeType, PageSideType.right)

                // A group is kept only when its left side yields at least one element; its right
                // category is kept with it even if empty, so both lists stay the same length.
                if (leftCategory.dataList.count() != 0) {
                    groupedData.add(Pair(leftCategory, rightCategory))
                }
            }

            val layoutDataArray = layoutDataList(ArrayList(), ArrayList())

            // Appending each pair's left and right together keeps the two lists index-aligned.
            groupedData.map {
                layoutDataArray.left.add(it.first)
                layoutDataArray.right.add(it.second)
            }

            return layoutDataArray
        }

        /**bodyLayoutOfElements参照でデータカテゴリを返す*/
        private fun mapLayoutDataCategory(layoutOfElements: List<bodyLayoutOfElements>, category: String, sort: Int, size: PageSizeType, side: PageSideType): layoutDataCategory {
            // Entries with no elementsDataId, or with no ID for this side, are skipped, so a
            // category can be shorter than its entry list.
            val elementData = layoutOfElements.mapNotNull { elem ->
                val data = elem.elementsDataId?.let { toElementData(it, side) }
                return@mapNotNull data
            }
            val layoutDataCategory = layoutDataCategory(category, sort, size, ArrayList())
            layoutDataCategory.dataList.addAll(elementData)
            return layoutDataCategory
        }

        /**
         * Turns one side of a layout entry into element data; returns null when that side has no
         * ID.
         */
        private fun toElementData(elementsDataId: elementsDataId, side: PageSideType): elementData? {
            //ページ側に応じたIDを選択
            val elementDataID = when (side) {
                // Any side other than right falls back to the left ID.
                PageSideType.right -> elementsDataId.right
                else -> elementsDataId.left
            }

            //IDから各種データ取り出し
            return elementDataID?.let { id ->
                val photoAry = getPhotoOnToolBar(id)
                val textAry = getTextOnToolBar(id)
                val data = elementData(id, side, ArrayList())
                // Photos go in before texts, so the list holds all photo rectangles first, then
                // all text rectangles.
                data.elementList.addAll(photoAry)
                data.elementList.addAll(textAry)
                return@let data
            }
        }

        /**PhotoIDから対応するデータを返す*/
        private fun getPhotoOnToolBar(photoId: String): List<Pair<ElementType, CGRect>> {
            // IDから写真データ取り出し
            val predicate = NSPredicate("id", NSPredicate.PredicateType.equal, photoId)
            // Only the first record with this ID is used; when none matches, an empty list is
            // returned instead of null.
            return Common.realm.where(photoElementsDataElem::class.java).findAll().filter(predicate).firstOrNull()
                    ?.let { elementsData ->
                        // 写真配置情報をModelに取り込み
                        elementsData.elementList.map { elem ->
                            return@map Pair(ElementType.photo, CGRect(elem.originX, elem.originY, elem.width, elem.height))

                        }
                    }
                    ?: return arrayListOf()
        }

        /**TextIDから対応するデータを返す*/
        private fun getTextOnToolBar(textId: String): List<Pair<ElementType, CGRect>> {
            // IDからテキストデータ取り出し
            val predicate = NSPredicate("id", NSPredicate.PredicateType.equal, textId)
            // Same lookup as for photos, on text records, tagging each rectangle as text.
            return Common.realm.where(textElementsDataElem::class.java).findAll().filter(predicate).firstOrNull()
                    ?.let { elementsData ->
                        // テキスト配置情報をModelに取り込み
                        elementsData.elementList.map { elem ->
                            return@map Pair(ElementType.text, CGRect(elem.originX, elem.originY, elem.width, elem.height))
                        }
                    }
                    ?: return arrayListOf()
        }
    }

    /**
     * Entry i of left and entry i of right always come from the same category.
     */
    class layoutDataList(var left: ArrayList<layoutDataCategory>,  var right: ArrayList<layoutDataCategory>)
    class layoutDataCategory (var name: String,  var sortCode: Int , var sizeType: PageSizeType,var dataList: ArrayList<elementData>)
    /**
     * Each rectangle keeps the coordinates stored in the master data, paired with its photo or
     * text type.
     */
    class elementData(var elementsDataId : String, var sideType:PageSideType, var elementList: ArrayList<Pair<ElementType, CGRect>>)

}
