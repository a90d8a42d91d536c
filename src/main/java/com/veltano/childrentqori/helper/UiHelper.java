package com.veltano.childrentqori.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veltano.childrentqori.R;

/**
 * Class untuk mengatur custom UI
 */
public class UiHelper {

    /**
     * Builds a title-less loading dialog with the given message. The caller must show and dismiss
     * it.
     */
    public static Dialog loading(Context context, String message){

        View view = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_dialogui,null);

        TextView msg = view.findViewById(R.id.message);
        msg.setText(message);

        Dialog dialog=new Dialog(context);
        // This must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//set non-title for dialog
        dialog.setContentView(view);

        // The window is transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
