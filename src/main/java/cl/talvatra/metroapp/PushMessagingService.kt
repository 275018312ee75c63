/*
 * Receives Firebase Cloud Messaging pushes and turns their text into a system notification that
 * opens EstadoLineasActivity. onMessageReceived takes text from the data payload's "text" key and
 * from the notification body. It hands each non-null one to showNotification. showNotification
 * builds the notification, registers its channel on Android O and later, and posts it. onNewToken
 * logs each refreshed token and passes it to sendRegistrationToServer.
 */
package cl.talvatra.metroapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.support.v4.app.NotificationCompat
import cl.talvatra.metroapp.activities.EstadoLineasActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushMessagingService : FirebaseMessagingService() {
    private fun showNotification(message: String) {

        val intent = Intent(this, EstadoLineasActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The task stack builder places any parent declared in the manifest below the activity, so
        // Back returns there rather than leaving the app. FLAG_UPDATE_CURRENT makes request code 0
        // reuse one PendingIntent with refreshed extras.
        val pendingIntent = TaskStackBuilder.create(this)
            .run {
                addNextIntentWithParentStack(intent)
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val NOTIFICATION_CHANNEL_ID = "metroalert-channel"
        val mBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        mBuilder.setSmallIcon(R.drawable.ic_not)
        mBuilder.setContentTitle("Alerta Metro")

        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(message)

        mBuilder.setStyle(bigStyle)
        mBuilder.setContentText(message)
        mBuilder.setAutoCancel(true)
        mBuilder.setSound(defaultSoundUri)
        mBuilder.setContentIntent(pendingIntent)
        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, and re-creating an existing channel id does not reset
        // its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Canal Alerta Metro",
                importance
            )
            mNotificationManager.createNotificationChannel(mChannel)
        }
        // With the fixed id 0, each new alert replaces the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build())

    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("MyFirebaseMsgService", "MyFirebaseMsgService From: " + remoteMessage.from);

        val data = remoteMessage.data
        Log.d("MyFirebaseMsgService", "MyFirebaseMsgService data");

        val text = data["text"]
        if(text != null) {
            showNotification(text)
        }

        // A message carrying both a data "text" and a notification body posts twice, and because
        // of the shared id the body's notification is the one left showing.
        remoteMessage.notification?.let {
            val text = it.body
            if(text != null) {
                Log.d("MyFirebaseMsgService", "MyFirebaseMsgService notification");
                showNotification(text)
            }
        }
    }


    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        // Intentionally empty: the token is only logged.
    }

}
