/*
 * Watches connectivity changes and reports them to the engine as analytics events. startSession
 * registers this object as a network callback once, and the system then calls onAvailable, onLost
 * and onCapabilitiesChanged, each forwarding an event through AnalyticsWrapper.onAnalyticsEvent.
 * The other InterfaceAnalytics methods, stopSession included, do nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Hashtable;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback implements InterfaceAnalytics{

    String TAG = "NetworkMonitor";
    /**
     * Self reference passed as the event source to AnalyticsWrapper.
     */
    NetworkMonitor			mAdapter;
    boolean					mDebugMode = false;
    Context					mContext;

    /**
     * Guards startSession so the callback is registered at most once for each instance, however
     * many times it is called.
     */
    private boolean mIsInited = false;

    ConnectivityManager mConnManager = null;
        
    public NetworkMonitor(Context context) {
        mContext = context;
        mAdapter = this;
    }
    
    /**
     * This two-argument overload does nothing; only startSession(appKey) registers the callback.
     */
    public void startSession(final String appKey, final Hashtable<String, String> cpInfo) {
    }

    public void onStart() {
    }
    
    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * appKey is not used. Below API 21 nothing is registered, yet mIsInited is still set, so later
     * calls also return early.
     */
    public void startSession(final String appKey) {
        if (mIsInited) {
            return;
        }
        mIsInited = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The request adds no criteria, so the builder's defaults decide which networks are
            // reported.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();

            if (mConnManager != null) {
                mConnManager.registerNetworkCallback(networkRequest, this);
            }
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        // Available and lost events carry a null value; only onCapabilitiesChanged sends one.
        AnalyticsWrapper.onAnalyticsEvent(mAdapter, "onAvailable", null);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);

        AnalyticsWrapper.onAnalyticsEvent(mAdapter, "onLost", null);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);

        // Only validated networks are reported, with the transport named "wifi", "cellular" or
        // "other". A network with both wifi and cellular reports "wifi" because that check comes
        // first, and unvalidated changes send nothing.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                AnalyticsWrapper.onAnalyticsEvent(mAdapter, "onCapabilitiesChanged", "wifi");

            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                AnalyticsWrapper.onAnalyticsEvent(mAdapter, "onCapabilitiesChanged", "cellular");
            } else {
                AnalyticsWrapper.onAnalyticsEvent(mAdapter, "onCapabilitiesChanged", "other");
            }
        }
    }

    public void stopSession() {
    }

    public void setSessionContinueMillis(final int millis) {
    }
    
    public void setCaptureUncaughtException(final boolean isEnabled) {
    }
    
    public void setDebugMode(final boolean debug) {
        mDebugMode = debug;
    }
    
    public void logError(final String errorId, final String message) {
    }
    
    public void logEvent(final String eventId) {
    }
    
    public void logEvent(final String eventId, final Hashtable<String, String> paramMap) {
    }
    
    public void logTimedEventBegin(final String eventId) {
    }
    
    public void logTimedEventEnd(final String eventId) {
    }

    /**
     * Get the version of plugin
     * 
     * @return the version name of current plugin
     */
    public String getPluginVersion() {
        return null;
    }

    /**
     * Get the running sdk version of plugin
     * 
     * @return the version name of sdk
     */
    public String getSDKVersion() {
        return null;
    }
}
