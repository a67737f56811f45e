/*
 * Declares one lookup that returns the TypeRegistryEntry for a given class.
 */
package unnamed;

public interface ClassLookup {
    TypeRegistryEntry findAdapter(Class<?> type);
}
