/*
 * Holds typed references to the views of the keyri_dialog_confirmation layout, so callers reach
 * its buttons, checkbox, images and text views without repeated lookups. Both inflate overloads
 * always inflate the layout unattached, optionally add the root to a parent, then hand the root to
 * bind. bind looks up each child by id in a fixed order and either builds the binding or throws,
 * naming the first id it could not find. Instances are immutable after construction, and getRoot
 * returns the layout's LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.priveren.keyrisdk.R;

/**
 * Each public field is non-null because bind builds the binding only when every view has been
 * found.
 */
public final class KeyriDialogConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNo;

  @NonNull
  public final MaterialButton btnYes;

  @NonNull
  public final MaterialCheckBox cbTrustNewBrowser;

  @NonNull
  public final AppCompatImageView ivMobileLocation;

  @NonNull
  public final AppCompatImageView ivWidgetAgent;

  @NonNull
  public final AppCompatImageView ivWidgetLocation;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llMobileLocation;

  @NonNull
  public final LinearLayout llWidgetAgent;

  @NonNull
  public final LinearLayout llWidgetLocation;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final AppCompatTextView tvMobileIssue;

  @NonNull
  public final TextView tvMobileLocation;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWidgetAgent;

  @NonNull
  public final AppCompatTextView tvWidgetAgentIssue;

  @NonNull
  public final AppCompatTextView tvWidgetIssue;

  @NonNull
  public final TextView tvWidgetLocation;

  /**
   * Private so instances come only from bind, which has already checked every argument. The root
   * is kept for getRoot.
   */
  private KeyriDialogConfirmationBinding(
        @NonNull LinearLayout rootView,
        @NonNull MaterialButton btnNo,
        @NonNull MaterialButton btnYes,
        @NonNull MaterialCheckBox cbTrustNewBrowser,
        @NonNull AppCompatImageView ivMobileLocation,
        @NonNull AppCompatImageView ivWidgetAgent,
        @NonNull AppCompatImageView ivWidgetLocation,
        @NonNull LinearLayout llButtons,
        @NonNull LinearLayout llMobileLocation,
        @NonNull LinearLayout llWidgetAgent,
        @NonNull LinearLayout llWidgetLocation,
        @NonNull TextView tvMessage,
        @NonNull AppCompatTextView tvMobileIssue,
        @NonNull TextView tvMobileLocation,
        @NonNull TextView tvTitle,
        @NonNull TextView tvWidgetAgent,
        @NonNull AppCompatTextView tvWidgetAgentIssue,
        @NonNull AppCompatTextView tvWidgetIssue,
        @NonNull TextView tvWidgetLocation) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.cbTrustNewBrowser = cbTrustNewBrowser;
    this.ivMobileLocation = ivMobileLocation;
    this.ivWidgetAgent = ivWidgetAgent;
    this.ivWidgetLocation = ivWidgetLocation;
    this.llButtons = llButtons;
    this.llMobileLocation = llMobileLocation;
    this.llWidgetAgent = llWidgetAgent;
    this.llWidgetLocation = llWidgetLocation;
    this.tvMessage = tvMessage;
    this.tvMobileIssue = tvMobileIssue;
    this.tvMobileLocation = tvMobileLocation;
    this.tvTitle = tvTitle;
    this.tvWidgetAgent = tvWidgetAgent;
    this.tvWidgetAgentIssue = tvWidgetAgentIssue;
    this.tvWidgetIssue = tvWidgetIssue;
    this.tvWidgetLocation = tvWidgetLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyriDialogConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and the root is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyriDialogConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here and adding the view separately below keeps the inflated root, not the
    // parent, as the returned view that bind needs. A non-null parent still supplies layout params
    // for the root.
    View root = inflater.inflate(R.layout.keyri_dialog_confirmation, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, otherwise this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyriDialogConfirmationBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the id of the first missing one is reported.
    int id;
    // id is reassigned before every lookup, so a break out of this labeled block leaves it holding
    // exactly the id that failed. Only the all-found path reaches the return inside the block.
    missingId: {
      // The resource id is bNo while the field is btnNo, and likewise bYes for btnYes. Renaming
      // the id in the layout means changing it here, not the field.
      id = R.id.bNo;
      MaterialButton btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.bYes;
      MaterialButton btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.cbTrustNewBrowser;
      MaterialCheckBox cbTrustNewBrowser = ViewBindings.findChildViewById(rootView, id);
      if (cbTrustNewBrowser == null) {
        break missingId;
      }

      id = R.id.ivMobileLocation;
      AppCompatImageView ivMobileLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivMobileLocation == null) {
        break missingId;
      }

      id = R.id.ivWidgetAgent;
      AppCompatImageView ivWidgetAgent = ViewBindings.findChildViewById(rootView, id);
      if (ivWidgetAgent == null) {
        break missingId;
      }

      id = R.id.ivWidgetLocation;
      AppCompatImageView ivWidgetLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivWidgetLocation == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.llMobileLocation;
      LinearLayout llMobileLocation = ViewBindings.findChildViewById(rootView, id);
      if (llMobileLocation == null) {
        break missingId;
      }

      id = R.id.llWidgetAgent;
      LinearLayout llWidgetAgent = ViewBindings.findChildViewById(rootView, id);
      if (llWidgetAgent == null) {
        break missingId;
      }

      id = R.id.llWidgetLocation;
      LinearLayout llWidgetLocation = ViewBindings.findChildViewById(rootView, id);
      if (llWidgetLocation == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMobileIssue;
      AppCompatTextView tvMobileIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileIssue == null) {
        break missingId;
      }

      id = R.id.tvMobileLocation;
      TextView tvMobileLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLocation == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvWidgetAgent;
      TextView tvWidgetAgent = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetAgent == null) {
        break missingId;
      }

      id = R.id.tvWidgetAgentIssue;
      AppCompatTextView tvWidgetAgentIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetAgentIssue == null) {
        break missingId;
      }

      id = R.id.tvWidgetIssue;
      AppCompatTextView tvWidgetIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetIssue == null) {
        break missingId;
      }

      id = R.id.tvWidgetLocation;
      TextView tvWidgetLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetLocation == null) {
        break missingId;
      }

      // The cast assumes the view is a LinearLayout. A different root type that contains all these
      // ids fails here with ClassCastException rather than with the missing-view message.
      return new KeyriDialogConfirmationBinding((LinearLayout) rootView, btnNo, btnYes, cbTrustNewBrowser,
          ivMobileLocation, ivWidgetAgent, ivWidgetLocation, llButtons, llMobileLocation,
          llWidgetAgent, llWidgetLocation, tvMessage, tvMobileIssue, tvMobileLocation, tvTitle,
          tvWidgetAgent, tvWidgetAgentIssue, tvWidgetIssue, tvWidgetLocation);
    }
    // getResourceName returns the full name in package:type/entry form, so a missing tvTitle
    // yields a message ending in something like :id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any required view therefore fails at bind time instead of producing a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
