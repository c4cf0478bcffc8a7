/*
 * Turns a File into a Uri for other apps, choosing a plain file Uri or a FileProvider content Uri
 * by platform version and file location.
 */
package com.brivanix.kuaiya.ws.base.fileprovider

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider
import com.brivanix.kuaiya.ws.base.app.AppInfo
import com.brivanix.kuaiya.ws.base.compat.isAtLeastNougat
import java.io.File

class FileProviderHelper {
    companion object {
        /**
         * Built once, on first use, from the package name; it must match the provider authority
         * declared in the manifest.
         */
        private val authorityLazy = lazy {
            AppInfo.packageName + ".fileprovider"
        }

        val authority: String
            get() = authorityLazy.value

        fun toContentUri(context: Context, file: File): Uri {
            // A file Uri is used only below Nougat and outside the app's files and cache
            // directories; every other case goes through FileProvider.
            return if (!isAtLeastNougat() && !isInAppDirectory(context, file)) {
                Uri.fromFile(file)
            } else {
                FileProvider.getUriForFile(context, authority, file)
            }
        }

        private fun isInAppDirectory(context: Context, file: File): Boolean {
            val path = file.absolutePath
            return path.startsWith(context.filesDir.absolutePath)
                    || path.startsWith(context.cacheDir.absolutePath)
        }
    }
}
