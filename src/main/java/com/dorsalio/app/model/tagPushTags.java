/*
 * Holds a list of tag strings under the capitalised key TagList.
 */
package com.dorsalio.app.model;

import java.util.List;

public class tagPushTags {
    public List<String> TagList;
}
