/*
 * Starts the system camera with a write grant to a new file under the app's external pictures
 * folder. On return it reports that file back to the caller, or cancels. The file and the
 * timestamp are fixed in onCreate and read again in onActivityResult, so both steps name the same
 * photo.
 */
package cl.talvatra.metroapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a station photo with the system camera into a new file. Returns RESULT_OK with the file's
 * path in FOTO_URI and the capture time (yyyyMMdd_HHmmss) in FOTO_TIME.
 */
public class CameraCustomActivity extends Activity {

	private static final String AUTHORITY = "cl.talvatra.metroapp.fileprovider";
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	private File foto;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One timestamp serves both the file name and FOTO_TIME, so the two always match. With no
		// ESTACION_ID extra the id part is 0, as in estacion_0_<timestamp>.jpg.
		time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"estacion_" + getIntent().getIntExtra("ESTACION_ID", 0) + "_" + time + ".jpg");

		Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camara.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, foto));
		camara.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(camara, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The file is checked as well as the result code, so a camera that reports success without
		// writing anything still yields RESULT_CANCELED.
		if (resultCode == RESULT_OK && foto.exists()) {
			Intent result = new Intent();
			result.putExtra("FOTO_URI", foto.getPath());
			result.putExtra("FOTO_TIME", time);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
