/*
 * Registers a listener under an event name and removes it by that name.
 */
package unnamed;

import java.util.EventListener;

public interface EventCallback {
    void addListener(String eventName, EventListener function);
    void removeListener(String eventName);
}
