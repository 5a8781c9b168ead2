/*
 * Which button fields apply depends on type: oneBtn for a single button, leftBtn and rightBtn for
 * two. Each text carries its own type and gravity.
 */
package com.dorsalio.app.model;

/**
 * The page's onShowDialog request: type 1 one button, 2 two buttons.
 */
public class tagJsDialog {
    public int type;
    public int backEnable;
    public JsText title;
    public JsText content;
    public JsBtn oneBtn;
    public JsBtn leftBtn;
    public JsBtn rightBtn;

    public static class JsText {
        public int textType;
        public String text;
        public int gravity;
    }

    public static class JsBtn {
        public String btnText;
        public String btnTextColor;
    }
}
