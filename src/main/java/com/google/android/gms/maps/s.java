/*
 * Street View panorama version for a support-library Fragment: the host activity and the base
 * class's creation listener each arrive through their own setter, which stores the value and calls
 * i(). Only when both are set and a() is null does i() fetch a panorama delegate from the maps
 * service. It wraps that delegate with the fragment, gives it to the listener and forwards queued
 * ready-callbacks. A missing Play services install leaves everything unset, so a later call can
 * retry.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.dynamic.zzf;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzy;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class s extends com.google.android.gms.dynamic.zza
{

    private Activity activity;
    protected zzf delegateCreatedListener;
    private final Fragment fragment;
    private final List pendingCallbacks = new ArrayList();

    s(Fragment fragment)
    {
        this.fragment = fragment;
    }

    private void a(Activity activity)
    {
        this.activity = activity;
        i();
    }

    static void access$3800(s helper, Activity activity1)
    {
        helper.a(activity1);
    }

    @Override
    protected void a(zzf listener)
    {
        delegateCreatedListener = listener;
        i();
    }

    public void i()
    {
        if (activity != null && delegateCreatedListener != null && a() == null)
        {
            try
            {
                MapsInitializer.a(activity);
                IStreetViewPanoramaFragmentDelegate istreetviewpanoramafragmentdelegate = zzy.a(activity).c(zze.a(activity));
                delegateCreatedListener.a(new p(fragment, istreetviewpanoramafragmentdelegate));
                // Casting a() to p assumes the listener call above stored that wrapper as the
                // delegate, and the queue is cleared only after every callback is forwarded.
                for (OnStreetViewPanoramaReadyCallback callback : (List<OnStreetViewPanoramaReadyCallback>) pendingCallbacks)
                {
                    ((p) a()).a(callback);
                }
                pendingCallbacks.clear();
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
