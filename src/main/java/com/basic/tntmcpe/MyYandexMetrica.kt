/*
 * Custom Application that activates AppMetrica with a key-based config and turns on automatic
 * activity tracking when the process starts.
 */
package com.basic.tntmcpe

import android.app.Application

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MyYandexMetrica : Application()
    {
    override fun onCreate()
        {
        super.onCreate()
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
        }
    }
