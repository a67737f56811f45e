package unnamed;

/** Stand-in: another name of the billing client {@link EventBusHelper}; nothing is ever paid. */
public class AdRemovalManager extends EventBusHelper {
}
