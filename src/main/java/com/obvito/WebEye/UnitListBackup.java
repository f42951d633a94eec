package com.obvito.WebEye;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counterpart of UnitListRestore: writes the unit list to a backup file the user picks. The file
 * is a zip holding one JSON array, one object per unit with the ten keys UnitListRestore checks
 * (ip, port, id, pass, serial, alias, groupid, win_dvr, noti, discovery_type); the password is
 * stored encrypted with Utility.AesUtil.
 */
public class UnitListBackup extends Activity {
    private static final String TAG = "Unit List Backup";
    private static final String JSON_NAME = "unitlist.json";
    private static final String ZIP_NAME = "unitlist.zip";

    Button btnBackup;

    private UnitDbAdapter dbAdapter;
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_list_backup);

        context = this;
        dbAdapter = new UnitDbAdapter(this);

        btnBackup = findViewById(R.id.btn_backup);
        btnBackup.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user chooses where the backup goes; UnitListRestore later opens it the same way.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name) + "_" + ZIP_NAME);
                try {
                    startActivityForResult(intent, 4);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(UnitListBackup.this, "Please install a File Manager.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode != 4) return;
        if (resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
            if (writeBackup(resultData.getData())) {
                Toast.makeText(this, getString(R.string.units_backup_done), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.Backup) + " " + getString(R.string.Failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.Backup) + " " + getString(R.string.Failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the JSON array from every stored unit. Values go in as text, nulls as "", because
     * UnitListRestore skips a record that lacks any of its keys.
     */
    private String makeJson() throws Exception {
        JSONArray array = new JSONArray();
        dbAdapter.open();
        Cursor cursor = dbAdapter.fetchAllNotes();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject unit = new JSONObject();
                unit.put("ip", Utility.NVL(cursor.getString(1)));
                unit.put("alias", Utility.NVL(cursor.getString(2)));
                unit.put("port", Utility.NVL(cursor.getString(3)));
                unit.put("id", Utility.NVL(cursor.getString(4)));
                unit.put("pass", Utility.AesUtil.encrypt(Utility.NVL(cursor.getString(5))));
                unit.put("serial", Utility.NVL(cursor.getString(8)));
                unit.put("groupid", Utility.NVL(cursor.getString(11)));
                unit.put("discovery_type", Utility.NVL(cursor.getString(12)));
                unit.put("win_dvr", Utility.NVL(cursor.getString(13)));
                unit.put("noti", Utility.NVL(cursor.getString(15)));
                array.put(unit);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            dbAdapter.close();
        }
        return array.toString();
    }

    /**
     * Writes the JSON into the app's files directory, zips it with Utility.ZipUtils and copies
     * the zip to the chosen document. The two work files are removed afterwards.
     */
    private boolean writeBackup(Uri uri) {
        File dir = new File(context.getFilesDir().getPath() + "/" + context.getString(R.string.app_name));
        if (!dir.exists()) dir.mkdir();
        String path = dir.getPath() + "/";
        File jsonFile = new File(path + JSON_NAME);
        File zipFile = new File(path + ZIP_NAME);

        InputStream in = null;
        OutputStream out = null;
        try {
            FileOutputStream fos = new FileOutputStream(jsonFile);
            try {
                fos.write(makeJson().getBytes("UTF-8"));
            } finally {
                fos.close();
            }

            Utility.ZipUtils.zip(path, JSON_NAME, ZIP_NAME);

            in = new FileInputStream(zipFile);
            out = getContentResolver().openOutputStream(uri);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            out = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
            jsonFile.delete();
            zipFile.delete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.bListBackPress = true;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (dbAdapter != null) {
            dbAdapter.close();
        }
    }
}
