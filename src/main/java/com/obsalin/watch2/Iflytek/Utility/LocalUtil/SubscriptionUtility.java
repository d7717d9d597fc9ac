/*
 * Groups RxJava subscriptions under string tags in one static map, so a caller can cancel
 * everything under a tag with a single remove.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class SubscriptionUtility {

    private static final HashMap<String, List<Subscription>> mSubscriptions = new HashMap<>();

    /**
     * Creates the tag's list on first use. Adding the same subscription twice stores it twice.
     */
    public static void add(String tag, Subscription subscription) {
        List<Subscription> mList = mSubscriptions.get(tag);
        if (mList == null) {
            mSubscriptions.put(tag, new ArrayList<Subscription>());
            mList = mSubscriptions.get(tag);
        }

        mList.add(subscription);
    }

    /**
     * Unsubscribes each entry that is still active, then drops the tag. An unknown tag does
     * nothing.
     */
    public static void remove(String tag) {
        List<Subscription> mList = mSubscriptions.get(tag);
        if (mList != null) {
            for (Subscription item : mList) {
                if (!item.isUnsubscribed()) {
                    item.unsubscribe();
                }
            }

            mSubscriptions.remove(tag);
        }
    }

}
