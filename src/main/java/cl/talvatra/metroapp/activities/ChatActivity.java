/*
 * Runs a one-to-one chat with another passenger, whose id and name arrive in the extras
 * "pasajero_id" and "pasajero_name". sendMensaje appends an outgoing message (type 1) to the list
 * and sends its text as a Parse push on the channel "user_<partner id>", together with the
 * sender's id. While the activity is resumed, a receiver listens for Parse push intents, keeps
 * only those from the partner and appends them as type 0. All appends go through agregarMensaje,
 * which timestamps the message and refreshes MessagesAdapter. Messages are held only in the
 * in-memory list.
 */
package cl.talvatra.metroapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.metroapp.R;
import cl.talvatra.metroapp.adapters.MessagesAdapter;
import cl.talvatra.metroapp.model.Message;
import cl.talvatra.metroapp.utils.Loggit;

import com.facebook.login.widget.ProfilePictureView;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SendCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    private EditText editText;
    private String other_pasajero_id;

    /**
     * This list object is given to MessagesAdapter. After each add, agregarMensaje calls
     * notifyDataSetChanged.
     */
    List<Message> mensajes = new ArrayList<>();
    private MessagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        editText = (EditText) findViewById(R.id.editTextChat);

        ListView lv = (ListView) findViewById(R.id.listViewChat);
        adapter = new MessagesAdapter(this, mensajes);
        lv.setAdapter(adapter);

        // The partner id is used three ways: as the Facebook profile id in the toolbar, as the
        // suffix of the push channel, and to match the sender of incoming pushes.
        other_pasajero_id = getIntent().getStringExtra("pasajero_id");

        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, the custom toolbar with the partner's picture and name is
        // not shown.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.toolbar_chat);
            actionBar.setDisplayShowCustomEnabled(true);
            ProfilePictureView profilePictureView = (ProfilePictureView) actionBar.getCustomView().findViewById(R.id.fbProfilePicture);
            profilePictureView.setProfileId(other_pasajero_id);
            TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewChatToolbar);
            textView.setText(getIntent().getStringExtra("pasajero_name"));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    public void sendMensaje(View view) {

        //crear el mensaje
        Message mensaje = new Message();
        mensaje.setUserId(ParseUser.getCurrentUser().getObjectId());
        mensaje.setRemoteUser(other_pasajero_id);
        mensaje.setBody(editText.getText().toString());
        // Type 1 marks messages this user sends. The receiver below uses 0 for received ones.
        mensaje.setType(1);

        //agregarlo al adapter
        agregarMensaje(mensaje);

        //enviarlo por parse
        sendToParse(mensaje);

    }

    private void receiveMessage() {

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loggit.log("recibido acaaa");
            //debo recibir el mensaje y agregarlo
            try {
                // The push payload is JSON in the "com.parse.Data" extra, and its "alert" field is
                // the body. Only pushes whose "user_id" is this chat's partner are added. The
                // message is stored with the current user's id.
                JSONObject jObject = new JSONObject(intent.getStringExtra("com.parse.Data"));
                if (!jObject.optString("user_id").equals(other_pasajero_id))
                    return;
                Message mensaje = new Message();
                mensaje.setUserId(ParseUser.getCurrentUser().getObjectId());
                mensaje.setBody(jObject.getString("alert"));
                // Type 0 marks a message received from the partner.
                mensaje.setType(0);
                agregarMensaje(mensaje);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {

        // The receiver is unregistered here and registered again in onResume, so pushes that
        // arrive while the activity is paused never reach the list.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register receiver for Parse push messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.parse.push.intent.RECEIVE");
        registerReceiver(receiver, filter);
    }

    private void sendToParse(Message mensaje) {
        ParsePush push = new ParsePush();
        // Configure Push
        push.setChannel("user_" + other_pasajero_id);
        // setMessage sets the push's alert text. setData below replaces the payload with a JSON
        // object that holds both the alert and the sender id.
        push.setMessage(mensaje.getBody());
        try {
            // The sender's id lets the receiving chat tell its partner's pushes apart.
            push.setData(new JSONObject().put("alert", mensaje.getBody()).put("user_id", ParseUser.getCurrentUser().getObjectId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send is asynchronous, and a failure is only logged. The message already added to the
        // list stays there.
        push.sendInBackground(new SendCallback() {
            @Override
            public void done(ParseException e) {
                Loggit.log("done1");
                if (e != null)
                    Loggit.log("done, e:" + e.getMessage());
            }


        });
        // The input is cleared as soon as the send is queued, before the callback reports any
        // result.
        editText.setText("");
    }

    private void agregarMensaje(Message mensaje) {
        //crear fecha
        Calendar c = Calendar.getInstance();
        // 24-hour clock with the minutes zero-padded, so 14:05 is shown as "14:05".
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        mensaje.setTime(String.valueOf(hour) + ":" + String.format("%02d", min));
        mensajes.add(mensaje);
        adapter.notifyDataSetChanged();
    }

}
