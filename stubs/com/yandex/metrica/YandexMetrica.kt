// Stand-in for AppMetrica (com.yandex.metrica), an analytics service not served here: only the
// members the app calls. It sends nothing.
package com.yandex.metrica

import android.app.Application
import android.content.Context

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    fun activate(context: Context, config: YandexMetricaConfig) {}

    fun enableActivityAutoTracking(application: Application) {}
}
