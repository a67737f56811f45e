package unnamed;

/** MediaUtils2 under the name this caller uses. */
public class SizeUtils extends MediaUtils2 {
}
