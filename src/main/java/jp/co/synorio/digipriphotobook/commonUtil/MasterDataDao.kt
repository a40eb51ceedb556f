/*
 * Reads photo book master data from Common.realm and shapes it for selection screens: cover and
 * body designs grouped by category, stamps grouped by genre, paper sizes and prices per size code,
 * and the elementsDataId of body layouts. Every function runs a fresh findAll query and then
 * filters, sorts and matches in memory, so no state is kept between calls. Layouts link to photo
 * and text element data by the left and right ids of elementsDataId, and counting those elements
 * is how frame counts and text counts are checked. Several lookups call IosRealm.close() after
 * they have read their result.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.bodyLayoutElem
import jp.co.synorio.digipriphotobook.model.bodyLayoutOfElements
import jp.co.synorio.digipriphotobook.model.bodyPaperSize
import jp.co.synorio.digipriphotobook.model.categoryListElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.coverPaperSize
import jp.co.synorio.digipriphotobook.model.elementsDataId
import jp.co.synorio.digipriphotobook.model.photoElementsDataElem
import jp.co.synorio.digipriphotobook.model.sizeListElem
import jp.co.synorio.digipriphotobook.model.stampMasterElem
import jp.co.synorio.digipriphotobook.model.textElementsDataElem
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

/**
 * Has no instance state; all members sit in the companion object, so callers use
 * MasterDataDao.name directly and each call queries the realm again.
 */
class MasterDataDao {

