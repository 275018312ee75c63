package cl.talvatra.metroapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.WidgetMetroProvider;

import java.util.Calendar;

/**
 * The price of each fare period, and the period that applies now, found as the widget finds it.
 */
public class TarifasActivity extends AppCompatActivity {

	/**
	 * One text per fare period, indexed by LoadDatosAsync.HORARIO_PUNTA, HORARIO_VALLE and
	 * HORARIO_BAJO.
	 */
	private static final int[] TEXTOS_TARIFA = {R.id.textViewTarifaPunta, R.id.textViewTarifaValle, R.id.textViewTarifaBajo};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tarifas_layout);
		getSupportActionBar().setTitle(R.string.tarifas);

		for (int horario = 0; horario < TEXTOS_TARIFA.length; horario++) {
			String[] tarifa = WidgetMetroProvider.getTarifa(this, horario);
			((TextView) findViewById(TEXTOS_TARIFA[horario])).setText(tarifa[0] + ": " + tarifa[1]);
		}

		String[] ahora = WidgetMetroProvider.getTarifa(this,
				WidgetMetroProvider.getTarifaHorario(this, Calendar.getInstance()));
		((TextView) findViewById(R.id.textViewTarifaActual)).setText(getString(R.string.tarifa_ahora, ahora[0], ahora[1]));
	}
}
