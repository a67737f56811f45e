package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the guides the next screens are to show (or not), set while the app runs; e.g. the
 * audio-cutter promo marks that its edit page opens by hand rather than from its guide.
 */
public class GuideFlags {

    private static final GuideFlags instance = new GuideFlags();

    private final Set<String> flags = new HashSet<>();

    public static GuideFlags getInstance() {
        return instance;
    }

    public void add(String flag) {
        flags.add(flag);
    }

    public void remove(String flag) {
        flags.remove(flag);
    }
}
