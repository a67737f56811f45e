/*
 * Holds shared helpers for Multimap classes: equality through the map view, a factory for
 * list-valued multimaps over a caller's map, and a base entry collection that forwards to its
 * multimap.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultimapUtils {

    static boolean equalsImpl(
            Multimap<?, ?> multimap, Object object) {
        if (object == multimap) {
            return true;
        }
        // Two multimaps are equal when their asMap views are equal, so each key must map to an
        // equal value collection; any non-Multimap object is unequal.
        if (object instanceof Multimap) {
            Multimap<?, ?> that = (Multimap<?, ?>) object;
            return multimap.asMap().equals(that.asMap());
        }
        return false;
    }

    public static <K, V> ListMultimap<K, V> newMultimap(
            Map<K, Collection<V>> map, Supplier<? extends List<V>> factory) {
        return new MultimapUtils.WrappedListMultimap<K, V>(map, factory);
    }
    private static class WrappedListMultimap<K, V> extends AbstractMapBasedMultimap<K, V> {
        transient Supplier<? extends List<V>> factory;

        WrappedListMultimap(
                Map<K, Collection<V>> map,
                Supplier<? extends List<V>> factory) {
            super(map);
            // A null factory fails here, when the multimap is built, instead of on the first put.
            this.factory = Preconditions.checkNotNull(factory);
        }

        @Override
        protected List<V> createCollection() {
            return factory.get();
        }

        @Override
        Map<K, Collection<V>> createAsMap() {
            return createDefaultAsMap();
        }

        @Override
        Set<K> createKeySet() {
            return createDefaultKeySet();
        }
    }
    /**
     * Entry view whose clear, contains, remove and size all go straight to getMultimap();
     * arguments that are not a Map.Entry give false from contains and remove instead of throwing.
     */
    abstract static class EntrySetBase<K, V> extends AbstractCollection<Map.Entry<K, V>> {
        abstract Multimap<K, V> getMultimap();

        @Override
        public void clear() {
            getMultimap().clear();
        }

        @Override
        public boolean contains(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                return getMultimap().containsEntry(entry.getKey(), entry.getValue());
            }
            return false;
        }

        @Override
        public boolean remove(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                return getMultimap().remove(entry.getKey(), entry.getValue());
            }
            return false;
        }

        @Override
        public int size() {
            return getMultimap().size();
        }
    }
}
