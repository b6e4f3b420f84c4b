/*
 * Holds three string id constants as plain ints, assigned in a static initializer rather than
 * inline.
 */
package resources.strings;

public final class StringIds {
    public static final int STRING_7F120009;
    public static final int STRING_7F1201AB;
    public static final int STRING_7F1201B7;

    static {
        STRING_7F120009 = 2131886089;
        STRING_7F1201AB = 2131886507;
        STRING_7F1201B7 = 2131886519;
    }
}
