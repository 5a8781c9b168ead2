// Working replacement for com.fc.tjlib's PicItem: one picture for PicViewer.
package com.fc.tjlib.picViewer;

public class PicItem {
    public String url;
    public int width;
    public int height;
}
