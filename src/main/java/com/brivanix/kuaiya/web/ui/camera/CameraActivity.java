/*
 * Opens the remote camera screen, hosting a CameraFragment under the tag "CameraFragment", but
 * only after storage write permission is granted. It can also count the image files in the web
 * camera directory without the screen being open.
 */
package com.brivanix.kuaiya.web.ui.camera;

import android.content.Intent;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;

public class CameraActivity extends FragmentWrapperActivity {
    public static void launch(final BaseActivity activity) {
        // Denial is ignored, so the activity starts only from onGranted.
        activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                ResourcesUtil.getString(R.string.permission_explain_external_storage_camera), new PermissionCallback() {
                    @Override
                    public void onDenied(String... permissions) {
                    }

                    @Override
                    public void onGranted(String... permissions) {
                        // Only the first granted permission is checked, and it must match the one
                        // requested here. The request code and animation values are passed on as
                        // they stand.
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0])) {
                            Intent intent = new Intent(activity, CameraActivity.class);
                            activity.startActivityForResultWithAnim(intent, 7, 11);
                        }
                    }
                });
    }

    @Override
    protected BaseFragment createFragment() {
        return new CameraFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "CameraFragment";
    }

    public static int getRemotePhotoCount() {
        File dir = new File(StoragePaths.getInstance().getWebCameraDir());
        // The filter keeps only names that FileUtils.isImageFile accepts, so other files in the
        // directory are not counted.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return FileUtils.isImageFile(name);
            }
        });
        // File.listFiles returns null when the directory does not exist or cannot be read, so the
        // count is 0 in that case.
        return files != null ? files.length : 0;
    }
}
