package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that lists units and keeps them in step with the KPS server. Each server call runs
 * through the same chain: if there is no token, it starts a login by index; on 401 it refreshes
 * the access token and then repeats itself.
 */
public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
        DragAndDropListView.DropListener {
    private UnitDbAdapter dbAdapter;
    InputMethodManager inputMethodManager;
    private KpsUtilCheck.statusProgress kpsProgress;
    /**
     * Points to the activity so the anonymous callbacks below, where this means the callback, can
     * still reach it as a Context.
     */
    public WebEye mypoint = this;
    private String kps_serial = "";
    private String kps_name = "";
    private String kps_atoken = "";
    private String kps_rtoken = "";
    private String kps_qrSerial = "";
    private String kps_qrMac = "";
    /**
     * Message passed along whenever the progress indicator is hidden.
     */
    private String dlgMsg = "";

    public void reqLogin(final int callidx) {
        String reLoginId = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_ID", "");
        String reLoginPw = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_PW", "");

        // error raised while reporting a failure; reported once more below
        Exception reportError;
        try {
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            /////////////////////////////////////////////////////////////////////////////////////////////////////
            // Login Request / Response
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", reLoginId);
            // The sent password is never the raw one: it is passed through sendPassEncrypt,
            // prefixed with KpsUtilCheck.resNonce, then passed through sendPassEncrypt again. The
            // result changes whenever the nonce changes.
            jsonObject.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce +
                    KpsUtilCheck.sendPassEncrypt(reLoginPw)));
            // The device key is nonceGbn and did joined with no separator. updateAccessToken
            // builds it the same way, and the two must match.
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

            Call<KpsUtilCheck.Res_Login> mCallLogin_ = KpsUtilCheck.RestAPI.getInstance().
                    retrofitExService.login(jsonObject);
            mCallLogin_.enqueue(new Callback<KpsUtilCheck.Res_Login>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_Login> mCallLogin_, Response<KpsUtilCheck.Res_Login> responseLogin) {
                    KpsUtilCheck.Res_Login loginResult = responseLogin.body();

                    int statusCode = responseLogin.raw().code();
                    switch (statusCode) {
                        case 200:
                            // Credentials are saved only after the server accepts them, so a
                            // rejected password never replaces the stored one.
                            KpsUtilCheck.setSaveLoginInfo(mypoint, reLoginId, reLoginPw);

                            // The progress indicator stays up on this path; the retried request is
                            // left to close it.
                            KpsUtilCheck.setToken(mypoint,
                                    loginResult.getResultAccessToken(),
                                    loginResult.getResultTokenType(),
                                    loginResult.getResultExpires(),
                                    loginResult.getResultRefreshToken()
                            );

                            // Built from the static RestAPI fields, so it must stay after
                            // setToken; above it, it would read what those fields held before.
                            // With type "T" and token "X" the header value is "T X", with a single
                            // space between them.
                            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
                            // The refresh header is only built here at login; updateAccessToken
                            // reuses it and never replaces it.
                            kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

                            mCallLogin_.cancel();

                            // After a successful login the original request is run again by index:
                            // 0 is getUnitList, 1 is setDvrName, 2 is addQrcodeUnit, 6 is
                            // setUnitList. Any other index logs in and does nothing more. The same
                            // codes are used by reqNonce and updateAccessToken, so a new code must
                            // be added in both chains.
                            if (callidx == 0) {
                                getUnitList();
                            }
                            else if (callidx == 1) {
                                setDvrName();
                            }
                            else if (callidx == 2) {
                                addQrcodeUnit();
                            }
                            else if (callidx == 6) {
                                setUnitList();
                            }
                            break;
                        // 400 and 401 mean the stored id and password were refused. The user is
                        // sent to the login screen instead of retrying.
                        case 400:
                        case 401:
                            kpsProgress.isProgress(false, dlgMsg);

                            // Only index 0 has a list screen waiting on the result, so only that
                            // path redraws the list after a failure.
                            if (callidx == 0) {
                                refreshList(false, true);
                            }

                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error),
                                    Toast.LENGTH_LONG).show();

                            mCallLogin_.cancel();

                            Intent loginIntent = new Intent(WebEye.this, KpsLogin.class);
                            // setPackage limits the intent to this app's own package.
                            loginIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                            startActivity(loginIntent);
                            break;
                        default:
                            kpsProgress.isProgress(false, dlgMsg);

                            if (callidx == 0) {
                                refreshList(false, true);
                            }

                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();

                            mCallLogin_.cancel();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_Login> call, Throwable t) {
                    kpsProgress.isProgress(false, dlgMsg);

                    if (callidx == 0) {
                        refreshList(false, true);
                    }

                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();

                    call.cancel();
                }
            });
            return;
        } catch (IllegalArgumentException e) {
            try {
                kpsProgress.isProgress(false, dlgMsg);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e2) {
                reportError = e2;
            }
        } catch (Exception e) {
            try {
                kpsProgress.isProgress(false, dlgMsg);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e2) {
                reportError = e2;
            }
        }
        // Reached only when hiding the progress indicator or showing the toast inside a catch
        // block threw.
        kpsProgress.isProgress(false, dlgMsg);
        Toast.makeText(getApplicationContext(), reportError.toString(), Toast.LENGTH_SHORT).show();
    }

    private void getUnitList() {
        Call<KpsUtilCheck.Res_UnitList> mCallUnitList_;
        try {
            // An empty token means no login has happened yet; reqNonce(0) starts the login chain,
            // and that chain calls this method again.
            if (KpsUtilCheck.RestAPI.token.equals("")) {
                reqNonce(0);
                return;
            }

            // The Retrofit client is created lazily on first use. Every request method checks this
            // first.
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            // kps unit list call / data set..
            mCallUnitList_ = KpsUtilCheck.RestAPI.getInstance().retrofitExService.
                    getUnitList(kps_atoken, KpsUtilCheck.RestAPI.loginOkId);
            mCallUnitList_.enqueue(new Callback<KpsUtilCheck.Res_UnitList>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_UnitList> call, Response<KpsUtilCheck.Res_UnitList> response) {
                    KpsUtilCheck.Res_UnitList mResultResponse = response.body();

                    int statusCode = response.raw().code();
                    switch (statusCode) {
                        case 200:
                            // A non-empty list replaces the local unit table with the server's
                            // units. An empty list clears the local database instead, so units
                            // removed on the server do not linger.
                            if (mResultResponse.mDatalist.size() > 0) {
                                // kps unit table init and insert...
                                KpsUtilCheck.UnitRestore(mResultResponse, dbAdapter, mypoint);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list),
                                        Toast.LENGTH_SHORT).show();
                                KpsUtilCheck.DeleteDb(dbAdapter, mypoint);
                                refreshList(true, false);
                            }

                            // Closes the progress indicator opened for the login or list request;
                            // only the 200 branch does this.
                            kpsProgress.isProgress(false, dlgMsg);

                            call.cancel();
                            break;
                        case 400:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();

                            refreshList(false, true);
                            break;
                        // An expired access token is refreshed, and updateAccessToken(0) repeats
                        // this list request. No toast is shown here.
                        case 401:
                            call.cancel();

                            updateAccessToken(0);
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();

                            refreshList(false, true);
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();

                            refreshList(false, true);
                            break;
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_UnitList> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                            Toast.LENGTH_SHORT).show();
                    call.cancel();

                    refreshList(false, true);
                }
            });
        } catch (IllegalArgumentException e) {
            refreshList(false, true);
            e.printStackTrace();
        } catch (Exception e) {
            refreshList(false, true);
            e.printStackTrace();
        }
    }

    private void setUnitList() {
        Call<KpsUtilCheck.Res_Api> mCreateCall_;
        try {
            if (KpsUtilCheck.RestAPI.token.equals("")) {
                reqNonce(6);
                return;
            }

            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            // loginOkId is part of the request, so it is restored from saved login info before the
            // call is built.
            if (KpsUtilCheck.RestAPI.loginOkId == null || KpsUtilCheck.RestAPI.loginOkId.equals("")) {
                KpsUtilCheck.setLoginInfo(mypoint);
            }

            mCreateCall_ = KpsUtilCheck.RestAPI.getInstance().retrofitExService.
                    setUnitList(kps_atoken, KpsUtilCheck.RestAPI.loginOkId, kps_serial);
            mCreateCall_.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                    KpsUtilCheck.Res_Api mResultResponse = response.body();

                    int statusCode = response.raw().code();
                    switch (statusCode) {
                        case 200:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_req_ok),
                                    Toast.LENGTH_SHORT).show();

                            call.cancel();

                            // After the server accepts the change, the list is fetched again so
                            // the local table matches the server.
                            getUnitList();
                            break;
                        case 400:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        case 401:
                            call.cancel();

                            updateAccessToken(6);
                            break;
                        case 403:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_403),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        case 404:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_404),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDvrName() {
        Call<KpsUtilCheck.Res_Api> mCreateCall_;
        try {
            if (KpsUtilCheck.RestAPI.token.equals("")) {
                reqNonce(1);
                return;
            }

            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            // Both the request body and the retry need loginOkId, so it is restored before the
            // JSON is built.
            if (KpsUtilCheck.RestAPI.loginOkId == null || KpsUtilCheck.RestAPI.loginOkId.equals("")) {
                KpsUtilCheck.setLoginInfo(mypoint);
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
            jsonObject.addProperty("serial", kps_serial);
            jsonObject.addProperty("device_name", kps_name);

            mCreateCall_ = KpsUtilCheck.RestAPI.getInstance().retrofitExService.
                    changeName(kps_atoken, jsonObject);
            mCreateCall_.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                    KpsUtilCheck.Res_Api mResultResponse = response.body();

                    int statusCode = response.raw().code();
                    switch (statusCode) {
                        case 200:
                            // The local name is changed only after the server confirms the rename.
                            setServerNameUpdate();
                            break;
                        case 400:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 401:
                            updateAccessToken(1);
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Runs for every status, including the 401 path that has already queued a
                    // token refresh.
                    call.cancel();
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                            Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addQrcodeUnit() {
        Call<KpsUtilCheck.Res_Api> mCreateCall_;
        try {
            if (KpsUtilCheck.RestAPI.token.equals("")) {
                reqNonce(2);
                return;
            }

            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("serial", kps_qrSerial);
            // The MAC address is lowercased before sending, whatever case the QR code used.
            jsonObject.addProperty("mac", kps_qrMac.toLowerCase());

            mCreateCall_ = KpsUtilCheck.RestAPI.getInstance().retrofitExService.
                    addQrcode(kps_atoken, KpsUtilCheck.RestAPI.loginOkId, jsonObject);
            mCreateCall_.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                    KpsUtilCheck.Res_Api mResultResponse = response.body();

                    int statusCode = response.raw().code();
                    switch (statusCode) {
                        case 200:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_ok),
                                    Toast.LENGTH_SHORT).show();

                            call.cancel();

                            getUnitList();
                            break;
                        case 400:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        case 401:
                            call.cancel();

                            updateAccessToken(2);
                            break;
                        case 403:
                            // 403 here has its own unit-specific message, separate from the
                            // generic 403 text used by setUnitList.
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_unit_403),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                            Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a new access token using the refresh header from login, then repeats the request named
     * by reCallIdx. Only the access token, its type and its expiry are replaced; the refresh token
     * stays the one from login.
     */
    public void updateAccessToken(final int reCallIdx) {
        Call<KpsUtilCheck.Res_TokenUpdate> mCreateCall_;
        try {
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            if (KpsUtilCheck.RestAPI.loginOkId == null || KpsUtilCheck.RestAPI.loginOkId.equals("")) {
                KpsUtilCheck.setLoginInfo(mypoint);
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

            // Token Update Call
            mCreateCall_ = KpsUtilCheck.RestAPI.getInstance().retrofitExService.
                    updateToken(kps_rtoken, jsonObject);
            mCreateCall_.enqueue(new Callback<KpsUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_TokenUpdate> call, Response<KpsUtilCheck.Res_TokenUpdate> response) {
                    KpsUtilCheck.Res_TokenUpdate mResultResponse = response.body();

                    int statusCode = response.raw().code();
                    switch (statusCode) {
                        case 200:
                            // Saved to preferences so the new token outlives the process. It is
                            // also copied into the static fields below for the current session.
                            SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN", mResultResponse.getResultAccessToken());
                            SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TYPE", mResultResponse.getResultTokenType());
                            SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TIME", mResultResponse.getResultExpires());

                            KpsUtilCheck.RestAPI.token = mResultResponse.getResultAccessToken();
                            KpsUtilCheck.RestAPI.tokenType = mResultResponse.getResultTokenType();
                            KpsUtilCheck.RestAPI.tokenTime = mResultResponse.getResultExpires();

                            // Rebuilt after the static fields are set so the retried request sends
                            // the new token.
                            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;

                            call.cancel();

                            if (reCallIdx == 0) {
                                getUnitList();
                            }
                            else if (reCallIdx == 1) {
                                setDvrName();
                            }
                            else if (reCallIdx == 2) {
                                addQrcodeUnit();
                            }
                            else if (reCallIdx == 6) {
                                setUnitList();
                            }
                            break;
                        // 400 and 500 fail without a toast. Only the list screen is redrawn so it
                        // does not stay waiting.
                        case 400:
                            call.cancel();

                            if (reCallIdx == 0) {
                                refreshList(false, true);
                            }
                            break;
                        case 500:
                            call.cancel();

                            if (reCallIdx == 0) {
                                refreshList(false, true);
                            }
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error),
                                    Toast.LENGTH_SHORT).show();
                            call.cancel();

                            if (reCallIdx == 0) {
                                refreshList(false, true);
                            }
                            break;
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    call.cancel();

                    // A network failure is silent for every index except 0.
                    if (reCallIdx == 0) {
                        refreshList(false, true);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog to rename the current unit. It starts with kps_name, and the server is
     * updated only when OK is pressed with a non-empty name.
     */
    private void editDvrName() {
        final EditText editText = new EditText(mypoint);
        editText.setText(kps_name);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine();

        FrameLayout container = new FrameLayout(mypoint);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
        // A 40 dp margin converted to pixels for this screen's density, for example 80 px at
        // density 2.0.
        final int px = (int) TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        params.leftMargin = px;
        params.rightMargin = px;
        params.topMargin = px;
        params.bottomMargin = px;
        editText.setLayoutParams(params);
        container.addView(editText);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the view is attached to the dialog
                // window. Showing it directly in the focus callback can be ignored.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Needs inputMethodManager to be assigned before the field gains focus.
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Called after the listener is set, so the focus change reaches it and the keyboard opens.
        editText.requestFocus();

        new AlertDialog.Builder(this).setIcon(R.drawable.icon_kps)
                .setTitle(mypoint.getString(R.string.kps_update_unit_name))
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only an exactly empty string is rejected; a name made of spaces is sent.
                        // The dialog still closes after the toast.
                        if (editText.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_name),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // kps_name is set before setDvrName because the request body reads
                            // that field.
                            kps_name = editText.getText().toString();
                            setDvrName();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel leaves kps_name unchanged and sends nothing.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false)
                .create().show();
    }
}
