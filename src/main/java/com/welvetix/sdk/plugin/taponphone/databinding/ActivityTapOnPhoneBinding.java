/*
 * Binds the tap-on-phone layout to typed fields: a Lottie animation, two ImageViews, a footer
 * LinearLayout and four TextViews, plus the ConstraintLayout root exposed twice. The inflate
 * overloads create the view hierarchy and pass its root to bind, which resolves the children in a
 * fixed order and stops at the first one absent, so the private constructor only runs with every
 * field non-null. getRoot returns the same view that bind received.
 */
package com.welvetix.sdk.plugin.taponphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.welvetix.sdk.plugin.taponphone.R;

public final class ActivityTapOnPhoneBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LottieAnimationView zTopLottieAnimation;

    @NonNull
    public final ImageView ztopCancelButton;

    @NonNull
    public final ImageView ztopImageViewLogo;

    @NonNull
    public final LinearLayout ztopLayoutFooter;

    /**
     * Holds the same object as rootView; bind assigns the root here instead of searching for a
     * child with this ID.
     */
    @NonNull
    public final ConstraintLayout ztopLayoutRoot;

    @NonNull
    public final TextView ztopTextViewAmount;

    @NonNull
    public final TextView ztopTextViewPaymentType;

    @NonNull
    public final TextView ztopTextViewStatus;

    @NonNull
    public final TextView ztopTextViewStatusSubtitle;

    /**
     * Private so that instances come only from bind, after each view has been found.
     */
    private ActivityTapOnPhoneBinding(@NonNull ConstraintLayout rootView,
            @NonNull LottieAnimationView zTopLottieAnimation,
            @NonNull ImageView ztopCancelButton, @NonNull ImageView ztopImageViewLogo,
            @NonNull LinearLayout ztopLayoutFooter, @NonNull ConstraintLayout ztopLayoutRoot,
            @NonNull TextView ztopTextViewAmount, @NonNull TextView ztopTextViewPaymentType,
            @NonNull TextView ztopTextViewStatus, @NonNull TextView ztopTextViewStatusSubtitle) {
        this.rootView = rootView;
        this.zTopLottieAnimation = zTopLottieAnimation;
        this.ztopCancelButton = ztopCancelButton;
        this.ztopImageViewLogo = ztopImageViewLogo;
        this.ztopLayoutFooter = ztopLayoutFooter;
        this.ztopLayoutRoot = ztopLayoutRoot;
        this.ztopTextViewAmount = ztopTextViewAmount;
        this.ztopTextViewPaymentType = ztopTextViewPaymentType;
        this.ztopTextViewStatus = ztopTextViewStatus;
        this.ztopTextViewStatusSubtitle = ztopTextViewStatusSubtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTapOnPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTapOnPhoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the inflated layout root, while passing
        // parent still lets it build layout params for that parent; the root is attached manually
        // afterwards, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_tap_on_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTapOnPhoneBinding bind(@NonNull View rootView) {
        // Look up each required child; the first one missing is reported by its resource name.
        int id;
        // Each lookup first stores its ID in id, so a break out of this block leaves the ID of the
        // first missing child for the message below.
        missingId: {
            id = R.id.zTop_LottieAnimation;
            LottieAnimationView zTopLottieAnimation = ViewBindings.findChildViewById(rootView, id);
            if (zTopLottieAnimation == null) {
                break missingId;
            }

            id = R.id.ztop_cancelButton;
            ImageView ztopCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (ztopCancelButton == null) {
                break missingId;
            }

            id = R.id.ztop_imageViewLogo;
            ImageView ztopImageViewLogo = ViewBindings.findChildViewById(rootView, id);
            if (ztopImageViewLogo == null) {
                break missingId;
            }

            id = R.id.ztop_layoutFooter;
            LinearLayout ztopLayoutFooter = ViewBindings.findChildViewById(rootView, id);
            if (ztopLayoutFooter == null) {
                break missingId;
            }

            // No lookup or null check for the root: the view handed to bind is taken as the root
            // layout, and this cast throws ClassCastException if it is not a ConstraintLayout.
            ConstraintLayout ztopLayoutRoot = (ConstraintLayout) rootView;

            id = R.id.ztop_textViewAmount;
            TextView ztopTextViewAmount = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewAmount == null) {
                break missingId;
            }

            id = R.id.ztop_textViewPaymentType;
            TextView ztopTextViewPaymentType = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewPaymentType == null) {
                break missingId;
            }

            id = R.id.ztop_textViewStatus;
            TextView ztopTextViewStatus = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewStatus == null) {
                break missingId;
            }

            id = R.id.ztop_textViewStatus_subtitle;
            TextView ztopTextViewStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (ztopTextViewStatusSubtitle == null) {
                break missingId;
            }

            // This cast repeats the one above on the same object, so both root fields refer to one
            // view.
            return new ActivityTapOnPhoneBinding((ConstraintLayout) rootView, zTopLottieAnimation,
                    ztopCancelButton, ztopImageViewLogo, ztopLayoutFooter, ztopLayoutRoot,
                    ztopTextViewAmount, ztopTextViewPaymentType, ztopTextViewStatus,
                    ztopTextViewStatusSubtitle);
        }
        // getResourceName turns the stored ID into a readable name, so the NullPointerException
        // reports which required view is absent from the inflated layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
