/*
 * Computes MD5 digests of a string, a byte array or a file's contents and renders each as 32
 * uppercase hexadecimal characters, two per digest byte with the high nibble first. The file
 * variant maps the whole file into memory read-only and hashes that buffer through the private
 * ByteBuffer overload.
 */
package com.letv.core.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * md5加密
     * 
     * @param param_String 要加密的字符串
     * @return 加密后的字符串
     */
    public static String MD5(String param_String) {
        char[] md5String = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            // getBytes() uses the platform default charset, so the same text can hash differently
            // where that charset differs. A null input throws inside the try, and the method then
            // returns null.
            byte[] strTemp = param_String.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] distr = mdTemp.digest();
            int j = distr.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = distr[i];
                // >>> binds tighter than &, and the mask removes the sign bits left after the byte
                // is widened to int. For byte -1 (0xFF) the shift gives 0x0FFFFFFF, which masks to
                // 15, so the output is 'F' then 'F'.
                str[k++] = md5String[byte0 >>> 4 & 0xf];
                str[k++] = md5String[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    private static String MD5(ByteBuffer param_String) {
        char[] md5String = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        String distr = "";
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(param_String);
            byte[] bb = mdTemp.digest();
            // The sizes 32 and 16 are fixed because an MD5 digest is always 16 bytes.
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = bb[i];
                str[k++] = md5String[byte0 >>> 4 & 0xf];
                str[k++] = md5String[byte0 & 0xf];
            }
            distr = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return distr;
    }

    public static String MD5(byte[] bytes) {
        char[] md5String = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes);
            byte[] bb = mdTemp.digest();
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = bb[i];
                str[k++] = md5String[byte0 >>> 4 & 0xf];
                str[k++] = md5String[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public static String getFileMD5(@NonNull File file) {
        // The empty string is returned if the file cannot be opened or mapping fails with an
        // IOException. The stream is closed in every case.
        String md5String = "";
        FileInputStream in = null;
        {
            try {
                in = new FileInputStream(file);
                md5String = MD5(in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return md5String;
    }
}
