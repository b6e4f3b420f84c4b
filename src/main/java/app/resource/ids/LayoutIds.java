/*
 * Holds one fixed integer constant exposed as a static field.
 */
package app.resource.ids;

public final class LayoutIds {

    public static final int layoutDefault = 2131492929;
}
