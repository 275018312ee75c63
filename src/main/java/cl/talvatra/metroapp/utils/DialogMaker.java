/*
 * Builds the app's custom-styled dialogs from inflated layouts: a plain alert, a one- or
 * two-button alert, a progress dialog and a progress-bar dialog. Each static method inflates its
 * layout and fills the title and text views. It then wraps the view in a Dialog using the
 * CustomDialog style and returns it unshown, so the caller decides when to show and dismiss it.
 * The progress-bar variant hands its inflated views to DialogProgressBarCustom, so later updates
 * go through that object rather than through this class.
 */
package cl.talvatra.metroapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.talvatra.metroapp.R;

public class DialogMaker {

    /**
     * FEATURE_NO_TITLE is requested before setContentView, which is the order the platform
     * requires, and touching outside the dialog dismisses it.
     */
    public static Dialog getAlertDialog(Context ctx, String title, String text){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View v = inflater.inflate(R.layout.dialog_info,null);

        TextView tv_titulo = v.findViewById(R.id.textViewDialogInfoTitulo);
        tv_titulo.setText(title);

        TextView tv_texto = v.findViewById(R.id.textViewDialogInfoText);
        tv_texto.setText(text);

        Dialog dialog = new Dialog(ctx,R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * The argument order is text then title, the reverse of getAlertDialog. A null leftButton or
     * rightButton keeps the label defined in the layout.
     */
    public static Dialog getButtonsAlertDialog(Context act, String text, String title,
                                               View.OnClickListener onClickAceptar, View.OnClickListener onClickCancelar,
                                               String leftButton, String rightButton)
    {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View v = inflater.inflate(R.layout.dialog_info_buttons,null);

        TextView tv_titulo = v.findViewById(R.id.textViewDialogInfoTitulo);
        tv_titulo.setText(title);

        TextView tv_texto = v.findViewById(R.id.textViewDialogInfoText);
        tv_texto.setText(text);

        Button bt_aceptar = v.findViewById(R.id.buttonDialogAceptar);
        bt_aceptar.setOnClickListener(onClickAceptar);
        if(leftButton != null){
            bt_aceptar.setText(leftButton);
        }

        Button bt_cancelar = v.findViewById(R.id.buttonDialogCancelar);
        if(rightButton != null){
            bt_cancelar.setText(rightButton);
        }
        // With no cancel listener, the right button is set to GONE so it takes no space. The
        // accept button then gets 40-pixel side margins and a 5-pixel bottom margin. The cast
        // assumes the button's parent is a LinearLayout.
        if(onClickCancelar == null){
            bt_cancelar.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bt_aceptar.getLayoutParams();
            layoutParams.setMargins(40,0,40,5);
            bt_aceptar.setLayoutParams(layoutParams);
        }else{
            bt_cancelar.setOnClickListener(onClickCancelar);
        }

        Dialog dialog = new Dialog(act,R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Unlike the alert dialogs, this one requests no title feature, and outside touches do not
     * dismiss it. The back key can still cancel it, because setCancelable is left at its default.
     */
    public static Dialog getProgressDialog(Activity act, String text, String title){
        Dialog p = new Dialog(act, R.style.CustomDialog);

        LayoutInflater inflater = (LayoutInflater) act.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View v = inflater.inflate(R.layout.dialog_progress,null);

        TextView titulo = v.findViewById(R.id.textViewDialogProgressTitulo);
        titulo.setText(title);

        TextView texto = v.findViewById(R.id.textViewDialogProgressText);
        texto.setText(text);

        p.setContentView(v);

        p.setCanceledOnTouchOutside(false);

        return p;
    }

    /**
     * max and prog are unboxed when passed to the dialog constructor, so passing null throws a
     * NullPointerException.
     */
    public static DialogProgressBarCustom getProgressBarDialog(Activity act, String title, Integer max, Integer prog){
        DialogProgressBarCustom p = new DialogProgressBarCustom(act, max, prog);

        LayoutInflater inflater = (LayoutInflater) act.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View v = inflater.inflate(R.layout.dialog_progress_bar,null);

        TextView titulo = v.findViewById(R.id.textViewDialogProgressBarTitulo);
        titulo.setText(title);

        TextView texto = v.findViewById(R.id.textViewDialogProgressTexto);

        ProgressBar pb = v.findViewById(R.id.progressBarDatos);

        // The dialog keeps these views so setProgress, setProgressText and setProgressTitulo can
        // update them after it is shown. setProgressBar also applies max to the bar at this point.
        p.setProgressTitulo(titulo);
        p.setProgressTextView(texto);
        p.setProgressBar(pb);

        p.setContentView(v);

        p.setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key close this dialog, so the caller must dismiss
        // it.
        p.setCancelable(false);

        return p;
    }
}
