/*
 * Binds the sensory branding layout, whose FrameLayout root must contain one SensoryBranding
 * child, to typed fields. Both inflate overloads funnel into bind, which looks the child up by ID
 * and only then calls the private constructor.
 */
package com.welvetix.sdk.plugin.taponphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvetix.sdk.plugin.taponphone.R;
import com.welvetix.sdk.plugin.taponphone.util.SensoryBranding;

public final class ActivitySensoryBrandingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SensoryBranding sensoryBranding;

    private ActivitySensoryBrandingBinding(@NonNull FrameLayout rootView,
            @NonNull SensoryBranding sensoryBranding) {
        this.rootView = rootView;
        this.sensoryBranding = sensoryBranding;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySensoryBrandingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySensoryBrandingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root instead of the parent; the
        // root is added to parent by hand, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_sensory_branding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySensoryBrandingBinding bind(@NonNull View rootView) {
        // Look up the required child; if missing, it is reported by its resource name.
        int id;
        // A missing child breaks out of this block past the return, leaving id set for the error
        // message.
        missingId: {
            id = R.id.sensoryBranding;
            SensoryBranding sensoryBranding = ViewBindings.findChildViewById(rootView, id);
            if (sensoryBranding == null) {
                break missingId;
            }

            // The cast assumes the root is a FrameLayout; any other root type throws
            // ClassCastException.
            return new ActivitySensoryBrandingBinding((FrameLayout) rootView, sensoryBranding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
