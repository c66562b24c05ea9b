package com.google.android.gms.measurement;

import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.measurement.internal.zzt;

/**
 * Does the upload work on the calling thread. It then posts the stop and log steps to the
 * service's handler, a field named a on the service.
 */
class a_2
    implements Runnable
{

    final AppMeasurementService d;
    final zzt a;
    final int b;
    final zzo c;

    a_2(AppMeasurementService appmeasurementservice, zzt zzt1, int i, zzo zzo)
    {
        d = appmeasurementservice;
        a = zzt1;
        b = i;
        c = zzo;
    }

    @Override
    public void run()
    {
        a.w();
        // Only the stop step is posted, so it runs after a.w() returns.
        d.a.post(new b_2(this));
    }
}
