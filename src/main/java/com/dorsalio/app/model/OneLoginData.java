/*
 * Plain data holder, with no logic, for a login page: its title, privacy checkbox state, main and
 * extra button texts, a tip, protocol links with text around them, and a name and URL per mobile
 * carrier.
 */
package com.dorsalio.app.model;

import java.util.List;

public class OneLoginData {
    public String title;
    public int privacyChecked;
    public String loginBtnText;
    public List<CustomBtn> otherBtns;
    public String extraTip;
    public List<ProtocolItem> protocols;
    public OperatorCofig operatorCofig;

    public static class CustomBtn{
        public String btnId;
        public String text;
    }
    public static class ProtocolItem{
        public String name;
        public String url;
        public String prefix;
        public String suffix;
    }
    public static class OperatorCofig{
        public OperatorCofigItem mobile;
        public OperatorCofigItem unicom;
        public OperatorCofigItem telecom;
    }
    public static class OperatorCofigItem{
        public String name;
        public String url;
    }



}
