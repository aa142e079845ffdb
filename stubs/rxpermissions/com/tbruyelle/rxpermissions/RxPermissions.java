// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions, RxJava 1).
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

/**
 * Runtime permissions as an Observable. {@link #request} emits one Boolean, true when every
 * permission is granted, then completes. Granted permissions are answered at once; otherwise the
 * platform request is made and the answer is read when the activity resumes after the permission
 * dialog (which pauses it) has closed.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (isGranted(permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                // Reads the answer when the activity resumes after pausing, unlike RxPermissions
                // 0.9, which gets it from onRequestPermissionsResult through a headless fragment
                // added to the activity; here nothing is emitted if the activity is destroyed
                // first.
                mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    private boolean mPaused;

                    @Override
                    public void onActivityPaused(Activity activity) {
                        mPaused |= activity == mActivity;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (activity == mActivity && mPaused) {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                            subscriber.onNext(isGranted(permissions));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == mActivity) {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
            }
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
