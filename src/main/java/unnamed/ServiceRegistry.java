/*
 * Keeps one process-wide static map from string keys to RegistryEntry, reached in the package
 * through getRegistry.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static final Map<String, RegistryEntry> registry = new HashMap<>();

    static Map<String, RegistryEntry> getRegistry() {
        return registry;
    }
}
