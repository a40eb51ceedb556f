/*
 * Declares what each page element exposes: a changeable page side and a fixed element type.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

interface ElementOnPage {
    var pagePosition: PageSideType
    val elementType : ElementType
}
