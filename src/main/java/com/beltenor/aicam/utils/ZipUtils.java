package com.beltenor.aicam.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * src may be a file or a directory. For a directory, its children go at the archive root
     * without the directory's own name; a directory that is missing or cannot be listed gives an
     * empty archive. dest is created or overwritten. IOExceptions inside are printed, not rethrown.
     */
    public static void zip(String src, String dest) throws IOException {
        ZipOutputStream out = null;
        File srcFile = null;
        try {
            File zipFile = new File(dest);

            srcFile = new File(src);// 待压缩的文件或者目录
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            if (srcFile.isFile()) {
                zipFileOrDirectory(out, srcFile, "");
            } else {
                File[] contents = srcFile.listFiles();
                for (int i = 0; contents != null && i < contents.length; i++) {
                    zipFileOrDirectory(out, contents[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 压缩文件或压缩目录,该函数将会递归调用
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) throws IOException {
        // 跳过zip文件
        if (fileOrDirectory != null && fileOrDirectory.getName().endsWith(".zip")) {
            // Matches the file's own name only. This keeps any zip in the source tree out of the
            // archive.
            return;
        }

        // 从文件中读取字节的输入流
        FileInputStream in = null;
        try {
            // 若是目录
            if (fileOrDirectory.isDirectory()) {
                // 压缩目录
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    // 递归
                    zipFileOrDirectory(out, files[i], curPath + fileOrDirectory.getName() + "/");
                }
            } else {// 压缩单个文件

                // 创建一个缓冲区
                byte[] buffer = new byte[4096];
                // 读取的实际字节数
                int bytes_read;

                in = new FileInputStream(fileOrDirectory);
                // 实例代表一个压缩文件的条目
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
                // 定位该压缩条目位置，开始写入文件到压缩包中
                out.putNextEntry(entry);

                // Copies in 4096-byte chunks until read returns -1.
                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();// 关闭该压缩条目
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
