/*
 * Builds the Street View panorama delegate for a framework Fragment once both the host activity
 * and the base class's creation listener are known, whichever arrives first. Each setter stores
 * its value and calls i(). That call does the work only when both are set and a() still returns
 * null, so later calls do nothing once a delegate exists. The delegate from the service is wrapped
 * with the fragment and handed to the listener, and queued panorama callbacks are then passed on.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.dynamic.zzf;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzy;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class i extends com.google.android.gms.dynamic.zza
{

    private Activity activity;
    protected zzf delegateCreatedListener;
    private final Fragment fragment;
    private final List pendingCallbacks = new ArrayList();

    i(Fragment fragment)
    {
        this.fragment = fragment;
    }

    private void a(Activity activity)
    {
        this.activity = activity;
        i();
    }

    /**
     * Static bridge to the private activity setter.
     */
    static void access$3800(i helper, Activity activity1)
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
                delegateCreatedListener.a(new g(fragment, istreetviewpanoramafragmentdelegate));
                // Casting a() to g relies on the listener call above having stored that wrapper as
                // the delegate.
                for (OnStreetViewPanoramaReadyCallback callback : (List<OnStreetViewPanoramaReadyCallback>) pendingCallbacks)
                {
                    ((g) a()).a(callback);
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
