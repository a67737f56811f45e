package unnamed;

/**
 * EventBus event: views showing the audio cut range redraw.
 */
public class RefreshEvent {
}
