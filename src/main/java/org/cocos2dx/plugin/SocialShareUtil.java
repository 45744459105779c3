/*
 * Routes a share request, given as a string map, to one of three target-specific share flows or to
 * a generic text share. share() stores the map and picks the flow from its numeric "shareType"
 * entry. Each flow posts a Runnable through PluginWrapper.runOnMainThread that reads "msg" (and
 * "url" for images) from the stored map, builds an ACTION_SEND intent, and looks for a matching
 * installed activity by package-name prefix. The Twitter and Line flows fall back to a web URL
 * when no activity matches. The Naver flow starts nothing in that case.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.moba.unityplugin.Utile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class SocialShareUtil implements InterfaceShare {

    /**
     * Cast to Activity in every flow, so it must be an Activity or the Runnables throw
     * ClassCastException.
     */
    protected Context mContext = null;
    /**
     * Values of "shareType" after truncation to int; any value other than 2, 3 or 4 goes to
     * shareToAll.
     */
    public static final int TwitterType = 2;
    public static final int LineType = 3;
    public static final int NaverType = 4;
    /**
     * Replaced by reference on each share(), not copied. The Runnables read it when they run, so a
     * later share() before they run changes what they see.
     */
    private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();
    static final String TAG = "SocialShareUtil";

    public SocialShareUtil(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    /**
     * The map must contain "shareType", since a null value makes Double.valueOf throw and nothing
     * is shared.
     */
    @Override
    public void share(Hashtable<String, String> info) {
        mDictinaryData = info;
        // Parsing through Double accepts "2" as well as "2.0"; intValue truncates, so "3.9"
        // becomes 3 and selects Line.
        int shareType = Double.valueOf(info.get("shareType")).intValue();
        if (shareType == TwitterType) {
            shareToTwitter();
        }else if(shareType == LineType)
        {
            shareToLine();
        }
        else if(shareType == NaverType)
        {
            shareToNaver();
        }else{
            shareToAll();
        }
    }

    /**
     * Returns "" when the map is null or lacks the key; the share flows read the map directly
     * instead, so a missing "msg" reaches them as null.
     */
    public String getValue(String key) {
        if (null != mDictinaryData && mDictinaryData.containsKey(key)) {
            return mDictinaryData.get(key);
        }

        return "";
    }


    /**
     * A Throwable from the hand-off call is swallowed by the outer catch, so the caller gets no
     * error signal.
     */
    public void shareToTwitter() {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mDictinaryData.get("msg");
                    String url = mDictinaryData.get("url");
                    // "url" is passed to Utile.UriFromFile to get the stream attachment; the
                    // Activity cast needs mContext to be an Activity.
                    Uri image = Utile.UriFromFile((Activity)mContext,url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    // This second setType replaces "text/plain", so the query and the launch both
                    // use type image/jpg.
                    intent.setType("image/jpg");
                    PackageManager pm = mContext.getPackageManager();
                    // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT,
                    // which is what startActivity with this intent can reach.
                    List<ResolveInfo> lract = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean resolved = false;
                    try {
                        for(ResolveInfo ri : lract){
                            // Prefix match, so the first listed activity whose package begins with
                            // "com.twitter.android" is chosen and the scan stops.
                            if(ri.activityInfo.packageName.startsWith("com.twitter.android")){
                                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                                resolved = true;
                                break;
                            }

                        }
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }else{
                            // Without a matching activity, opens the tweet web intent as
                            // ACTION_VIEW with the message URL-encoded, e.g. "hi there" becomes
                            // text=hi+there.
                            Intent i = new Intent();
                            i.putExtra(Intent.EXTRA_TEXT, msg);
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(msg)));
                            ((Activity)mContext).startActivity(i);
                        }
                    }catch (Throwable t)
                    {
                        // Runs when the explicit launch or the fallback throws; it rescans and
                        // restricts by package with setPackage, then tries again. A failure here
                        // propagates out of the Runnable.
                        for(ResolveInfo ri : lract){
                            if(ri.activityInfo.packageName.startsWith("com.twitter.android")){
                                intent.setPackage("com.twitter.android");
                                resolved = true;
                                break;
                            }

                        }
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }else{
                            Intent i = new Intent();
                            i.putExtra(Intent.EXTRA_TEXT, msg);
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(msg)));
                            ((Activity)mContext).startActivity(i);
                        }
                    }

                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Same structure as shareToTwitter, matching package prefix "jp.naver.line.android".
     */
    public void shareToLine() {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mDictinaryData.get("msg");
                    String url = mDictinaryData.get("url");
                    Uri image = Utile.UriFromFile((Activity)mContext,url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    intent.setType("image/jpg");
                    PackageManager pm = mContext.getPackageManager();
                    List<ResolveInfo> lract = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean resolved = false;
                    try {
                        for(ResolveInfo ri : lract){
                            if(ri.activityInfo.packageName.startsWith("jp.naver.line.android")){
                                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                                resolved = true;
                                break;
                            }

                        }
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }else{

                            // The message is appended to the URL as given, without urlEncode,
                            // unlike the Twitter fallback.
                            Uri uri = Uri.parse("https://line.me/R/msg/text/?"+msg);
                            ((Activity)mContext).startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }catch (Throwable t)
                    {
                        // Second attempt after any Throwable, using setPackage rather than the
                        // resolved class name.
                        for(ResolveInfo ri : lract){
                            if(ri.activityInfo.packageName.startsWith("jp.naver.line.android")){
                                intent.setPackage("jp.naver.line.android");
                                resolved = true;
                                break;
                            }

                        }
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }else{
                            Uri uri = Uri.parse("https://line.me/R/msg/text/?"+msg);
                            ((Activity)mContext).startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        }

                    }

                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Same structure as the other image flows, matching "com.nhn.android.navercafe". When no
     * activity matches, neither branch starts anything and the request ends silently.
     */
    public void shareToNaver() {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mDictinaryData.get("msg");
                    String url = mDictinaryData.get("url");
                    Uri image = Utile.UriFromFile((Activity)mContext,url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    intent.setType("image/jpg");
                    PackageManager pm = mContext.getPackageManager();
                    List<ResolveInfo> lract = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean resolved = false;
                    try {
                        for(ResolveInfo ri : lract){
                            if(ri.activityInfo.packageName.startsWith("com.nhn.android.navercafe")){
                                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                                resolved = true;
                                break;
                            }

                        }
                        // Only the matched case launches; there is no web fallback here.
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }
                    }catch (Throwable t)
                    {
                        // Retry path entered only if the first launch threw; it again launches
                        // only on a package match.
                        for(ResolveInfo ri : lract){
                            if(ri.activityInfo.packageName.startsWith("com.nhn.android.navercafe")){
                                intent.setPackage("com.nhn.android.navercafe");
                                resolved = true;
                                break;
                            }

                        }
                        if(resolved){
                            ((Activity)mContext).startActivity(intent);
                        }

                    }

                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Plain-text share with no explicit target, so the system resolves the handler; "url" is
     * ignored and a missing "msg" puts a null extra.
     */
    public void shareToAll() {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mDictinaryData.get("msg");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    // Starts the intent directly with no chooser and no resolve check, so a
                    // failure here is not caught inside the Runnable.
                    intent.setType("text/plain");
                    ((Activity)mContext).startActivity(intent);
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Returns null; callers must handle a null version string.
     */
    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    /**
     * Encodes for a URL query with UTF-8 as application/x-www-form-urlencoded, e.g. "a&b c"
     * becomes "a%26b+c".
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf(TAG, "UTF-8 should always be supported", e);
            // Returns "" so the tweet URL still parses, ending in "text=" with an empty message.
            return "";
        }
    }
}
