/*
 * Channel codes held as numeric strings, one constant per code value.
 */
package tv.teldetia.VideoShop.config;

/**
 * 第三方渠道代码
 */

public class ChannelCodes {
    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";
    public static final String VALUE_11 = "11";
}
