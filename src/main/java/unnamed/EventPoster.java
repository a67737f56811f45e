/*
 * Hands each event to the dispatcher's executor: enqueue wraps subscriber and event into a queued
 * post and schedules this runnable, and each run polls one post and delivers it.
 */
package unnamed;

/**
 * Posts events.
 */
class EventPoster implements Runnable {

    private final PostQueue pendingQueue;
    private final EventDispatcher eventBus;

    EventPoster(EventDispatcher eventBus) {
        this.eventBus = eventBus;
        pendingQueue = new PostQueue();
    }

    public void enqueue(Subscriber subscription, Object event) {
        QueuedPost pendingPost = QueuedPost.obtain(subscription, event);
        pendingQueue.enqueue(pendingPost);
        eventBus.getExecutor().execute(this);
    }

    @Override
    public void run() {
        QueuedPost pendingPost = pendingQueue.poll();
        // Each enqueue schedules exactly one run, so a run expects a post to be waiting and throws
        // when the queue is empty.
        if(pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        eventBus.deliver(pendingPost);
    }

}
