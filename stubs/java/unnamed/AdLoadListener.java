package unnamed;

/** Stand-in for the ad SDK's load listener of native ads; with no fill it is never called. */
public interface AdLoadListener<T> {
    void onAdLoaded(T ad);
}
