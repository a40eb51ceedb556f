/*
 * Holds the four identifiers parsed from the create-cart JSON response.
 */
package jp.co.synorio.digipriphotobook.api

data class CreateCartApiResult(
        val albumId: String,
        val cartAdminId: Int,
        val cartDetailId: Int,
        val cartSetId: Int
)
