/*
 * Holds one static helper that asks the given context for its app files directory and returns
 * nothing.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurUtilities;

import android.content.Context;

public class OurUtilities {
    public static void foo(Context context)
    {
        context.getFilesDir();
    }
}
