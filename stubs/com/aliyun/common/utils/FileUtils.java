/*
 * Stand-in for the Aliyun SDK's common FileUtils, written for this app: deletes a file.
 */
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
