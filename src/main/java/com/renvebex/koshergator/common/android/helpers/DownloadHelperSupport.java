/*
 * Downloads a data source's product list on a background thread, saves it as a JSON file on
 * external storage, then streams that file with Jackson into the local products table and its
 * full-text index. startDownloadTask registers the source with the shared MainService so the same
 * source is not queued twice, and shows an ongoing notification keyed by the source id. It then
 * waits on a service-wide flag so that only one download runs at a time. Results reach the UI
 * thread through mHandler, which refreshes the activity's list, opens the login screen or offers a
 * subscription, depending on the message code.
 */
package com.renvebex.koshergator.common.android.helpers;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.MainService;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.constants.ErrorTypes;
import com.renvebex.koshergator.common.models.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

public class DownloadHelperSupport {
	private BaseActionBarActivity activity;
	private ServerFunctions serverFunctions;
	private DatabaseHandler dbUser;
	/**
	 * Product count announced by the server's productsNumber field; used as the notification
	 * progress maximum while rows are inserted.
	 */
	private int length;
	private Boolean networkState;
	private Context context;
	private MainService mainService;
	ProgressBar progressBar;
	/**
	 * Never changed in the shown code, so it only seeds the progress bar at zero before any data
	 * arrives.
	 */
	private int progress=0;
	private KosherDatabase kosherDatabase;


	/**
	 * The context comes from the activity, but the database helper is built on the static
	 * MainActivity instance, so that instance must exist before this helper is created.
	 */
	public DownloadHelperSupport(BaseActionBarActivity activity) {
		this.activity = activity;
		context=activity.getBaseContext();
		kosherDatabase=new KosherDatabase(MainActivity.s_MainActivity);
	}


		/* download the products json from the server and store it in the database */
		public void startDownloadTask(final DataSource dataSource)
		{

			 // Uses the static service instance; the check and add below stop a second call for a
			 // source already registered from starting another thread.
			 mainService = MainService.mainService;
			if (mainService.isDataSourceAdded(dataSource))
				 return;

			mainService.addDataSource(dataSource);

		// Both helpers are built on the service context rather than the activity.
		dbUser = new DatabaseHandler(mainService);

		serverFunctions=new ServerFunctions(mainService);

		Intent notificationIntent = new Intent(context, DownloadHelperSupport.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		String sourceId=dataSource.getId();

		// The source id doubles as the notification id and must be a decimal integer string, or
		// parseInt throws NumberFormatException before any thread starts. For example, source "7"
		// gets notification 7, so different sources each get their own notification.
		final int NOTIF_ID = Integer.parseInt(sourceId);
		// Create an ongoing notification showing the download progress
		final Notification notification = new Notification(R.drawable.ic_launcher, activity.getResources().getString(R.string.GettingData),
				System.currentTimeMillis());
		// The ongoing flag keeps the user from dismissing the notification while the thread works;
		// it disappears only through nm.cancel.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;


		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.download_progress);
		notification.contentIntent = contentIntent;


		// Set the values
		notification.contentView.setImageViewResource(R.id.status_icon,
				android.R.drawable.ic_menu_save);
		notification.contentView.setTextViewText(R.id.status_text,
				String.format(mainService.getResources().getString(R.string.DownloadInProgress), dataSource.getName()));
		notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);