    companion object {

        /**
         * Forwards with isRakurakuOnly false, so no rakuraku filtering happens and every cover
         * design can appear.
         */
        @Deprecated("isRakurakuOnlyを引数に持ってる側を呼び出すよう修正してください")
        fun getCategoryAndCoverDesignList(photoBookSelectionValue: PhotoBookSelectionValue): List<getCategoryAndCoverDesignListReturnObject> {
            return getCategoryAndCoverDesignList(photoBookSelectionValue, false)
        }

        /**
         * Builds one entry per category holding the cover designs whose taste equals that
         * category's categoryId. With isRakurakuOnly set, only designs whose canUseInRakurakuType
         * is true are considered. Categories left with no designs are removed, and the rest are
         * ordered by category order.
         */
        fun getCategoryAndCoverDesignList(photoBookSelectionValue: PhotoBookSelectionValue, isRakurakuOnly: Boolean): List<getCategoryAndCoverDesignListReturnObject> {

            var categories = Common.realm.where(categoryListElem::class.java).findAll()
            var coverDesignList: List<coverDesignElem> = Common.realm.where(coverDesignElem::class.java).findAll()

            if (isRakurakuOnly) {
                coverDesignList = coverDesignList.filter (NSPredicate("canUseInRakurakuType", NSPredicate.PredicateType.equal, true))
            }

            // フィルターリングしたもの
            var categoryAndDesignList = mutableListOf<getCategoryAndCoverDesignListReturnObject>()

            categories.forEach{

                // Designs are sorted by ascending order within the category. A design whose taste
                // matches no categoryId appears in no entry.
                var designList = coverDesignList.filter(NSPredicate("taste", NSPredicate.PredicateType.equal, it.categoryId)).sorted { a, b -> a.order - b.order }
                var item = getCategoryAndCoverDesignListReturnObject(it, designList)
                categoryAndDesignList.add(item)

            }

            // 0件の場合は除外する
            categoryAndDesignList = categoryAndDesignList.filter { it.designList.size > 0 }.toMutableList()
            // Filtering runs before this sort, so only non-empty categories are ordered; e.g.
            // orders 3, 1, 2 with the order-2 category empty give 1 then 3.
            categoryAndDesignList = categoryAndDesignList.sorted { a, b -> a.category.order - b.category.order }.toMutableList()

            return categoryAndDesignList
        }

        /**
         * Forwards with isRakurakuOnly false, so body designs are filtered only by the selected
         * cover.
         */
        @Deprecated("isRakurakuOnlyを引数に持ってる側を呼び出すよう修正してください")
        fun getCategoryAndBodyDesignList(photoBookSelectionValue: PhotoBookSelectionValue): List<getCategoryAndBodyDesignListReturnObject> {
            return getCategoryAndBodyDesignList(photoBookSelectionValue, false)
        }

        /**
         * Works like getCategoryAndCoverDesignList for body designs, with one extra step: when
         * photoBookSelectionValue has a coverDesignId, only body designs tied to that cover or to
         * no cover are kept.
         */
        fun getCategoryAndBodyDesignList(photoBookSelectionValue: PhotoBookSelectionValue, isRakurakuOnly: Boolean): List<getCategoryAndBodyDesignListReturnObject> {

            var categories = Common.realm.where(categoryListElem::class.java).findAll()
            var bodyDesignList: List<bodyDesignElem> = Common.realm.where(bodyDesignElem::class.java).findAll()

            if (isRakurakuOnly) {
                bodyDesignList = bodyDesignList.filter(NSPredicate("canUseInRakurakuType", NSPredicate.PredicateType.equal, true))
            }

            // 選択された表紙に紐づくデザインのみ抽出
            photoBookSelectionValue.coverDesignId?.let { id ->
                bodyDesignList = bodyDesignList.filter {
                    // A coverDesignId of 0 marks a body design tied to no cover, and it is kept
                    // for any selected cover. Example: with cover 5 selected, designs with 0 or 5
                    // stay and one with 7 is removed. When coverDesignId is null the whole filter
                    // is skipped.
                    val coverId = it.getField("coverDesignId")
                    coverId == 0 || coverId == id
                }
            }

            // フィルタリングしたもの
            var categoryAndDesignList = mutableListOf<getCategoryAndBodyDesignListReturnObject>()

            // Same grouping as for covers: taste must equal categoryId, and designs are sorted by
            // ascending order.
            categories.forEach { category ->
                val designList = bodyDesignList
                    .filter(NSPredicate("taste", NSPredicate.PredicateType.equal, category.categoryId))
                    .sorted { a, b -> a.order - b.order }

                val item = getCategoryAndBodyDesignListReturnObject(category, designList)
                categoryAndDesignList.add(item)
            }

            // 0件の場合は除外する
            categoryAndDesignList = categoryAndDesignList.filter { it.designList.size > 0 }.toMutableList()
            // data.categoryでソート
            categoryAndDesignList = categoryAndDesignList.sorted { a, b -> a.category.order - b.category.order }.toMutableList()

            return categoryAndDesignList
        }

        /**
         * Returns the first cover design whose canUseInRakurakuType is true, in findAll order, or
         * null if none has it. Both course branches apply that same filter, so the course does not
         * change the result.
         */
        fun getDefaultCoverDesign(course: Cource): coverDesignElem? {

            var allCoverDesignList: List<coverDesignElem>
            var defaultCoverDesignList: List<coverDesignElem>

            when (course) {
                Cource.rakuraku -> {
                    allCoverDesignList = Common.realm.where(coverDesignElem::class.java).findAll()
                    defaultCoverDesignList = allCoverDesignList.filter { it.canUseInRakurakuType }
                }
                Cource.yokubari -> {
                    allCoverDesignList = Common.realm.where(coverDesignElem::class.java).findAll()
                    defaultCoverDesignList = allCoverDesignList.filter { it.canUseInRakurakuType }
                }
            }

            return defaultCoverDesignList.firstOrNull()

        }

        /**
         * For rakuraku only body designs usable in rakuraku qualify; for yokubari every body
         * design does. Returns the first one in findAll order, or null when none qualify.
         */
        fun getDefaultBodyDesign(course: Cource): bodyDesignElem? {

            var allBodyDesignList: List<bodyDesignElem>
            var defaultBodyDesignList: List<bodyDesignElem>

            when (course) {
                Cource.rakuraku -> {
                    allBodyDesignList = Common.realm.where(bodyDesignElem::class.java).findAll()
                    defaultBodyDesignList = allBodyDesignList.filter { it.canUseInRakurakuType }
                }
                Cource.yokubari -> {
                    allBodyDesignList = Common.realm.where(bodyDesignElem::class.java).findAll()
                    defaultBodyDesignList = allBodyDesignList
                }
            }

            return defaultBodyDesignList.firstOrNull()

        }

        // GanreAndStampList
        fun getCategoryAndStampList(): List<getGanreAndStampListReturnObject> {

            // distinctBy keeps the first record seen for each stampGenre, and that record's
            // genreOrder sets the genre's place. Null genres are removed after mapping, and "all"
            // is put in front as a pseudo-genre. Example: records (B, genreOrder 2), (A, 1), (B,
            // 2) give ["all", "A", "B"].
            val all = Common.realm.where(stampMasterElem::class.java).findAll()
            val ganreList = all.distinctBy { it.stampGenre }.sortedBy{ it.genreOrder }.map{ it.stampGenre }.filterNotNull().toMutableList()
            ganreList.add(0, "all")

            // Stamps are sorted by genreOrder, then order. The "all" entry uses this list as is,
            // and each genre entry is a filter of it, so every stampList keeps this order.
            val all2 = Common.realm.where(stampMasterElem::class.java).findAll()
            // genreOrder、orderの昇順
            val sortedStampList = all2.sortedWith(compareBy<stampMasterElem> { it.genreOrder }.thenBy { it.order })

            // フィルタリングしたもの
            var ganreAndStampList: MutableList<getGanreAndStampListReturnObject> = mutableListOf()

            // Each genre becomes one entry, and empty entries are skipped. If there are no stamps
            // at all, even "all" is empty, so the result is an empty list.
            ganreList.forEach { ganre ->
                var stampList: List<stampMasterElem>
                if (ganre == "all") {
                    stampList = sortedStampList
                } else {
                    // カテゴリーが異なる場合フィルタ
                    stampList = sortedStampList.filter(NSPredicate("stampGenre", NSPredicate.PredicateType.equal, ganre))
                }

                val item = getGanreAndStampListReturnObject(ganre, stampList)

                // 0件の場合は除外する
                if (item.stampList.size > 0) {
                    ganreAndStampList.add(item)
                }

            }

            return ganreAndStampList
        }

        /**
         * Finds the size record by sizeCode, then the pageCountList entry with exactly pageCount
         * pages, and returns its coverPaperSize. Throws NSError with code -1 if the size code is
         * unknown, or if no entry has that page count or the entry has no coverPaperSize.
         */
        fun getCoverPageMst(sizeCode: String, pageCount: Int): coverPaperSize {

            val targetSizeCode = sizeCode
            val targetPageCount = pageCount

            // sizeCodeに応じたアイテムを取り出す
            val size = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, targetSizeCode)).firstOrNull()
                ?: throw NSError("sizeCodeが${targetSizeCode}のデータがsizeListElemにありません。", -1)

