/*
 * Holds one fixed integer constant exposed as a static field.
 */
package app.resource.ids;

public final class DimenIds {

    public static final int dimenDefault = 2131165270;
}
