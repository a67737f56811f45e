package unnamed;

/**
 * EventBus event: ConvertService finished a task (saved or failed); MainActivity updates its badge.
 */
public class SaveFinishEvent {
}
