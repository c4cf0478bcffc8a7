/*
 * Builds Retrofit builders whose base URL is the configured product address, always ending in a
 * slash.
 */
package com.brivanix.kuaiya.ws.component.http

import com.brivanix.kuaiya.ws.component.ServerConfig
import retrofit2.Retrofit

object RetrofitProvider {

	fun createBuilder(): Retrofit.Builder {
		return Retrofit.Builder()
				.baseUrl(getBaseUrl())
	}

	fun getBaseUrl(): String {
		val baseUrl = ServerConfig.getProductIp()
		return withTrailingSlash(baseUrl)
	}

	/**
	 * For example, "abc" becomes "abc/" and "abc/" is kept as is.
	 */
	fun withTrailingSlash(ip: String): String {
		return if (ip.endsWith("/")) {
			ip
		} else {
			"$ip/"
		}
	}
}
