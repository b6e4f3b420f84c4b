/*
 * Declares a single action with no arguments and no result, which callers supply and invoke
 * through execute.
 */
package app.resource.ids;

public interface Callback {

    void execute();
}
