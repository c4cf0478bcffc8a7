/*
 * Contract between a preview pager and the list page behind it: the pager reads the files and the
 * selection state through it, and reports selection toggles, deletions and close requests back.
 */
package com.brivanix.kuaiya.ws.component.fragment.preview;

import java.io.File;
import java.util.ArrayList;

/**
 * The page that opened a PreviewFragment: it supplies the files to page through, owns their
 * selection and closes the preview.
 */
public interface OnPreviewListener {

    /**
     * PreviewFragment copies this list on its first show and after a refreshing
     * setCurrentPosition, and compares it with its copy in isListChanged.
     */
    ArrayList<File> getPreviewList();

    void closePreview();

    /** The previewed file was deleted. */
    void onDeleteFile(File file);

    /** The user toggled the selection of the file shown at position. */
    void onSelectChanged(boolean canTransfer, int position, File file);

    boolean isFileSelected(int position, File file);

    int getSelectNum();

    /** Index of the file among the selected files, or -1 when it is not selected. */
    int getSelectedIndex(int position, File file);
}
