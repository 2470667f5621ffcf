/*
 * Stand-in for the Polyv video SDK (not rebuilt): the helpers IjkUtil calls.
 */
package com.easefun.polyvsdk;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

public class SDKUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The file's text, or "" when it cannot be read. */
    public static String getFile2String(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The folder of a downloaded segment: its name up to the first "_" ("/a/v1_1_0.ts" gives "v1"). */
    public static String getVpidFromTsUrl(String tsUrl) {
        String name = tsUrl.substring(tsUrl.lastIndexOf('/') + 1);
        return name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
    }

    public static String MD5(String s) {
        return DigestUtils.md5Hex(s);
    }

    /** The throwable's stack trace, cut to maxLength characters (-1 for all). */
    public static String getExceptionFullMessage(Throwable t, int maxLength) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        String s = out.toString();
        return maxLength < 0 || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }
}
