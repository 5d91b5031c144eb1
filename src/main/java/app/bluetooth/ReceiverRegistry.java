/*
 * Keeps one process-wide set of broadcast receivers registered with the SDK context, so each
 * receiver is registered at most once and can be unregistered singly or all together. Every method
 * is synchronized on the enum instance, so the set and the matching platform calls change
 * together.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

import java.util.HashSet;
import java.util.Set;

public enum ReceiverRegistry {
    INSTANCE;

    private final  String tag = SdkLogger.tagOf(ReceiverRegistry.class);
    private Set<BroadcastReceiver> receivers = new HashSet();


    private synchronized boolean isRegistered(final BroadcastReceiver receiver) {
        Boolean bool = this.receivers.contains(receiver);
        SdkLogger.LOG.beginEntry(this.tag).appendMarker(10382).appendBoolean(bool.booleanValue()).flush();
        return bool.booleanValue();
    }

    /**
     * An exception ends the loop and is logged, and the finally block empties the set in every
     * case.
     */
    public final synchronized void unregisterAll() {
        if (this.receivers.size() == 0) {
            return;
        }
        try {
            for (final BroadcastReceiver receiver : this.receivers) {
                final Context ctx = SdkContextHolder.INSTANCE.getContext();
                ctx.unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            SdkLogger.LOG.beginEntry(this.tag).appendMarker(10384).appendString(ex.getMessage()).flush();
        } finally {
            this.receivers.clear();
        }
    }

    /**
     * Untracked receivers are ignored. A tracked one is removed from the set even if the platform
     * call throws.
     */
    public final synchronized void unregister(final BroadcastReceiver receiver) {
        if (isRegistered(receiver)) {
            try {
                final Context ctx = SdkContextHolder.INSTANCE.getContext();
                ctx.unregisterReceiver(receiver);
            } catch (Exception ex) {
                SdkLogger.LOG.beginEntry(this.tag).appendMarker(10383).appendString(ex.getMessage()).flush();
            } finally {
                this.receivers.remove(receiver);
            }
        }
    }

    /**
     * A receiver joins the set only when registerReceiver returns without throwing, so a failed
     * registration can be tried again later.
     */
    public final synchronized void register(final BroadcastReceiver receiver, final IntentFilter filter) {
        if (isRegistered(receiver)) return;

        Boolean isRegistered = false;
        try {
            final Context ctx = SdkContextHolder.INSTANCE.getContext();
            ctx.registerReceiver(receiver, filter);
            isRegistered = true;
        } catch (Exception ex) {
            String message = String.format("registeredReceiver() failed (%s)", ex.getMessage());
            SdkLogger.LOG.beginEntry(tag).appendText(message).flush();
        } finally {
            if (isRegistered) this.receivers.add(receiver);
        }
    }
}
