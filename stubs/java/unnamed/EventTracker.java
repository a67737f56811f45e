package unnamed;

/** Stand-in: another name of the analytics client {@link Analytics}; records nothing. */
public class EventTracker extends Analytics {
}