            // 表紙の表示要素を決定
            // 何ページめが何サイズか
            val sizePageCount = size.pageCountList.filter(NSPredicate("pageCount", NSPredicate.PredicateType.equal, targetPageCount)).firstOrNull()

            return sizePageCount?.coverPaperSize
                ?: throw NSError("pageCountが${targetPageCount.description}のデータがpageCountListにありません。", -1)

        }

        // 本文
        fun getBodyPageMst(sizeCode: String, pageCount: Int): bodyPaperSize {

            // Returns the bodyPaperSize stored on the size record found by sizeCode. Throws
            // NSError with code -1 if no record matches or the record has no bodyPaperSize.
            val targetSizeCode = sizeCode

            // sizeCodeに応じたアイテムを取り出す
            val size = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, targetSizeCode)).firstOrNull()
                ?: throw NSError("sizeCodeが${targetSizeCode}のデータがsizeListElemにありません。", -1)

            return size.bodyPaperSize
                ?: throw NSError("sizeCodeが${targetSizeCode}の本身データがpageCountListにありません。", -1)

        }

        // 価格
        fun getPrice(sizeCode: String, pageCount: Int, course: Cource): Int? {
            // Follows three steps: the size record with sizeCode, its pageCountList entry for
            // pageCount, and the priceByCourse entry whose courseCode equals course.rawValue.
            // Unlike getCoverPageMst, a miss at any step returns null instead of throwing.
            val allSizeList = Common.realm.where(sizeListElem::class.java).findAll()
            val filteredSize = allSizeList.filter { it.sizeCode == sizeCode }.firstOrNull()
            val filteredPageCount = filteredSize?.pageCountList?.filter{ it.pageCount == pageCount }?.firstOrNull()
            val filteredPrice = filteredPageCount?.priceByCourse?.filter{ it.courseCode == course.rawValue }?.firstOrNull()
            val ret = filteredPrice?.price
            // The price is copied into ret first; after this close the method reads only ret.
            IosRealm.close()
            return ret
        }

        /**
         * Counts the photo frames of a body layout. It finds the layout with this bodyLayoutId,
         * takes the left id of its first layoutOfElements entry, and returns the element count of
         * the photoElementsDataElem with that id. Returns null if the layout, its elements, the
         * left id or the photo data is missing.
         */
        fun getPictureFrameCount(bodyLayoutId: String?): Int? {

            val all = Common.realm.where(bodyLayoutElem::class.java).findAll()
            val currentBodyLayout = all.filter { it.bodyLayoutId == bodyLayoutId }.firstOrNull()
            val layoutOfElements = currentBodyLayout?.layoutOfElements ?: return null
            // Only the first element's left id counts. Example: first left id X, where photo data
            // X has 4 elements, gives 4, whatever the other size variants hold.
            var elementsDataId = layoutOfElements?.firstOrNull()?.elementsDataId?.left ?: return null
            val totalSelectPhotos = Common.realm.where(photoElementsDataElem::class.java).findAll().filter { it.id == elementsDataId }.firstOrNull()
            val pictureFrameCount = totalSelectPhotos?.elementList?.size

            return pictureFrameCount
        }

        /**
         * Picks the default body elementsDataId for a course and size. With exactly one picture,
         * the picture's shape chooses a ratio-specific one-frame layout; any other count is
         * matched by frame count.
         */
        fun getDefaultBodyElementsDataId(course: Cource, sizeCode: String, pictureCount: Int, pictureSize: CGSize?): elementsDataId? {
            var pictureRatio: PictureRatio = PictureRatio.horizontal
            // Mapping as coded: null size gives horizontal, 300x400 (taller) gives horizontal,
            // 400x300 (wider) gives vertical, and 500x500 gives square. The ratio is never
            // undefined here, which satisfies the precondition of
            // getDefaultBodyElementsDataIdOnePic.
            if (pictureCount == 1) {

                if (pictureSize == null) {
                    pictureRatio = PictureRatio.horizontal
                } else if (pictureSize.width < pictureSize.height) {  // height > width
                    // 縦長の場合
                    pictureRatio = PictureRatio.horizontal

                } else if (pictureSize.width != pictureSize.height) {  // width > height
                    // 横長の場合
                    pictureRatio = PictureRatio.vertical

                } else {
                    // 正方形の場合
                    pictureRatio = PictureRatio.square

                }

                return getDefaultBodyElementsDataIdOnePic(course, sizeCode, pictureRatio)
            } else {
                return getDefaultBodyElementsDataId(course, sizeCode, pictureCount)
            }
        }

        /**
         * Requires a defined pictureRatio. Takes the first layout whose course matches, with
         * pictureFrameCount 1 and the given ratio, then that layout's element for sizeCode.
         * Returns null if either is missing.
         */
        private fun getDefaultBodyElementsDataIdOnePic(course: Cource, sizeCode: String, pictureRatio: PictureRatio): elementsDataId? {

            precondition(pictureRatio != PictureRatio.undefined)

            val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()
            val currentBodyLayout = bodyLayoutList.filter { it.courseEnum == course && it.pictureFrameCount == 1 && it.pictureRatioEnum == pictureRatio }.firstOrNull()
            val filteredElement = currentBodyLayout?.layoutOfElements?.filter { it.sizeCode == sizeCode }?.firstOrNull()

            return filteredElement?.elementsDataId

        }

        /**
         * Requires pictureCount other than 1; the public overload sends one-picture requests to
         * the ratio-based lookup. The frame count is taken from photo element data through
         * getPictureFrameCount, not from a stored field.
         */
        private fun getDefaultBodyElementsDataId(course: Cource, sizeCode: String, pictureCount: Int): elementsDataId? {

            precondition(pictureCount != 1)

            when (course) {

                Cource.rakuraku -> {
                    val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll().filter { it.courseEnum == Cource.rakuraku }
                    // getPictureFrameCount runs its own queries for every layout, so the cost
                    // grows with the layout count. A layout whose count comes back null never
                    // matches.
                    val filteredBodyLayoutList = bodyLayoutList.filter { getPictureFrameCount(it.bodyLayoutId) == pictureCount }
                    val currentBodyLayout = filteredBodyLayoutList.firstOrNull()
                    val filteredElement = currentBodyLayout?.layoutOfElements?.filter { it.sizeCode == sizeCode }?.firstOrNull()
                    return filteredElement?.elementsDataId
                }

                Cource.yokubari -> {

                    // For yokubari, layouts with IsDefault set are searched first.
                    val defaultBodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll().filter { it.courseEnum == Cource.yokubari && it.IsDefault }
                    // デフォルトが無い場合はよくばりの全レイアウトから探す
                    val preferredBodyLayoutList = if (defaultBodyLayoutList.isEmpty()) Common.realm.where(bodyLayoutElem::class.java).findAll().filter { it.courseEnum == Cource.yokubari } else defaultBodyLayoutList
                    // The fallback to all yokubari layouts applies only when no default layout
                    // exists. If defaults exist but none has pictureCount frames, the result is
                    // null and non-default layouts are not tried.
                    val filteredBodyLayoutList = preferredBodyLayoutList.filter { getPictureFrameCount(it.bodyLayoutId) == pictureCount }
                    val currentBodyLayout = filteredBodyLayoutList.firstOrNull()
                    val filteredElement = currentBodyLayout?.layoutOfElements?.filter { it.sizeCode == sizeCode }?.firstOrNull()

                    return filteredElement?.elementsDataId
                }

            }

        }

        /**
         * Returns the left elementsDataId and the photo count for one page. On the first index, or
         * when the photo count stored for pageCount differs from currentPhotoCount, it searches
         * for a layout that fits; otherwise both inputs come back unchanged. photos is indexed by
         * pageCount, so pageCount must be a valid index.
         */
        fun getLeftElementsDataId(index: Int, leftElementsDataId: String?, currentPhotoCount: Int, photos: MutableList<Int>, pageCount: Int,
            targetTextCount: Int, pageSizeType: String): Pair<String?, Int> {
            var newLeftElementsDataId: String? = leftElementsDataId
            var newPhotoCount: Int = currentPhotoCount

            when {
                index == 0 -> {
                    // Example: photos [2, 3] with pageCount 1 sets the count to 3, and a
                    // candidate's left photo data must then have exactly 3 elements.
                    newPhotoCount = photos[pageCount]
                    val similarBodyLayoutList: MutableList<bodyLayoutElem> = mutableListOf()
                    val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()

                    // Only layouts with an element for pageSizeType are visited, so first() and
                    // the !! on the next line always find that element.
                    bodyLayoutList.filter { it.layoutOfElements.any { element -> element.sizeCode == pageSizeType } }.forEach { bodyLayoutItem ->
                        val filteredLayoutElements = bodyLayoutItem?.layoutOfElements?.filter{ it.sizeCode == pageSizeType }?.first()
                        val elementSize: bodyLayoutOfElements = filteredLayoutElements!!

                        // A null elementsDataId makes both sides null and thus equal, so such
                        // layouts are skipped; that is why the !! below holds.
                        if (elementSize.elementsDataId?.left != elementSize.elementsDataId?.right) {
                            val leftElementDataId: elementsDataId = elementSize.elementsDataId!!
                            // Layouts whose left id has no photo data are skipped. The next line
                            // looks up the same id again to read its element count.
                            val elementsDataItem = Common.realm.where(photoElementsDataElem::class.java).findAll().filter { it.id == leftElementDataId.left }.firstOrNull() ?: return@forEach
                            val elementsDataCount = Common.realm.where(photoElementsDataElem::class.java).findAll().filter { it.id == elementsDataItem.id }.firstOrNull()?.elementList?.size
                            val photoCount = photos[pageCount]

                            if (elementsDataCount != null && elementsDataCount == photoCount) {
                                // Here the text count test sits inside the filter, so any text
                                // record with this id and targetTextCount elements qualifies, not
                                // only the first record with the id.
                                val textDataCount = Common.realm.where(textElementsDataElem::class.java).findAll()?.filter { it.id == elementsDataItem.id && it.elementList.size == targetTextCount }?.firstOrNull()?.elementList?.size
                                if (textDataCount != null && textDataCount == targetTextCount) {
                                    similarBodyLayoutList.add(bodyLayoutItem)
                                }
                            }
                        }
                    }

                    // The first candidate in findAll order wins. With no candidate, the id passed
                    // in is returned next to the updated photo count.
                    if (similarBodyLayoutList.isNotEmpty()) {
                        val minIndex: Int = 0
                        val currentBodyLayout = similarBodyLayoutList[minIndex]

                        val filteredElement: bodyLayoutOfElements? = currentBodyLayout.layoutOfElements.filter { element -> element.sizeCode == pageSizeType }?.first()
                        val elementsDataId = filteredElement?.elementsDataId
                        newLeftElementsDataId = elementsDataId?.left
                    }
                    print("leftElementsDataId: \\(String(describing: leftElementsDataId))")
                }
                // Runs only when index is not 0, and only when the page's photo count changed. The
                // matching rules are the same as in the first branch.
                currentPhotoCount != photos[pageCount] -> {

                newPhotoCount = photos[pageCount]
                val similarBodyLayoutList: MutableList<bodyLayoutElem> = mutableListOf()
                val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()

                bodyLayoutList.filter { it.layoutOfElements.any { element -> element.sizeCode == pageSizeType } }.forEach { bodyLayoutItem ->
                    val filteredLayoutElements: bodyLayoutOfElements? = bodyLayoutItem.layoutOfElements.filter { it.sizeCode == pageSizeType }?.first()

                    if (filteredLayoutElements != null) {
                        val filteredLayoutElementsDataId: elementsDataId? = filteredLayoutElements.elementsDataId

                        // Layouts with equal left and right ids, including a null elementsDataId,
                        // are not candidates.
                        if (filteredLayoutElementsDataId?.left == filteredLayoutElementsDataId?.right) {
                            return@forEach
                        }

                        val photoElementDataCountList = Common.realm.where(photoElementsDataElem::class.java).findAll()?.filter {it.id == filteredLayoutElementsDataId?.left} ?: emptyList()

                        if (photoElementDataCountList.isNotEmpty()) {
                            val photoElementDataItem = photoElementDataCountList[0]
                            val elementsDataCount = Common.realm.where(photoElementsDataElem::class.java).findAll()?.filter {it.id == photoElementDataItem?.id}?.firstOrNull()?.elementList?.size
                            val photoCount = photos[pageCount]

                            if (elementsDataCount != null && elementsDataCount == photoCount) {
                                // The first text record with this id decides; its element count
                                // must equal targetTextCount.
                                val textDataCount = Common.realm.where(textElementsDataElem::class.java).findAll()?.filter {it.id == photoElementDataItem?.id}?.firstOrNull()?.elementList?.size
                                if (textDataCount != null && textDataCount == targetTextCount) {
                                    similarBodyLayoutList.add(bodyLayoutItem)
                                }
                            }
                        }
                    }
                }

                if (similarBodyLayoutList.isNotEmpty()) {
                    val minIndex = 0
                    val currentBodyLayout = similarBodyLayoutList[minIndex]

                    val filteredLayoutElements: bodyLayoutOfElements? = currentBodyLayout.layoutOfElements.filter { it.sizeCode == pageSizeType }?.first()
                    // Candidates passed the left-versus-right check, so their elementsDataId is
                    // non-null and both !! hold.
                    val elementsDataId: elementsDataId = filteredLayoutElements!!.elementsDataId!!
                    newLeftElementsDataId = elementsDataId.left
                }
                print("leftElementsDataId: \\(String(describing: leftElementsDataId))")
                }
            }

            // Runs after either branch, and also when neither branch ran.
            IosRealm.close()

            return Pair(newLeftElementsDataId, newPhotoCount)
        }

        /**
         * Mirrors getLeftElementsDataId using the right ids. The result keeps the passed right id
         * when no layout matches, or when index is not 0 and the page's photo count did not
         * change.
         */
        fun getRightElementsDataId(index: Int, rightElementsDataId: String?, currentPhotoCount: Int, photos: MutableList<Int>, pageCount: Int,
            targetTextCount: Int, pageSizeType: String): Pair<String?, Int> {
            var newRightElementsDataId: String? = rightElementsDataId
            var newPhotoCount = currentPhotoCount

            when {
                index == 0 -> {
                    newPhotoCount = photos[pageCount]
                    val similarBodyLayoutList: MutableList<bodyLayoutElem> = mutableListOf()
                    val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()

                    bodyLayoutList.filter { it.layoutOfElements?.any { element -> element.sizeCode == pageSizeType } ?: false }.forEach { bodyLayoutItem ->
                        val filteredLayoutElements: bodyLayoutOfElements? = bodyLayoutItem.layoutOfElements?.filter { it.sizeCode == pageSizeType }?.first()

                        if (filteredLayoutElements != null) {
                            val leftElementDataId: elementsDataId? = filteredLayoutElements.elementsDataId

                            // Equal left and right ids, including a null elementsDataId, skip the
                            // layout; this is what lets the !! on the next step hold.
                            if (leftElementDataId?.left == leftElementDataId?.right) {
                                return@forEach
                            }

                            val rightElementDataId: elementsDataId = leftElementDataId!!

                            val elementsDataCount = Common.realm.where(photoElementsDataElem::class.java).findAll().filter {it.id == rightElementDataId.right}.firstOrNull()?.elementList?.size
                            val photoCount = photos[pageCount]

                            if (elementsDataCount != null && elementsDataCount == photoCount) {
                                // As in the left version's first branch, the text count is tested
                                // inside the filter.
                                val textDataCount = Common.realm.where(textElementsDataElem::class.java).findAll().filter {it.id == rightElementDataId.right && it.elementList.size == targetTextCount}.firstOrNull()?.elementList?.size
                                if (textDataCount != null && textDataCount == targetTextCount) {
                                    similarBodyLayoutList.add(bodyLayoutItem)
                                }
                            }
                        }
                    }

                    if (similarBodyLayoutList.isNotEmpty()) {
                        val minIndex = 0
                        val currentBodyLayout = similarBodyLayoutList[minIndex]

                        val filteredLayoutElements: bodyLayoutOfElements? = currentBodyLayout.layoutOfElements.filter { it.sizeCode == pageSizeType }?.first()
                        val elementsDataId = filteredLayoutElements?.elementsDataId
                        newRightElementsDataId = elementsDataId?.right
                    }
                    print("rightElementsDataId: \\(String(describing: rightElementsDataId))")
                }
                // Recomputes only when the page's photo count changed since the last call.
                currentPhotoCount != photos[pageCount] -> {
                    newPhotoCount = photos[pageCount]
                    val similarBodyLayoutList: MutableList<bodyLayoutElem> = mutableListOf()
                    val bodyLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()

                    bodyLayoutList.filter { it.layoutOfElements.any { element -> element.sizeCode == pageSizeType } }.forEach { bodyLayoutItem ->
                        val filteredLayoutElements: bodyLayoutOfElements? = bodyLayoutItem.layoutOfElements.filter { it.sizeCode == pageSizeType }?.first()

                        if (filteredLayoutElements != null) {
                            val filteredLayoutElementsDataId = filteredLayoutElements.elementsDataId

                            if (filteredLayoutElementsDataId?.left == filteredLayoutElementsDataId?.right) {
                                return@forEach
                            }

                            // Candidates need photo data whose id equals the layout's right id;
                            // the count check below reads that record again.
                            val photoElementDataCountList = Common.realm.where(photoElementsDataElem::class.java).findAll().filter {it.id == filteredLayoutElementsDataId?.right} ?: emptyList()

                            if (photoElementDataCountList.isNotEmpty()) {
                                val photoElementDataItem = photoElementDataCountList[0]
                                val elementsDataCount = Common.realm.where(photoElementsDataElem::class.java).findAll().filter {it.id == photoElementDataItem?.id}.firstOrNull()?.elementList?.size
                                val photoCount = photos[pageCount]

                                if (elementsDataCount != null && elementsDataCount == photoCount) {
                                    val textDataCount = Common.realm.where(textElementsDataElem::class.java).findAll().filter {it.id == photoElementDataItem?.id}.firstOrNull()?.elementList?.size
                                    if (textDataCount != null && textDataCount == targetTextCount) {
                                        similarBodyLayoutList.add(bodyLayoutItem)
                                    }
                                }
                            }
                        }
                    }

                    if (similarBodyLayoutList.isNotEmpty()) {
                        val minIndex = 0
                        val currentBodyLayout = similarBodyLayoutList[minIndex]

                        val filteredLayoutElements: bodyLayoutOfElements? = currentBodyLayout.layoutOfElements.filter { it.sizeCode == pageSizeType }?.first()
                        val elementsDataId = filteredLayoutElements?.elementsDataId
                        newRightElementsDataId = elementsDataId?.right
                    }
                    print("rightElementsDataId: \\(String(describing: rightElementsDataId))")
                }
            }

            // Closes after the search, whichever branch ran.
            IosRealm.close()

            return Pair(newRightElementsDataId, newPhotoCount)
        }

        /**
         * Returns the bodyDesignId of the first body design tied to this cover, or null if none is
         * tied to it.
         */
        fun getBodyDesignRelatedToCoverDesign(coverDesignId: Int): Int? {
            val targetId = coverDesignId
            val bodyDesignList = Common.realm.where(bodyDesignElem::class.java).findAll()
            val targetBodyDesign = bodyDesignList.filter { it.coverDesignId == targetId }.firstOrNull()

            val bodyDesignId = targetBodyDesign?.bodyDesignId

            IosRealm.close()

            return bodyDesignId
        }

        /**
         * A bodyDesignId with no record throws from the !! below; callers must pass an existing
         * id.
         */
        fun getCoverDesignRelatedToBodyDesign(bodyDesignId: Int): Int? {
            val targetId = bodyDesignId
            val bodyDesignList = Common.realm.where(bodyDesignElem::class.java).findAll()
            // 本文デザインが見つからない場合はcrash
            val targetBodyDesign = bodyDesignList.filter { it.bodyDesignId == targetId }.firstOrNull()!!

            val coverDesignId = targetBodyDesign.coverDesignId

            IosRealm.close()

            // Treats 0 as "no linked cover", matching the coverDesignId 0 rule used when filtering
            // body designs.
            if (coverDesignId == 0) {
                return null
            } else {
                return coverDesignId
            }

        }

        /**
         * Maps a layout id to the matching yokubari layout's id for a given size. A source layout
         * that has the id as a left id takes precedence over one that has it as a right id, and
         * the returned id comes from the same side.
         */
        fun getYokubariBodyLayoutId(rakurakuLayoutId: String, size: String): String? {

            val allLayoutList = Common.realm.where(bodyLayoutElem::class.java).findAll()

            // find returns the first layout in findAll order, so if several layouts hold the id,
            // only the first is used.
            var rakurakuLayout = allLayoutList.find { it.layoutOfElements.any { element -> element.elementsDataId?.left == rakurakuLayoutId }}
            val rightRakurakuLayout = allLayoutList.find { it.layoutOfElements.any { element -> element.elementsDataId?.right == rakurakuLayoutId }}
            var yokubariLayout: bodyLayoutElem?

            if (rakurakuLayout != null) {
                // A match needs a yokubari course code plus the same pictureFrameCount and
                // pictureRatio as the source. The answer is null when no such layout exists or it
                // has no element for size.
                yokubariLayout = allLayoutList.find {
                    it.pictureFrameCount == rakurakuLayout?.pictureFrameCount && it.courseCode == Cource.yokubari.rawValue && it.pictureRatio == rakurakuLayout?.pictureRatio
                }
                return yokubariLayout?.layoutOfElements?.find { it.sizeCode == size }?.elementsDataId?.left
            } else if (rightRakurakuLayout != null) {
                yokubariLayout = allLayoutList.find {
                    it.pictureFrameCount == rightRakurakuLayout?.pictureFrameCount && it.courseCode == Cource.yokubari.rawValue && it.pictureRatio == rightRakurakuLayout?.pictureRatio
                }
                return yokubariLayout?.layoutOfElements?.find { it.sizeCode == size }?.elementsDataId?.right
            } else {
                return null
            }

        }

        /**
         * One category with its cover designs; lists built by getCategoryAndCoverDesignList are
         * never empty.
         */
        class getCategoryAndCoverDesignListReturnObject (
            val category: categoryListElem,
            val designList: List<coverDesignElem>,
        )

        /**
         * One category with its body designs, filtered by the selected cover and never empty.
         */
        class getCategoryAndBodyDesignListReturnObject (
            val category: categoryListElem,
            val designList: List<bodyDesignElem>,
        )

        /**
         * One stamp genre, or "all", with its stamps sorted by genreOrder, then order.
         */
        class getGanreAndStampListReturnObject (
            val genre: String,
            val stampList: List<stampMasterElem>,
        )

    }

}
