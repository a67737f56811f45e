package unnamed;

import com.torsavia.videotomp3.utils.AdConfigProvider;

/**
 * Stand-in for the remote config of counts and limits: getInt returns the caller's default, and the
 * video merge limit is the picker's own (6 clips).
 */
public class MaxCountConfig extends AdConfigProvider {
    public static int getMaxCount() {
        return 6;
    }
}
