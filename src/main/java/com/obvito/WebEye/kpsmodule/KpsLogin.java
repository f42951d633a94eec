/*
 * Login runs as a chain of asynchronous server calls, each started from the success callback of
 * the one before: reqNonce, then reqLogin, then getUnitList, ending in startTabs. The progress
 * dialog opened in reqNonce stays up across the whole chain. It is closed either by failed, which
 * keeps this screen open for another try, or by startTabs, which replaces it. The nonce passes
 * between the first two calls through the shared field KpsUtilCheck.resNonce, so reqLogin must
 * only run after reqNonce has succeeded.
 */
package com.obvito.WebEye.kpsmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.UnitDbAdapter;
import com.obvito.WebEye.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * KPS account login. Asks the server for a nonce, signs in with
 * sendPassEncrypt(nonce + sendPassEncrypt(pw)) and the device key, stores the tokens and the login
 * data the other KPS screens read again, takes the account's unit list from the server into the
 * local unit table, then opens StartTabView. With k_autoflag set and a stored id and password it
 * logs in without waiting for the button.
 */
public class KpsLogin extends Activity {
    /**
     * Holds this activity so the anonymous listeners and Retrofit callbacks can pass it as a
     * Context.
     */
    private KpsLogin mypoint;
    private EditText edtId, edtPw;
    private CheckBox chkAuto;
    private KpsUtilCheck.statusProgress kpsProgress;
    /**
     * True when the caller came from a notification; startTabs passes it on, together with all of
     * the caller's extras.
     */
    private boolean notiflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kps_login);
        mypoint = this;
        kpsProgress = new KpsUtilCheck.statusProgress(this);

        edtId = (EditText) findViewById(R.id.edtKpsLoginId);
        edtPw = (EditText) findViewById(R.id.edtKpsLoginPw);
        chkAuto = (CheckBox) findViewById(R.id.chkKpsAutoLogin);
        Button btnLogin = (Button) findViewById(R.id.btnKpsLogin);

        notiflag = getIntent().getBooleanExtra("NOTI", false);
        boolean autoflag = getIntent().getBooleanExtra("k_autoflag", false);
        // reqLogin stores these after a successful login. The field shows only the id; the stored
        // password is used only for the automatic login below.
        String lastId = SharedPreference.getSharedPreference(this, "KPS_LAST_LOGIN_ID", "");
        String lastPw = SharedPreference.getSharedPreference(this, "KPS_LAST_LOGIN_PW", "");
        edtId.setText(lastId);
        // The box starts from the caller's flag, not from the stored KPS_AUTO_LOGIN; reqLogin
        // stores the box's state at the moment of login.
        chkAuto.setChecked(autoflag);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is trimmed, but the password is taken exactly as typed, so leading or
                // trailing spaces are sent.
                String id = edtId.getText().toString().trim();
                String pw = edtPw.getText().toString();
                if (id.length() == 0) {
                    Toast.makeText(mypoint, R.string.kps_input_userid_check, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pw.length() == 0) {
                    Toast.makeText(mypoint, R.string.kps_input_pass_check, Toast.LENGTH_SHORT).show();
                    return;
                }
                reqNonce(id, pw);
            }
        });

        // Automatic login needs all three: the flag, a stored id and a stored password. For
        // example, the flag with an empty stored password leaves the form waiting for the button.
        if (autoflag && lastId.length() > 0 && lastPw.length() > 0)
            reqNonce(lastId, lastPw);
    }

    private void reqNonce(final String id, final String pw) {
        kpsProgress.isProgress(true, getString(R.string.loading));
        // The Retrofit client is built only when restApitClient is still null, so repeated
        // attempts reuse it.
        KpsUtilCheck.RestAPI.getInstance();
        if (KpsUtilCheck.RestAPI.restApitClient == null)
            KpsUtilCheck.RestAPI.createRetrofit();
        // Clears the nonce of an earlier attempt before a new one is asked for.
        KpsUtilCheck.resNonce = "";
        JsonObject obj = new JsonObject();
        // The same device key string is sent again with the login request.
        obj.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
        KpsUtilCheck.RestAPI.retrofitExService.nonce(obj).enqueue(new Callback<KpsUtilCheck.Res_OneBody>() {
            @Override
            public void onResponse(Call<KpsUtilCheck.Res_OneBody> call, Response<KpsUtilCheck.Res_OneBody> response) {
                // Only HTTP 200 with a body moves on to reqLogin. Any other status, or an answer
                // without a body, shows the general error and ends the chain.
                if (response.raw().code() == 200 && response.body() != null) {
                    KpsUtilCheck.resNonce = response.body().getResultDetail();
                    reqLogin(id, pw);
                } else {
                    failed(R.string.kps_error);
                }
            }

            @Override
            public void onFailure(Call<KpsUtilCheck.Res_OneBody> call, Throwable t) {
                failed(R.string.kps_error_server);
            }
        });
    }

    private void reqLogin(final String id, final String pw) {
        JsonObject obj = new JsonObject();
        obj.addProperty("userid", id);
        // sendPassEncrypt is applied to the password, the nonce is put in front of that result,
        // and the whole is passed through sendPassEncrypt again. The value sent therefore changes
        // with each nonce.
        obj.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce + KpsUtilCheck.sendPassEncrypt(pw)));
        obj.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
        KpsUtilCheck.RestAPI.retrofitExService.login(obj).enqueue(new Callback<KpsUtilCheck.Res_Login>() {
            @Override
            public void onResponse(Call<KpsUtilCheck.Res_Login> call, Response<KpsUtilCheck.Res_Login> response) {
                KpsUtilCheck.Res_Login res = response.body();
                if (response.raw().code() != 200 || res == null) {
                    // A 400 or 401 status shows the login-failure text. Any other non-200 status,
                    // or a 200 without a body, shows the general error.
                    failed(response.raw().code() == 400 || response.raw().code() == 401 ? R.string.Failed_to_login : R.string.kps_error);
                    return;
                }
                // This is stored before getUnitList runs, because that request is built from
                // KpsUtilCheck.RestAPI.tokenType, token and loginOkId.
                KpsUtilCheck.setSaveLoginInfo(mypoint, id, pw);
                KpsUtilCheck.setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(),
                        res.getResultExpires(), res.getResultRefreshToken());
                // The next onCreate reads these: the id fills the field, and with the caller's
                // k_autoflag the id and password drive automatic login.
                SharedPreference.putSharedPreference(mypoint, "KPS_LAST_LOGIN_ID", id);
                SharedPreference.putSharedPreference(mypoint, "KPS_LAST_LOGIN_PW", pw);
                SharedPreference.putSharedPreference(mypoint, "KPS_AUTO_LOGIN", chkAuto.isChecked());
                getUnitList();
            }

            @Override
            public void onFailure(Call<KpsUtilCheck.Res_Login> call, Throwable t) {
                failed(R.string.kps_error_server);
            }
        });
    }

    // the server's unit list replaces the local one (UnitRestore), then the tabs open
    private void getUnitList() {
        KpsUtilCheck.RestAPI.retrofitExService.getUnitList(KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token,
                KpsUtilCheck.RestAPI.loginOkId).enqueue(new Callback<KpsUtilCheck.Res_UnitList>() {
            @Override
            public void onResponse(Call<KpsUtilCheck.Res_UnitList> call, Response<KpsUtilCheck.Res_UnitList> response) {
                KpsUtilCheck.Res_UnitList res = response.body();
                // A 200 answer with units fills the local table through UnitRestore, and a 200
                // answer with an empty list clears it through DeleteDb. Any other status leaves
                // the table as it was.
                if (response.raw().code() == 200) {
                    if (res.mDatalist.size() > 0)
                        KpsUtilCheck.UnitRestore(res, new UnitDbAdapter(mypoint), mypoint);
                    else
                        KpsUtilCheck.DeleteDb(new UnitDbAdapter(mypoint), mypoint);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                }
                // The tabs open whatever this call's outcome; after an error or failure the local
                // unit table is unchanged.
                startTabs();
            }

            @Override
            public void onFailure(Call<KpsUtilCheck.Res_UnitList> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                startTabs();
            }
        });
    }

    private void startTabs() {
        kpsProgress.close();
        Intent intent = new Intent(mypoint, StartTabView.class);
        intent.putExtra("NOTI", notiflag);
        // For a notification start, every extra of the incoming intent is copied over, NOTI
        // included.
        if (notiflag && getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        // Limits the intent to the package name given by Utility.webEyePackageName.
        intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
        startActivity(intent);
        // Finishing removes the login screen, so going back from the tabs does not return here.
        finish();
    }

    private void failed(int msg) {
        // Closes the progress dialog but keeps the screen, so the user can correct the input and
        // press the button again.
        kpsProgress.isProgress(false, "");
        Toast.makeText(getApplicationContext(), getString(msg), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog in case the activity ends while a request is still pending.
        kpsProgress.close();
        super.onDestroy();
    }
}
