/*
 * Wraps the sensory_branding layout in a typed holder that exposes its root and fourteen named
 * views as final fields. Callers either inflate the layout through one of the two inflate
 * overloads, which both end in bind, or call bind on a view tree they already have. bind looks up
 * every id under the given root and builds the holder only when all are found; otherwise it throws
 * with the resource name of the first id that was missing, checked in the order the lookups
 * appear.
 */
package com.welvetix.sdk.plugin.taponphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvetix.sdk.plugin.taponphone.R;
import com.welvetix.sdk.plugin.taponphone.util.visa.Trapezoid;

public final class SensoryBrandingBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object later stored in
   * container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View bottomFlag;

  @NonNull
  public final View bottomFlagConstrained;

  @NonNull
  public final View bottomFlagConstrainedSmall;

  @NonNull
  public final View center;

  @NonNull
  public final ImageView checkmark;

  /**
   * Holds the root view itself rather than a child found by id, so it always equals rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout hideMask;

  /**
   * Typed as Trapezoid, so the layout must declare that class under left_overlay; a plain view
   * there fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final Trapezoid leftOverlay;

  @NonNull
  public final RelativeLayout logoRevealMasks;

  @NonNull
  public final Trapezoid rightOverlay;

  @NonNull
  public final View topFlag;

  @NonNull
  public final View topFlagConstrained;

  @NonNull
  public final View topFlagConstrainedSmall;

  @NonNull
  public final ImageView visaLogo;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * succeeded, which keeps each field non-null.
   */
  private SensoryBrandingBinding(@NonNull RelativeLayout rootView, @NonNull View bottomFlag,
      @NonNull View bottomFlagConstrained, @NonNull View bottomFlagConstrainedSmall,
      @NonNull View center, @NonNull ImageView checkmark, @NonNull RelativeLayout container,
      @NonNull RelativeLayout hideMask, @NonNull Trapezoid leftOverlay,
      @NonNull RelativeLayout logoRevealMasks, @NonNull Trapezoid rightOverlay,
      @NonNull View topFlag, @NonNull View topFlagConstrained, @NonNull View topFlagConstrainedSmall,
      @NonNull ImageView visaLogo) {
    this.rootView = rootView;
    this.bottomFlag = bottomFlag;
    this.bottomFlagConstrained = bottomFlagConstrained;
    this.bottomFlagConstrainedSmall = bottomFlagConstrainedSmall;
    this.center = center;
    this.checkmark = checkmark;
    this.container = container;
    this.hideMask = hideMask;
    this.leftOverlay = leftOverlay;
    this.logoRevealMasks = logoRevealMasks;
    this.rightOverlay = rightOverlay;
    this.topFlag = topFlag;
    this.topFlagConstrained = topFlagConstrained;
    this.topFlagConstrainedSmall = topFlagConstrainedSmall;
    this.visaLogo = visaLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensoryBrandingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to resolve the root's layout_ attributes against,
    // so those params are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensoryBrandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root; passing true would return
    // parent instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.sensory_branding, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensoryBrandingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the error code after it; only a
    // complete set of views reaches the return inside.
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
      id = R.id.bottom_flag;
      View bottomFlag = ViewBindings.findChildViewById(rootView, id);
      if (bottomFlag == null) {
        break missingId;
      }

      id = R.id.bottom_flag_constrained;
      View bottomFlagConstrained = ViewBindings.findChildViewById(rootView, id);
      if (bottomFlagConstrained == null) {
        break missingId;
      }

      id = R.id.bottom_flag_constrained_small;
      View bottomFlagConstrainedSmall = ViewBindings.findChildViewById(rootView, id);
      if (bottomFlagConstrainedSmall == null) {
        break missingId;
      }

      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.checkmark;
      // findChildViewById is generic, so this typed assignment casts the result and throws if the
      // view at checkmark is not an ImageView.
      ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      // Taken by cast, not lookup; a root that is not a RelativeLayout throws a ClassCastException
      // here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.hide_mask;
      RelativeLayout hideMask = ViewBindings.findChildViewById(rootView, id);
      if (hideMask == null) {
        break missingId;
      }

      id = R.id.left_overlay;
      Trapezoid leftOverlay = ViewBindings.findChildViewById(rootView, id);
      if (leftOverlay == null) {
        break missingId;
      }

      id = R.id.logo_reveal_masks;
      RelativeLayout logoRevealMasks = ViewBindings.findChildViewById(rootView, id);
      if (logoRevealMasks == null) {
        break missingId;
      }

      id = R.id.right_overlay;
      Trapezoid rightOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rightOverlay == null) {
        break missingId;
      }

      id = R.id.top_flag;
      View topFlag = ViewBindings.findChildViewById(rootView, id);
      if (topFlag == null) {
        break missingId;
      }

      id = R.id.top_flag_constrained;
      View topFlagConstrained = ViewBindings.findChildViewById(rootView, id);
      if (topFlagConstrained == null) {
        break missingId;
      }

      id = R.id.top_flag_constrained_small;
      View topFlagConstrainedSmall = ViewBindings.findChildViewById(rootView, id);
      if (topFlagConstrainedSmall == null) {
        break missingId;
      }

      id = R.id.visa_logo;
      ImageView visaLogo = ViewBindings.findChildViewById(rootView, id);
      if (visaLogo == null) {
        break missingId;
      }

      return new SensoryBrandingBinding((RelativeLayout) rootView, bottomFlag,
          bottomFlagConstrained, bottomFlagConstrainedSmall, center, checkmark, container, hideMask,
          leftOverlay, logoRevealMasks, rightOverlay, topFlag, topFlagConstrained,
          topFlagConstrainedSmall, visaLogo);
    }
    // If hide_mask were absent, id would still be R.id.hide_mask, and the message would end with
    // its full resource name in package:id/hide_mask form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
