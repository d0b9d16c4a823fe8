/*
 * Reads and writes small UTF-8 text files in the edufound_data folder on external storage, counts
 * or deletes whole directory trees, and checks the record an older release left there.
 * recoverFromSD and saveToSD both get their path from dataFile. Every read ends in
 * read(InputStream), which HttpUtil also uses for response bodies.
 */
package com.gallatec.schedule.xx.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD 卡文件工具：用户数据保存在 edufound_data 目录下
 */
public class FileUtil {

    /** 旧版本保存的 "?uuid=U&stu_no=N" 记录 */
    private static final String OLD_DATA_NAME = "edufounddata.txt";

    /**
     * Only the fully mounted state counts; read-only media reports a different state and gives
     * false.
     */
    public static boolean ExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static File dataFile(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/edufound_data/" + name);
    }

    /**
     * 目录下的文件个数（含子目录中的文件）
     */
    public static long getlist(File dir) {
        long count = 0;
        // listFiles returns null for a plain file or an unreadable folder, so those count 0. A
        // folder holding a.txt and sub/ with two files gives 3, and empty subfolders add nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            count += f.isDirectory() ? getlist(f) : 1;
        }
        return count;
    }

    /**
     * 递归删除文件或目录
     */
    public static void RecursionDeleteFile(File file) {
        // Children are deleted first because File.delete cannot remove a non-empty directory; a
        // plain file has a null child list and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                RecursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 读取 SD 卡上保存的数据，没有或读取失败时返回 null
     */
    public static String recoverFromSD(String name) {
        File file = dataFile(name);
        // isFile is false both for a missing path and for a directory, and each gives null.
        if (!file.isFile()) {
            return null;
        }
        try {
            return read(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveToSD(String name, String content) throws IOException {
        File file = dataFile(name);
        // Creates the edufound_data folder when it is missing; FileOutputStream then replaces any
        // existing content.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 旧版本的用户记录 "?uuid=U&stu_no=N"，没有或格式不对时返回 null
     */
    public static String GetGallatecData() {
        String data = recoverFromSD(OLD_DATA_NAME);
        if (data == null) {
            return null;
        }
        data = data.trim();
        // The whole trimmed string must match: "?uuid=ab12&stu_no=7" passes, while a missing "?",
        // an extra parameter or an empty value gives null.
        return data.matches("\\?uuid=[^&=]+&stu_no=[^&=]+") ? data : null;
    }

    private static String read(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    /**
     * 读完并关闭输入流，按 UTF-8 返回
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read signals end of stream with -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is
            // split across two chunks.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here, so callers hand it over and must not use it afterward.
            in.close();
        }
    }
}
