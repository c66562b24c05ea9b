/*
 * Calls w() on the measurement object in run, then posts a StopServiceRunnable through the
 * service's a field. That runnable reads service, startId, measurement and log back from this
 * object, so all four are kept as fields.
 */
package com.google.android.gms.measurement;

import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.measurement.internal.zzt;

class UploadRunnable
    implements Runnable
{

    final AppMeasurementService service;
    final zzt measurement;
    final int startId;
    final zzo log;

    UploadRunnable(AppMeasurementService service, zzt measurement, int startId, zzo log)
    {
        this.service = service;
        this.measurement = measurement;
        this.startId = startId;
        this.log = log;
    }

    @Override
    public void run()
    {
        measurement.w();
        // Only the stop step is posted, so it runs after measurement.w() returns.
        service.a.post(new StopServiceRunnable(this));
    }
}
