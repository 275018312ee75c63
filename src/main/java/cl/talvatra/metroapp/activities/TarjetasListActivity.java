/*
 * Lists saved cards from TarjetaDbAccess and lets the user pick one or delete one. onCreate loads
 * the cards into the tarjetas field, which the private adapter, the click listener and the
 * long-click delete dialog all read by position, so the list and the rows must stay aligned.
 * Tapping a row returns that card's serial to the caller under "tarjeta_id" with result code
 * SELECT_TARJETA. A long press asks for confirmation, then removes the card from the database and
 * from the list. When NuevaTarjetaActivity reports SELECT_TARJETA, the list is reloaded from the
 * database and the adapter refreshed.
 */
package cl.talvatra.metroapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.db.TarjetaDbAccess;
import cl.talvatra.metroapp.model.Tarjeta;
import cl.talvatra.metroapp.utils.DialogMaker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TarjetasListActivity extends Activity {

    /**
     * Request code used when starting NuevaTarjetaActivity; onActivityResult reacts only to
     * results carrying this code.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Result code for a chosen or created card; its value 1 equals Activity.RESULT_FIRST_USER, so
     * it never collides with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int SELECT_TARJETA = 1;

    /**
     * Backing list for the adapter: replaced wholesale on reload and shrunk in place on delete,
     * with adapter positions indexing straight into it.
     */
    private ArrayList<Tarjeta> tarjetas;
    /**
     * Position of the long-pressed row, kept in a field so the confirm button, which runs later,
     * deletes that same entry.
     */
    public int selectTarjeta;
    public Dialog dialogEliminarTarjeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tarjetas_list_layout);

        TarjetaDbAccess tDb = new TarjetaDbAccess(this);
        tarjetas = tDb.getAll();

        ListView lt = (ListView)findViewById(R.id.listViewTarjetas);

        lt.setOnItemClickListener(new SelectTarjetaClick());
        lt.setOnItemLongClickListener(new OpenMenuTarjetaList());

        // The divider fades from transparent at both ends to grey in the middle and is drawn one
        // pixel high.
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0, 0xcccccccc, 0});
        lt.setDivider(grad);
        lt.setDividerHeight(1);
        lt.setAdapter(new TarjetasListAdapter());
        // The empty view is shown instead of the list whenever getCount returns 0.
        lt.setEmptyView(findViewById(R.id.textViewEmptyListTarjetas));
    }

    public void goNuevaTarjeta(View v){
        Intent nuevaTarjetaIntent = new Intent(getApplicationContext(), NuevaTarjetaActivity.class);
        startActivityForResult(nuevaTarjetaIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child returns RESULT_CANCELED (0), which is ignored.
        if(requestCode == REQUEST_CODE && resultCode == SELECT_TARJETA){
            TarjetaDbAccess tDb = new TarjetaDbAccess(this);
            // A fresh list is assigned to the field; notifyDataSetChanged is enough because the
            // adapter reads the field on every call rather than keeping its own copy.
            tarjetas = tDb.getAll();

            ListView lt = (ListView)findViewById(R.id.listViewTarjetas);
            ((TarjetasListAdapter)lt.getAdapter()).notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private class TarjetasListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return tarjetas.size();
        }

        @Override
        public Object getItem(int position) {
            return tarjetas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so an existing convertView is reused and all three text
                // fields are overwritten to leave no stale values.
                convertView = getLayoutInflater().inflate(R.layout.row_tarjeta, null);
            }

            TextView tv_nombre = (TextView)convertView.findViewById(R.id.textViewRowTarjetaNombre);
            tv_nombre.setText(tarjetas.get(position).nombre);

            TextView tv_serial = (TextView)convertView.findViewById(R.id.textViewRowTarjetaSerial);
            tv_serial.setText(tarjetas.get(position).serial);

            // Separators are forced to ',' for decimals and '.' for thousands whatever the device
            // locale, and fractions are dropped; where the default pattern groups by thousands, a
            // saldo of 12345 shows as $12.345.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');

            DecimalFormat d = new DecimalFormat();
            d.setMaximumFractionDigits(0);
            d.setDecimalFormatSymbols(otherSymbols);

            TextView tv_saldo = (TextView)convertView.findViewById(R.id.textViewRowTarjetaSaldo);
            // DecimalFormat.format throws IllegalArgumentException for a value it cannot format as
            // a number; the fallback then prints the raw value after the $.
            try{
                tv_saldo.setText("$"+d.format(tarjetas.get(position).saldo));
            }catch (Exception e){
                tv_saldo.setText("$"+tarjetas.get(position).saldo);
            }

            return convertView;
        }
    }

    private class SelectTarjetaClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The serial, not the database id, is sent back under "tarjeta_id", and the screen
            // closes at once.
            Tarjeta t = tarjetas.get(pos);
            Intent i = new Intent();
            i.putExtra("tarjeta_id", t.serial);
            setResult(SELECT_TARJETA,i);
            finish();
        }
    }

    private class OpenMenuTarjetaList implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            selectTarjeta = pos;
            // The confirm button deletes the database row by id first and then removes the same
            // position from tarjetas, so the list keeps matching the stored cards.
            dialogEliminarTarjeta = DialogMaker.getButtonsAlertDialog(TarjetasListActivity.this,
                    "\u00bfEliminar la tarjeta?", "Atenci\u00f3n",
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            TarjetaDbAccess tDB = new TarjetaDbAccess(TarjetasListActivity.this);
                            tDB.deleteTarjetaByID(tarjetas.get(selectTarjeta).id);
                            tarjetas.remove(selectTarjeta);
                            ListView lt = (ListView)findViewById(R.id.listViewTarjetas);
                            ((TarjetasListAdapter)lt.getAdapter()).notifyDataSetChanged();
                            dialogEliminarTarjeta.dismiss();
                        }
                    },
                    null, "Si",
                    null);
            dialogEliminarTarjeta.show();
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire and close the screen.
            return true;
        }
    }
}
