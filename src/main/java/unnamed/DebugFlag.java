package unnamed;

/**
 * Whether the players log their native debug output (PlayerFlags is this flag under another name).
 */
public class DebugFlag {
    public static boolean enabled;
}
