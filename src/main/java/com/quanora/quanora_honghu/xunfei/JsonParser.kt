package com.quanora.quanora_honghu.xunfei

import org.json.JSONException
import org.json.JSONObject

/** Reads the text out of one iFlytek dictation result. */
object JsonParser {

    /** Joins, in order, the first candidate word (cw[0].w) of each entry of the result's ws array. */
    fun parseIatResult(json: String): String {
        val text = StringBuilder()
        try {
            val words = JSONObject(json).getJSONArray("ws")
            for (i in 0 until words.length()) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return text.toString()
    }
}
