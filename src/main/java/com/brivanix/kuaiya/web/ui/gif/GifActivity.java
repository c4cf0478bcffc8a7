/*
 * Hosts GifFragment under the tag "GifFragment" and offers getGifCount, which counts the files in
 * the web camera GIF directory whose names FileUtils.isGifFile accepts.
 */
package com.brivanix.kuaiya.web.ui.gif;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;

public class GifActivity extends FragmentWrapperActivity {

    public static int getGifCount() {
        File[] gifFiles = new File(StoragePaths.getInstance().getWebCameraGifDir()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return FileUtils.isGifFile(name);
            }
        });
        // listFiles returns null when the directory is missing or unreadable, so that case counts
        // as 0.
        return gifFiles != null ? gifFiles.length : 0;
    }

    @Override
    protected BaseFragment createFragment() {
        return new GifFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "GifFragment";
    }

}
