// Working replacement for com.fc.tjlib's DownloadInfo: where a task's file is saved.
package com.fc.tjlib.apploader.model;

public class DownloadInfo {

    private final FileInfo fileInfo;

    public DownloadInfo(String dir, String fileName) {
        fileInfo = new FileInfo(dir, fileName);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public static class FileInfo {
        private final String dir;
        private final String fileName;

        FileInfo(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }

        public String getDir() {
            return dir;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
