/*
 * Joins the EventHandler and StateHandler contracts into one type that adds no members of its own.
 */
package unnamed;

public interface ComposedHandler extends EventHandler, StateHandler {
}
