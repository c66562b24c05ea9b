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

/**
 * Map helper for the support-library Fragment. Apart from the fragment type, the creation logic
 * matches c.
 */
class o extends com.google.android.gms.dynamic.zza
{

    private Activity c;
    protected zzf a;
    private final Fragment b;
    private final List d = new ArrayList();

    o(Fragment fragment1)
    {
        b = fragment1;
    }

    private void a(Activity activity1)
    {
        c = activity1;
        i();
    }

    static void access$3800(o helper, Activity activity1)
    {
        helper.a(activity1);
    }

    @Override
    protected void a(zzf zzf1)
    {
        a = zzf1;
        i();
    }

    public void i()
    {
        // Both the Activity and the creator must be present, and no delegate may exist yet.
        if (c != null && a != null)
        {
            LifecycleDelegate lifecycledelegate = a();
            try
            {
                if (lifecycledelegate == null)
                {
                    MapsInitializer.a(c);
                    IMapFragmentDelegate imapfragmentdelegate = zzy.a(c).b(zze.a(c));
                    // When the delegate is null, nothing is created and queued callbacks stay in d
                    // for a later attempt.
                    if (imapfragmentdelegate != null)
                    {
                        a.a(new m(b, imapfragmentdelegate));
                        // Pending callbacks are forwarded in order, then cleared to avoid
                        // delivering them twice.
                        for (OnMapReadyCallback callback : (List<OnMapReadyCallback>) d)
                        {
                            ((m) a()).a(callback);
                        }
                        d.clear();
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
