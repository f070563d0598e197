/*
 * Fixed Google Play channel, payment and platform identifiers plus a store link; CanDownloadAPK
 * and DownloadUrl are not final and can be reassigned.
 */
package com.velvatro.helper;

public class ChannelHelper
{
    public static final String CHANNEL_ID = "global_googleplay";
    public static final String CHANNEL_PAY = "googleplay";
    public static final String PLATFORM_SID = "googleplay";
    public static boolean CanDownloadAPK = false;
    public static  String DownloadUrl = "https://play.google.com/store/apps/details?id=com.dalrafen.prisonbreak";


}
