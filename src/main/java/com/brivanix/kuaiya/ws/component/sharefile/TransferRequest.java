package com.brivanix.kuaiya.ws.component.sharefile;

import java.io.File;
import java.util.ArrayList;

/**
 * What ShareFileManager shares and how.
 */
public class TransferRequest {
    /** The files and folders to share. */
    public ArrayList<File> files;
    /**
     * What the files are, for the receiving apps: 1 image, 2 audio, 3 video, 4 app; any other
     * value shares them as files of any type.
     */
    public int type;
    /**
     * When folders had to be packed into an archive first: whether the archive is then shared
     * (true) or only made and reported to the listener (false).
     */
    public boolean sendAfter;
    /**
     * The folder the selection comes from; an archive of selected folders is written here. When
     * null, the first file's parent folder is used.
     */
    public String sourceDir;
    /**
     * For selected folders: true packs each folder itself (its name is the top entry of the
     * archive), false packs only what the folders contain.
     */
    public boolean includeParentPath;
}
