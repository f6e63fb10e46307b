/*
 * Plain holder for a game's numeric type, name and detail text.
 */
package com.priletor.remind.struct;

public class GameStruct {
    public int GameType;
    public String GameName;
    public String GameDetail;
}
