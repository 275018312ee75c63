/*
 * Backs a list of passengers, where each row shows a user's name, a Facebook profile picture
 * looked up by fb_id, a gender icon and a message button. getView fills rows from the list given
 * to the constructor, and the button's StartChatListener opens ChatActivity with that user's fb_id
 * and name as extras.
 */
package cl.talvatra.metroapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.activities.ChatActivity;
import cl.talvatra.metroapp.model.User;
import cl.talvatra.metroapp.utils.Loggit;

import com.facebook.login.widget.ProfilePictureView;

import java.util.List;

public class PasajerosListAdapter extends BaseAdapter {

	private final List<User> pasajeros;
	private final Activity act;

	public PasajerosListAdapter(List<User> pasajeros, Activity act) {
		this.pasajeros = pasajeros;
		this.act = act;
	}

	@Override
	public int getCount() {
		return pasajeros.size();
	}

	@Override
	public User getItem(int i) {
		return pasajeros.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the user's own id as the row id, so ids follow users rather than positions.
		return pasajeros.get(i).id;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {

		User u = getItem(pos);

		// Rows are recycled, so a reused view still holds the last user's values, and every widget
		// below is set again on each call.
		if (view == null) {
			view = act.getLayoutInflater().inflate(R.layout.row_user, null);
		}

		((TextView) view.findViewById(R.id.textViewRowCarroNombre))
				.setText(u.name);
		((TextView) view.findViewById(R.id.textViewRowCarroMensaje))
				.setText("'lorem ipsum lala olorr lara todos somos'");

		ProfilePictureView profilePictureView = (ProfilePictureView) view
				.findViewById(R.id.fbProfilePicture);

		profilePictureView.setProfileId(u.fb_id);

		// Only MALE and FEMALE set the icon. Any other value shows none.
		((ImageView) view.findViewById(R.id.imageViewRowCarroUserGender))
				.setImageDrawable(null);
		if (u.gender == User.MALE)
			((ImageView) view.findViewById(R.id.imageViewRowCarroUserGender))
					.setImageResource(R.drawable.male_sign);

		if (u.gender == User.FEMALE)
			((ImageView) view.findViewById(R.id.imageViewRowCarroUserGender))
					.setImageResource(R.drawable.female_sign);

		ImageButton ib = (ImageButton) view
				.findViewById(R.id.buttonRowCarroMensaje);
		// A new listener replaces the one a recycled row carried, so the button opens the chat for
		// the user now shown.
		ib.setOnClickListener(new StartChatListener(u.fb_id, u.name, act));
		return view;
	}

	/**
	 * Captures the id and name at bind time, so a click does not depend on the row's later
	 * position.
	 */
	private class StartChatListener implements View.OnClickListener {

		String pasajeroID;
		String pasajeroName;
		Activity act;

		public StartChatListener(String pasajeroID, String name, Activity act) {
			this.pasajeroID = pasajeroID;
			this.act = act;
			this.pasajeroName = name;
		}

		@Override
		public void onClick(View view) {

			Loggit.log("pasajeri_id:" + pasajeroID);

			Intent i = new Intent(act, ChatActivity.class);
			// The extras use the keys pasajero_id and pasajero_name, and the receiving activity
			// must read the same keys.
			i.putExtra("pasajero_id", pasajeroID);
			i.putExtra("pasajero_name", pasajeroName);
			act.startActivity(i);
		}
	};
}
