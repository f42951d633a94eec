/*
 * Restores the unit list from a backup file the user picks in the system document picker. The
 * chosen file is unzipped into a JSON array string, and each entry that has all ten required keys
 * is queued in Success_array; if any entry was skipped, the user must confirm before going on.
 * UnitRestore then copies the current database file into the app's files directory (copyDbFile),
 * deletes every row (DeleteDb) and inserts the queued entries. Any failure copies that saved file
 * back over the database (RestoreDb). So copyDbFile must run before the first delete. On success
 * the saved copy is deleted and the app restarts at StartTabView in a cleared task.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitListRestore extends Activity {
    private static final String TAG = "Unit List Restore";

    Button  btnRestore;

    /**
     * Static, so the list is shared across instances; DeleteDb clears it together with arrNetCtrl
     * before removing rows.
     */
    static public ArrayList<unitData> arrUnitData = new ArrayList<>();
    public ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<>();

    private UnitDbAdapter dbAdapter;
    private UnitDbAdapter myUnitDB = null;
    private String Title = "";
    private File     file = null;


    private FilePickerDialog fileSelectDialog;
    private String strJson = "";
    /**
     * Entries that passed the key check in JsonParsing, held until UnitRestore runs, either at
     * once or from the OK button in showAlert.
     */
    private JSONArray Success_array;

    private Context context = null;

    private String db_name;
    private String dbPath;
    /**
     * App-private files directory; copyDbFile and RestoreDb keep the database copy in its
     * "<app_name>/<db_name>" subfolder.
     */
    private File temp_storage;

    UnitListRestore mypoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_list_restore);

        btnRestore  = null;
        context = this;

        btnRestore = findViewById(R.id.btn_restore);
        Title = getResources().getString(R.string.File)+" : ";
        btnRestore.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Uri uri = Uri.parse(Environment.getDownloadCacheDirectory().getPath().toString());

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setDataAndType(uri, "*/*");
                try {
                    startActivityForResult(intent, 3);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(UnitListRestore.this, "Please install a File Manager.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // db_name must match the name UnitDbAdapter opens, because copyDbFile and RestoreDb copy
        // the file at getDatabasePath(db_name) directly.
        dbAdapter = new UnitDbAdapter(this);
        db_name = "mobileviewer";
        temp_storage  = context.getFilesDir();
        dbPath = context.getDatabasePath(db_name).toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only request code 3 is handled. A null result and a cancelled pick both show the same
        // failure toast.
        if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if(resultData != null)
            {
                Uri uri = resultData.getData();
                InputStream in = null;

                try {
                    in = getContentResolver().openInputStream(uri);
                    // The picked file is treated as a zip archive whose content becomes the JSON
                    // text. An empty result shows MsgRestore3 instead of parsing.
                    String str = Utility.ZipUtils.unzip(in);
                    strJson = str;
                    if (strJson != "") {
                        JsonParsing(strJson);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.MsgRestore3), Toast.LENGTH_SHORT).show();
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(this,
                        getResources().getString(R.string.title_go_market)+" "+getResources().getString(R.string.Failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 3 && resultCode == Activity.RESULT_CANCELED)
        {
            Toast.makeText(this,
                    getResources().getString(R.string.title_go_market)+" "+getResources().getString(R.string.Failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole document at uri as UTF-8. readLine strips line terminators, so lines are
     * joined with nothing between them, which JSON accepts because newlines are only whitespace
     * between tokens. On IOException the error is toasted and whatever was read so far is
     * returned.
     */
    private String readTextFromUri(Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();

        try (InputStream inputStream =
                     getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(Objects.requireNonNull(inputStream),"UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the file field whole into a buffer sized by file.length() and decodes it as UTF-8.
     * Returns "" after toasting the error when opening or reading fails.
     */
    private String getJsonString()
    {
        String json = "";
        try {
            FileInputStream is = new FileInputStream(file);
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return "";
        }

        return json;
    }

    /**
     * Validates the backup before anything in the database changes. The emptiness check reads the
     * strJson field, while parsing uses the parameter; onActivityResult passes the field, so both
     * hold the same text. Text that is not a JSON array, or an element that is not an object,
     * throws JSONException, which ends in the MsgRestore3 toast.
     */
    private void JsonParsing(String strJson) {
        Success_array = new JSONArray();
        try {
            if(this.strJson != "" && this.strJson != null)
            {
                JSONArray jsonArr = new JSONArray(strJson);
                int idx = 0;
                int nCount = 0;

                for(int i = 0; i < jsonArr.length(); i++)
                {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    // An entry missing any of the ten keys is skipped and counted. For example,
                    // five entries where one lacks "noti" give nCount 1 and four queued entries,
                    // so showAlert asks before restoring those four.
                    if((jsonObj.has("ip") == false) || (jsonObj.has("port") == false) || (jsonObj.has("id") == false)
                            || (jsonObj.has("pass") == false) || (jsonObj.has("serial") == false) || (jsonObj.has("alias") == false)
                            || (jsonObj.has("groupid") == false)  || (jsonObj.has("win_dvr") == false) || (jsonObj.has("noti") == false) || (jsonObj.has("discovery_type") == false))
                    {
                        nCount++;
                        continue;
                    }

                    String ip = jsonObj.getString("ip");
                    String port = jsonObj.getString("port");
                    String id = jsonObj.getString("id");
                    String pass = jsonObj.getString("pass");
                    String serial = jsonObj.getString("serial");
                    String alias = jsonObj.getString("alias");
                    String groupid = jsonObj.getString("groupid");
                    String win_dvr = jsonObj.getString("win_dvr");
                    String noti = jsonObj.getString("noti");
                    String discovery_type = jsonObj.getString("discovery_type");

                    // The decrypted value is not kept. The queued object still holds the stored
                    // "pass", and UnitRestore decrypts it again before inserting.
                    pass = Utility.AesUtil.decrypt(pass);

                    // idx counts queued entries after the put. The loop breaks once idx-1 equals
                    // 512, that is, after 513 entries have been queued, and the toast is shown.
                    Success_array.put(idx++, jsonObj);
                    if (512 == idx-1) {
                        String strMsg = getResources().getString(R.string.You_are_allowed_to_register_up_to_20_units);
                        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                if(nCount > 0)
                {
                    showAlert();
                }
                else
                {
                    UnitRestore(Success_array);
                }
            }
            else
                Toast.makeText(mypoint, getResources().getString(R.string.MsgRestore2), Toast.LENGTH_SHORT).show();

        } catch (JSONException err) {
            Toast.makeText(this, getResources().getString(R.string.MsgRestore3), Toast.LENGTH_SHORT).show();
            err.printStackTrace();
        }catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole unit table with the given entries. With an empty array, DeleteDb has
     * already removed every row, nothing is inserted and no dialog appears. Each catch closes the
     * adapter and copies the saved file back, so a failure part-way through inserts leaves the
     * database as it was before the restore.
     */
    private void UnitRestore(JSONArray array) {
        copyDbFile();
        DeleteDb();

        try {
            dbAdapter.open();
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonObj = array.getJSONObject(i);
                        String ip = jsonObj.getString("ip");
                        String port = jsonObj.getString("port");
                        String id = jsonObj.getString("id");
                        String pass = jsonObj.getString("pass");
                        String serial = jsonObj.getString("serial");
                        String alias = jsonObj.getString("alias");
                        String groupid = jsonObj.getString("groupid");
                        String win_dvr = jsonObj.getString("win_dvr");
                        String noti = jsonObj.getString("noti");
                        String discovery_type = jsonObj.getString("discovery_type");

                        pass = Utility.AesUtil.decrypt(pass);

                        // Only the backed-up fields come from the entry. Every other column is
                        // filled with fixed "" or "0" values.
                        dbAdapter.createNote(ip, alias, port, id, pass, "", "", serial, "0", "", groupid, discovery_type, win_dvr, "0", noti, "0", "0", "0", "0", "0");
                    }
                    // The dialog cannot be cancelled, so leaving it means pressing OK, which
                    // restarts the app.
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.MsgReturn2) + "\n" + getString(R.string.MsgReturn3))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success the saved copy is no longer needed and is
                                    // deleted, so a later RestoreDb call finds no file and returns
                                    // without changes.
                                    String strConfDB = temp_storage.getPath() + "/" + context.getString(R.string.app_name) + "/" + db_name;
                                    File flConfDB = new File(strConfDB);
                                    if (flConfDB.exists()) flConfDB.delete();

                                    SharedPreference.putSharedPreference(context, "DISCOVER_UNITLIST_100", 0);

                                    Intent it = new Intent(context.getApplicationContext(), StartTabView.class);
                                    // NEW_TASK with CLEAR_TASK removes the existing activities in
                                    // the task, so StartTabView starts fresh and reloads the
                                    // restored list.
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    it.setPackage(Utility.webEyePackageName(getApplicationContext()));
                                    startActivity(it);
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
        } catch (JSONException err) {
            dbAdapter.close();
            RestoreDb();
            Toast.makeText(this, getResources().getString(R.string.MsgRestore3), Toast.LENGTH_SHORT).show();
            err.printStackTrace();
        }catch (NullPointerException err) {
            dbAdapter.close();
            RestoreDb();
            Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
            err.printStackTrace();
        }catch (IllegalStateException err) {
            dbAdapter.close();
            RestoreDb();
            Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
            err.printStackTrace();
        }catch (Exception err) {
            dbAdapter.close();
            RestoreDb();
            Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
            err.printStackTrace();
        }
        // Runs after both the success path and every catch path.
        dbAdapter.close();
    }

    /**
     * Copies the live database file into "<filesDir>/<app_name>/<db_name>" in 1024-byte chunks. If
     * there is no database file yet, nothing is copied, and RestoreDb later returns early because
     * no copy exists.
     */
    public void copyDbFile()
    {
        String dbPath = context.getDatabasePath(db_name).getPath();

        File dbFile = new File(dbPath);
        if (!dbFile.exists())
        {
            return ;
        }

        InputStream in = null;
        OutputStream out = null;

        try
        {
            File file = new File(temp_storage.getPath() + "/" + context.getString(R.string.app_name));
            if (!file.exists()) file.mkdir();

            // The path already names a directory at this point, so createNewFile makes no new
            // file.
            file.createNewFile();

            out = new FileOutputStream(file.getAbsolutePath() + "/" + db_name);
            in = new FileInputStream(dbPath);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            out.flush();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (out != null) out.close();
                if (in != null) in.close();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Reverse of copyDbFile: overwrites the live database file with the saved copy. Returns
     * without changes when no copy exists.
     */
    private void RestoreDb() {

        String strConfDB = temp_storage.getPath() + "/" + context.getString(R.string.app_name) + "/" + db_name;
        File file = new File(strConfDB);
        if (!file.exists())
        {
            return ;
        }

        InputStream in = null;
        OutputStream out = null;

        try
        {
            String dbPath = context.getDatabasePath(db_name).getPath();
            File dbFile = new File(dbPath);
            // Both branches that follow end with an empty file at the database path, which the
            // loop below then fills from the saved copy.
            if (!dbFile.exists()) dbFile.mkdir();

            if(dbFile.exists()) {
                dbFile.delete();
                dbFile.createNewFile();
            } else {
                dbFile.createNewFile();
            }

            out = new FileOutputStream(dbFile.getAbsolutePath());
            in = new FileInputStream(strConfDB);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            out.flush();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (out != null) out.close();
                if (in != null) in.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Deletes every unit row, one row at a time, using the value in cursor column 0 as the key
     * passed to deleteNote. On any exception the adapter is closed and the saved copy is put back
     * before the cursor and adapter are closed below.
     */
    private void DeleteDb() {
        Cursor cursor = null;
            try {
                dbAdapter.open();
                cursor = dbAdapter.fetchAllNotes();
                cursor.moveToFirst();
                // The shared in-memory lists are emptied before the row deletes start.
                arrUnitData.clear();
                arrNetCtrl.clear();

                while (!cursor.isAfterLast()) {
                    dbAdapter.deleteNote(cursor.getString(0));
                    cursor.moveToNext();
                }
            } catch (NullPointerException e) {
                dbAdapter.close();
                e.printStackTrace();
                RestoreDb();

            } catch (IllegalStateException e) {
                dbAdapter.close();
                e.printStackTrace();
                RestoreDb();
            } catch (Exception e) {
                dbAdapter.close();
                RestoreDb();
                e.printStackTrace();
            }
        if (cursor != null) cursor.close();
        dbAdapter.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the shared static flag each time this screen pauses.
        Utility.bListBackPress = true;
    }

    protected void onStop()
    {
        super.onStop();
        // dbAdapter is null only if onCreate did not reach its creation. Otherwise the database
        // connection is closed whenever the activity stops.
        if(dbAdapter != null)
        {
            dbAdapter.close();
        }

    }

    protected void onDestroy()
    {
        super.onDestroy();
        if(dbAdapter != null)
        {
            dbAdapter.close();
        }
    }

    protected void onResume() {
        super.onResume();
    }


    /**
     * Shown when JsonParsing skipped at least one entry. OK restores only the queued entries in
     * Success_array. Cancel, or dismissing the dialog, leaves the database untouched.
     */
    private void showAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        UnitRestore(Success_array);
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();
                            }
                        })
                .setTitle(getResources().getString(R.string.Restore)+" Exception")
                .setMessage(getResources().getString(R.string.MsgRestore4))
                .setCancelable(true);
        alert.create().show();
    }
}
