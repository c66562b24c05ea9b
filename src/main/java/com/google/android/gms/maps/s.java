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

/**
 * Street view helper for the support-library Fragment. It mirrors i.
 */
class s extends com.google.android.gms.dynamic.zza
{

    private Activity c;
    protected zzf a;
    private final Fragment b;
    private final List d = new ArrayList();

    s(Fragment fragment1)
    {
        b = fragment1;
    }

    private void a(Activity activity1)
    {
        c = activity1;
        i();
    }

    static void access$3800(s helper, Activity activity1)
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
        // Creation runs once, only after both inputs exist and before any delegate is set.
        if (c != null && a != null && a() == null)
        {
            try
            {
                MapsInitializer.a(c);
                IStreetViewPanoramaFragmentDelegate istreetviewpanoramafragmentdelegate = zzy.a(c).c(zze.a(c));
                a.a(new p(b, istreetviewpanoramafragmentdelegate));
                // Callbacks queued earlier are forwarded and then cleared.
                for (OnStreetViewPanoramaReadyCallback callback : (List<OnStreetViewPanoramaReadyCallback>) d)
                {
                    ((p) a()).a(callback);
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
