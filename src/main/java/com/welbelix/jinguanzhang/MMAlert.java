/*
 * Builds the sheet in code, with no layout file. showAlert stacks the title, a row of cells and a
 * cancel button on a white vertical panel, and gives each a listener from select. It then pins the
 * dialog window to the bottom of the screen at full width. The returned Dialog is already showing.
 */
package com.welbelix.jinguanzhang;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom action sheet: a title, a row of icon cells and a cancel entry. A cell calls
 * onClick(its index); cancel calls onClick(items.length). Both close the sheet.
 */
public class MMAlert {
    public enum ActionSheetStyle {
        ACTIONSHEET_STYLE_ICON
    }

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static class ItemType {
        public String item;
        public int    iconId;
    }

    public static ItemType newItemType(){
        return new ItemType();
    }

    public static Dialog showAlert(Context context, String title, ActionSheetStyle style, ItemType[] items,
            DialogInterface.OnCancelListener cancelListener, OnAlertSelectId alertDo){
        Dialog dlg = new Dialog(context);
        // Must come before setContentView: the window drops its own title bar, so the sheet starts
        // with its title view.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 20, 0, 20);
        root.addView(titleView);

        LinearLayout row = new LinearLayout(context);
        for(int i=0;i<items.length;i++){
            TextView cell = new TextView(context);
            cell.setText(items[i].item);
            cell.setGravity(Gravity.CENTER);
            // iconId is a drawable resource drawn above the text; 0 draws no icon.
            cell.setCompoundDrawablesWithIntrinsicBounds(0, items[i].iconId, 0, 0);
            cell.setOnClickListener(select(dlg, alertDo, i));
            // Width 0 with weight 1 gives each cell an equal share of the row; with three items
            // each takes a third.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);

        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(select(dlg, alertDo, items.length));
        root.addView(cancel);

        dlg.setContentView(root);
        // This runs on back or on a touch outside. It does not run for the cancel button, because
        // dismiss does not count as a cancel.
        dlg.setOnCancelListener(cancelListener);
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
        return dlg;
    }

    private static View.OnClickListener select(final Dialog dlg, final OnAlertSelectId alertDo, final int which){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is already closed when alertDo runs, so the callback can open another
                // dialog of its own.
                dlg.dismiss();
                alertDo.onClick(which);
            }
        };
    }
}
