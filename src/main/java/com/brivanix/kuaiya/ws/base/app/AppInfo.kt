/*
 * A stateless object over the package manager, reached through the application context in
 * AppContext, so it needs AppContext.init to have run first. Members about apk files go through
 * ApkUtil.getPackageInfo. When the file cannot be read they return -1, null, an empty string or
 * the file name. Members that take a package name or an apk path first reduce it to a package name
 * with packageNameOf, and every activity start goes through startActivity.
 */
package com.brivanix.kuaiya.ws.base.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import java.io.File
import java.util.Locale

/**
 * This app's own name, version and apk, and the installed apps and apk files it deals with.
 * App records may hold a package name or an app's apk path; both are accepted where noted.
 */
object AppInfo {

    private val context: Context
        get() = AppContext.getInstance().context

    private val ownInfo: PackageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    @JvmStatic
    val appName: String
        get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    val versionName: String
        get() = ownInfo.versionName ?: ""

    @JvmStatic
    val versionCode: Int
        get() = ApkUtil.versionCodeOf(ownInfo).toInt()

    @JvmStatic
    val packageName: String
        get() = context.packageName

    /** This app's own apk. */
    @JvmStatic
    val apkPath: String
        get() = context.applicationInfo.sourceDir

    /** The AirPush build keeps its files under "AirPush", the others under "ZapyaWebShare". */
    @JvmStatic
    val isAirPush: Boolean
        get() = packageName.toLowerCase(Locale.US).contains("airpush")

    /**
     * True when this install replaced an earlier version, which is the only way a directory of
     * the old layout can be on the device.
     */
    @JvmStatic
    fun needsLegacyMigration(): Boolean {
        val info = ownInfo
        // The two times are equal on a fresh install and differ after any update, so an install
        // made after uninstalling counts as fresh.
        return info.firstInstallTime != info.lastUpdateTime
    }

    @JvmStatic
    fun getVersionName(apk: File): String = ApkUtil.getPackageInfo(apk.absolutePath)?.versionName ?: ""

    /** The apk's version code, -1 when the file is not a readable apk. */
    @JvmStatic
    fun getVersionCode(apk: File): Long {
        val info = ApkUtil.getPackageInfo(apk.absolutePath) ?: return -1
        return ApkUtil.versionCodeOf(info)
    }

    @JvmStatic
    fun getPackageName(apk: File): String? = ApkUtil.getPackageInfo(apk.absolutePath)?.packageName

    /** The installed version code of the package, -1 when it is not installed. */
    @JvmStatic
    fun getInstalledVersionCode(pkg: String): Long {
        return try {
            // NameNotFoundException is the package manager's answer for a package that is not
            // installed; it becomes -1, the value isInstalled tests against.
            ApkUtil.versionCodeOf(context.packageManager.getPackageInfo(pkg, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }

    /** The installed app's label, kept in [AppLabelCache] once loaded. */
    @JvmStatic
    fun getAppLabel(pkg: String): String {
        // A cached label is returned without touching the package manager. A package that is not
        // installed returns its own name and is not cached, so a later install is picked up.
        AppLabelCache.getLabel(pkg)?.let { return it }
        val pm = context.packageManager
        val label = try {
            pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return pkg
        }
        AppLabelCache.setLabel(pkg, label)
        return label
    }

    /** The label stored in the apk at the path, or the file name when it cannot be read. */
    @JvmStatic
    fun getDisplayName(path: String): String {
        // Falls back to the bare file name, such as app.apk, when the archive cannot be parsed.
        val appInfo = ApkUtil.getPackageInfo(path)?.applicationInfo ?: return File(path).name
        return appInfo.loadLabel(context.packageManager).toString()
    }

    /** The icon stored in the apk at the path; null when it cannot be read. */
    @JvmStatic
    fun getApkIcon(path: String): Bitmap? {
        val appInfo = ApkUtil.getPackageInfo(path)?.applicationInfo ?: return null
        val drawable = appInfo.loadIcon(context.packageManager)
        // A bitmap drawable already holds a bitmap, which is returned as it is; other drawables,
        // such as vector or adaptive icons, are drawn into a new ARGB bitmap.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Drawables without an intrinsic size report -1; the minimum of 1 keeps createBitmap from
        // getting a size it rejects.
        val width = Math.max(drawable.intrinsicWidth, 1)
        val height = Math.max(drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The current apk path of an app given by package name or by an apk path. A stored path that
     * no longer exists (the app was updated and moved) is mapped to the app's current apk; when the
     * app is not installed the argument comes back unchanged.
     */
    @JvmStatic
    fun resolvePath(pkgOrPath: String): String {
        // An existing path wins even if it is not an apk. Otherwise
        // /data/app/com.example.app-1/base.apk, gone after an update, reduces to com.example.app
        // and then to that package's current sourceDir.
        if (File(pkgOrPath).exists()) {
            return pkgOrPath
        }
        val pkg = packageNameOf(pkgOrPath) ?: return pkgOrPath
        return try {
            context.packageManager.getApplicationInfo(pkg, 0).sourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            pkgOrPath
        }
    }

    /** Whether the app, given by package name or apk path, is installed. */
    @JvmStatic
    fun isInstalled(pkgOrPath: String): Boolean {
        val pkg = packageNameOf(pkgOrPath) ?: return false
        return getInstalledVersionCode(pkg) >= 0
    }

    /** Whether the apk's app is installed, in any version. */
    @JvmStatic
    fun isInstalled(apk: File): Boolean = isInstalled(apk.absolutePath)

    /** Starts the app, given by package name or apk path; nothing happens when it has no launcher. */
    @JvmStatic
    fun launch(pkgOrPath: String) {
        val pkg = packageNameOf(pkgOrPath) ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return
        startActivity(intent)
    }

    /** Starts the installed app of the apk. */
    @JvmStatic
    fun launch(apk: File) = launch(apk.absolutePath)

    /** Hands the apk to the system installer. */
    @JvmStatic
    fun install(apk: File) = AppSettingsUtil.openFile(apk)

    /** Asks the system to uninstall the package. */
    @JvmStatic
    fun uninstall(pkg: String) = startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$pkg")))

    /**
     * A package name as it is, else the package of the apk at the path, else the package named by
     * the app directory of an old apk path: /data/app/<package>-<suffix>/base.apk.
     */
    private fun packageNameOf(pkgOrPath: String): String? {
        // Anything without a path separator is taken unchanged as a package name, so a bare file
        // name such as app.apk is treated as one.
        if (!pkgOrPath.contains(File.separatorChar)) {
            return pkgOrPath
        }
        ApkUtil.getPackageInfo(pkgOrPath)?.let { return it.packageName }
        val file = File(pkgOrPath)
        // For /data/app/com.example.app-1/base.apk the directory name com.example.app-1 is used,
        // and for /sdcard/com.example.app.apk the suffix is dropped. substringBefore then cuts at
        // the first dash, or keeps the whole name when there is none.
        val name = if (file.name == "base.apk") file.parentFile?.name else file.name.removeSuffix(".apk")
        return name?.substringBefore('-')
    }

    private fun startActivity(intent: Intent) {
        // The context here is the application context, not an activity, and starting an activity
        // from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A missing handler, such as no app for ACTION_DELETE, is printed and ignored instead of
        // reaching the caller.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
