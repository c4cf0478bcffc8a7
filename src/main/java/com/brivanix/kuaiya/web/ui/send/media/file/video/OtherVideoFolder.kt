package com.brivanix.kuaiya.web.ui.send.media.file.video

import java.io.File

/**
 * The "Other videos" row of the video folder list: stands for the folders that hold a single
 * video each, which are not listed one by one.
 */
class OtherVideoFolder(val files: List<File>) : File("other_videos")
