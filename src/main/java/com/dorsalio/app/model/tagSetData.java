/*
 * A list of pages, each one a title and the url to open.
 */
package com.dorsalio.app.model;

import java.util.List;

public class tagSetData {
    public List<WebPage> pages;

    public static class WebPage {
        public String title;
        public String url;
    }
}
