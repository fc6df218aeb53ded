/*
 * Holds one shared TriFunction, taken from ServiceFunction.INSTANCE when the class loads, after
 * its arity is checked to be 3.
 */
package unnamed;

public abstract class ServiceHolder {

    public static final TriFunction service;

    static {
        ServiceFunction instance = ServiceFunction.INSTANCE;
        TypeChecks.checkFunctionArity(3, instance);
        service = instance;
    }

}
