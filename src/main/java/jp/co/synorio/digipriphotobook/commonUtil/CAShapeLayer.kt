/*
 * Declares an open subclass of CALayer that adds no members of its own.
 */
package jp.co.synorio.digipriphotobook.commonUtil

open class CAShapeLayer(): CALayer() {

}
