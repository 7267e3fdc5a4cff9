/*
 * Drives the AMap search handler on gaode_method_channel. One test sends real Dart calls through
 * the SDK in this JVM run; the others hand result objects straight to the handler's callbacks.
 * Each answer comes back as an invokeMethod call to Dart, which DartSide records, usually with a
 * JSON array string under data. The tests check how fields, escaping, distances and failure codes
 * map into that answer.
 */
package com.quanora.quanora_honghu

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.geocoder.AoiItem
import com.amap.api.services.geocoder.BusinessArea
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeRoad
import com.amap.api.services.geocoder.StreetNumber
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.amap.api.services.road.Crossroad
import com.quanora.quanora_honghu.gaode.GaodeMethodChannel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GaodeTest {
    private val channel = "gaode_method_channel"
    /**
     * receive records the app's calls on this channel, and every answer is read from those
     * records.
     */
    private val dart = DartSide().apply { receive(channel) }
    /** The app's own handler, to which the test hands the SDK's results as its server would. */
    private val gaode = dart.messenger.handlerOf(channel) as GaodeMethodChannel

    private fun lastData(method: String): JSONArray {
        val call = dart.received.last()
        assertEquals(method, call.method)
        return JSONArray(call.argument<String>("data"))
    }

    private fun lastPoint() = dart.received.last().arguments.let { it as Map<*, *> }.let { it["latitude"] to it["longitude"] }

    @Test
    fun throughTheSdkWithoutConsent() {
        // Without results from the SDK, a search and a nearby lookup each answer with an empty
        // array.
        dart.call(channel, "FLUTTER_SEARCH", mapOf("searchContent" to "咖啡", "city" to "武汉"))
        assertEquals(0, lastData("FLUTTER_POI_RESULT").length())
        dart.call(channel, "FLUTTER_LATLON", mapOf("latitude" to 30.5, "longitude" to 114.3))
        assertEquals(0, lastData("FLUTTER_POI_RESULT").length())

        dart.call(channel, "FLUTTER_GEOCODE", mapOf("name" to "武汉站"))
        assertEquals("FLUTTER_GEOCODE_RESULT", dart.received.last().method)
        // An unanswered geocode falls back to the point 0.0, 0.0.
        assertEquals(0.0 to 0.0, lastPoint())

        dart.call(channel, "FLUTTER_INPUT_TIPS", mapOf("newText" to "咖", "city" to "武汉"))
        // The tips answer arrives from another thread, so the looper runs until a fourth call
        // follows the three before it.
        dart.idleUntil { dart.received.size > 3 }
        assertEquals(0, lastData("FLUTTER_INPUT_TIPS_RESULT").length())
        assertTrue(dart.call(channel, "FLUTTER_UNKNOWN").notImplemented)
    }

    @Test
    fun poiSearchResultsBecomeAJsonArray() {
        val pois = ArrayList((1..2).map { i ->
            PoiItemV2("id$i", LatLonPoint(30.0 + i, 114.0), "\"店\"$i", "路\\$i").apply {
                cityCode = "027"; cityName = "武汉"; provinceName = "湖北"; adName = "洪山"; provinceCode = "420000"
            }
        })
        // With code 1000 the items are sent; compare the 1804 case below.
        gaode.onPoiSearched(PoiResultV2.createPagedResult(PoiSearchV2.Query("店", "", "武汉"), null, 1, pois), 1000)

        val data = lastData("FLUTTER_POI_RESULT")
        assertEquals(2, data.length())
        val second = data.getJSONObject(1)
        // Every field is sent as a string, so the second item's latitude, 30.0 + 2, arrives as
        // "32.0".
        assertEquals(listOf("027", "武汉", "湖北", "\"店\"2", "洪山", "420000", "32.0", "路\\2", "114.0"),
            listOf("cityCode", "cityName", "provinceName", "title", "adName", "provinceCode", "latitude", "snippet", "longitude")
                .map { second.getString(it) })

        // A null result with code 1804 still gets an answer, an empty array.
        gaode.onPoiSearched(null, 1804)
        assertEquals(0, lastData("FLUTTER_POI_RESULT").length())
    }

    @Test
    fun reverseGeocodeBecomesOneDetailedObject() {
        val address = RegeocodeAddress().apply {
            formatAddress = "A"; neighborhood = "N"; city = "武汉"; building = "\"B\"\\1"
            streetNumber = StreetNumber().apply { street = "S"; distance = 12f }
            crossroads = listOf(Crossroad().apply { firstRoadName = "X"; secondRoadName = "Y"; distance = 35.7f; direction = "东" })
            roads = listOf(RegeocodeRoad().apply { name = "R1"; distance = 5.2f }, RegeocodeRoad().apply { name = "R2" })
            pois = listOf(PoiItem("p", LatLonPoint(0.0, 0.0), "P1", "").apply { distance = 20; direction = "西" })
            aois = listOf(AoiItem().apply { setName("园区"); setArea(100f) }, AoiItem().apply { setName("广场") })
            businessAreas = listOf(BusinessArea().apply { name = "B1" }, BusinessArea().apply { name = "B2" })
        }
        val query = RegeocodeQuery(LatLonPoint(30.5, 114.3), 50f, GeocodeSearch.AMAP)
        gaode.onRegeocodeSearched(RegeocodeResult(query, address), 1000)

        val place = lastData("FLUTTER_POI_RESULT").getJSONObject(0)
        assertEquals("1", place.getString("mapClick"))
        // The snippet is the formatted address, the first crossroad's text, a space and the
        // neighborhood. The 35.7 meters show as 35, so the distance is cut, not rounded.
        assertEquals("A与X与Y交叉35米东 N", place.getString("snippet"))
        assertEquals("X与Y交叉35米东", place.getString("crossroads"))
        // Items are joined with semicolons. R1's 5.2 becomes 5, and R2, with no distance set,
        // shows only its name.
        assertEquals("R15米;R2", place.getString("roads"))
        assertEquals("P120米西", place.getString("pois"))
        // An area is printed as a float, 100.0, followed by its unit; an item with no area set
        // shows only its name.
        assertEquals("园区100.0平方米;广场", place.getString("aois"))
        assertEquals("B1;B2", place.getString("businessAreas"))
        assertEquals(listOf("30.5", "114.3", "S", "12.0", "", "\"B\"\\1"),
            listOf("latitude", "longitude", "street", "distance", "provinceName", "building").map { place.getString(it) })

        // An address with no fields set still yields one object, with empty strings in place of
        // the missing values.
        gaode.onRegeocodeSearched(RegeocodeResult(query, RegeocodeAddress()), 1000)
        val empty = lastData("FLUTTER_POI_RESULT").getJSONObject(0)
        assertEquals(listOf("", "", "", ""), listOf("title", "snippet", "street", "distance").map { empty.getString(it) })
    }

    @Test
    fun inputTipsAreEscapedJson() {
        val tips = mutableListOf(
            Tip().apply { name = "\"星\"巴克"; setPostion(LatLonPoint(30.5, 114.3)) },
            Tip().apply { name = "公交站"; address = "路口" }
        )
        gaode.onGetInputtips(tips, 1000)

        val data = lastData("FLUTTER_INPUT_TIPS_RESULT")
        assertEquals("\"星\"巴克", data.getJSONObject(0).getString("name"))
        assertEquals("30.5", data.getJSONObject(0).getString("latitude"))
        assertEquals("", data.getJSONObject(1).getString("latitude"))
        assertEquals("", data.getJSONObject(1).getString("longitude"))

        // The same tips with code 1804 give an empty array.
        gaode.onGetInputtips(tips, 1804)
        assertEquals(0, lastData("FLUTTER_INPUT_TIPS_RESULT").length())
    }

    @Test
    fun geocodeSendsTheFirstPoint() {
        // Two results, at latitudes 30.5 and 31.0; only the first point is sent.
        val addresses = listOf(30.5, 31.0).map { GeocodeAddress().apply { latLonPoint = LatLonPoint(it, 114.3) } }
        gaode.onGeocodeSearched(GeocodeResult(GeocodeQuery("武汉站", ""), addresses), 1000)
        assertEquals(30.5 to 114.3, lastPoint())

        // Code 1802 discards the results and sends 0.0, 0.0.
        gaode.onGeocodeSearched(GeocodeResult(GeocodeQuery("武汉站", ""), addresses), 1802)
        assertEquals(0.0 to 0.0, lastPoint())
    }
}
