/*
 * One demo picture: its Src with the High and Width values, exactly as named in its JSON.
 */
package com.dorsalio.app.model;

public class tagPic {
    public String Src;
    public int High;
    public int Width;
}
