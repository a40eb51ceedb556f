/*
 * Maps each entry point to an array of path segments; Top holds one empty string, while the others
 * hold two segments such as cart and amount.
 */
package jp.co.synorio.digipriphotobook.activity

enum class EntryPoint(val paths: Array<String>) {
    StartAddCart(
        arrayOf(
            "notification",
            "start_add_cart"
        )
    ),
    Cart(
        arrayOf(
            "cart",
            "amount"
        )
    ),
    Top(
        arrayOf(
            ""
        )
    ),
    News(
        arrayOf(
            "news",
            "index"
        )
    ),
    MyPage(
        arrayOf(
            "mypage",
            "index"
        )
    ),
}
