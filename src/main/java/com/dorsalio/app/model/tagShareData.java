/*
 * What to share: a type, share_id, title, content text, the link shareUri and the image shareImg.
 */
package com.dorsalio.app.model;

public class tagShareData {
    public int type;
    public String share_id;
    public String title;
    public String content;
    public String shareUri;
    public String shareImg;
}
