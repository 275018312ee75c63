/*
 * A dialog that holds references to its own title, text and progress-bar views, so callers can
 * update them while it is shown. Each view setter must run before the matching text or progress
 * setter, which would otherwise dereference null.
 */
package cl.talvatra.metroapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.talvatra.metroapp.R;

public class DialogProgressBarCustom extends Dialog{
    int max;
    int progress;
    TextView tv_titulo;
    ProgressBar pbar;
    TextView tv_p;

    public DialogProgressBarCustom(Context context, int max, int prog) {
        super(context,R.style.CustomDialog);
        this.progress = prog;
        this.max = max;
    }

    public void setProgressBar(ProgressBar pb){
        pbar = pb;
        pbar.setMax(max);
    }

    /**
     * Updates both the bar and the stored value that getProgress reads back; until this is first
     * called, getProgress returns the constructor's prog.
     */
    public void setProgress(int p){
        pbar.setProgress(p);
        progress = p;
    }

    public int getProgress(){
        return this.progress;
    }

    public void setProgressTextView(TextView tv){
        tv_p = tv;
    }

    public void setProgressText(String text){
        tv_p.setText(text);
    }

    public void setProgressTitulo(TextView tv_titulo){
        this.tv_titulo = tv_titulo;
    }

    public void setProgressTitulo(String texto){
        tv_titulo.setText(texto);
    }

}
