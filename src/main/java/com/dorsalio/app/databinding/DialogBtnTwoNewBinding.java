/*
 * A hand-written binding for the two-button dialog layout. It looks up each view once, by id, when
 * the binding is built, and exposes the views as final fields.
 */
package com.dorsalio.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dorsalio.app.three.R;

/**
 * Binding for layout dialog_btn_two_new, as data binding generates it: one field per view with an id.
 */
public class DialogBtnTwoNewBinding extends ViewDataBinding {
    public final TextView titleView;
    public final TextView messageView;
    public final View messageSpace;
    public final View buttonLayout;
    public final TextView leftButton;
    public final TextView rightButton;
    public final TextView singleButton;

    /**
     * findViewById returns null for an id missing from the layout, so a field can be null if the
     * layout changes.
     */
    protected DialogBtnTwoNewBinding(View root) {
        super(root);
        titleView = root.findViewById(R.id.titleView);
        messageView = root.findViewById(R.id.messageView);
        messageSpace = root.findViewById(R.id.messageSpace);
        buttonLayout = root.findViewById(R.id.buttonLayout);
        leftButton = root.findViewById(R.id.leftButton);
        rightButton = root.findViewById(R.id.rightButton);
        singleButton = root.findViewById(R.id.singleButton);
    }

    /**
     * Creates a new binding and does all the lookups again on every call; nothing is cached on the
     * view.
     */
    public static DialogBtnTwoNewBinding bind(View view) {
        return new DialogBtnTwoNewBinding(view);
    }
}
