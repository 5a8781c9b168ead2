/*
 * Copies a single file or a whole directory tree, and offers small helpers for paths and file
 * names. copy checks what the source is and hands it to copyFile or copyDirectory. Both pass move
 * as false to the *Contents workers. copyDirectoryContents recurses through the tree, calls
 * copyFileContents for each file and stops at the first failure. Each file's bytes are written by
 * StreamUtils.saveStream, which creates the target file and its parent directories. When a target
 * already exists, it is offered to the OverwriteCallback before being deleted, and a true move
 * flag removes the sources once copying succeeds.
 */
package com.dorsalio.app.ui.webview.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 简化版,只实现，常用的功能
 */
public final class FileUtils {

    private static final String lineSeparator = System.getProperty("line.separator");


    /**
     * A null source returns false. A missing source is not a directory, so it goes to copyFile,
     * which then returns false because the source does not exist.
     */
    public static boolean copy(File source, File target, OverwriteCallback callback) {
        if (source == null) {
            return false;
        } else if (source.isDirectory()) {
            return copyDirectory(source, target, callback);
        } else {
            return copyFile(source, target, callback);
        }
    }

    /**
     * A blank path becomes null through getFile, so copy returns false. Passing a null callback
     * means existing targets are always deleted and replaced.
     */
    public static boolean copyPath(String sourcePath, String targetPath) {  //直接支持 路径 转化
        return copy(getFile(sourcePath), getFile(targetPath),null);
    }

    private static boolean copyDirectory(File sourceDirectory, File targetDirectory, OverwriteCallback callback) {

        return copyDirectoryContents(sourceDirectory, targetDirectory, callback, false);
    }

    private static boolean copyFile(File sourceFile, File targetFile, OverwriteCallback callback) {

        return copyFileContents(sourceFile, targetFile, callback, false);
    }

