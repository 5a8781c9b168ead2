/*
 * Holds Unit, a source-retention annotation for memory size units, with no members and nothing
 * kept at run time.
 */
package com.dorsalio.app.ui.webview.file;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class MemoryConstants {

    /**
     * 类型定义：内存大小单位
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }
}
