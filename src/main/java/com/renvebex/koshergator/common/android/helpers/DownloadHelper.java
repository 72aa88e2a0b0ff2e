/*
 * Downloads a data source's product list from the server into the local product tables and shows
 * progress in a notification. startDownloadTask registers the source with the shared MainService
 * and builds the notification. It then runs the whole job on a new thread: wait for the service's
 * download flag to clear, check the network and the remote subscription, post a JSON request, save
 * the response to a file, then parse that file and replace the source's rows in products and
 * products_fts. The worker thread reaches the UI only through mHandler, whose messages open the
 * subscription dialog or the login screen, or refresh the activity's list. deleteDataSource asks
 * for confirmation before it removes a source's stored data.
 */
package com.renvebex.koshergator.common.android.helpers;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.MainService;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.constants.ErrorTypes;
import com.renvebex.koshergator.common.constants.ProductStatusCodes;
import com.renvebex.koshergator.common.models.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
    /**
     * Read from MainService.mainService each time a download starts. The worker thread uses it for
     * resources, the files directory, the shared download flag and the list of sources in
     * progress.
     */
    private MainService mainService;
    private Context context;
    /**
     * Hosts the dialogs, receives the startActivityForResult calls and is asked to refresh its
     * list.
     */
    private BaseActionBarActivity activity;
    /**
     * Written by the worker thread with the result of Helpers.checkNetworkState and read straight
     * after, so it only holds the latest download's check.
     */
    private boolean networkState;
    private DatabaseHandler dbUser;
    /**
     * Rebuilt for each download with the service as context. It performs the remote subscription
     * check before any data is fetched.
     */
    private ServerFunctions serverFunctions;

    /**
     * Step codes carried in Message.arg1 to mHandler. Each one picks the UI action that runs on
     * the handler's thread.
     */
    private static final int SUBSCRIPTION = 0;
    private static final int LOGIN = 1;
    private static final int SUCCESS = 100;

    /**
     * Opened with MainActivity.s_MainActivity as context, not the passed activity. It supplies
     * writable connections and the source-date and source-delete helpers.
     */
    private KosherDatabase kosherDatabase;


    public DownloadHelper(BaseActionBarActivity activity) {
        this.activity = activity;
        // The base context is used for the notification manager, the intents and the user lookup
        // on the worker thread.
        this.context = activity.getBaseContext();
        this.kosherDatabase=new KosherDatabase(MainActivity.s_MainActivity);
    }

    /**
     * Lets the worker thread hand a step to mHandler. Only arg1 is set, and handleMessage reads
     * nothing else.
     */
    public void sendHandlerMessage(int step) {
        Message msg = new Message();
        msg.arg1 = step;
        mHandler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds this
     * helper, and that thread must have one. This is how the dialog, login and list calls run on
     * that thread instead of the download thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int step = msg.arg1;
            switch (step) {
                case SUBSCRIPTION:
                    startSubscriptionActivity();
                    break;
                case LOGIN:
                    startLoginScreen();
                    break;
                // Refreshes the list after a download pass. Codes other than the three steps do
                // nothing.
                case SUCCESS:
                    activity.updateList();
                default:
                    break;
            }
        }
    };


    /**
     * The result comes back to the activity under Helpers.REQUEST_LOGIN.
     */
    public void startLoginScreen() {
        Intent intent = new Intent(context, Login.class);
        activity.startActivityForResult(intent, Helpers.REQUEST_LOGIN);
    }

    /**
     * Yes opens PurchaseActivity with request code 9. No only dismisses the dialog.
     */
    public void startSubscriptionActivity() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Subscription)
                .setMessage(R.string.SubscriptionOffer)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(activity, PurchaseActivity.class);
                        activity.startActivityForResult(intent, 9);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .show();

    }


    /**
     * At most one job runs per data source: if the service already lists the source, the call
     * returns at once. Otherwise the source is added and stays listed until the worker removes it
     * on its exit paths. The notification id is the source id parsed as an int, so each source
     * updates its own notification. A non-numeric id throws NumberFormatException on the calling
     * thread before the worker starts.
     */
    public void startDownloadTask(final DataSource dataSource) {

        mainService = MainService.mainService;
        if (mainService.isDataSourceAdded(dataSource)) return;
        else mainService.addDataSource(dataSource);
        dbUser = new DatabaseHandler(mainService);
        serverFunctions = new ServerFunctions(mainService);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The channel id is the localized GettingData text plus a fixed suffix, so the id depends
        // on the device language.
        final String channel_name= mainService.getResources().getString(R.string.GettingData)+ "_channel_id_01";

        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channel_name, "My Notifications", NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.setDescription("Channel description");
            // With no sound on the channel, the many notify calls made for each progress step stay
            // silent.
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(channel);
        }
        // Tapping the notification starts MainActivity in a fresh task and clears any existing
        // one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT means every download shares one PendingIntent,
        // refreshed with this intent.
        final PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The worker thread keeps changing this one builder, and each notify builds from its
        // current state. Text, icon and progress therefore carry over until they are changed
        // again.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel_name);
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(mainService.getResources().getString(R.string.GettingData))
                .setContentText(String.format(mainService.getResources().getString(R.string.DownloadInProgress),
                        dataSource.getName()))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(launchIntent)
                .setContentInfo("Info");

        final int id = Integer.parseInt(dataSource.getId());

        new Thread(new Runnable() {
            public void run() {

                if (mainService==null) return;
                // Shows an indeterminate bar while the job waits for another download to finish.
                notificationBuilder.setProgress(0, 0, true);
                notificationManager.notify(id, notificationBuilder.build());
                // Polls every 2 seconds. An interrupt is only logged and the wait goes on. The lock
                // lets one waiting download at a time see the flag clear and set it.
                synchronized (MainService.class) {
                    while (mainService.isAnotherDownloadRunning()) {
                        Log.d("KOSHERGATOR-common", "wait");
                        try {
                            Thread.sleep(2000);
                        } catch (java.lang.InterruptedException e) {
                            Log.d("KOSHERGATOR-common", "sleep failure");
                        }

                    }
                    if (mainService==null) return;
                    // The flag is set inside the same lock as the check, so no other waiter can
                    // pass the loop between the two.
                    mainService.setAnotherDownloadRunning(true);
                }

                // Without a network the whole download is skipped, and the end of the run shows
                // the network failure text.
                networkState = Helpers.checkNetworkState(mainService);

                if (networkState) {
                    // check if subscription
                    ErrorTypes error = serverFunctions.checkRemoteSubscription();

                    // NOT_PAID posts the subscription offer and AUTHENTICATION_ERROR posts the
                    // login screen. Any other non-success code only changes the notification. In
                    // every case the flag is cleared and the source unlisted before returning, so
                    // later downloads are not blocked.
                    if (error != ErrorTypes.SUCCESS) {
                        if (ErrorTypes.NOT_PAID == error) {
                            sendHandlerMessage(SUBSCRIPTION);
                        }
                        if (ErrorTypes.AUTHENTICATION_ERROR == error) {
                            sendHandlerMessage(LOGIN);
                        }
                        notificationBuilder.setContentText(mainService.getResources().getString(R.string.SubscriptionRequired))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
                        notificationManager.notify(id, notificationBuilder.build());
                        mainService.setAnotherDownloadRunning(false);
                        mainService.removeDataSource(dataSource);
                        return;
                    }

                    // update
                    try {
                        // permitAll lifts StrictMode limits only for this worker thread, which
                        // does network and disk work.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        // The stored user's uid goes into the request body alongside the source
                        // name.
                        User user = new DatabaseHandler(context).getUser();

                        // The folder sits in the app's private files directory. mkdir creates only
                        // this one level, since its parent already exists.
                        File folder = new File(mainService.getFilesDir(), "koshergator");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        OkHttpClient client = new OkHttpClient();

                        JSONObject postdata = new JSONObject();

                        postdata.put("source", dataSource.getSource());
                        postdata.put("uniqueId", user.getUid());

                        // The body is a JSON object with two keys, source and uniqueId, sent as
                        // UTF-8 JSON.
                        RequestBody body = RequestBody.create(postdata.toString(), MediaType.get("application/json; charset=utf-8"));
                        Request request = new Request.Builder()
                                .url(JSONParser.route(ServerFunctions.productsUrlAll))
                                .post(body)
                                .build();

                        Response responses = null;

                        // execute blocks this thread until the response arrives. Connection
                        // failures throw IOException, which is handled by the catches below.
                        responses = client.newCall(request).execute();


                        ResponseBody body2 = responses.body();
                        InputStream inputStream = null;


                        inputStream = body2.byteStream();

                        // contentLength is -1 when the server sends no length, which the progress
                        // line below treats as unknown.
                        long lengthOfFile = body2.contentLength();


                        if (inputStream == null) return;
                        // The file is named after the source, for example source abc gives
                        // koshergator/abc.json, and each download overwrites it.
                        OutputStream output = new FileOutputStream(folder + "/" + dataSource.getSource() + ".json");
                        // Reads 1024-byte chunks and posts a progress notify after each chunk.
                        byte[] data = new byte[1024];
                        int total = 0;
                        int count;
                        notificationBuilder.setProgress(100, 0, false);
                        while ((count = inputStream.read(data)) != -1) {
                            total += count;
                            // Percent of bytes received: 51200 of 204800 bytes gives 25. An unknown
                            // length (-1) shows an indeterminate bar.
                            notificationBuilder.setProgress(100, (int) (total * 100.0f / lengthOfFile), lengthOfFile <= 0);
                            notificationManager.notify(id, notificationBuilder.build());

                            // writing data to file
                            output.write(data, 0, count);
                        }

                        // The streams are closed before the file is reopened for parsing, so every
                        // written byte is on disk first.
                        output.flush();
                        output.close();
                        inputStream.close();

                        File file = new File(folder + "/" + dataSource.getSource() + ".json");
                        if (!file.exists()) return;

                        // Parsing reads from the saved file, not from the network stream.
                        FileInputStream fis = new FileInputStream(file);

                        SQLiteDatabase db = kosherDatabase.getWritableDatabase();

                        final String sourceId = dataSource.getId();


                        // A Jackson 1.x streaming parser with a mapping factory: readValueAsTree
                        // turns one value into a JsonNode while the rest of the file is streamed.
                        JsonFactory f = new MappingJsonFactory();
                        JsonParser jp = f.createJsonParser(fis);
                        JsonToken current;

                        current = jp.nextToken();
                        // A root that is not an object is only printed, and the loop below still
                        // runs.
                        if (current != JsonToken.START_OBJECT) {
                            System.out
                                    .println("Error: root should be object: quiting.");
                        }
                        int total_records = 0;
                        // Walks the top-level fields and stops at the closing brace or at end of
                        // input, where nextToken returns null.
                        while ((current = jp.nextToken()) != JsonToken.END_OBJECT && current != null) {
                            String fieldName = jp.getCurrentName();
                            // move from field name to field value
                            current = jp.nextToken();
                            if (fieldName == null) continue;
                            // An error object's type field is matched case-insensitively against
                            // NOT_PAID and AUTHENTICATION_ERROR, the same way as the earlier
                            // subscription check. The loop then goes on with the next field.
                            if (fieldName.equals("error")) {
                                JsonNode node = jp.readValueAsTree();
                                String errorType = node.get("type").getTextValue();
                                if (ErrorTypes.NOT_PAID.toString().equalsIgnoreCase(errorType)) {
                                    sendHandlerMessage(SUBSCRIPTION);
                                }
                                if (ErrorTypes.AUTHENTICATION_ERROR.toString().equalsIgnoreCase(errorType)) {
                                    sendHandlerMessage(LOGIN);
                                }
                                notificationBuilder.setContentText(mainService.getResources().getString(R.string.SubscriptionRequired))
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
                                notificationManager.notify(id, notificationBuilder.build());
                                mainService.removeDataSource(dataSource);
                            }

                            // total_records becomes the denominator for import progress, and the
                            // text switches from downloading to importing.
                            if (fieldName.equals("productsNumber")) {
                                JsonNode node = jp.readValueAsTree();
                                total_records = node.getIntValue();
                                notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.ImportInProgress),
                                        dataSource.getName())).setProgress(100, 0, false);
                                notificationManager.notify(id, notificationBuilder.build());
                            }
                            if (fieldName.equals("products")) {
                                // Rows in products_fts are removed first because their subquery
                                // finds docids through this source's rows in products. Deleting
                                // from products first would leave the subquery empty and the old
                                // FTS rows in place.
                                if (current == JsonToken.START_ARRAY) {
                                    // For each of the records in the array
                                    db.execSQL("DELETE FROM products_fts WHERE docid IN " +
                                            "     ( SELECT id " +
                                            "     FROM products" +
                                            "     WHERE  source_id=" + sourceId + ")");

                                    db.delete("products", "source_id=" + sourceId, null);
                                    db.close();

                                    // A fresh writable connection is taken for the insert phase.
                                    db = kosherDatabase.getWritableDatabase();

                                    int count_records = 0;
                                    SQLiteStatement insert = null;
                                    // Ids are gathered for each insert, but only their count is
                                    // logged below.
                                    ArrayList<Long> insertedIds = new ArrayList<Long>();
                                    try {


                                        // Thirteen placeholders, one per listed column, in the
                                        // order the binds below use.
                                        String sql = "INSERT INTO products (name,brand,ean,conditions,symbol,category,url,"
                                                + "image_url,source_id,isKosher,noGluten,isHipster,isKosherPassover) " +
                                                "VALUES" +
                                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                        insert = db.compileStatement(sql);
                                        db.beginTransaction();
                                        // Each pass reads one array element as a whole tree.
                                        while (jp.nextToken() != JsonToken.END_ARRAY) {

                                            int isKosher = 0;
                                            int isGluten = 0;
                                            int isPassover = 0;
                                            int isHipster = 0;
                                            // Defaults to 2. A status_code of OK gives 1 and STOP
                                            // gives 0; any other text keeps 2. The value is bound
                                            // into the isKosher column.
                                            int statusCode = 2;
                                            JsonNode recordNode = jp.readValueAsTree();
                                            if (!recordNode.get("status_code").isNull()&&recordNode.get("status_code").getTextValue().equals(ProductStatusCodes.OK.toString())) {
                                                statusCode = 1;
                                            }
                                            if (!recordNode.get("status_code").isNull()&&recordNode.get("status_code").getTextValue().equals(ProductStatusCodes.STOP.toString())) {
                                                statusCode = 0;
                                            }
                                            // isKosherPassover is optional, and a missing field
                                            // leaves 0.
                                            if (recordNode.get("isKosherPassover") != null) {
                                                if (recordNode.get("isKosherPassover").getBooleanValue() == true)
                                                    isPassover = 1;
                                            }
                                            // insert statements

                                            isGluten = recordNode.get("isGlutenFree").getBooleanValue() ? 1 : 0;
                                            // isGlutenFree and isHipster are read unconditionally
                                            // and stored as 0 or 1 in noGluten and isHipster.
                                            isHipster = recordNode.get("isHipster").getBooleanValue() ? 1 : 0;

                                            insert.clearBindings();
                                            // Binding positions follow the column order of the
                                            // INSERT. A text field that is missing or not a string
                                            // gives null here, and bindString throws on null,
                                            // which fails the download through the catches below.
                                            insert.bindString(1, recordNode.get("name").getTextValue());
                                            insert.bindString(2, recordNode.get("brand").getTextValue());
                                            insert.bindString(3, recordNode.get("EAN").getTextValue());
                                            insert.bindString(4, recordNode.get("condition_type").getTextValue());
                                            insert.bindString(5, recordNode.get("symbol").getTextValue());
                                            insert.bindString(6, recordNode.get("category").getTextValue());
                                            insert.bindString(7, recordNode.get("URL").getTextValue());
                                            insert.bindString(8, recordNode.get("imageUrl").getTextValue());
                                            insert.bindString(9, sourceId);
                                            insert.bindLong(10, statusCode);
                                            insert.bindLong(11, isGluten);
                                            insert.bindLong(12, isHipster);
                                            insert.bindLong(13, isPassover);

                                            long insertedId = insert.executeInsert();
                                            insertedIds.add(insertedId);
                                            // notification
                                            notificationBuilder.setProgress(100, ((int) (count_records * 100) / total_records), false);
                                            notificationManager.notify(id, notificationBuilder.build());

                                            ++count_records;

                                            // Every 100 records the open transaction is committed
                                            // and a new one begun. For example, 250 records commit
                                            // after 100 and after 200, and the last 50 commit at
                                            // the end. Batches already committed stay if a later
                                            // record fails.
                                            if (count_records % 100 == 0) {
                                                db.setTransactionSuccessful();
                                                db.endTransaction();
                                                insert = db.compileStatement(sql);
                                                db.beginTransaction();
                                            }

                                        }

                                        // commit the changes
                                        db.setTransactionSuccessful();

                                    } catch (Exception e) {


                                        Log.w("Exception:", e);
                                        // The rethrow reaches the outer catches. Committed batches
                                        // remain, but the FTS rebuild and setSourceDate are
                                        // skipped.
                                        throw e;
                                    } finally {
                                        db.endTransaction();
                                    }
                                    Log.d("KOSHERGATOR-common", "inserted ids:" + insertedIds.size());

                                    db.close();
                                    db = kosherDatabase.getWritableDatabase();
                                    // Rebuilds this source's FTS rows from products with docid set
                                    // to the product id. That link is what the deletion above
                                    // follows on the next download.
                                    String sql = "INSERT INTO products_fts (docid, name, brand, category)"
                                            + " SELECT id,name, brand, category FROM products WHERE source_id = '" + sourceId + "'";
                                    db.execSQL(sql);
                                    db.close();
                                    // Runs only after both the products and FTS rows have been
                                    // written.
                                    kosherDatabase.setSourceDate(sourceId);

                                    notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadComplete),
                                            dataSource.getName()))
                                            .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(total_records, total_records, false);
                                    notificationManager.notify(id, notificationBuilder.build());
                                } else {
                                    // A products value that is not an array is skipped whole.
                                    System.out.println("Error: records should be an array: skipping.");
                                    jp.skipChildren();
                                }

                            } else {
                                // Reached by every field except products, including error and
                                // productsNumber, whose values readValueAsTree has already
                                // consumed. skipChildren acts only when the current token opens an
                                // object or array, so for those two it does nothing.
                                System.out.println("Unprocessed property: " + fieldName);
                                jp.skipChildren();
                            }
                        }

                        // The file is deleted only when parsing ends without an exception. Failed
                        // runs leave it in the folder until the next download overwrites it.
                        file.delete();

                    } catch (JsonParseException e) {
                        notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadFailedError),
                                dataSource.getName(), e.getMessage()))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);

                    } catch (JsonProcessingException e4) {
                        notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadFailedError),
                                dataSource.getName(), e4.getMessage()))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);

                    } catch (IOException e5) {
                        notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadFailedError),
                                dataSource.getName(), e5.getMessage()))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);

                    } catch (JSONException | RuntimeException e6) {
                        notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadFailedError),
                                dataSource.getName(), e6.getMessage()))
                                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);

                    }

                    // Sent after every outcome of the network branch, caught failures included, so
                    // the list is always refreshed.
                    sendHandlerMessage(SUCCESS);
                } else {
                    notificationBuilder.setContentText(String.format(mainService.getResources().getString(R.string.DownloadFailedNetwork), dataSource.getName()))
                            .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
                }

                // Clearing the flag lets the next waiting download proceed, and removing the
                // source allows it to be downloaded again. The final notify shows whichever text
                // was set last.
                if (mainService==null) return;
                mainService.setAnotherDownloadRunning(false);
                mainService.removeDataSource(dataSource);
                notificationManager.notify(id, notificationBuilder.build());
            }
        }).start();
    }

    /**
     * Yes deletes the source's stored data through kosherDatabase and refreshes the list on the
     * dialog's thread. No only dismisses the dialog.
     */
    public void deleteDataSource(final DataSource dataSource) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.RemoveOfflineData)
                .setMessage(R.string.AreYouSureToRemoveOfflineData)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        kosherDatabase.deleteDataSource(dataSource);
                        activity.updateList();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .show();


    }

}
