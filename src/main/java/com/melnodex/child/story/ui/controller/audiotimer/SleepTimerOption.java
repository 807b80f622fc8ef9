/*
 * Lists the sleep-timer choices, each pairing a display label with a count that is either a number
 * of tracks or a number of minutes. The static block sets each constant's type after the constants
 * are built, and TypeNull is left out of it, so it keeps type 0 and matches neither TYPE_SONGS nor
 * TYPE_MINUTES.
 */
package com.melnodex.child.story.ui.controller.audiotimer;

public enum SleepTimerOption {
    Audio1("播完当前", 1),
    Audio2("播完2首后", 2),
    Audio5("播完5首后", 5),
    Audio10("播完10首后", 10),
    Minutes15("15分钟", 15),
    Minutes30("30分钟", 30),
    Minutes45("45分钟", 45),
    Minutes60("60分钟", 60),
    TypeNull("不限制", 0);


    public static final int TYPE_SONGS = 1; //按播放数倒计时
    public static final int TYPE_MINUTES = 2; //按时间倒计时

    private String des;
    private int type;
    private int value;

    SleepTimerOption(String des, int value) {
        this.des = des;
        this.value = value;
    }

    ////歌曲数量
    public int getNums() {
        // Returns the value only for the track-count options, so Audio5 gives 5 while Minutes15
        // and TypeNull give 0.
        switch (this) {
            case Audio1:
            case Audio5:
            case Audio10:
            case Audio2:
                return getValue();
            default:
                return 0;
        }
    }

    public String getDes() {
        return des;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    static {
        Audio1.type = TYPE_SONGS;
        Audio2.type = TYPE_SONGS;
        Audio5.type = TYPE_SONGS;
        Audio10.type = TYPE_SONGS;
        Minutes15.type = TYPE_MINUTES;
        Minutes30.type = TYPE_MINUTES;
        Minutes45.type = TYPE_MINUTES;
        Minutes60.type = TYPE_MINUTES;
    }
}
