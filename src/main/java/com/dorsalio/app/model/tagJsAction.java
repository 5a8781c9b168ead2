/*
 * A page's request to open a url, with a title and an int noTitleBar flag.
 */
package com.dorsalio.app.model;

public class tagJsAction {
    public String url;
    public int noTitleBar;
    public String title;
}