    //拷贝文件夹的.
    private static boolean copyDirectoryContents(File sourceDirectory, File targetDirectory, OverwriteCallback callback, boolean move) {
        if (sourceDirectory != null && targetDirectory != null) {//做参数的判断

            // The trailing separator keeps sibling names apart. With source "/a/b", the target
            // "/a/bc/" does not start with "/a/b/" and is allowed. The target "/a/b/c/" does start
            // with it and is rejected, which stops a copy into its own subtree from recursing
            // without end. A target equal to the source is rejected the same way.
            String sourcePath = sourceDirectory.getPath() + File.separator; //加上一个 分割符号.
            String targetPath = targetDirectory.getPath() + File.separator;
            if (targetPath.startsWith(sourcePath)) { //目标目录必须, 不在 源目录之内;
                return false;
            }
            //0 先判断对应的文件存在
            //1 创建目标文件夹, 创建失败的话, 直接返回.
            //2 遍历目录,
            //3 读取文件/文件夹, 然后 调用对应的复制操作;
            if (sourceDirectory.exists() && sourceDirectory.isDirectory() && makeDirs(targetDirectory)) {
                // listFiles returns null when the directory can't be read. That case is treated
                // like an empty directory, so the target directory still exists and the result is
                // true.
                File[] files = sourceDirectory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        File newTargetFile = new File(targetPath + file.getName());
                        if (file.isFile()) {
                            // The first failing child aborts the whole copy. Files already copied
                            // stay in the target tree.
                            if (!copyFileContents(file, newTargetFile, callback, move)) {
                                return false;
                            }
                        } else if (file.isDirectory() && !copyDirectoryContents(file, newTargetFile, callback, move)) {
                            return false;
                        }
                    }
                }
                // Returns true unless a move was requested and removing the source tree failed.
                return !(move && !deleteRecursively(sourceDirectory));
            }
        }
        return false;
    }

    private static boolean copyFileContents(File sourceFile, File targetFile, OverwriteCallback callback, boolean move) {
       if (sourceFile != null && targetFile != null) {
            // File.equals compares path strings, so "a/x" and "./a/x" count as different and are
            // not caught here.
            if (sourceFile.equals(targetFile)) {
                return false;
            } else if (sourceFile.exists() && sourceFile.isFile()) { //源文件存在时
                if (targetFile.exists()) { //先判断  是否要覆盖; 然后再删除文件;
                    // When the callback declines, the file is skipped but reported as success, so
                    // a directory copy carries on with the next entry.
                    if (callback != null && !callback.shouldOverwrite(sourceFile, targetFile)) {
                        return true;    //那就是不执行操作了;  文件原样， 则返回true
                    }

                    // The old target is deleted before the new bytes are written. If the write
                    // then fails, the old file is already gone.
                    if (!targetFile.delete()) {//删除文件
                        return false; //被覆盖的文件，删除失败
                    }
                }

                if (makeDirs(targetFile.getParentFile())) {  //父目录的创建;
                    try {
                        // The FileInputStream is closed inside writeStream's finally block,
                        // including on failure.
                        if (StreamUtils.saveStream(targetFile.getAbsolutePath(), new FileInputStream(sourceFile))){ //文件流的 保存
                            return !(move && !deleteFile(sourceFile));
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    public static boolean makeDirs(File dir) {
        // An existing path that is not a directory gives false. mkdirs also creates any missing
        // parent directories.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createFile(File file) {//某些情况下，不需要; 直接就createNewFile()比较高效;  这里 提供一个工具方法
        if (file == null) return false;

        // 如果存在/父目录不存在;  直接返回结果.
        if (file.exists()) {
            // An existing directory at this path makes the method return false instead of creating
            // a file.
            return file.isFile();
        } else if (makeDirs(file.getParentFile())) {
            try {
                // createNewFile returns false if the file appeared after the exists() check.
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes a directory's contents depth-first, then the directory itself. A missing path counts
     * as already deleted, while a plain file returns false without being touched.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir == null) {
            return false;
        } else if (!dir.exists()) { //不 存在
            return true;
        } else if (!dir.isDirectory()) { //非文件夹， 直接返回false
            return false;
        }

        //文件夹的删除
        File files[] = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                } else if (file.isDirectory() && !deleteRecursively(file)) {
                    return false;
                }
            }
        }
        // delete() only succeeds on an empty directory, which is why every child is removed first.
        return dir.delete();
    }

    private static boolean deleteFile(File file) {
        // A missing file counts as deleted. A directory returns false and is left alone.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }


    //作为工具类,  对外的拓展
    public static File getFile(String filePath) {
        return isBlank(filePath) ? null : new File(filePath);
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getFileExtension(file.getPath());
    }

    public static String getFileExtension(String filePath) {
        if (isBlank(filePath)) {
            return "";
        }
        int extensionPos = filePath.lastIndexOf('.');
        int lastPathSeparator = filePath.lastIndexOf(File.separator);
        // The dot must come after the last separator. "/a/c.txt" gives "txt". "/a.b/c" has its dot
        // at 2, before the separator at 4, so it gives "". "c." gives "", and ".bashrc" gives
        // "bashrc".
        return extensionPos != -1 && lastPathSeparator < extensionPos ? filePath.substring(extensionPos + 1) : "";
    }

    public static String getFileNameNoExtension(File file) {
        return file == null ? "" : getFileNameNoExtension(file.getPath());
    }

    public static String getFileNameNoExtension(String filePath) {
        if (isBlank(filePath)) {
            return "";
        }

        //1 先找到扩展点, 然后再截取返回;
        int extensionPos = filePath.lastIndexOf('.');
        int lastPathSeparator = filePath.lastIndexOf(File.separator);
        // With no separator, only the extension is cut: "b.tar.gz" gives "b.tar". Otherwise the
        // name after the last separator is taken. "/a/b.txt" gives "b". "/a.b/c" has its dot
        // before the separator, so it keeps the whole "c".
        return lastPathSeparator == -1 ?
                (extensionPos == -1 ? filePath : filePath.substring(0, extensionPos)) :
                (extensionPos != -1 && lastPathSeparator <= extensionPos ?
                        filePath.substring(lastPathSeparator + 1, extensionPos) : filePath.substring(lastPathSeparator + 1));
    }

    //为null或只包含空白字符时返回true
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Uses Character.isWhitespace. An empty string never enters the loop and so returns true.
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 目标文件已存在时的回调:
     *     callback == null 或返回true: 删除目标文件后继续拷贝;
     *     返回false: 跳过该文件, 视为拷贝成功.
     */
    public interface OverwriteCallback {

        /**
         * file is the copy source and newFile is the existing target. Returning true lets the
         * target be deleted and replaced.
         */
        boolean shouldOverwrite(File file, File newFile); //targetFile文件存在的时候回调.
    }
}
