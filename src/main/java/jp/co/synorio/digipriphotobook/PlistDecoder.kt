/*
 * Builds a Configuration from a property-list XML asset by matching each key to a setter through
 * reflection. Top-level keys fill the Configuration directly. The ApiPath key's nested container
 * fills an ApiPath object, which is then stored on the Configuration. Parse and setter errors are
 * logged through CrashAnalysisUtils and skipped, so the result keeps whatever fields were already
 * set.
 */
package jp.co.synorio.digipriphotobook

import android.util.Xml
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.getSetterName
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class PlistDecoder(val forResource: String) {
    fun decode(): Configuration {
        val configuration = Configuration()
        // use closes the asset stream when parsing ends, even after an exception.
        MyApp.applicationContext.resources.assets.open(forResource).use {
            val parser = Xml.newPullParser()
            try {
                parser.setInput(it, "UTF-8")
            } catch (e: XmlPullParserException) {
                CrashAnalysisUtils.logHandledException(e)
                print(e.message)
            }
            try {
                // xmlを解析してインスタンスを作る作業
                while (parser.eventType != XmlPullParser.END_DOCUMENT && (parser.eventType != XmlPullParser.START_TAG || parser.name != "dict")) {
                    parser.next()
                }
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "key") {
                        val name = parser.nextText()
                        if (name == "ApiPath") {
                            parser.nextTag()
                            // Stores the container's tag name so the loop below stops at its
                            // matching end tag.
                            val type = parser.name
                            val config = ApiPath()
                            while (parser.eventType != XmlPullParser.END_DOCUMENT && (parser.eventType != XmlPullParser.END_TAG || parser.name != type)) {
                                if (parser.name == "key") {
                                    val title = parser.nextText()
                                    try {
                                        // Moves past the key's end tag to the next start tag,
                                        // which is the value element.
                                        parser.next()
                                        while (parser.eventType != XmlPullParser.END_DOCUMENT && parser.eventType != XmlPullParser.START_TAG) {
                                            parser.next()
                                        }

                                        val clazz = config.javaClass
                                        // The setter must be declared on ApiPath itself and take
                                        // one String. A key without such a setter throws here and
                                        // is only logged.
                                        val setTitle = clazz.getDeclaredMethod(getSetterName(title), String::class.java)

                                        // nextText returns the value element's text, so numbers
                                        // and other types also arrive as strings.
                                        setTitle.invoke(config, parser.nextText())
                                    } catch (e: Exception) {
                                        CrashAnalysisUtils.logHandledException(e)
                                        print(e.message)
                                    }
                                }
                                parser.next()
                            }
                            configuration.apiPath = config
                        } else {
                            try {
                                parser.next()
                                while (parser.eventType != XmlPullParser.END_DOCUMENT && parser.eventType != XmlPullParser.START_TAG) {
                                    parser.next()
                                }

                                val clazz = configuration.javaClass
                                // Does the same lookup on Configuration for top-level keys, and a
                                // missing setter skips only that key.
                                val setName = clazz.getDeclaredMethod(getSetterName(name), String::class.java)

                                setName.invoke(configuration, parser.nextText())
                            } catch (e: Exception) {
                                CrashAnalysisUtils.logHandledException(e)
                                print(e.message)
                            }
                        }
                    }
                    parser.next()
                }
            } catch (e: Exception) {
                // An error at this level ends the scan, and the partly filled configuration is
                // still returned.
                CrashAnalysisUtils.logHandledException(e)
                print(e.message)
            }
        }
        return configuration
    }
}
