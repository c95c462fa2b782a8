/*
 * Maps the stored "language" code to a Locale and applies it to a context's resources: 0 follows
 * the system, 1 is English, 2 Simplified Chinese, and 3 Traditional as zh-HK. changeLanguage
 * writes the code, then reads it back through getLanguageLocale. setConfiguration applies that
 * same locale to the application context and the JVM default, and does nothing for null.
 */
package com.solradex.android.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList

import java.util.Locale

object MultiLanguageUtil {
    fun changeLanguage(context: Context, language: Int) {
        MMKvUtil.kv.encode("language", language)
        // getLanguageLocale reads MMKV, so the encode must come first or the old locale is
        // applied.
        setAppLanguage(context, getLanguageLocale())
    }

    /**
     * 0 (follow the system locale) comes back as 0; any other code than 0, 1, 2 or 3 as 2.
     */
    fun getCurrentLanguageInt(): Int {
        // For a stored 5, the else branch gives "zh-Hans", which returns 2.
        val language = when (MMKvUtil.kv.decodeInt("language")) {
            0 -> return 0
            1 -> "en"
            2 -> "zh-Hans"
            3 -> "zh-Hant"
            else -> "zh-Hans"
        }
        return when (language) {
            "zh-Hans" -> 2
            "zh-Hant" -> 3
            "en" -> 1
            else -> 2
        }
    }

    /**
     * 根据保存的语言选择获取对应的 Locale
     */
    fun getLanguageLocale(): Locale {
        var locale: Locale
        when (MMKvUtil.kv.decodeInt("language")) {
            0 -> {
                // Takes the first entry of the system locale list, the user's top preference.
                locale = LocaleList.getDefault()[0]
            }
            1 -> {
                locale = Locale.US
            }
            2 -> {
                locale = Locale.SIMPLIFIED_CHINESE
            }
            3 -> {
                locale = Locale("zh", "HK")
            }
            else -> {
                locale = LocaleList.getDefault()[0]
            }
        }
        return locale
    }

    /**
     * 设置语言
     */
    fun setAppLanguage(context: Context, locale: Locale) {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        configuration.setLocale(locale)
        // Only this context's resources change; views already inflated keep their text.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun setConfiguration(context: Context?) {
        if (context == null) {
            return
        }
        val appContext = context.applicationContext
        val locale = getLanguageLocale()
        // Sets the process-wide default, so formatting elsewhere follows it too.
        Locale.setDefault(locale)
        val config = appContext.resources.configuration
        config.setLocale(locale)
        appContext.resources.updateConfiguration(config, appContext.resources.displayMetrics)
    }
}
