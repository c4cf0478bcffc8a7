/*
 * Reads the resources' current locale and tests its language.
 */
@file:JvmName("LocaleUtils")

package com.brivanix.kuaiya.ws.base.compat

import com.brivanix.kuaiya.ws.base.AppContext
import java.util.Locale

/**
 * The locale the application resources currently use (follows ResourcesUtil.updateLocale).
 */
@Suppress("DEPRECATION")
fun getLocale(): Locale = AppContext.getInstance().context.resources.configuration.locale

/**
 * Compares only language codes, so any Chinese region or script variant counts.
 */
fun isChineseLocale(): Boolean = Locale.CHINESE.language == getLocale().language
