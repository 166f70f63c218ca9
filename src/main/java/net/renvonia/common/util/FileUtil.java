package net.renvonia.common.util;

import java.io.File;

public class FileUtil {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the directory with everything in it. */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Renames dir/from to dir/to. */
    public static boolean renameFile(String dir, String from, String to) {
        return new File(dir, from).renameTo(new File(dir, to));
    }
}
