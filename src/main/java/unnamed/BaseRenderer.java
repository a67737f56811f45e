/*
 * Base for transfer sources that keep a list of TransferListener objects and forward transfer
 * events to each one, passing themselves, the current TransferSpec and the flag fixed at
 * construction. notifyReady stores the spec and reports onTransferStart, notifyStart reports an
 * amount through onTransfer, and notifyEnd reports onTransferEnd and then clears the spec.
 * notifyChange reports onTransferInit for a given spec without storing it. notifyStart and
 * notifyEnd pass the stored spec, so a subclass calls notifyReady before them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseRenderer implements TransferSource
{
    private TransferSpec spec;
    private final boolean flag;
    private final ArrayList<TransferListener> listeners;
    private int listenerCount;

    protected BaseRenderer(boolean flag) {
        this.flag = flag;
        this.listeners = new ArrayList<>(1);
    }

    @Override
    public final void addListener(TransferListener listener) {
        Assertions.checkNotNull(listener);
        // A listener equal to one already in the list is ignored; listenerCount follows the list
        // size and bounds every notify loop.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            this.listenerCount++;
        }
    }

    @Override
    public Map getHeaders() {
        return TransferSourceDefaults.getHeaders(this);
    }

    protected final void notifyStart(int amount) {
        TransferSpec current = ArrayUtil.castNonNull(this.spec);
        for (int index = 0; index < this.listenerCount; index++) {
            this.listeners.get(index).onTransfer(this, current, this.flag, amount);
        }
    }

    protected final void notifyEnd() {
        TransferSpec current = ArrayUtil.castNonNull(this.spec);
        for (int index = 0; index < this.listenerCount; index++) {
            this.listeners.get(index).onTransferEnd(this, current, this.flag);
        }
        this.spec = null;
    }

    protected final void notifyChange(TransferSpec spec) {
        for (int index = 0; index < this.listenerCount; index++) {
            this.listeners.get(index).onTransferInit(this, spec, this.flag);
        }
    }

    protected final void notifyReady(TransferSpec spec) {
        this.spec = spec;
        for (int index = 0; index < this.listenerCount; index++) {
            this.listeners.get(index).onTransferStart(this, spec, this.flag);
        }
    }
}
