package com.google.android.gms.measurement;

class b_2
    implements Runnable
{

    final a_2 a;

    b_2(a_2 uploadrunnable)
    {
        a = uploadrunnable;
    }

    @Override
    public void run()
    {
        // stopSelfResult(b) stops the service only when b is its latest start id. A newer request
        // keeps it running and skips the log line.
        if (a.d.stopSelfResult(a.b))
        {
            // The log text depends on d().B(), which decides whether "Device" or "Local" is
            // written.
            if (a.a.d().B())
            {
                a.c.t().a("Device AppMeasurementService processed last upload request");
                return;
            } else
            {
                a.c.t().a("Local AppMeasurementService processed last upload request");
                return;
            }
        } else
        {
            return;
        }
    }
}
