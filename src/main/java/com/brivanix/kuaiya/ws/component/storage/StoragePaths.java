/*
 * Lazily created singleton that builds the app's storage paths under a root folder on external
 * storage, whose name depends on AppInfo.isAirPush. Construction empties several cache and work
 * folders and, when legacy migration is required, renames the old webserver folder to the root.
 * Each getInstance call recreates the root and .cache folders if they are missing. Most getters
 * create their folder before returning the path.
 */
package com.brivanix.kuaiya.ws.component.storage;

import android.os.Environment;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.time.DateUtils;

import java.io.File;

public class StoragePaths {
	private static StoragePaths instance;
	private static final String externalDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final String webShareDir = externalDir + File.separator
			+ (AppInfo.isAirPush() ? "AirPush" : "ZapyaWebShare");
	private static final String cacheDir = webShareDir + File.separator
			+ ".cache";
	private final String miscDir = webShareDir + File.separator + "misc";
	private final String logDir = webShareDir + File.separator + ".log";
	private final String tbDir = cacheDir + File.separator + "tb";
	private final String previewDir = cacheDir + File.separator + "preview";
	private final String phoneCameraPreviewDir = cacheDir + File.separator
			+ "phone_webcamera_preview";

	/**
	 * Cleanup runs before migration. When the root does not exist yet, the deletions find nothing,
	 * and the subfolders brought in by the rename keep their contents.
	 */
	private StoragePaths() {
		initDirectories();
		if (AppInfo.needsLegacyMigration()) {
			migrateWebServerDir();
		}
	}

	/**
	 * Creates the instance once under the class lock. The directory checks run on every call and
	 * swallow failures, so the root may still be missing afterwards.
	 */
	public static StoragePaths getInstance() {
		if (instance == null) {
			synchronized (StoragePaths.class) {
				if (instance == null) {
					instance = new StoragePaths();
				}
			}
		}
		try {
			instance.ensureDir(webShareDir);
			instance.ensureDir(cacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Returns its argument unchanged and ignores the mkdirs result, so the path comes back even if
	 * the folder could not be created.
	 */
	private String ensureDir(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return dir;
	}

	private void initDirectories() {
		FileUtils.deleteFile(miscDir, false);
		FileUtils.deleteFile(logDir, false);
		FileUtils.deleteFile(tbDir, false);
		FileUtils.deleteFile(previewDir, false);
		FileUtils.deleteFile(phoneCameraPreviewDir, false);
	}

	/**
	 * Renames the old "webserver" directory to the current root directory
	 * when the root does not exist yet.
	 */
	private void migrateWebServerDir() {
		File srcFile = new File(externalDir + File.separator + "webserver");
		if (srcFile.exists()) {
			File destFile = new File(webShareDir);
			if (!destFile.exists()) {
				srcFile.renameTo(new File(webShareDir));
			}
		}
	}

	/**
	 * The app's root directory on external storage ("AirPush" or "ZapyaWebShare"), which
	 * getInstance has just ensured.
	 */
	public String getRootDir() {
		return webShareDir;
	}

	public String getPcCameraDir() {
		return ensureDir(cacheDir + File.separator + "pc_camera");
	}

	public String getReceiveFileDataDir() {
		return ensureDir(cacheDir + File.separator + "phone_receivefile_data");
	}

	public String getClipboardDir() {
		return ensureDir(cacheDir + File.separator + "phone_clipboard");
	}

	public String getApkDownloadPath() {
		StringBuilder sb = new StringBuilder();
		// Builds the path from the app's internal files directory and the APK file name, outside
		// the external root, and creates nothing.
		sb.append(AppContext.getInstance().getContext().getFilesDir().toString());
		sb.append(File.separator);
		sb.append(getApkFileName());
		return sb.toString();
	}

	public String getApkFileName() {
		// For example, app name Demo and version 1.2 give Demo_v1.2.apk.
		return new StringBuilder().append(AppInfo.getAppName()).append("_v")
				.append(AppInfo.getVersionName()).append(".apk").toString();
	}

	public String getLogsDir() {
		return ensureDir(cacheDir + File.separator + "logs");
	}

	public String getPhotoDir() {
		return ensureDir(webShareDir + File.separator + "photo");
	}

	public String getMusicDir() {
		return ensureDir(webShareDir + File.separator + "music");
	}

	public String getVideoDir() {
		return ensureDir(webShareDir + File.separator + "video");
	}

	public String getAppDir() {
		return ensureDir(webShareDir + File.separator + "app");
	}

	public String getDocumentDir() {
		return ensureDir(webShareDir + File.separator + "document");
	}

	public String getZipDir() {
		return ensureDir(webShareDir + File.separator + "zip");
	}

	public String getUnzipDir() {
		return ensureDir(webShareDir + File.separator + "unzip");
	}

	public String getFolderDir() {
		return ensureDir(webShareDir + File.separator + "folder");
	}

	public String getWebCameraDir() {
		return ensureDir(webShareDir + File.separator + "webcamera");
	}

	public String getWebCameraGifDir() {
		getWebCameraDir();
		return ensureDir(webShareDir + File.separator + "webcamera"
				+ File.separator + "gif");
	}

	public String nextGifPath() {
		// Probes webshare1.gif, webshare2.gif and so on, returning the first name with no file;
		// with 1 and 2 present it returns webshare3.gif. Nothing is created, so two callers that
		// ask before either one writes receive the same path.
		String path = getWebCameraGifDir().concat(File.separator).concat(
				"webshare");
		String result = "";
		for (int i = 1;; i++) {
			result = path.concat(String.valueOf(i)).concat(".gif");
			File gifFile = new File(result);
			if (!gifFile.exists()) {
				break;
			}
		}
		return result;
	}

	public String getWebCameraCaptureDir() {
		getWebCameraDir();
		return ensureDir(webShareDir + File.separator + "webcamera"
				+ File.separator + "capture");
	}

	public String getScreenRecordDir() {
		return ensureDir(webShareDir + File.separator + "WebShare_ScreenRecord");
	}

	public String createScreenRecordPath() {
		// The pattern stamps names to the millisecond, so two calls in the same millisecond
		// produce the same path. The file itself is not created.
		String curTime = DateUtils.format(System.currentTimeMillis(),
				"yyyy_MM_dd__HH_mm_ss__SSS");
		String result = getScreenRecordDir().concat(File.separator)
				.concat("ScreenRecord_").concat(curTime).concat(".mp4");
		return result;
	}

	public void clearPcCamera() {
		deletePcCameraDir();
	}

	private void deletePcCameraDir() {
		// getPcCameraDir creates the folder if it is missing, and that path is then passed to
		// deleteFile with true.
		FileUtils.deleteFile(getPcCameraDir(), true);
	}

}
