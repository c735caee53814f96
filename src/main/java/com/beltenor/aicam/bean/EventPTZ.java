/*
 * Pairs a category with a command code; its constants 10 and 12 equal SendBean's
 * PTZ_DIRECTIONCONTROL and PTZ_STOP values.
 */
package com.beltenor.aicam.bean;

/**
 * Description: 云台控制信息
 */
public class EventPTZ {
    public int category;
    public int cmd;

    public final static int PTZ_DIRECTIONCONTROL = 10;
    public final static int PTZ_STOP = 12;

    public EventPTZ(int category, int cmd) {
        this.category = category;
        this.cmd = cmd;
    }
}
