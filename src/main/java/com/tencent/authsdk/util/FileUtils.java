/*
 * Makes empty, uniquely named temp files, .mp4 for type 2 and .tmp for any other type, and deletes
 * files by path, returning false if nothing was deleted.
 */
package com.tencent.authsdk.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 新建空的临时文件，类型2为录像
     */
    public static File createFile(int type) {
        try {
            return File.createTempFile("authsdk_", type == 2 ? ".mp4" : ".tmp");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
