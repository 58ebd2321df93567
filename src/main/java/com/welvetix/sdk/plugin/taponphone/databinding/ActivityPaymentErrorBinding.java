/*
 * Wraps the inflated payment error layout, a ConstraintLayout root holding two ImageViews and two
 * TextViews, in typed fields. Callers either inflate the layout through one of the inflate
 * overloads or hand an existing view to bind. Both paths end in bind, which resolves every child
 * by ID and only then builds the instance through the private constructor, so an object exists
 * only when all four children were found.
 */
package com.welvetix.sdk.plugin.taponphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvetix.sdk.plugin.taponphone.R;

public final class ActivityPaymentErrorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView zImage;

    @NonNull
    public final ImageView ztopGoBackImage;

    @NonNull
    public final TextView ztopTextViewCode;

    @NonNull
    public final TextView ztopTextViewMessage;

    private ActivityPaymentErrorBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView zImage, @NonNull ImageView ztopGoBackImage,
            @NonNull TextView ztopTextViewCode, @NonNull TextView ztopTextViewMessage) {
        this.rootView = rootView;
        this.zImage = zImage;
        this.ztopGoBackImage = ztopGoBackImage;
        this.ztopTextViewCode = ztopTextViewCode;
        this.ztopTextViewMessage = ztopTextViewMessage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPaymentErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPaymentErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which bind needs; attaching is done by hand after, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_payment_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPaymentErrorBinding bind(@NonNull View rootView) {
        // Look up each required child; the first one missing is reported by its resource name.
        int id;
        // Each failed lookup breaks out of this block and skips the return, so id still holds the
        // ID that was not found.
        missingId: {
            id = R.id.z_image;
            ImageView zImage = ViewBindings.findChildViewById(rootView, id);
            if (zImage == null) {
                break missingId;
            }

            id = R.id.ztop_go_back_image;
            ImageView ztopGoBackImage = ViewBindings.findChildViewById(rootView, id);
            if (ztopGoBackImage == null) {
                break missingId;
            }

            id = R.id.ztop_text_view_code;
            TextView ztopTextViewCode = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewCode == null) {
                break missingId;
            }

            id = R.id.ztop_text_view_message;
            TextView ztopTextViewMessage = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewMessage == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new ActivityPaymentErrorBinding((ConstraintLayout) rootView, zImage,
                    ztopGoBackImage, ztopTextViewCode, ztopTextViewMessage);
        }
        // getResourceName turns the stored ID into its readable package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
