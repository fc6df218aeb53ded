/*
 * Records registered module names in a set and a comma-separated string.
 */
package unnamed;

import java.util.HashSet;

public abstract class ModuleRegistry {
    public static String moduleList;
    public static final HashSet modules;

    /**
     * Duplicate names add nothing; synchronizing keeps the set and string consistent.
     */
    public synchronized static void registerModule(String name) {
        if (modules.add(name)) {
            moduleList += ", " + name;
        }
    }

    static {
        modules = new HashSet<>();
        moduleList = "media3.common";
    }
}
