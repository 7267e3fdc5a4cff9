/*
 * Bridges a Flutter method channel to AMap search services: keyword POI search, forward geocoding,
 * input tips and reverse geocoding. Dart calls arrive in onMethodCall, which starts an
 * asynchronous SDK request with this object as listener and leaves the call's Result unanswered.
 * Each listener callback formats its answer and pushes it back with invokeMethod under a separate
 * result name. POI and reverse-geocode results share FLUTTER_POI_RESULT and the builder field,
 * input tips go to FLUTTER_INPUT_TIPS_RESULT, and forward geocoding sends a latitude/longitude map
 * to FLUTTER_GEOCODE_RESULT. List results travel as a hand-built JSON array string under the key
 * "data", with text fields passed through escape.
 */
package com.quanora.quanora_honghu.gaode

import android.content.Context
import android.util.Log

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.geocoder.AoiItem
import com.amap.api.services.geocoder.BusinessArea
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeRoad
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.amap.api.services.road.Crossroad

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import org.json.JSONObject

/**
 * One instance serves as channel handler and as listener for all three SDK searches, so every
 * asynchronous answer comes back to the callbacks below. Creating it registers the handler on the
 * messenger right away.
 */
class GaodeMethodChannel(messenger: BinaryMessenger, context: Context) : MethodCallHandler,
    PoiSearchV2.OnPoiSearchListener,
    GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {
    /**
     * Shared by onPoiSearched and onRegeocodeSearched. Each callback empties it before use, so
     * text from an earlier result never leaks into the next one.
     */
    private val builder: StringBuilder
    /**
     * The first, third and sixth of these names are accepted from Dart in onMethodCall, along with
     * FLUTTER_SEARCH. The *_RESULT names are only used when pushing answers back to Dart, so both
     * sides must spell them identically.
     */
    private val FLUTTER_LATLON = "FLUTTER_LATLON"
    private val FLUTTER_SEARCH = "FLUTTER_SEARCH"
    private val FLUTTER_INPUT_TIPS = "FLUTTER_INPUT_TIPS"
    private val FLUTTER_INPUT_TIPS_RESULT = "FLUTTER_INPUT_TIPS_RESULT"
    private val FLUTTER_POI_RESULT = "FLUTTER_POI_RESULT"
    private val FLUTTER_GEOCODE = "FLUTTER_GEOCODE"
    private val FLUTTER_GEOCODE_RESULT = "FLUTTER_GEOCODE_RESULT"
    private lateinit var mChannel: MethodChannel
    /**
     * Replaced by a fresh instance on every geocode or reverse-geocode request, with this object
     * set as its listener each time.
     */
    private lateinit var mGeocodeSearch: GeocodeSearch
    /**
     * Passed as the category argument of every keyword query built in onMethodCall.
     */
    private val POI_CATEGORY = ""
    private lateinit var mContext: Context

    /**
     * initChannel runs first so mChannel is set before any callback can call invokeMethod on it.
     */
    init {
        initChannel(messenger)
        mContext = context
        builder = StringBuilder()
    }

    /**
     * The Dart side must open a MethodChannel with the same CHANNEL_NAME for its calls to reach
     * onMethodCall.
     */
    private fun initChannel(messenger: BinaryMessenger) {
        mChannel = MethodChannel(messenger, CHANNEL_NAME)
        mChannel.setMethodCallHandler(this)
    }

    /**
     * For the four handled names the Result is never completed here. The data reaches Dart later
     * as a separate invokeMethod from the matching callback, so Dart has to listen for the
     * *_RESULT methods rather than await this call.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        val methodName = call.method

        Log.d("TAG", "--------------------methodName：$methodName")
        when (methodName) {
            FLUTTER_SEARCH -> {
                // 关键字搜索
                val searchContent = call.argument<String>("searchContent") ?: ""
                val city = call.argument<String>("city") ?: ""

                // Missing arguments default to empty strings, so a query is still built and sent.
                try {
                    val query = PoiSearchV2.Query(searchContent, POI_CATEGORY, city)
                    // cityLimit keeps results inside the given city. A single page is requested,
                    // with at most 15 items, so onPoiSearched never sees more than that.
                    query.cityLimit = true
                    query.pageSize = 15
                    query.pageNum = 0
                    val poiSearchV2 = PoiSearchV2(mContext, query)
                    poiSearchV2.setOnPoiSearchListener(this)
                    // The answer arrives in onPoiSearched. If building or starting the search
                    // throws, the catch sends "[]" at once, so Dart still gets exactly one
                    // FLUTTER_POI_RESULT.
                    poiSearchV2.searchPOIAsyn()
                } catch (e: Exception) {
                    // 搜索失败时返回空结果
                    poiResultSend("[]")
                }
            }

            FLUTTER_GEOCODE -> {
                // 正向地理编码 - 根据地址获取经纬度
                val address = call.argument<String>("name") ?: ""

                try {
                    // The answer arrives in onGeocodeSearched. An exception here sends (0.0, 0.0),
                    // the same values a failed or empty lookup produces.
                    mGeocodeSearch = GeocodeSearch(mContext)
                    mGeocodeSearch.setOnGeocodeSearchListener(this)
                    val query = GeocodeQuery(address, "")
                    mGeocodeSearch.getFromLocationNameAsyn(query)
                } catch (e: Exception) {
                    Log.e("TAG", "正向地理编码失败: " + e.message)
                    // 返回空结果
                    sendGeocodeResult(0.0, 0.0)
                }
            }

            FLUTTER_INPUT_TIPS -> {
                // 获取输入提示
                val newText = call.argument<String>("newText") ?: ""
                val city = call.argument<String>("city") ?: ""

                try {
                    // cityLimit restricts tips to the given city. The reply comes through
                    // onGetInputtips, and a thrown exception sends "[]" on
                    // FLUTTER_INPUT_TIPS_RESULT instead.
                    val inputquery = InputtipsQuery(newText, city)
                    inputquery.cityLimit = true
                    val inputTips = Inputtips(mContext, inputquery)
                    inputTips.setInputtipsListener(this)
                    inputTips.requestInputtipsAsyn()
                } catch (e: Exception) {
                    Log.e("TAG", "输入提示请求失败: " + e.message)
                    inputTipsResultSend("[]")
                }
            }

            FLUTTER_LATLON -> {
                // 逆地理编码
                val latitude = call.argument<Double>("latitude") ?: 0.0
                val longitude = call.argument<Double>("longitude") ?: 0.0

                try {
                    mGeocodeSearch = GeocodeSearch(mContext)
                    mGeocodeSearch.setOnGeocodeSearchListener(this)
                    val latLonPoint = LatLonPoint(latitude, longitude)
                    // Uses a 50 radius and AMap coordinates. The reply goes through
                    // onRegeocodeSearched, which posts on the same FLUTTER_POI_RESULT name as
                    // keyword search. Its object carries a mapClick field that keyword results do
                    // not have.
                    val regeoQuery = RegeocodeQuery(latLonPoint, 50f, GeocodeSearch.AMAP)
                    mGeocodeSearch.getFromLocationAsyn(regeoQuery)
                } catch (e: Exception) {
                    Log.e("TAG", "逆地理编码失败: " + e.message)
                    // On failure Dart receives "[]" on the POI result name, the same as when
                    // onRegeocodeSearched finds nothing.
                    poiResultSend("[]")
                }
            }

            else -> {
                // Any other method name is reported back to Dart as not implemented.
                result.notImplemented()
            }
        }

        // 异步处理 直接返回
    }

    /**
     * Builds the JSON array text by hand, one object per POI. Every value, including latitude and
     * longitude, is written inside quotes, so Dart receives strings. Each object ends with "},"
     * and after the last one that comma is deleted. Example: two POIs give "[{...},{...}]", and
     * zero POIs skip the loop and give "[]".
     */
    override fun onPoiSearched(poiResult: PoiResultV2?, rCode: Int) {
        builder.delete(0, builder.length)
        builder.append("[")
        // Any rCode other than CODE_AMAP_SUCCESS, or a null result or query, still sends an empty
        // array "[]" rather than nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.query != null) {
                val pois: ArrayList<PoiItemV2> = poiResult.pois
                for (i in pois.indices) {
                    val item = pois[i]
                    builder.append("{")
                    // cityCode and provinceCode are written unescaped, while every name-like field
                    // goes through escape.
                    builder.append("\"cityCode\": \"" + item.cityCode)
                    builder.append("\",")
                    builder.append("\"cityName\": \"" + escape(item.cityName))
                    builder.append("\",")
                    builder.append("\"provinceName\": \"" + escape(item.provinceName))
                    builder.append("\",")
                    builder.append("\"title\": \"" + escape(item.title))
                    builder.append("\",")
                    builder.append("\"adName\": \"" + escape(item.adName))
                    builder.append("\",")
                    builder.append("\"provinceCode\": \"" + item.provinceCode)
                    builder.append("\",")
                    builder.append("\"latitude\": \"" + item.latLonPoint.latitude)
                    builder.append("\",")
                    builder.append("\"snippet\": \"" + escape(item.snippet))
                    builder.append("\",")
                    builder.append("\"longitude\": \"" + item.latLonPoint.longitude)
                    builder.append("\"")
                    builder.append("},")
                    // Removes only the trailing comma of the final object, which keeps the array
                    // valid.
                    if (i == pois.size - 1) {
                        builder.deleteCharAt(builder.length - 1)
                    }
                }
            }
        }
        builder.append("]")
        // Sent before logging, so the log shows exactly what Dart received.
        poiResultSend(builder.toString())
        Log.d("TAG-builder", builder.toString())
    }

    /**
     * Required by the listener interface. Single-item searches are never started here, so it has
     * nothing to do.
     */
    override fun onPoiItemSearched(poiItem: PoiItemV2?, rCode: Int) {
        //单个poi查询结果回调，该接口暂不用实现。
    }

    /**
     * Produces an array holding at most one object. Nullable address fields are replaced by ""
     * before escaping, so absent values appear as empty strings instead of the text null.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        builder.delete(0, builder.length)
        builder.append("[")
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                val regeocodeAddress = result.regeocodeAddress
                if (regeocodeAddress != null) {
                    // 构建详细的地址描述
                    val detailedAddress =
                        buildDetailedAddress(regeocodeAddress)
                    builder.append("{")
                    builder.append("\"cityCode\": \"" + (if (regeocodeAddress.cityCode != null) regeocodeAddress.cityCode else ""))
                    builder.append("\",")
                    builder.append("\"cityName\": \"" + escape(if (regeocodeAddress.city != null) regeocodeAddress.city else ""))
                    builder.append("\",")
                    // Fixed value that marks this object as coming from reverse geocoding rather
                    // than keyword search.
                    builder.append("\"mapClick\": \"" + "1")
                    builder.append("\",")
                    builder.append("\"provinceName\": \"" + escape(if (regeocodeAddress.province != null) regeocodeAddress.province else ""))
                    builder.append("\",")
                    builder.append("\"title\": \"" + escape(if (regeocodeAddress.formatAddress != null) regeocodeAddress.formatAddress else ""))
                    builder.append("\",")
                    builder.append("\"adName\": \"" + escape(if (regeocodeAddress.township != null) regeocodeAddress.township else ""))
                    builder.append("\",")
                    // Latitude and longitude come from the query point, which holds the
                    // coordinates Dart sent, not a position from the resolved address.
                    builder.append("\"latitude\": \"" + result.regeocodeQuery.point.latitude)
                    builder.append("\",")
                    builder.append("\"snippet\": \"" + escape(detailedAddress))
                    builder.append("\",")
                    builder.append("\"longitude\": \"" + result.regeocodeQuery.point.longitude)
                    builder.append("\",")
                    // 添加所有有用的属性
                    builder.append("\"street\": \"" + escape(regeocodeAddress.streetNumber?.street ?: ""))
                    builder.append("\",")
                    builder.append("\"number\": \"" + escape(regeocodeAddress.streetNumber?.number ?: ""))
                    builder.append("\",")
                    builder.append("\"neighborhood\": \"" + escape(if (regeocodeAddress.neighborhood != null) regeocodeAddress.neighborhood else ""))
                    builder.append("\",")
                    builder.append("\"building\": \"" + escape(if (regeocodeAddress.building != null) regeocodeAddress.building else ""))
                    builder.append("\",")
                    // With a street number present, its numeric distance is turned into text by
                    // string concatenation. Without one, the field is empty.
                    builder.append("\"distance\": \"" + (if (regeocodeAddress.streetNumber != null) regeocodeAddress.streetNumber.distance else ""))
                    builder.append("\",")
                    builder.append("\"direction\": \"" + (regeocodeAddress.streetNumber?.direction ?: ""))
                    builder.append("\",")
                    // 添加adCode和country
                    builder.append("\"adCode\": \"" + (if (regeocodeAddress.adCode != null) regeocodeAddress.adCode else ""))
                    builder.append("\",")
                    builder.append("\"country\": \"" + escape(if (regeocodeAddress.country != null) regeocodeAddress.country else ""))
                    builder.append("\",")
                    // 添加属性：countryCode、towncode、crossroads、roads、pois、aois、businessAreas
                    builder.append("\"countryCode\": \"" + (if (regeocodeAddress.countryCode != null) regeocodeAddress.countryCode else ""))
                    builder.append("\",")
                    builder.append("\"towncode\": \"" + (if (regeocodeAddress.towncode != null) regeocodeAddress.towncode else ""))
                    builder.append("\",")
                    // Each list is flattened by its build* helper into one semicolon-joined string
                    // and then escaped, so Dart receives plain strings rather than nested arrays.
                    builder.append("\"crossroads\": \"" + escape(buildCrossroadsInfo(regeocodeAddress.crossroads)))
                    builder.append("\",")
                    builder.append("\"roads\": \"" + escape(buildRoadsInfo(regeocodeAddress.roads)))
                    builder.append("\",")
                    builder.append("\"pois\": \"" + escape(buildPoisInfo(regeocodeAddress.pois)))
                    builder.append("\",")
                    builder.append("\"aois\": \"" + escape(buildAoisInfo(regeocodeAddress.aois)))
                    builder.append("\",")
                    builder.append("\"businessAreas\": \"" + escape(buildBusinessAreasInfo(regeocodeAddress.businessAreas)))
                    builder.append("\"")
                    builder.append("}")
                }
            }
        }
        // Any non-success code or null result reaches this point with nothing added and sends
        // "[]".
        builder.append("]")
        poiResultSend(builder.toString())
        Log.d("TAG-builder", builder.toString())
    }

    /**
     * 构建详细的地址描述
     */
    private fun buildDetailedAddress(regeocodeAddress: RegeocodeAddress): String {
        val detailedAddress = StringBuilder()
        val streetNumber = regeocodeAddress.streetNumber
        val formatAddress = regeocodeAddress.formatAddress
        // 构建详细的地址描述
        if (formatAddress != null) {
            detailedAddress.append(formatAddress)
        }

        // 添加距离和方向信息
        val crossroads = regeocodeAddress.crossroads
        // Only the first crossroad is described here. buildCrossroadsInfo covers the whole list
        // for the separate crossroads field.
        if (crossroads != null && !crossroads.isEmpty()) {
            val firstCrossroad = crossroads[0]
            if (detailedAddress.length > 0) {
                detailedAddress.append("与")
            }
            // 使用第一个和第二个道路名称构建路口描述
            val firstRoadName =
                if (firstCrossroad.firstRoadName != null) firstCrossroad.firstRoadName else ""
            val secondRoadName =
                if (firstCrossroad.secondRoadName != null) firstCrossroad.secondRoadName else ""
            if (firstRoadName.isNotEmpty() && secondRoadName.isNotEmpty()) {
                detailedAddress.append(firstRoadName + "与" + secondRoadName + "交叉")
            }
            // A distance of zero or less is left out. A positive value is truncated to whole
            // metres.
            if (firstCrossroad.distance > 0) {
                detailedAddress.append(firstCrossroad.distance.toInt().toString() + "米")
            }
            if (firstCrossroad.direction != null && !firstCrossroad.direction.isEmpty()) {
                detailedAddress.append(firstCrossroad.direction)
            }
        }

        // 添加邻域信息
        if (regeocodeAddress.neighborhood != null && !regeocodeAddress.neighborhood.isEmpty()) {
            if (detailedAddress.length > 0) {
                detailedAddress.append(" ")
            }
            detailedAddress.append(regeocodeAddress.neighborhood)
        }
        return if (detailedAddress.length == 0) {
            if (regeocodeAddress.formatAddress != null) regeocodeAddress.formatAddress else ""
        } else {
            detailedAddress.toString()
        }
    }

    /**
     * 构建路口信息
     */
    private fun buildCrossroadsInfo(crossroads: MutableList<Crossroad>?): String {
        if (crossroads == null || crossroads.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (crossroad in crossroads) {
            if (builder.length > 0) {
                builder.append(";")
            }
            val firstRoadName =
                if (crossroad.firstRoadName != null) crossroad.firstRoadName else ""
            val secondRoadName =
                if (crossroad.secondRoadName != null) crossroad.secondRoadName else ""
            if (firstRoadName.isNotEmpty() && secondRoadName.isNotEmpty()) {
                builder.append(firstRoadName + "与" + secondRoadName + "交叉")
            }
            if (crossroad.distance > 0) {
                builder.append(crossroad.distance.toInt().toString() + "米")
            }
            if (crossroad.direction != null && !crossroad.direction.isEmpty()) {
                builder.append(crossroad.direction)
            }
        }
        return builder.toString()
    }

    /**
     * 构建道路信息
     */
    private fun buildRoadsInfo(roads: MutableList<RegeocodeRoad>?): String {
        if (roads == null || roads.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        // Each road contributes its name, then its truncated distance in metres, then its
        // direction. For example, R at 12.9 facing 西 becomes "R12米西".
        for (road in roads) {
            if (builder.length > 0) {
                builder.append(";")
            }
            if (road.name != null && !road.name.isEmpty()) {
                builder.append(road.name)
            }
            if (road.distance > 0) {
                builder.append(road.distance.toInt().toString() + "米")
            }
            if (road.direction != null && !road.direction.isEmpty()) {
                builder.append(road.direction)
            }
        }
        return builder.toString()
    }

    /**
     * 构建POI信息
     */
    private fun buildPoisInfo(pois: MutableList<PoiItem>?): String {
        if (pois == null || pois.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (poi in pois) {
            if (builder.length > 0) {
                builder.append(";")
            }
            if (poi.title != null && !poi.title.isEmpty()) {
                builder.append(poi.title)
            }
            // The distance is appended with toString directly, without the toInt step that the
            // crossroad and road helpers apply.
            if (poi.distance > 0) {
                builder.append(poi.distance.toString() + "米")
            }
            if (poi.direction != null && !poi.direction.isEmpty()) {
                builder.append(poi.direction)
            }
        }
        return builder.toString()
    }

    /**
     * 构建AOI信息
     */
    private fun buildAoisInfo(aois: MutableList<AoiItem>?): String {
        // Lists area names with their area followed by the square-metre suffix, separated by ";".
        // A null or non-positive area is omitted.
        if (aois == null || aois.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (aoi in aois) {
            if (builder.length > 0) {
                builder.append(";")
            }
            if (aoi.aoiName != null && !aoi.aoiName.isEmpty()) {
                builder.append(aoi.aoiName)
            }
            if (aoi.aoiArea != null && aoi.aoiArea > 0) {
                builder.append(aoi.aoiArea.toString() + "平方米")
            }
        }
        return builder.toString()
    }

    /**
     * 构建商圈信息
     */
    private fun buildBusinessAreasInfo(businessAreas: MutableList<BusinessArea>?): String {
        if (businessAreas == null || businessAreas.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        // Only business-area names are kept. A separator is added before an entry only when
        // earlier entries wrote text.
        for (ba in businessAreas) {
            if (builder.length > 0) {
                builder.append(";")
            }
            if (ba.name != null && !ba.name.isEmpty()) {
                builder.append(ba.name)
            }
        }
        return builder.toString()
    }

    /**
     * 转义 JSON 字符串中的引号、反斜杠和控制字符，使拼出的结果仍是合法 JSON
     */
    private fun escape(text: Any?): String =
        JSONObject.quote(text.toString()).let { it.substring(1, it.length - 1) }

    /**
     * 正向地理编码结果回调
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.geocodeAddressList != null && !result.geocodeAddressList.isEmpty()) {
                val geocodeAddress = result.geocodeAddressList[0]
                val latLonPoint = geocodeAddress.latLonPoint
                sendGeocodeResult(latLonPoint.latitude, latLonPoint.longitude)
            } else {
                sendGeocodeResult(0.0, 0.0)
            }
        } else {
            sendGeocodeResult(0.0, 0.0)
        }
    }

    /**
     * 发送地理编码结果到Flutter
     */
    private fun sendGeocodeResult(latitude: Double, longitude: Double) {
        // The standard Flutter codec delivers these as a map of doubles, which is different from
        // the string payload the other result methods use.
        val data = HashMap<String, Any>()
        data["latitude"] = latitude
        data["longitude"] = longitude

        // Dart's reply to this push is ignored, since all three handlers are empty.
        mChannel.invokeMethod(FLUTTER_GEOCODE_RESULT, data, object : Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }

    /**
     * 输入提示结果回调
     */
    override fun onGetInputtips(tips: MutableList<Tip>?, rCode: Int) {

        val builder = StringBuilder()
        builder.append("[")

        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            tips?.let { tipList ->
                for (i in tipList.indices) {
                    val tip = tipList[i]

                    // Build JSON string
                    builder.append("{")
                    // Name, address and district are escaped so they do not end the JSON string
                    // early. adcode is written unescaped.
                    builder.append("\"name\": \"" + (if (tip.name != null) escape(tip.name) else ""))
                    builder.append("\",")
                    builder.append("\"address\": \"" + (if (tip.address != null) escape(tip.address) else ""))
                    builder.append("\",")
                    builder.append("\"district\": \"" + (if (tip.district != null) escape(tip.district) else ""))
                    builder.append("\",")
                    builder.append("\"adcode\": \"" + (if (tip.adcode != null) tip.adcode else ""))
                    builder.append("\",")
                    builder.append("\"latitude\": \"" + (if (tip.point != null) tip.point.latitude else ""))
                    builder.append("\",")
                    builder.append("\"longitude\": \"" + (if (tip.point != null) tip.point.longitude else ""))
                    builder.append("\"}")

                    // Add comma if not last item
                    if (i < tipList.size - 1) {
                        builder.append(",")
                    }
                }
            }
        }

        builder.append("]")
        inputTipsResultSend(builder.toString())
        Log.d("TAG-inputtips", builder.toString())
    }


    /**
     * Wraps the JSON text under the key "data". Dart's reply to the push is only logged.
     */
    private fun inputTipsResultSend(data: String) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["data"] = data
        mChannel.invokeMethod(FLUTTER_INPUT_TIPS_RESULT, map, object : Result {
            override fun success(result: Any?) {
                Log.d("TAG", "输入提示结果发送成功: $result")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(
                    "TAG",
                    "输入提示结果发送失败: $errorCode --- $errorMessage --- $errorDetails"
                )
            }

            override fun notImplemented() {
                Log.d("TAG", "输入提示结果发送未实现")
            }
        })
    }

    /**
     * Shared by keyword search, reverse geocoding and their failure paths. All of them push their
     * text under "data" with the same FLUTTER_POI_RESULT name, so Dart handles them in one place.
     */
    private fun poiResultSend(data: String) {
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["data"] = data
        mChannel.invokeMethod(FLUTTER_POI_RESULT, map, object : Result {
            override fun success(result: Any?) {
                Log.d("TAG", result.toString())
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(
                    "TAG",
                    "errorCode：" + errorCode + " --- errorMessage：" + errorMessage + " --- errorDetails：" + errorDetails
                )
            }

            override fun notImplemented() {
                Log.d("TAG", "notImplemented")
            }
        })
    }

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        private const val CHANNEL_NAME = "gaode_method_channel"
    }
}
