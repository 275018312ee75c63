/*
 * Adapts a list of Message objects to a ListView that uses two row layouts, chosen by each
 * message's type. The list view recycles rows only within the same view type. Because of that, a
 * reused row already has the layout for its position, and getView only rebinds the body and time
 * texts.
 */
package cl.talvatra.metroapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.model.Message;

import java.util.List;

/**
 * Chat rows: a sent message (type 1) on the right, a received one (type 0) on the left.
 */
public class MessagesAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The list is held, not copied, so changes to it show once the list view is told the data
	 * changed.
	 */
	private final List<Message> mensajes;

	public MessagesAdapter(Context context, List<Message> mensajes) {
		this.context = context;
		this.mensajes = mensajes;
	}

	@Override
	public int getCount() {
		return mensajes.size();
	}

	@Override
	public Message getItem(int position) {
		return mensajes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two types: 1 for sent, and 0 for everything else.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than 1, including 0 or an unexpected 2, is shown as received.
		return getItem(position).getType() == 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Message m = getItem(position);
		// Only a new view needs a layout chosen. A recycled one already matches this position's
		// type.
		if (view == null) {
			int layout = getItemViewType(position) == 1 ? R.layout.row_mensaje_enviado : R.layout.row_mensaje_recibido;
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) view.findViewById(R.id.textViewMensajeBody)).setText(m.getBody());
		((TextView) view.findViewById(R.id.textViewMensajeTime)).setText(m.getTime());
		return view;
	}
}
