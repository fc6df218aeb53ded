package unnamed;

import java.util.concurrent.ThreadFactory;

/** Makes threads under one name (kind 1: the frame processor's GL thread). */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
