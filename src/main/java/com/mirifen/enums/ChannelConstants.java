/*
 * Maps sales channel ids to display names and to user terminal codes; the int fields name only a
 * subset of the channel ids that the switches handle.
 */
package com.mirifen.enums;

public class ChannelConstants {
    /**
     * 渠道分流
     * 微信=1
     线上渠道=2
     android移动客户端=3
     ios移动客户端=4
     后台ERP订单=5
     百度外卖=6
     小程序=86
     极速达=128
     wap=213

     用户终端
     1微信2APP3Web4小程序
     */
    public static int wechat=1;
    public static int miniProgram=86;
    public static int android=3;
    public static int ios=4;
    public static int web=2;
    public static int wap=213;
    public static int quik=128;

    /**
     * Channels 5 and 6 have labels here but no field above; any id not listed returns an empty
     * string.
     */
    public static String getChannelClass(int channelClass){
        String channelClassName="";
        switch (channelClass){
            case 1:
                channelClassName= "微信商城";
                break;
            case 2:
                channelClassName= "线上渠道";
                break;
            case 3:
                channelClassName= "移动端Android";
                break;
            case 4:
                channelClassName= "移动端IOS";
                break;
            case 5:
                channelClassName= "后台ERP订单";
                break;
            case 6:
                channelClassName= "百度外卖";
                break;
            case 86:
                channelClassName= "小程序";
                break;
            case 128:
                channelClassName= "极速达";
                break;
            case 213:
                channelClassName= "wap";
                break;
        }
        return channelClassName;
    }

    /**
     * Translates a channel id into a terminal code whose numbers match
     * ScrollPicConstants.SiteType: web channel 2 becomes 3, Android 3 becomes 2, iOS 4 becomes 6,
     * mini program 86 becomes 4 and wap 213 becomes 5. Channel 1 and every other id, including
     * 128, 5 and 6, fall back to 1.
     */
    public static int getUserTerminalByChannel(int channelId){
        int terminal=1;
        switch (channelId){
            case 1:
                terminal=1;
                break;
            case 2:
                terminal=3;
                break;
            case 3:
                terminal=2;
                break;
            case 4:
                terminal=6;
                break;
            case 86:
                terminal=4;
                break;
            case 213:
                terminal=5;
                break;
            default:
                terminal=1;
                break;
        }
        return terminal;
    }
}
