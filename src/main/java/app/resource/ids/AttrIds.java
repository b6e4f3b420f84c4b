/*
 * Holds three fixed integer constants; nothing here computes or checks them.
 */
package app.resource.ids;

public final class AttrIds {

    public static final int attrFirst = 2130771987;
    public static final int attrSecond = 2130771988;
    public static final int attrThird = 2130771989;
}
