/*
 * Base fragment that gives each subclass a TAG set to its class's simple name.
 */
package com.obsalin.watch2.Iflytek.UI.Base;

import android.support.v4.app.Fragment;

/**
 * 所有页面碎片的基类
 */
public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
}
