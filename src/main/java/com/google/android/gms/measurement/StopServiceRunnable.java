package com.google.android.gms.measurement;

/**
 * Posted by UploadRunnable to the service's handler once the upload work has returned. All state
 * is read from that runnable's fields.
 */
class StopServiceRunnable
    implements Runnable
{

    final UploadRunnable upload;

    StopServiceRunnable(UploadRunnable upload)
    {
        this.upload = upload;
    }

    @Override
    public void run()
    {
        // stopSelfResult(startId) stops the service only when startId is its latest start id. A
        // newer request keeps it running and skips the log line.
        if (upload.service.stopSelfResult(upload.startId))
        {
            // The log text depends on d().B(), which decides whether "Device" or "Local" is
            // written.
            if (upload.measurement.d().B())
            {
                upload.log.t().a("Device AppMeasurementService processed last upload request");
                return;
            } else
            {
                upload.log.t().a("Local AppMeasurementService processed last upload request");
                return;
            }
        } else
        {
            return;
        }
    }
}
