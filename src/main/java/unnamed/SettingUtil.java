package unnamed;

/** PrefUtils under the name this caller uses. */
public class SettingUtil extends PrefUtils {
}
