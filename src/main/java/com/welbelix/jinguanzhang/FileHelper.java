/*
 * Small java.io file helpers: files and assets are read as UTF-8 text through readAll, text is
 * written as UTF-8, files are copied, and a folder is emptied. Every read and copy goes through
 * the shared copy loop.
 */
package com.welbelix.jinguanzhang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static boolean fileExistAt(String path){
        return new File(path).exists();
    }

    public static String readFileAsString(String path) throws IOException {
        // readAll closes the stream, so no close is needed here.
        return readAll(new FileInputStream(path));
    }

    public static void writeFileAsString(String path, String text) throws IOException {
        File file = new File(path);
        // Parent folders are created first, so a path under a folder that doesn't exist yet still
        // writes.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String getFromAssets(String name) throws IOException {
        // Needs UIApplication.mContext, which is set only in UIApplication.onCreate.
        return readAll(UIApplication.mContext.getAssets().open(name));
    }

    /**
     * Deletes what the folder holds, sub-folders included; the folder itself stays.
     */
    public static void deleteFilesIndirectory(File dir){
        File[] files = dir.listFiles();
        if(files == null){
            return;
        }
        for(File f : files){
            if(f.isDirectory()){
                // A sub-folder is emptied before its own delete, since File.delete fails on a
                // folder that still holds files.
                deleteFilesIndirectory(f);
            }
            f.delete();
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Bytes are decoded only once the whole stream is read, so a multi-byte character split
        // across two buffers still comes out whole.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, where read returns -1.
        while((n = in.read(buf)) > 0){
            out.write(buf, 0, n);
        }
    }
}
