package unnamed;

/** Stand-in for the ad SDK's flag callback (are ads removed); the no-fill SDK never asks. */
public interface FlagProvider {
    boolean get();
}
