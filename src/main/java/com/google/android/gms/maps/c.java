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

/**
 * Creates the map delegate once both the Activity and the zzf creator are known. They can arrive
 * in either order.
 */
class c extends com.google.android.gms.dynamic.zza
{

    private Activity c;
    protected zzf a;
    private final Fragment b;
    private final List d = new ArrayList();

    c(Fragment fragment1)
    {
        b = fragment1;
    }

    private void a(Activity activity1)
    {
        c = activity1;
        i();
    }

    static void access$3800(c helper, Activity activity1)
    {
        helper.a(activity1);
    }

    @Override
    protected void a(zzf zzf1)
    {
        a = zzf1;
        i();
    }

    /**
     * Does nothing until both c and a are set, and does nothing once a delegate exists. This keeps
     * repeated calls harmless.
     */
    public void i()
    {
        if (c != null && a != null)
        {
            LifecycleDelegate lifecycledelegate = a();
            try
            {
                if (lifecycledelegate == null)
                {
                    MapsInitializer.a(c);
                    IMapFragmentDelegate imapfragmentdelegate = zzy.a(c).b(zze.a(c));
                    // A null delegate leaves the state unset, and callbacks stay queued in d.
                    if (imapfragmentdelegate != null)
                    {
                        a.a(new a_2(b, imapfragmentdelegate));
                        // Callbacks queued before the delegate existed are handed over in order,
                        // then cleared so none is delivered twice.
                        for (OnMapReadyCallback callback : (List<OnMapReadyCallback>) d)
                        {
                            ((a_2) a()).a(callback);
                        }
                        d.clear();
                    }
                }
            }
            catch (RemoteException remoteexception)
            {
                // Remote failures are rethrown unchecked, so callers need no checked handling.
                throw new RuntimeRemoteException(remoteexception);
            }
            catch (GooglePlayServicesNotAvailableException googleplayservicesnotavailableexception)
            {
                // Play services missing: the delegate stays unset
            }
        }
    }
}
