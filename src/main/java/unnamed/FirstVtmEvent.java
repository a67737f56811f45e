package unnamed;

/**
 * EventBus event: a new user's first video-to-audio conversion was saved.
 */
public class FirstVtmEvent {
}
