package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.LinkedList;

/**
 * Defers lifecycle calls until the subclass supplies a delegate. Calls made before then are queued
 * in pendingActions, and their bundles are merged into savedState.
 */
public abstract class zza
{
    LifecycleDelegate delegate;
    LinkedList pendingActions;
    Bundle savedState;
    private final zzf delegateCreatedListener = new a_2(this);

    // Runs the action now if the delegate exists, otherwise queues it and requests the delegate
    private void a(Bundle bundle, h action)
    {
        // Once the delegate exists, the action runs at once and nothing is queued or merged.
        if (delegate != null)
        {
            action.a(delegate);
            return;
        }
        if (pendingActions == null)
        {
            pendingActions = new LinkedList();
        }
        pendingActions.add(action);
        if (bundle != null)
        {
            if (savedState == null)
            {
                // The first bundle is cloned, so later merges don't change the caller's bundle.
                savedState = (Bundle)bundle.clone();
            } else
            {
                // Later bundles are merged in, and keys that repeat replace earlier values.
                savedState.putAll(bundle);
            }
        }
        // Asks for the delegate on every deferred call, so a(zzf) can be called more than once
        // before delegate is set.
        a(delegateCreatedListener);
    }

    /**
     * Fills the container with a message and, when a resolution label exists, a button.
     */
    public static void b(final FrameLayout container)
    {
        Context context = container.getContext();
        int status = GooglePlayServicesUtil.a(context);
        String message = com.google.android.gms.common.internal.zzg.a(context, status, GooglePlayServicesUtil.f(context));
        String buttonLabel = com.google.android.gms.common.internal.zzg.b(context, status);
        LinearLayout linearlayout = new LinearLayout(container.getContext());
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(linearlayout);
        TextView textview = new TextView(container.getContext());
        textview.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textview.setText(message);
        linearlayout.addView(textview);
        // Without a label there is no button, so only the message text is shown.
        if (buttonLabel != null)
        {
            Button button = new Button(context);
            button.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(buttonLabel);
            linearlayout.addView(button);
            button.setOnClickListener(new e(context, status));
        }
    }

    // Drops queued actions whose state is at or above the given one
    private void a(int i)
    {
        // pendingActions must be non-null here, since it is only created by a deferred action. A
        // teardown call before any deferred action would throw. Entries are removed from the tail
        // while their state is at or above i.
        while (!pendingActions.isEmpty() && ((h)pendingActions.getLast()).a() >= i) 
        {
            pendingActions.removeLast();
        }
    }

    public View a(final LayoutInflater inflater, final ViewGroup container, Bundle bundle)
    {
        final FrameLayout layout = new FrameLayout(inflater.getContext());
        a(bundle, new d(this, layout, inflater, container, bundle));
        // Without a delegate the empty frame gets the fallback UI instead. The queued action still
        // runs once a delegate arrives.
        if (delegate == null)
        {
            a(layout);
        }
        return layout;
    }

    public LifecycleDelegate a()
    {
        return delegate;
    }

    public void a(final Activity activity, final Bundle attrs, Bundle bundle)
    {
        a(bundle, new b_2(this, activity, attrs, bundle));
    }

    public void a(final Bundle savedInstanceState)
    {
        a(savedInstanceState, new c(this, savedInstanceState));
    }

    protected void a(FrameLayout framelayout)
    {
        b(framelayout);
    }

    protected abstract void a(zzf creator);

    public void b()
    {
        a(null, new f(this));
    }

    /**
     * Without a delegate the stored bundle savedState is copied out. This keeps saved state across
     * a restart that happens before creation finishes.
     */
    public void b(Bundle bundle)
    {
        if (delegate != null)
        {
            delegate.b(bundle);
            return;
        }
        if (savedState != null)
        {
            // bundle must be non-null whenever savedState is set.
            bundle.putAll(savedState);
            return;
        } else
        {
            return;
        }
    }

    public void c()
    {
        a(null, new g(this));
    }

    public void d()
    {
        if (delegate != null)
        {
            delegate.c();
            return;
        } else
        {
            // Trims the queue with state 5. With 4, 2 and 1 below, each teardown step drops the
            // queued steps at or above its own state.
            a(5);
            return;
        }
    }

    public void e()
    {
        if (delegate != null)
        {
            delegate.d();
            return;
        } else
        {
            a(4);
            return;
        }
    }

    public void f()
    {
        if (delegate != null)
        {
            delegate.e();
            return;
        } else
        {
            a(2);
            return;
        }
    }

    public void g()
    {
        if (delegate != null)
        {
            delegate.f();
            return;
        } else
        {
            a(1);
            return;
        }
    }

    public void h()
    {
        // With no delegate this call does nothing. Unlike the other teardown calls, it never trims
        // the queue.
        if (delegate != null)
        {
            delegate.g();
        }
    }
}
