/*
 * Immutable group of stamps under one stampGenre, with an order value.
 */
package jp.co.synorio.digipriphotobook.model

@Suppress("ConstructorParameterNaming")
class stampCategoryModel(
        val order: Int,
        val stampGenre: String,
        val stamps: List<stampModel>
)
