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

/**
 * Same handshake as the map variant, but it builds a street view panorama delegate.
 */
class i extends com.google.android.gms.dynamic.zza
{

    private Activity c;
    protected zzf a;
    private final Fragment b;
    private final List d = new ArrayList();

    i(Fragment fragment1)
    {
        b = fragment1;
    }

    private void a(Activity activity1)
    {
        c = activity1;
        i();
    }

    static void access$3800(i helper, Activity activity1)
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
        // The a() == null check makes creation happen at most once.
        if (c != null && a != null && a() == null)
        {
            try
            {
                MapsInitializer.a(c);
                IStreetViewPanoramaFragmentDelegate istreetviewpanoramafragmentdelegate = zzy.a(c).c(zze.a(c));
                // The delegate returned here is used without a null check, unlike the map
                // variants.
                a.a(new g(b, istreetviewpanoramafragmentdelegate));
                // Callbacks queued earlier are forwarded and then cleared, so each one is
                // delivered only once.
                for (OnStreetViewPanoramaReadyCallback callback : (List<OnStreetViewPanoramaReadyCallback>) d)
                {
                    ((g) a()).a(callback);
                }
                d.clear();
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
