/*
 * Each check is true on the named release and every later one, read from Build.VERSION.SDK_INT at
 * call time.
 */
package com.brivanix.kuaiya.ws.base.compat

import android.os.Build

fun isAtLeastJellyBeanMr1(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

fun isAtLeastLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun isAtLeastNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

fun isAtLeastOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
