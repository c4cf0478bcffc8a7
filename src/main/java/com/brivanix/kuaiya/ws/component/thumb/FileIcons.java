/*
 * Maps a file or a numeric type code to an icon Drawable, building each icon once and keeping it
 * in one of two static maps keyed by code. getIconForFile classifies the file with FileUtils and,
 * for code 6 only, classifies it again with FileTypes and takes the document-icon path. Each path
 * looks up its map, and on a miss builds a DrawableSpec, creates the drawable and stores it. The
 * same Drawable instance is handed to every caller of a code, so changes to its bounds, tint or
 * state are shared by all of them.
 */
package com.brivanix.kuaiya.ws.component.thumb;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.file.util.FileTypes;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

import java.io.File;

public class FileIcons {
    private static ArrayMap<Integer, Drawable> typeIconCache = new ArrayMap<>();
    private static ArrayMap<Integer, Drawable> docIconCache = new ArrayMap<>();

    /**
     * Pairs a drawable resource id with a flag that chooses the loader:
     * DrawableUtils.getVectorDrawable when fromLibrary is set, and ResourcesUtil.getDrawable
     * otherwise.
     */
    private static class DrawableSpec {
        int resId;
        boolean fromLibrary;

        public Drawable createDrawable() {
            if (fromLibrary) {
                return DrawableUtils.getVectorDrawable(resId);
            }
            return ResourcesUtil.getDrawable(resId);
        }
    }

    public static Drawable getIconForFile(File file) {
        int type = FileUtils.getFileType(file);
        if (type == 6) {
            int docType = FileTypes.getFileType(file);
            return getDocIcon(docType);
        }
        return getIconForType(type);
    }

    public static Drawable getIconForType(int type) {
        Drawable drawable = typeIconCache.get(type);
        if (drawable == null) {
            DrawableSpec spec = buildTypeSpec(type);
            drawable = spec.createDrawable();
            typeIconCache.put(type, drawable);
        }
        return drawable;
    }

    private static DrawableSpec buildTypeSpec(int type) {
        DrawableSpec spec = new DrawableSpec();
        spec.fromLibrary = true;
        // Codes 1 to 5 and 7 pick vector drawables. Code 6 and any other code fall through to
        // ic_comm_doc_other, loaded as a plain resource. Code 6 reaches this switch only through
        // direct calls to getIconForType, since getIconForFile sends it to getDocIcon.
        switch (type) {
            case 4:
                spec.resId = AppResources.DrawableIds.vc_file_apk;
                break;
            case 1:
                spec.resId = AppResources.DrawableIds.vc_file_image;
                break;
            case 7:
                spec.resId = AppResources.DrawableIds.vc_file_folder;
                break;
            case 5:
                spec.resId = AppResources.DrawableIds.vc_file_zip;
                break;
            case 2:
                spec.resId = AppResources.DrawableIds.vc_file_audio;
                break;
            case 3:
                spec.resId = AppResources.DrawableIds.vc_file_video;
                break;
            case 6:
            default:
                spec.resId = AppResources.DrawableIds.ic_comm_doc_other;
                spec.fromLibrary = false;
                break;
        }
        return spec;
    }

    public static Drawable getDocIcon(int type) {
        Drawable drawable = docIconCache.get(type);
        if (drawable == null) {
            DrawableSpec spec = buildDocSpec(type);
            drawable = spec.createDrawable();
            docIconCache.put(type, drawable);
        }
        return drawable;
    }

    private static DrawableSpec buildDocSpec(int type) {
        DrawableSpec spec = new DrawableSpec();
        spec.resId = getDocResId(type);
        // Only codes 4 and 5 load through ResourcesUtil. Every other code goes through the vector
        // loader, including unknown codes that getDocResId maps to ic_comm_doc_other, so code 9
        // and code 5 share a resource id but use different loaders.
        spec.fromLibrary = (type != 4) && type != 5;
        return spec;
    }

    private static int getDocResId(int type) {
        int resId;
        switch (type) {
            case 0:
                resId = AppResources.DrawableIds.vc_doc_word;
                break;
            case 1:
                resId = AppResources.DrawableIds.vc_doc_ppt;
                break;
            case 2:
                resId = AppResources.DrawableIds.vc_doc_xls;
                break;
            case 3:
                resId = AppResources.DrawableIds.vc_doc_pdf;
                break;
            case 4:
                resId = AppResources.DrawableIds.ic_comm_doc_txt;
                break;
            case 5:
            default:
                resId = AppResources.DrawableIds.ic_comm_doc_other;
                break;
        }
        return resId;
    }
}
