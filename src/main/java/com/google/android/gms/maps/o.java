/*
 * Builds the map delegate for a support-library Fragment once both the host activity and the base
 * class's creation listener have arrived, in either order. Each setter stores its value and calls
 * i(), which returns at once unless both are set and a() is still null. It then loads the maps
 * service and wraps the fragment delegate it returns with the fragment. It hands that wrapper to
 * the listener and passes each queued map-ready callback to it before clearing the queue.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.dynamic.zzf;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzy;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class o extends com.google.android.gms.dynamic.zza
{

    private Activity activity;
    protected zzf delegateCreatedListener;
    private final Fragment fragment;
    private final List pendingCallbacks = new ArrayList();

    o(Fragment fragment)
    {
        this.fragment = fragment;
    }

    private void a(Activity activity)
    {
        this.activity = activity;
        i();
    }

    static void access$3800(o helper, Activity activity1)
    {
        helper.a(activity1);
    }

    @Override
    protected void a(zzf listener)
    {
        // The base class calls this on every deferred lifecycle call, so the latest listener wins
        // and each call retries creation.
        delegateCreatedListener = listener;
        i();
    }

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
                    // When the delegate is null, nothing is created and queued callbacks stay in
                    // pendingCallbacks for a later attempt.
                    if (imapfragmentdelegate != null)
                    {
                        delegateCreatedListener.a(new m(fragment, imapfragmentdelegate));
                        // Casting a() to m relies on the listener call having just stored that
                        // wrapper as the delegate.
                        for (OnMapReadyCallback callback : (List<OnMapReadyCallback>) pendingCallbacks)
                        {
                            ((m) a()).a(callback);
                        }
                        pendingCallbacks.clear();
                    }
                }
            }
            catch (RemoteException remoteexception)
            {
                throw new RuntimeRemoteException(remoteexception);
            }
            catch (GooglePlayServicesNotAvailableException googleplayservicesnotavailableexception)
            {
                // Play services missing: the delegate stays unset
            }
        }
    }
}
