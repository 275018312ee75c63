/*
 * Shows a service state for five lines as a grid of coloured circles, plus a list of recent
 * Twitter posts. onCreate seeds all five states to OK, attaches ImageAdapter and starts two
 * AsyncTasks. GetEstadoServicioAsync scrapes a web page with jsoup, overwrites entries of
 * estados_lineas, then refreshes the grid. GetTwitterFeedAsync looks up an account with twitter4j,
 * stores its timeline in statuses and, on success, attaches a TweetListAdapter that reads that
 * list.
 */
package cl.talvatra.metroapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cl.talvatra.metroapp.MetroAppApplication;
import cl.talvatra.metroapp.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

public class EstadoLineasActivity extends AppCompatActivity{
	/**
	 * State codes stored in estados_lineas and compared in ImageAdapter.getView to choose the
	 * circle drawable.
	 */
	public static final Integer ESTADO_OK 		= 0;
	public static final Integer ESTADO_WARN 	= 1;
	public static final Integer ESTADO_ALERT 	= 2;

	/**
	 * Timeline filled in the background by GetTwitterFeedAsync and read by TweetListAdapter.
	 */
	public ResponseList<twitter4j.Status>  statuses;

	/**
	 * One state per grid cell, where the index is the cell position. The 5 is only an initial
	 * capacity, so the list stays empty until onCreate adds its entries.
	 */
	ArrayList<Integer> estados_lineas = new ArrayList<>(5);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tracker t = ((MetroAppApplication) getApplication()).getTracker(MetroAppApplication.TrackerName.APP_TRACKER);
		t.setScreenName(this.getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());

		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.estado_lineas_layout);
		
		// Exactly five entries must exist before the grid or the scrape uses them, because getView
		// calls get(position) and the scrape calls set(i), and both throw on a missing index.
		estados_lineas.add(ESTADO_OK);
		estados_lineas.add(ESTADO_OK);
		estados_lineas.add(ESTADO_OK);
		estados_lineas.add(ESTADO_OK);
		estados_lineas.add(ESTADO_OK);

		ListView lv_feed = (ListView) this.findViewById(R.id.listViewTwitterFeed);
		// The empty view shows while the list has no adapter. On failure GetTwitterFeedAsync
		// replaces its text with an error message.
		lv_feed.setEmptyView(this.findViewById(R.id.emptyView));

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.estado_lineas);
		}
		
		GridView gridview = (GridView) this.findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter());
		// execute uses AsyncTask's default serial executor, so the status scrape finishes before
		// the Twitter lookup starts.
		new GetEstadoServicioAsync().execute();
		new GetTwitterFeedAsync().execute();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuinflater = this.getMenuInflater();
		menuinflater.inflate(R.menu.menu_estado_lineas, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				this.finish();
				break;

			// The help item opens EstadosAyudaActivity on top of this screen.
			case R.id.itemMenuEstadosAyuda:
				Intent intent = new Intent(getApplicationContext(), EstadosAyudaActivity.class);
				startActivity(intent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}


	public class ImageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The grid always has five cells, which matches the five entries seeded in onCreate.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			// Unboxes the state for this cell. A fresh cell view is inflated on every call, and
			// the recycled view v is not used.
			int estado = estados_lineas.get(position);
			
			View view = getLayoutInflater().inflate(R.layout.cell_estado_linea,null);

			ImageView iv = (ImageView) view.findViewById(R.id.imageViewCellLinea);
			if(estado == ESTADO_OK) {		
				iv.setImageResource(R.drawable.shape_circle_ok);
			}
			if(estado == ESTADO_WARN){
				iv.setImageResource(R.drawable.shape_circle_warn);
			}
			if(estado == ESTADO_ALERT) {		
				iv.setImageResource(R.drawable.shape_circle_alert);
			}
			
			
			TextView tv = (TextView) view.findViewById(R.id.textViewCellLinea);
			
			
			// Positions 0 to 3 map to L1, L2, L4 and L4A, and any position of 4 or above is
			// labelled L5.
			switch(position){
			case 0: tv.setText( "L1" ); break;
			case 1: tv.setText( "L2" ); break;
			case 2: tv.setText( "L4" ); break;
			case 3: tv.setText( "L4A" ); break;
			default: tv.setText( "L5" ); break;
			}

			
			
			return view;
		}
		
	}
	
	public class GetEstadoServicioAsync extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. A failure shows a toast, but the grid is refreshed either
			// way, so it keeps the seeded or previous states.
			if(!result){
				Toast.makeText(EstadoLineasActivity.this, getString(R.string.error_consulta), 
						Toast.LENGTH_LONG).show();
			}
			
	        GridView gv = (GridView) EstadoLineasActivity.this.findViewById(R.id.gridview);
	        ImageAdapter ia = (ImageAdapter) gv.getAdapter();
	        ia.notifyDataSetChanged();
			
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			org.jsoup.nodes.Document doc;
			try{
				// POSTs to the status page with a 10000 ms (10 s) timeout. Any IOException,
				// including a timeout, makes the task return false.
				doc = Jsoup.connect("http://www.metrosantiago.cl/").data("query", "Java")
				  .userAgent("Mozilla")
				  .cookie("auth", "token")
				  .timeout(10000)
				  .post();
				// Looks for the div with id estado-red, then for elements with class service
				// inside it.
				Elements div_status = doc.select("div#estado-red");
				Elements spans = div_status.select(".service");
				
				// Up to five .service elements are mapped to cells by page order; cells the page
				// does not list, and class names other than warn and alert, leave the slot at its
				// previous value.
				for(int i = 0; i < 5 && i < spans.size(); i++){ // son 5
					Element span = spans.get(i);
					Elements divs = span.select("div");
					if(divs.size() <= 0)
						continue;
					
					Element estado = divs.get(0);
					// className() returns the whole class attribute, so only a class of exactly
					// "warn" or "alert" changes the state; a value such as "warn x" does not.
					String status_str = estado.className();

					if(status_str.equals("warn")){
						estados_lineas.set(i, ESTADO_WARN);
					}
					else if (status_str.equals("alert")){
						estados_lineas.set(i, ESTADO_ALERT);
					}
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
	}

	public class GetTwitterFeedAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			ConfigurationBuilder cb = new ConfigurationBuilder();
			// Requests go over HTTPS, and the built configuration is passed to the factory that
			// creates the client.
			cb.setUseSSL(true);
			cb.setDebugEnabled(true)
					.setOAuthConsumerKey("YOUR_CONSUMER_KEY")
					.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET")
					.setOAuthAccessToken("YOUR_ACCESS_TOKEN")
					.setOAuthAccessTokenSecret("YOUR_ACCESS_TOKEN_SECRET");
			TwitterFactory tf = new TwitterFactory(cb.build());
			Twitter twitter = tf.getInstance();

			try {
				String [] srch = {"metrodesantiago"};
				// Looks up the account by its screen name, then fetches the timeline of the
				// matching user below.
				ResponseList<User> users = twitter.lookupUsers(srch);
				for(User user: users) {
					if (user.getStatus() != null) {
						// If the lookup returns several users, the last one with a status wins. If
						// none has a status, statuses is left unassigned and the task returns
						// false.
						statuses = twitter.getUserTimeline(user.getId());
					}
				}
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
			// Returns true only when a timeline was actually fetched.
			return statuses != null;
		}


		@Override
		protected void onPostExecute(Boolean result) {

			ListView lv_feed 	= (ListView) EstadoLineasActivity.this.findViewById(R.id.listViewTwitterFeed);

			// On success the list gets a new TweetListAdapter over statuses; otherwise the empty
			// view's text becomes "Error consultando".
			if (result){
				lv_feed.setAdapter(new TweetListAdapter());
			}
			else {
				TextView tv	= (TextView) findViewById(R.id.emptyView);
				tv.setText("Error consultando");
			}


			super.onPostExecute(result);
		}

	}

	/**
	 * Created only after GetTwitterFeedAsync returns true, which happens only when statuses is
	 * non-null, so getCount can call size() directly.
	 */
	private class TweetListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return statuses.size();
		}

		@Override
		public Object getItem(int pos) {
			return statuses.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		
		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			twitter4j.Status s =  statuses.get(pos);

			// Formats the post time as 24-hour hours:minutes:seconds followed by day/month/year.
			SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
			String time = d.format(s.getCreatedAt());
			
			// Reuses a recycled row when one is passed in and inflates a new one only when v is
			// null.
			if(v == null) {
				v =  getLayoutInflater().inflate(R.layout.row_twitter_feed, null);
			}
 			TextView tv = (TextView) v.findViewById(R.id.textViewTwit);
 			tv.setText(s.getText());
 			
 			TextView tv_time = (TextView) v.findViewById(R.id.textViewTwitTime);
 			tv_time.setText(time);
			return v;
		}
		
	}
}
