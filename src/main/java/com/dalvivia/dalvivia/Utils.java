/*
 * Recreates an empty file, first making its directory if absent.
 */
package com.dalvivia.dalvivia;

import java.io.File;
import java.io.IOException;

public class Utils {

    public static boolean  createFile(String fileName, String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            System.out.println(directory + "目录不存在，创建该目录");
            // mkdir creates only the last level; fileName is used as its own path, not joined to
            // directory.
            dir.mkdir();
        }
        File file = new File(fileName);
        if(file.exists())file.delete();//删除已存在的同名文件
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    System.out.println(directory + "该文件成功创建");
                }
                return true;
            } catch (IOException e) {
            }
        }
        // Reached when the old file could not be deleted or creation threw IOException.
        return false;
    }

}
