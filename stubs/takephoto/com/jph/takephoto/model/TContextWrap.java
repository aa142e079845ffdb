// Stand-in for TakePhoto (com.jph.takephoto): the host a TakePhoto works for.
package com.jph.takephoto.model;

import android.support.v4.app.Fragment;

public class TContextWrap {
    private final Fragment mFragment;

    private TContextWrap(Fragment fragment) {
        mFragment = fragment;
    }

    public static TContextWrap of(Fragment fragment) {
        return new TContextWrap(fragment);
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
