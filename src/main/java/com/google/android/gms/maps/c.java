/*
 * Builds the map delegate for a framework Fragment once both inputs have arrived, in either order.
 * The host activity comes in through access$3800 and the private a(Activity), and the creation
 * listener through the a(zzf) override that the base class calls on each deferred lifecycle call.
 * Each setter stores its value and calls i(). Once both are set and no delegate exists, i() asks
 * the maps service for a fragment delegate, wraps it with the fragment, hands it to the listener
 * and then passes every queued ready-callback to the new delegate.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.dynamic.zzf;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzy;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class c extends com.google.android.gms.dynamic.zza
{

    private Activity activity;
    protected zzf delegateCreatedListener;
    private final Fragment fragment;
    private final List pendingCallbacks = new ArrayList();

    c(Fragment fragment)
    {
        this.fragment = fragment;
    }

    private void a(Activity activity)
    {
        this.activity = activity;
        i();
    }

    /**
     * Static bridge that lets code outside the class reach the private activity setter.
     */
    static void access$3800(c helper, Activity activity1)
    {
        helper.a(activity1);
    }

    @Override
    protected void a(zzf listener)
    {
        // Replaces any earlier listener, since the base class may call this many times before a
        // delegate exists.
        delegateCreatedListener = listener;
        i();
    }

    /**
     * Does nothing until both activity and delegateCreatedListener are set, and does nothing once a
     * delegate exists. This keeps repeated calls harmless.
     */
    public void i()
    {
        if (activity != null && delegateCreatedListener != null)
        {
            LifecycleDelegate lifecycledelegate = a();
            try
            {
                if (lifecycledelegate == null)
                {
                    MapsInitializer.a(activity);
                    IMapFragmentDelegate imapfragmentdelegate = zzy.a(activity).b(zze.a(activity));
                    // A null delegate leaves the state unset, and callbacks stay queued in
                    // pendingCallbacks.
                    if (imapfragmentdelegate != null)
                    {
                        delegateCreatedListener.a(new a_2(fragment, imapfragmentdelegate));
                        // The loop reads the delegate back through a() and casts it to a_2, so it
                        // relies on the listener call above having stored that object as the
                        // delegate.
                        for (OnMapReadyCallback callback : (List<OnMapReadyCallback>) pendingCallbacks)
                        {
                            ((a_2) a()).a(callback);
                        }
                        pendingCallbacks.clear();
                    }
                }
            }
            catch (RemoteException remoteexception)
            {
                // Remote failures are rethrown unchecked.
                throw new RuntimeRemoteException(remoteexception);
            }
            catch (GooglePlayServicesNotAvailableException googleplayservicesnotavailableexception)
            {
                // Play services missing: the delegate stays unset
            }
        }
    }
}
