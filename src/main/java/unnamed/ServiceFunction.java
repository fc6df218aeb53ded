package unnamed;

/** The three-argument function that ignores its arguments and gives null (a placeholder result processor). */
public final class ServiceFunction implements TriFunction {
    public static final ServiceFunction INSTANCE = new ServiceFunction();

    private ServiceFunction() {
    }

    @Override
    public Object invoke(Object first, Object second, Object third) {
        return null;
    }
}
