/*
 * Forwards each public call to a single held zzee instance, passing the arguments through and
 * returning that instance's result unchanged. The only state is the final client field set by the
 * constructor, while the static factory obtains an instance through zzee's own static builder
 * instead of taking one. No method adds checks, defaults or caching of its own, so behaviour on
 * null or empty arguments is whatever the delegate does.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzee;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper around the measurement client.
 */
public class AnalyticsClient {


    /**
     * Listener to detect analytic events.
     *
     */
    public interface EventListener extends MeasurementListener {}

    public AnalyticsClient(zzee zzeeVar) {
        this.client = zzeeVar;
    }

    /**
     * Builds the delegate with the static zzg call and returns what zzd yields on it, so the
     * caller never handles the zzee instance directly.
     */
    public static AnalyticsClient create(Context mContext,String type,String id,String arg,Bundle bundle) {
        return zzee.zzg(mContext,type,id,arg,bundle).zzd();
    }

    public void endSession (String arg) {
        client.zzu(arg);
    }

    public void logEvent (String type, String arg, Bundle bundle) {
        client.zzv(type, arg, bundle);
    }

    public void clearUserProperty (String type) {
        client.zzw(type);
    }

    public long getSessionStartTime() {
        return client.zzb();
    }

    public String getAppInstanceId() {
        return client.zzj();
    }

    public String getCurrentScreenName() {
        return client.zzl();
    }

    public List<Bundle> getConditionalUserProperties(String arg, String type) {
        return client.zzp(arg, type);
    }

    public String getGmpAppId() {
        return client.zzm();
    }

    public String getCurrentScreenClass() {
        return client.zzn();
    }

    public String getAppId() {
        return client.zzo();
    }

    public int getMaxUserProperties(String arg) {
        return client.zza(arg);
    }

    public Map<String, Object> getUserProperties(String arg0, String arg1, boolean arg2) {
        return client.zzq(arg0, arg1, arg2);
    }

    public void setConditionalUserProperty(String arg0, String arg1, Bundle arg2) {
        client.zzy(arg0, arg1, arg2);
    }

    /**
     * Shares zzc with formatEvent; the false flag is the only difference, and the Bundle it
     * returns is discarded.
     */
    public void setDefaultEventParameters(Bundle bundle) {
        client.zzc(bundle, false);
    }

    /**
     * Same zzc call as setDefaultEventParameters but with the flag set to true, and the resulting
     * Bundle is handed back to the caller.
     */
    public Bundle formatEvent(Bundle bundle) {
        return client.zzc(bundle, true);
    }

    public void registerEventListener (EventListener el) {
        client.zzB(el);
    }

    public void addConditionalUserProperty(Bundle bundle) {
        client.zzD(bundle);
    }

    public void removeConditionalUserProperty(Bundle bundle) {
        client.zzE(bundle);
    }

    public void setCurrentScreen (Activity activity, String arg, String type) {
        client.zzG(activity, arg, type);
    }

    /**
     * The fourth argument to zzN is fixed to true, so callers cannot choose it.
     */
    public void  setUserProperty (String arg0, String arg1, Object type) {
        client.zzN(arg0, arg1, type, true);
    }

    public final void setDataCollectionEnabled(boolean b) {
        client.zzH(b);
    }
    /**
     * Final and assigned once in the constructor; every method reads it and none replaces it.
     */
    private final zzee client;
}
