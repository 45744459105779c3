// Stand-in for the TGRP resource SDK's ResInfo: one entry of the resource manifest (path, md5, size).
package com.bytedance.hades.tgrp.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResInfo {
    final String path;
    final String md5;
    final long size;

    ResInfo(String path, String md5, long size) {
        this.path = path;
        this.md5 = md5;
        this.size = size;
    }

    public String getResPath() {
        return path;
    }

    public String getMd5() {
        return md5;
    }

    boolean isLocal(File root) {
        File file = new File(root, path);
        return file.isFile() && file.length() == size && md5.equalsIgnoreCase(md5Of(file));
    }

    static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
