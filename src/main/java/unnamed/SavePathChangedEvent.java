package unnamed;

/**
 * EventBus event: the output folder setting changed; the output pages reload.
 */
public class SavePathChangedEvent {
}
