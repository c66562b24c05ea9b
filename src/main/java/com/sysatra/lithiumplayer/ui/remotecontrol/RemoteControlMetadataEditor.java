/*
 * Wraps a metadata editor object that is reached only through reflection. When
 * RemoteControlClientWrapper.hasRemoteControlApi is true, putString, putBitmap, putLong and apply
 * are forwarded to it; when false, each call does nothing. The constructor looks up every Method
 * once on the editor's runtime class and keeps the handles for later calls. The put methods return
 * this, so calls can be chained and ended with apply. Any reflection failure is rethrown as a
 * RuntimeException that keeps the original cause.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

public class RemoteControlMetadataEditor {
    final RemoteControlClientWrapper compat;

    private Object editor;

    private Method putStringMethod, putBitmapMethod, putLongMethod, clearMethod, applyMethod;

    RemoteControlMetadataEditor(RemoteControlClientWrapper compat, Object editor) {
        this.compat = compat;

        // With the API flag set, a null editor is rejected at once because every later call
        // invokes on it; with the flag clear, null is accepted and never used.
        if (RemoteControlClientWrapper.hasRemoteControlApi && editor == null) {
            throw new IllegalArgumentException("Remote Control API's exist, should not be given a null MetadataEditor");
        }

        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            Class<? extends Object> klass = editor.getClass();
            try {
                putStringMethod = klass.getMethod("putString", int.class, String.class);
                putBitmapMethod = klass.getMethod("putBitmap", int.class, Bitmap.class);
                // Long.TYPE is the primitive long class, so this matches putLong(int, long), not a
                // boxed Long parameter.
                putLongMethod = klass.getMethod("putLong", int.class, Long.TYPE);
                clearMethod = klass.getMethod("clear");
                applyMethod = klass.getMethod("apply");
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }

        this.editor = editor;
    }

    public RemoteControlMetadataEditor putLong(int key, long val) {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            try {
                putLongMethod.invoke(editor, key, val);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }

        return this;
    }

    public RemoteControlMetadataEditor putBitmap(int key, Bitmap val) {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            try {
                putBitmapMethod.invoke(editor, key, val);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }

        return this;
    }

    public RemoteControlMetadataEditor putString(int key, String val) {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            try {
                putStringMethod.invoke(editor, key, val);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }

        return this;
    }

    public void apply() {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            try {
                // A null argument array invokes the no-argument apply.
                applyMethod.invoke(editor, (Object[]) null);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }
}
