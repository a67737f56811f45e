/*
 * Keeps a Registry of loader factories keyed by model and data class, and caches the loader list
 * built for each model class. A lookup goes from getModelLoaders through getModelLoadersForClass
 * to either the cache or registry.build. append and prepend change the Registry and then empty the
 * whole cache, so later lookups rebuild. Cache access is synchronized on this instance, while the
 * per-model handles filtering runs outside the lock on the cached list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelLoaderRegistry {
    private final Registry registry;
    private final LoaderCache cache;

    public ModelLoaderRegistry(ObjectPool<List<Throwable>> throwableListPool) {
        this(new Registry(throwableListPool));
    }

    private ModelLoaderRegistry(Registry registry) {
        this.cache = new LoaderCache();
        this.registry = registry;
    }

    /**
     * The cast is unchecked. The runtime class of model becomes the cache key, so a subclass
     * instance is looked up under its own class.
     */
    private static <A> Class<A> getModelClass(A model) {
        return (Class<A>) model.getClass();
    }

    /**
     * On a miss the list is built once and wrapped as unmodifiable before caching, so callers
     * sharing the cached list cannot alter it.
     */
    private synchronized <A> List<ModelLoader<A, ?>> getModelLoadersForClass(Class<A> modelClass) {
        List loaders = this.cache.get(modelClass);
        if (loaders == null) {
            loaders = Collections.unmodifiableList(this.registry.build(modelClass));
            this.cache.put(modelClass, loaders);
        }

        return loaders;
    }

    public synchronized <Model, Data> void append(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        this.registry.append(modelClass, dataClass, factory);
        // Clearing after every registration drops lists built before the change; without it,
        // earlier model classes would keep returning their old loaders.
        this.cache.clear();
    }

    public synchronized List<Class<?>> getDataClasses(Class<?> modelClass) {
        return this.registry.getDataClasses(modelClass);
    }

    /**
     * Throws when no loader is registered for the model's class, or when loaders exist but none
     * handles this model; the second exception also carries the full list.
     */
    public <A> List<ModelLoader<A, ?>> getModelLoaders(A model) {
        List modelLoaders = this.getModelLoadersForClass(getModelClass(model));
        if (modelLoaders.isEmpty()) {
            throw new ComponentRegistry.NoModelLoaderAvailableException(model);
        } else {
            int size = modelLoaders.size();
            // Starts as the shared empty list and allocates only on the first match, sized size -
            // i because at most the remaining loaders can match. For example, size 5 with the
            // first match at i=2 gives capacity 3.
            List filteredLoaders = Collections.emptyList();
            int firstMatch = 1;

            for (int i = 0; i < size; ++i) {
                ModelLoader loader = (ModelLoader) modelLoaders.get(i);
                if (loader.handles(model)) {
                    if (firstMatch != 0) {
                        filteredLoaders = new ArrayList(size - i);
                        firstMatch = 0;
                    }

                    filteredLoaders.add(loader);
                }
            }

            if (filteredLoaders.isEmpty()) {
                throw new ComponentRegistry.NoModelLoaderAvailableException(model, modelLoaders);
            } else {
                // The result is a fresh mutable list, separate from the cached one.
                return (List) filteredLoaders;
            }
        }
    }

    public synchronized <Model, Data> void prepend(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        this.registry.prepend(modelClass, dataClass, factory);
        this.cache.clear();
    }

    private static class LoaderCache {
        private final Map<Class<?>, LoaderCache.CachedLoaders<?>> cachedModelLoaders = new HashMap();

        public void clear() {
            this.cachedModelLoaders.clear();
        }

        public <Model> List<ModelLoader<Model, ?>> get(Class<Model> modelClass) {
            LoaderCache.CachedLoaders cachedLoaders = (LoaderCache.CachedLoaders) this.cachedModelLoaders.get(modelClass);
            return cachedLoaders == null ? null : cachedLoaders.loaders;
        }

        public <Model> void put(Class<Model> modelClass, List<ModelLoader<Model, ?>> loaders) {
            // put is only called after a miss seen under the same lock, so finding a previous
            // entry throws instead of silently replacing it.
            LoaderCache.CachedLoaders previous = (LoaderCache.CachedLoaders) this.cachedModelLoaders.put(modelClass, new LoaderCache.CachedLoaders(loaders));
            if (previous != null) {
                throw new IllegalStateException("Already cached loaders for model: " + modelClass);
            }
        }

        private static class CachedLoaders<Model> {
            final List<ModelLoader<Model, ?>> loaders;

            public CachedLoaders(List<ModelLoader<Model, ?>> loaders) {
                this.loaders = loaders;
            }
        }
    }
}
