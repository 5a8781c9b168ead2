/*
 * Writes an InputStream into a file, first creating the file and its parent directories, and can
 * report progress as it goes. saveStream is the overwrite-without-listener shortcut used by
 * FileUtils when copying. writeStream always closes the input stream it is given, whatever the
 * outcome.
 */
package com.dorsalio.app.ui.webview.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    /**
     * Used both as the output buffer size and as the read chunk size, so each call allocates two
     * 512 KiB buffers.
     */
    private static int bufferSize  = 512*1024;  //手动设置的缓存大小

    //将输入流的内容写入文件; 同时实现进度监听.
    public static boolean writeStream(File file, InputStream is, boolean append, ProgressListener listener) {

        if (is == null) return false; //输入流为空; 则返回false

        OutputStream os = null;

        try {
            // For example, an existing directory at this path makes createFile return false. The
            // finally block still closes the input stream.
            if (FileUtils.createFile(file)==false) return false; //文件创建失败; 则返回false (输入流仍在finally中关闭)
            os = new BufferedOutputStream(new FileOutputStream(file, append),bufferSize); //是否追加写入,  用户手动控制

            if (listener == null) {
                //说明 不需要监听进度;
                byte data[] = new byte[bufferSize];
                for (int len; (len = is.read(data)) != -1; ) {
                    os.write(data, 0, len);
                }

                return true; //关闭连接后,  返回;
            }

            // available() is the number of bytes readable without blocking. total is a double, so
            // a value of 0 makes the progress Infinity rather than throwing.
            double total = is.available(); //总输入流长度; 待读取的字节数;
            int dataLen = 0;
            listener.onProgress(0);  //开始的时候, 先回调一次

            byte data[] = new byte[bufferSize];
            for (int len; (len = is.read(data)) != -1; ) {
                os.write(data, 0, len);
                dataLen += len;
                // Example: with total 1,048,576, the first 524,288-byte chunk reports 0.5.
                listener.onProgress(dataLen / total); //计算进度值
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closing flushes the buffered tail. A failure here returns false, and because
                    // this return sits in finally it replaces the true from the try block.
                    return false; // 缓存的末尾没有写入, 文件不完整
                }
            }
        }
        return false;
    }


    public static boolean saveStream(String filePath, InputStream is) { //实现保存的处理
        return  writeStream(FileUtils.getFile(filePath), is, false, null);
    }



    public interface ProgressListener {
        void onProgress(double progress);
    }

}
