/*
 * Two text fields, Name and Tip, filled from JSON keys of the same capitalised case.
 */
package com.dorsalio.app.model;

/**
 * One extra field of a screenshot task (an OtherInfo entry).
 */
public class tagPicExtraInfor {
    public String Name;
    public String Tip;
}
