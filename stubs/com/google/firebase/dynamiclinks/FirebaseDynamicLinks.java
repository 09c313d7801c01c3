/*
 * Stand-in for Firebase Dynamic Links (the served library needs Google Play services to resolve a
 * link). Builds long links from their parts, shortens them into links kept by this process, and
 * resolves the link an app was opened with: a short link back to its long link, a long link to the
 * deep link it carries, any other link as itself. Results arrive later on the main thread.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    /** Short link -> the long link it stands for. */
    private final Map<String, Uri> shortLinks = new HashMap<>();
    /** The hosts short links are made on: an unknown link there is a short link that cannot be resolved. */
    private final Set<String> shortLinkHosts = new HashSet<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The app was opened plainly (no link): the result is null. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink;
        synchronized (this) {
            longLink = shortLinks.get(data.toString());
            if (longLink == null && shortLinkHosts.contains(data.getHost()) && data.getQueryParameter("link") == null) {
                return Tasks.forException(new IllegalArgumentException("Unknown short dynamic link: " + data));
            }
        }
        Uri link = longLink != null ? longLink : data;
        String deepLink = link.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : link));
    }

    /** The same long link always gets the same short link. */
    synchronized Task<ShortDynamicLink> shorten(Uri longLink) {
        if (longLink == null || longLink.getScheme() == null || longLink.getHost() == null
                || longLink.getQueryParameter("link") == null) {
            return Tasks.forException(new IllegalArgumentException("Not a long dynamic link: " + longLink));
        }
        String code = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .appendPath(code).build();
        shortLinks.put(shortLink.toString(), longLink);
        shortLinkHosts.add(longLink.getHost());
        return Tasks.forResult(new ShortDynamicLink(shortLink));
    }
}
