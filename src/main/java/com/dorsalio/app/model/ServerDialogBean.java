/*
 * Plain public fields holding a server-requested dialog: its buttons with action codes, colors,
 * alignment and links, the back-key action, and typed title and content texts.
 */
package com.dorsalio.app.model;

import java.util.List;

/**
 * A dialog the server asks for (popupList[0] of a failed response).
 */
public class ServerDialogBean {
    public List<DialogBtn> btns;
    public int backAction;
    public DialogText title;
    public DialogText content;

    public static class DialogBtn {
        public int action;
        public String text;
        public String bgColor;
        public String textColor;
        public String align;
        public String url;
    }

    public static class DialogText {
        public int type;
        public String text;
        public String align;
    }
}