		final NotificationManager nm = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIF_ID, notification);

		Thread backgroundThread = new Thread() {


			public void run() {
				if(mainService==null) return;
				notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);

				// Downloads run one at a time. The thread polls every two seconds until the
				// service flag is cleared, which happens at the end of run(). The lock lets one
				// waiting download at a time see the flag clear and set it.
				synchronized (MainService.class) {
					while(mainService.isAnotherDownloadRunning()) {
						Log.d("KOSHERGATOR-common","wait");
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							Log.d("KOSHERGATOR-common","sleep failure");

						}
					}
					if(mainService==null) return;

					mainService.setAnotherDownloadRunning(true);
				}

				// Nothing is downloaded without a network; the thread then skips straight to
				// clearing the flag and unregistering the source.
				networkState = Helpers.checkNetworkState(mainService);
				if (networkState==true)                    // there is internet
				{
					// With no stored user, code 1 asks the UI thread to open the login screen, and
					// the source is unregistered so that a later call can try again.
					if (dbUser.getUser()==null)  {    //user not logged yet
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
						notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);

						mainService.removeDataSource(dataSource);
						nm.cancel(NOTIF_ID);
						return;
					}

						try {

							InputStream is =  serverFunctions.downloadProductsInputStream(dataSource.getSource());

							// The raw response is saved as <external storage>/<source>.json and
							// read back below, rather than parsed straight from the network
							// stream.
							FileOutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/"+dataSource.getSource()+".json");

							 byte []data = new byte [1024];
							 int count;
							 // available() only estimates the bytes readable without blocking, not
							 // the full download size.
							 int lengthOfFile = is.available();

							 long total = 0;

							 while  ((count = is.read(data) ) != -1) {
								 total += count;

								 // available() may report 0, so the percentage is only shown when a size is known
								 if (lengthOfFile > 0) {
									 notification.contentView.setProgressBar(R.id.status_progress, lengthOfFile, (int) ((total * 100 )/ lengthOfFile) , false);
								 }
								 output.write(data, 0, count);
							 }

							 output.flush();
							 output.close();
							 is.close();

						File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + dataSource.getSource() + ".json");
			if (!file.exists()) {
            	return;
            }

			// The saved file is parsed with Jackson's streaming parser, so the whole response is
			// never held as one tree; only single field values are turned into trees.
			final FileInputStream fInP=new FileInputStream(file);

			final SQLiteDatabase db = kosherDatabase.getWritableDatabase();

			JsonFactory jf = new MappingJsonFactory();
			JsonParser jp = jf.createJsonParser(fInP);

			JsonToken current;

			current = jp.nextToken();
			if (current != JsonToken.START_OBJECT) {
	            System.out.println("Error: root should be object: quiting.");
	        }

			// Walks the root object's fields one at a time; the null check stops the loop if the
			// stream ends without a closing brace.
			while ((current = jp.nextToken()) != JsonToken.END_OBJECT && current != null) {

				String fieldName = jp.getCurrentName();
				// move from field name to field value
				current = jp.nextToken();
				// An error object carries a type: NOT_PAID sends code 0 (subscription dialog) and
				// AUTHENTICATION_ERROR sends code 1 (login screen); any other type only resets the
				// bar.
				if (fieldName.equals("error")){
                    JsonNode root = jp.readValueAsTree();
                    String errorType = root.get("type").getTextValue();
					if (ErrorTypes.NOT_PAID.toString().equalsIgnoreCase(errorType)) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
					if (ErrorTypes.AUTHENTICATION_ERROR.toString().equalsIgnoreCase(errorType)) {
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}

					notification.contentView.setProgressBar(R.id.status_progress, 0, 0, false);

					mainService.removeDataSource(dataSource);
				}
	            // Read before the products array, if the server sends it first, so the bar has a
	            // maximum while rows are inserted.
	            if (fieldName.equals("productsNumber")){

                    JsonNode productsNumber = jp.readValueAsTree();
					length=productsNumber.getIntValue();

					notification.contentView.setProgressBar(R.id.status_progress, length, progress, false);
				}

	             if (fieldName.equals("products")) {
	                 if (current != JsonToken.START_ARRAY) {
	                     System.out.println("Error: records should be an array: skipping.");
	                     jp.skipChildren();
	                 } else {
						// The source's old rows are removed from the full-text table first,
						// because its subquery finds them by id in products, and only then from
						// products itself.
						db.execSQL("DELETE FROM products_fts WHERE docid IN "
									+" (SELECT id FROM products"
									+" WHERE source_id="+sourceId+")");
						// clean source data

						db.delete("products", "source_id="+sourceId, null);
						db.close();
	                     int counter=0;
						 // Each array element is read as one tree and inserted as one row, opening
						 // and closing the database for every product.
						 while (jp.nextToken() != JsonToken.END_ARRAY) {

	                         JsonNode node = jp.readValueAsTree();

							 final SQLiteDatabase productsDb= kosherDatabase.getWritableDatabase();
							 int isKosher = 0;
							 // The stored flags are the opposite of the server's: isNotKosher
							 // false stores isKosher 1, and hasGluten false stores noGluten 1.
							 if(!node.get("isNotKosher").getBooleanValue()) isKosher = 1;
							 int hasGluten = 0;
							 if(!node.get("hasGluten").getBooleanValue()) hasGluten = 1;
							 ContentValues values = new ContentValues();
							 values.put("name", node.get("name").getTextValue());
							 values.put("brand", node.get("brand").getTextValue());
							 values.put("ean", node.get("barcode").getTextValue());
							 values.put("conditions", node.get("conditions").getTextValue());
							 values.put("symbol", node.get("symbol").getTextValue());
							 values.put("category", node.get("category").getTextValue());
							 values.put("url", node.get("url").getTextValue());
							 values.put("image_url", node.get("imageUrl").getTextValue());
							 values.put("source_id", sourceId);
							 values.put("isKosher", isKosher);
							 values.put("noGluten", hasGluten);
							 productsDb.insert("products", null, values);

							 notification.contentView.setProgressBar(R.id.status_progress, length, counter, false);
							 counter++;
							 productsDb.close();

						 }
						 // After all rows are in, the full-text table is filled for this source in
						 // one statement, using each product's row id as docid so that search hits
						 // map back to products.
						 final SQLiteDatabase db2 = kosherDatabase.getWritableDatabase();
						 db2.execSQL("INSERT INTO products_fts (docid, name, brand, category) SELECT id,name, brand, category"
								 + " FROM products"
								 + " WHERE source_id = '" + sourceId + "'");
						 db2.close();

						 // Records when this source was last loaded; reached only after the
						 // products array was fully inserted.
						 kosherDatabase.setSourceDate(sourceId);

						 notification.contentView.setProgressBar(R.id.status_progress, length, length, false);

					 }
                 }else {
                     System.out.println("Unprocessed property: " + fieldName);
                     jp.skipChildren();
                 }

			}



				} catch (JsonParseException e) {
					e.printStackTrace();
					} catch (JsonProcessingException e) {
					e.printStackTrace();
					} catch (IOException | RuntimeException e) {
					e.printStackTrace();
					}

			// Sent after the network path whether parsing succeeded or ended in one of the
			// exceptions caught above, so the list is refreshed with whatever the database now
			// holds.
			Message msg = new Message();
			msg.arg1 = 100;
			mHandler.sendMessage(msg);


				}// if networkstate=true
				if(mainService==null) return;

				// Clearing the flag lets the next waiting thread leave its polling loop; removing
				// the source allows it to be requested again.
				mainService.setAnotherDownloadRunning(false);
				mainService.removeDataSource(dataSource);

			// Removes the ongoing notification once the work ends.
			nm.cancel(NOTIF_ID);

		} //run
	};
	backgroundThread.start();

} // downloadTask function

		/**
		 * The no-argument Handler binds to the looper of the thread that creates this helper, so
		 * handleMessage runs there; the background thread reaches the activity only through these
		 * messages. Code 100 refreshes the list, 1 opens login, 0 offers a subscription, and any
		 * other code is ignored.
		 */
		public Handler mHandler=new Handler() {
             public void handleMessage(Message msg) {
                 if (msg.arg1==100) {
					 activity.updateList();
                 } else
                 if (msg.arg1 == 1) {
                	 startLoginScreen();
                 }
             else
                 if (msg.arg1 == 0){
					 startSubscriptionActivity();
                 }

            }};

    /**
     * The result comes back to the activity under Helpers.REQUEST_LOGIN.
     */
    public void startLoginScreen() {
		final Intent i = new Intent(context, Login.class);
     	activity.startActivityForResult(i, Helpers.REQUEST_LOGIN);
    }

	/**
	 * Asks before opening the purchase screen: yes starts it with request code 9, and no only
	 * closes the dialog.
	 */
	public void startSubscriptionActivity() {
        new AlertDialog.Builder(activity)
         .setTitle(R.string.Subscription)
         .setMessage(R.string.SubscriptionOffer)
         .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
               	final Intent i = new Intent(context, PurchaseActivity.class);
             	activity.startActivityForResult(i, 9);

             }
         })
         .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                // User clicked Cancel button
            }
         })
         .setIcon(android.R.drawable.ic_dialog_info)
         .show();

	}

}
