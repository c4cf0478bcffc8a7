/*
 * Holder passed from compressWithCheck to ZipUtils: source files, output folder, and the base name
 * without .zip.
 */
package com.brivanix.kuaiya.ws.component.archive;

import com.brivanix.kuaiya.ws.component.archive.task.FileSelector;

import java.io.File;
import java.util.ArrayList;

/**
 * 压缩文件的请求
 */
public class ArchiveRequest {
    //需要被压缩的文件的列表
    public ArrayList<File> files;
    //压缩文件输出路径
    public String targetDir;
    //压缩文件的文件名
    public String fileName;
    public FileSelector compressor;
}
