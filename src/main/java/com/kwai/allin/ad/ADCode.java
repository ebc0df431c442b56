/*
 * Turns the ad layer's result codes into fixed messages for logs and callbacks. Positive codes
 * from 101 upward and negative codes from -200003 share one switch.
 */
package com.kwai.allin.ad;

/**
 * The ad layer's result codes and their messages.
 */
public class ADCode {

    /**
     * Only 0 means success, while 106 reports a load success under its own code. Any code not
     * listed falls to default, e.g. 105 gives "unknown error: 105".
     */
    public static String code2msg(int code) {
        switch (code) {
            case 0:
                return "success";
            case 101:
                return "ad load error";
            case 102:
                return "ad init error or slot id is illegal";
            case 103:
                return "ad type is not supported";
            case 104:
                return "ad skipped";
            case 106:
                return "ad load success";
            case 107:
                return "no network or no local ad";
            case 108:
                return "ad closed without show";
            case 109:
                return "ad load timeout";
            case -200003:
                return "slot id is empty";
            case -200004:
                return "no ad channel for this position";
            case -200005:
                return "ad not initialised or no config";
            case -200006:
                return "position is not registered";
            case -200007:
                return "local ad play limit reached";
            case -200008:
                return "ad closed without show repeatedly";
            case -200009:
                return "ad exposure limit reached";
            default:
                return "unknown error: " + code;
        }
    }
}
