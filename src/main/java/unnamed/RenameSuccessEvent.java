package unnamed;

/**
 * EventBus event: an output file was renamed on the result page; the output list reloads.
 */
public class RenameSuccessEvent {
}
