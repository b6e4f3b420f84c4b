/*
 * Holds four int arrays of attribute ids, with 3, 7, 12 and 21 elements, each listed in ascending
 * order.
 */
package app.res;

/**
 * Attribute id arrays for styleable resources.
 */
public final class StyleableAttrs {

    public static final int[] attrSetA = {2130968962, 2130968978, 2130969488};

    /**
     * An element's position is its index, so inserting or removing one shifts every later index.
     */
    public static final int[] attrSetB = {2130968704, 2130968710, 2130969002, 2130969484, 2130969485, 2130969486,
            2130969487};

    public static final int[] attrSetC = {2130968630, 2130968675, 2130968998, 2130969207, 2130969270, 2130969306,
            2130969308, 2130969309, 2130969310, 2130969440, 2130969441, 2130969442};

    public static final int[] attrSetD = {2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505,
            2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514,
            2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520};
}
