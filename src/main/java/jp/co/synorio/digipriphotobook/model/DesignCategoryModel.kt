/*
 * Holds a design category's order, its name and its designs.
 */
package jp.co.synorio.digipriphotobook.model

class DesignCategoryModel(val order: Int, val categoryName: String, val design: List<DesignModel>)
