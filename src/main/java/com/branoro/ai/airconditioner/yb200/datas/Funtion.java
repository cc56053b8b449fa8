/*
 * Holds a function entry's name and drawable; the constructor leaves icon and status at zero.
 */
package com.branoro.ai.airconditioner.yb200.datas;

public class Funtion {
    public String funtionName;
    public int funtionIcon;
    public int funtionDrawble;
    public int status;

    public Funtion(String name ,int drawble){
        funtionName = name;
        funtionDrawble = drawble;
    }
}
