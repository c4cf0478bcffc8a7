/*
 * A ZipOutputStream that renames any entry whose name was already added through putUniqueEntry. It
 * appends an underscore and a counter while keeping directory slashes, folder prefixes and file
 * extensions.
 */
package com.brivanix.kuaiya.ws.component.zip.stream;

import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UniqueNameZipOutputStream extends ZipOutputStream {

    /**
     * Holds every name written by putUniqueEntry, after any renaming. Entries added with plain
     * putNextEntry are not recorded. Each contains check scans the whole list.
     */
    private final ArrayList<String> usedNames = new ArrayList<>();

    public UniqueNameZipOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * 写入zip列表，如果名称重复，则在名称后添加下划线和序号
     *
     * @return 返回zip列表中的实际名称，实际名称可以用来创建下一级目录
     */
    public String putUniqueEntry(ZipEntry entry) throws IOException {
        String name = entry.getName();
        // For directories, the counter goes before the trailing slash. If photos/ is taken the
        // entry becomes photos_1/, or photos_2/ if that is also taken.
        if (name.endsWith("/")) {
            String realName = name.substring(0, name.length() - 1);
            int i = 0;
            while (usedNames.contains(name)) {
                name = realName.concat("_").concat(String.valueOf(++i)) + "/";
            }
            // A new ZipEntry is made only when the name changed; otherwise the caller's entry is
            // written as given.
            if (i > 0) {
                entry = new ZipEntry(name);
            }
            usedNames.add(name);
            super.putNextEntry(entry);
        } else {
            // For files, the folder prefix and extension are kept. If dir/a.txt is already used,
            // the next dir/a.txt becomes dir/a_1.txt.
            int pathEnd = name.lastIndexOf("/") + 1;
            String path = name.substring(0, pathEnd);
            String pureName = name.substring(pathEnd, name.length());
            String pureNameNoExt = FileUtils.getNameWithoutExtension(pureName);
            String pureExt = FileUtils.getExtension(name);
            int i = 0;
            while (usedNames.contains(name)) {
                name = path.concat(pureNameNoExt).concat("_").concat(String.valueOf(++i)).concat(".").concat(pureExt);
            }
            if (i > 0) {
                entry = new ZipEntry(name);
            }
            usedNames.add(name);
            super.putNextEntry(entry);
        }
        return name;
    }

}
