package unnamed;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing client (store purchases and subscriptions) behind PremiumActivity and the
 * ads-removed checks; AdRemovalManager and UnlockAdManager are other names for it. With no store it
 * answers not paid and knows no prices: a purchase fails with BILLING_UNAVAILABLE (3), a restore
 * finds nothing. register/unregister hand a subscriber to EventBus.
 */
public class EventBusHelper {
    /** The store's answer to a purchase: not completed. */
    public static final int BILLING_UNAVAILABLE = 3;
    private static final EventBusHelper instance = new EventBusHelper();
    private final PurchaseState state = new PurchaseState();
    private final List<PurchaseListener> listeners = new ArrayList<>();

    public static class PurchaseState {
        public boolean isPremium() {
            return false;
        }

        public boolean isAdRemoved() {
            return false;
        }
    }

    public interface PurchaseListener {
        default void onPurchaseStateChanged(PurchaseState state) {}

        void onPurchaseResult(int requestCode, boolean success, int errorCode);
    }

    public interface StatusListener {
        void onTaskProgress(PurchaseState state);
    }

    public interface RestoreCallback {
        void onResult(boolean restored);
    }

    /** The outcome of a rewarded unlock (AdHelper.Listener). */
    public interface Result {
        boolean isSuccess();
    }

    EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return instance;
    }

    public void init() {}
    public void startConnection() {}

    public PurchaseState getPurchaseState() {
        return state;
    }

    public PurchaseState addListener(PurchaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return state;
    }

    public void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    public String getLifetimePrice() { return ""; }
    public String getMonthPrice() { return ""; }
    public String getYearPrice() { return ""; }
    public String getYearMonthlyPrice() { return ""; }
    public String getOriginalPrice(double discount) { return ""; }

    /** Only asked when premium, which never happens. */
    public String getPurchasedSku() {
        return null;
    }

    public void subscribe(Activity activity, int requestCode, String sku) {
        for (PurchaseListener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseResult(requestCode, false, BILLING_UNAVAILABLE);
        }
    }

    public void purchaseLifetime(Activity activity, int requestCode) {
        subscribe(activity, requestCode, null);
    }

    public void restorePurchases(RestoreCallback callback, Activity activity) {
        callback.onResult(false);
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
