/*
 * Holds the shared helpers for a server-backed device list: it builds one Retrofit client and
 * service for the HTTPS API, checks and filters typed input, hashes passwords, and keeps login and
 * token values both in shared preferences and in static fields of RestAPI. It also rebuilds the
 * local device database from a server device list. UnitRestore first copies the database file into
 * a backup folder with copyDbFile, clears it with DeleteDb, inserts one row per device, and
 * deletes the backup only once every insert has worked; RestoreDb copies the backup back when a
 * step throws. The Res_ classes and DataList are the shapes that server replies are read into.
 */
package com.obvito.WebEye.kpsmodule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.UnitDbAdapter;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.unitData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.commons.codec.binary.Base64;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class KpsUtilCheck {
    /**
     * Seven distinct int codes, 0 to 6, one per API call, that callers can use to tell which
     * request to repeat.
     */
    public static final int API_RECALL_UNITLIST = 0;
    public static final int API_RECALL_SERVERNAME = 1;
    public static final int API_RECALL_QRCODE = 2;
    public static final int API_RECALL_ADMINCHECK = 3;
    public static final int API_RECALL_ADMINADD = 4;
    public static final int API_RECALL_ADMINSETFLAG = 5;
    public static final int API_RECALL_UNITLIST_DELETE = 6;

    private static String db_name = "mobileviewer";
    private static String dbPath;
    private static File temp_storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    /**
     * Shared with the rest of the app; DeleteDb clears this list and arrNetCtrl before it deletes
     * the stored rows.
     */
    public static ArrayList<unitData> arrUnitData = new ArrayList<>();
    public static ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<>();

    public static String did = "";
    public static String resNonce = "";
    public static String nonceGbn = "Mob ";

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile KpsUtilCheck.RestAPI Restconnector = null;
    /**
     * Every field here is static, so the instance from getInstance holds no state of its own; the
     * client, the service, the token values and the saved login live on the class and are shared
     * by every caller.
     */
    public static class RestAPI {

        public final static String restUrl = "https://mobile-server.example:443/api/";
        public static Retrofit restApitClient;
        public static RetrofitExService retrofitExService;
        public static String token = "";
        public static String tokenType = "";
        public static String tokenTime = "";
        public static String tokenRefresh = "";
        public static String loginOkId = "";
        public static String loginOkPw = "";

        private RestAPI(){};
        /**
         * Locks only while the field is still null; once it is set, later calls return it without
         * synchronising.
         */
        public static RestAPI getInstance() {
            if(Restconnector ==null) {
                synchronized (RestAPI.class) {
                    if(Restconnector == null) {
                        Restconnector = new RestAPI();
                    }
                }
            }
            return Restconnector;
        }

        /**
         * Builds the OkHttp builder with the platform's default X.509 trust manager. Passing a
         * null KeyStore to the factory selects the system's default trust store, and anything
         * other than exactly one X509TrustManager is rejected. If that lookup throws, the
         * exception is only printed and trustManagers stays null; the cast of trustManagers[0] in
         * the second block then throws, and the error comes back as a RuntimeException.
         */
        public static OkHttpClient.Builder getUnsafeOkHttpClient() {
            TrustManager[] trustManagers = null;
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);

                trustManagers = factory.getTrustManagers();
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Install the system default trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Write and connect time out after 5 seconds each; the read timeout keeps OkHttp's
                // default.
                builder.writeTimeout(5L, TimeUnit.SECONDS);
                builder.connectTimeout(5L, TimeUnit.SECONDS);
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                // Hostname checks go to the default HttpsURLConnection verifier, so a hostname
                // fails here when it would fail there.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                });
                return builder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Always throws away any existing client and builds a new one. The base URL comes from the
         * system property webeye.kps.url when it is set, otherwise from restUrl; Retrofit needs
         * the base URL to end with "/" so that relative paths such as users/signin resolve under
         * api/.
         */
        public static void createRetrofit() {
            try {
                if (restApitClient !=null) {
                    restApitClient = null;
                }
                if (restApitClient ==null) {
                    restApitClient = new Retrofit.Builder()
                            .baseUrl(System.getProperty("webeye.kps.url", restUrl))
                            .client(getUnsafeOkHttpClient().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    // createApi keeps a service that already exists, so a rebuilt client only gets
                    // a new service once retrofitExService has been set back to null.
                    createApi(restApitClient);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With a null Retrofit it calls createRetrofit, which calls this method again with a
         * non-null client, so the two calls do not recurse more than once.
         */
        public static void createApi(Retrofit rest) {
            try {
                if(rest!=null) {
                    if (retrofitExService == null) {
                        retrofitExService = rest.create(RetrofitExService.class);
                    }
                }else {
                    createRetrofit();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        // HTTP 요청의 endpoint를 정의하는 Java 인터페이스 (with Call object)
        public interface RetrofitExService {
            //공통
            @GET("users/{userid}/duplication")
            public Call<Res_OneBody> getduplicationUser(@Path("userid") String userid);

            @POST("users/signup")
            Call<Res_Api> signup(@Body JsonObject userdata);
            @POST("users/req-signup-authcode")
            Call<Res_Api> smsNewAuth(@Body JsonObject mobdata);
            @POST("users/confirm-signup-authcode")
            Call<Res_Api> smsNewAuthConfirm(@Body JsonObject mobdata);
            @POST("users/req-nonce")
            Call<Res_OneBody> nonce(@Body JsonObject mobdata);
            @POST("users/req-signin-authcode")
            Call<Res_Api> smsLoginAuth(@Body JsonObject mobdata);
            @POST("users/confirm-signin-authcode")
            Call<Res_Api> smsLoginChk(@Body JsonObject mobdata);
            @POST("users/signin")
            Call<Res_Login> login(@Body JsonObject userdata);


            //탭
            @POST("users/signout")
            Call<Res_Api> getLogout(@Header("Authorization") String token ,@Body JsonObject data);
            @POST("tokens/refresh")
            Call<Res_TokenUpdate> updateToken(@Header("Authorization") String token ,@Body JsonObject data);

            //유닛탭
            @GET("users/{userid}/devices")
            Call<Res_UnitList> getUnitList(@Header("Authorization") String token ,@Path("userid") String userId);
            @DELETE("users/{userid}/devices/{serial}")
            Call<Res_Api> setUnitList(@Header("Authorization") String token,@Path("userid") String userId,@Path("serial") String serial);
            @PUT("users/change-devicename")
            Call<Res_Api> changeName(@Header("Authorization") String token ,@Body JsonObject data);
            @POST("users/{userid}/qrcode")
            Call<Res_Api> addQrcode(@Header("Authorization") String token,@Path("userid") String userId,@Body JsonObject data);

            //셋팅
            @POST("users/change-password")
            Call<Res_Api> pwChange(@Body JsonObject userdata);
            @POST("users/req-changepw-authcode")
            Call<Res_Api> smsAuth(@Body JsonObject mobdata);
            @POST("users/confirm-changepw-authcode")
            Call<Res_Api> smsAuthChk(@Body JsonObject mobdata);

            //연결탭
            @POST("users/admin-connection")
            Call<Res_Api> adminConnect(@Header("Authorization") String token ,@Body JsonObject data);
            @POST("users/check-admin-registration")
            Call<Res_AdminCheck> adminCheck(@Header("Authorization") String token ,@Body JsonObject data);
            /**
             * Only this call sets Content-Type by hand; it sends no Authorization header.
             */
            @Headers("Content-Type:application/json")
            @POST("users/check-installation")
            Call<Res_Api> reInstall(@Body JsonObject data);
            @POST("users/admin-registration")
            Call<Res_Api> adminAdd(@Header("Authorization") String token ,@Body JsonObject data);
        }
    }

    public static boolean isValidEmail(String email) {
        boolean err = false;
        // Letters of either case, digits, "_" and "-" are accepted before the @, in parts joined
        // by dots, and the whole string must match; a match returns true.
        String regex = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if(m.matches()) {
            err = true;
        }
        return err;
    }

    /**
     * Checks run in a fixed order and the first failure returns its message: spaces, then a length
     * of 8 to 20, then the mix of characters, then runs of one repeated character, then
     * continueNumberCheck. For "abcd1234!" the first three checks pass, no character repeats, and
     * continueNumberCheck finds "abcd", so the message about consecutive characters comes back.
     * Callers test for the exact string "success".
     */
    public static String passwordValidator(String passwd) {
        // Needs at least one ASCII letter or digit and at least one listed symbol, in either
        // order, anywhere in the string. The comma inside the class is itself accepted as a
        // symbol.
        Pattern p = Pattern.compile("([a-zA-Z0-9].*[!,@,#,$,%,^,&,*,?,_,~])|([!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z0-9])");
        Matcher m = p.matcher(passwd);

        // Four of the same letter, digit or underscore in a row, such as "aaaa" or "1111".
        Pattern p2 = Pattern.compile("(\\w)\\1\\1\\1");
        Matcher m2 = p2.matcher(passwd);

        // The same rule for punctuation, such as "!!!!".
        Pattern p3 = Pattern.compile("([\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#$%&\\\\\\=\\(\\'\\\"])\\1\\1\\1");
        Matcher m3 = p3.matcher(passwd);
        if (spaceCheck(passwd))
            return "비밀번호에 공백문자를 허용하지 않습니다.";

        if (passwd.length() < 8 || passwd.length() > 20) {
            return "비밀번호는 8자 이상, 20자 이하로 구성하세요.";
        } else if (!m.find()) {
            return "비밀번호는 영문,숫자,특수문자(!@$%^&* 만 허용)를\n조합하여 10~16자로 구성하세요.";
        } else if (m2.find() || m3.find()) {
            return "비밀번호에 동일문자를 4번 이상 사용할 수 없습니다.";
        } else if (continueNumberCheck(passwd)) {
            return "비밀번호에 연속된 숫자를 4자 이상 사용 할 수 없습니다.";
        }
        return "success";
    }

    /**
     * Only the plain space character counts; tabs and other whitespace are not checked.
     */
    public static boolean spaceCheck(String spaceCheck) {
        for (int i = 0; i < spaceCheck.length(); i++) {
            if (spaceCheck.charAt(i) == ' ')
                return true;
        }
        return false;
    }

    /**
     * Finds four characters in a row whose codes step by the same amount each time, where the step
     * is -1, 0 or +1. For "1234" every step is '1'-'2' = -1; sameCnt becomes 0 at '2', 1 at '3'
     * and 2 at '4', so the method returns true. "4321", "abcd" and "aaaa" also return true, so the
     * check is not limited to digits.
     */
    public static boolean continueNumberCheck(String numberCheck) {
        // tempInt starts out of range, so the first step never counts as a repeat of an earlier
        // one, and a run needs four characters anywhere in the string.
        char chkCode0 = 0;
        char chkCode1 = 0;
        int tempInt = 2;
        int sameCnt = 0;
        int cnt = 0;
        for(int i=0;i<numberCheck.length(); i++) {
            chkCode1 = numberCheck.charAt(i);
            if(i>0) {
                tempInt =  chkCode0 - chkCode1;
                if (tempInt > -2 && tempInt < 2) {
                    //이전 문자 코드와 차이가 1 이하이면
                    if (tempInt == cnt)
                        //이전 차이의 값과 현재 차이의 값이 같으면
                        sameCnt++;
                    else
                        sameCnt = 0;
                    if (sameCnt > 1 ) {
                        return true;
                    }
                }
            }
            // cnt keeps the previous step even when that step was out of range. After a break such
            // as "12x34", the next in-range step cannot equal cnt, so sameCnt starts again from 0.
            cnt = tempInt;
            chkCode0 = numberCheck.charAt(i);
        }
        return false;
    }

    /**
     * Limits a text field by byte length in the given charset and, for the ids "id", "pw" and
     * "email", removes characters first. The Android InputFilter contract is used throughout: null
     * keeps the typed text, "" drops it, and any other value replaces it.
     */
    public static class ByteLengthFilter implements InputFilter {

        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); //특수문자 제거
        String match ="[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";

        protected int mMaxByte;
        private String mCharset;
        private String editId;

        public ByteLengthFilter(int maxByte, String charset,String editId) {
            mMaxByte = maxByte;
            mCharset = charset;
            this.editId = editId;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // id는 한글과 특수문자를, 패스워드와 이메일은 한글을 제거하고 그 외에는 바이트 길이를 제한
            String oldstr = dest.subSequence(0,dstart)+"";
            String newstr = oldstr + source.subSequence(start,end);
            String newstr2 = newstr + dest.subSequence(dend,dest.length());

            // keep is how many more characters fit. For example, with mMaxByte 10 and UTF-8, the
            // field holds "가" (1 character, 3 bytes) and "ab" is typed at the end. newstr2 "가ab"
            // has 5 bytes and 3 characters, so calculateMaxLength gives 10 - 2 = 8. One character
            // of dest stays, so keep = 7, which is at least 2, and the input is kept.
            int keep = calculateMaxLength(newstr2) - (dest.length() - (dend - dstart));


            // For id, pw and email, any source that is not purely ASCII letters and digits returns
            // here after stripping, cut to the byte limit.
            if(editId.equals("id")) {
                // The input loses Hangul in the range ㄱ to 힣 and then every character the match
                // class excludes; what is left is cut to fit the byte limit.
                if (!ps.matcher(source).matches() && source != "") {
                    return limitLength(source.toString().replaceAll("[ㄱ-힣]", "").replaceAll(match, ""), dest, dstart, dend);
                }
            } else if (editId.equals("pw") || editId.equals("email")) {
                // Here only Hangul is removed; other symbols stay, up to the byte limit.
                if (!ps.matcher(source).matches() && source != "") {
                    return limitLength(source.toString().replaceAll("[ㄱ-힣]", ""), dest, dstart, dend);
                }
            }

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }

        /**
         * Turns the byte limit into a character limit: each byte beyond one per character lowers
         * the count. A string of 3 characters and 5 bytes with a limit of 10 allows 8 characters.
         */
        protected int calculateMaxLength(String newstr2) {
            return (mMaxByte - (getByteLength(newstr2) - newstr2.length()));
        }

        private int getByteLength(String str) {
            int result = 0;
            try {
                // If the charset name is not supported the count stays 0, so calculateMaxLength
                // becomes mMaxByte plus the string length.
                result = str.getBytes(mCharset).length;
            } catch (UnsupportedEncodingException e) {
            }
            return result;
        }

        /**
         * Does the same sum as filter on the text after removal, then cuts it to between 0 and its
         * own length, so a field that is already full gets "".
         */
        private CharSequence limitLength(String filtered, Spanned dest, int dstart, int dend) {
            String newstr2 = dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
            int keep = calculateMaxLength(newstr2) - (dest.length() - (dend - dstart));
            return filtered.substring(0, Math.max(0, Math.min(keep, filtered.length())));
        }
    }

    /** 비밀번호 해시 (SHA-256, Base64) */
    public static String sendPassEncrypt(String passwd) {
        byte[] SHA256Data = null;
        String passValue = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(passwd.getBytes());
            /* Digest 적용 */
            SHA256Data = md.digest();
            passValue = new String(Base64.encodeBase64(SHA256Data));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();

        }
        return passValue;
    }

    //원격디비 주소록 생성
    public static void UnitRestore(Res_UnitList unitDataList, UnitDbAdapter dbHelper,Context _context) {
        // When the database file does not exist yet there is nothing to back up, and the restore
        // goes on without a backup.
        copyDbFile(_context);//db파일을 백업 폴더에 복사
        if (_context.getDatabasePath(db_name).exists() && !new File(getBackupDir(_context), db_name).exists()) {
            return;
        }
        // Removes every stored row before the insert loop, so the table ends up holding only the
        // server list.
        DeleteDb(dbHelper,_context);

        dbPath = _context.getDatabasePath(db_name).toString();
        try {
            dbHelper.open();
            // A null device list throws here and is handled by the catch blocks like any other
            // failure.
            if( unitDataList.mDatalist.size()>0) {
                for (int i = 0; i < unitDataList.mDatalist.size(); i++) {
                    String dvrTls = unitDataList.mDatalist.get(i).getDvrTls();
                    String name = unitDataList.mDatalist.get(i).getDevice_name();
                    // When dvr_tls is the string "false", the first password is used; any other
                    // value selects the second. A null dvr_tls throws and leads to a restore.
                    String dvrPasswd = dvrTls.equals("false") ? unitDataList.mDatalist.get(i).getDvrpasswd1() : unitDataList.mDatalist.get(i).getDvrpasswd2();
                    if(name==null||name.equals("")) name = unitDataList.mDatalist.get(i).getMac_addr();// 이름없음->맥주소로 변경
                    dbHelper.createNote(unitDataList.mDatalist.get(i).getExternal_ip(), name,
                            unitDataList.mDatalist.get(i).getPort(), unitDataList.mDatalist.get(i).getDvrid(),
                            dvrPasswd, unitDataList.mDatalist.get(i).getDevice_name(), unitDataList.mDatalist.get(i).getDevice_model(),
                            unitDataList.mDatalist.get(i).getSerial(), "0", dvrTls, "","tcp","0","1","1","0","0","","","0");
                }
                // The backup is deleted only after every insert has worked and the list was not
                // empty. After an empty list, the table is left empty and the backup stays in
                // place.
                String path = getBackupDir(_context).getPath() +"/"+ db_name;
                // 삭제하고자 하는 파일
                File delFile = new File(path);
                // 백업 파일이 있다면 삭제
                if(delFile.exists()) {
                    delFile.delete();
                }
            }
        } catch (NullPointerException ex) {
            RestoreDb(_context);
            Toast.makeText(_context, ex.toString(),  Toast.LENGTH_SHORT).show();
        }  catch (IllegalStateException ex1) {
            RestoreDb(_context);
            Toast.makeText(_context, ex1.toString(),  Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            RestoreDb(_context);
            Toast.makeText(_context, e.toString(),  Toast.LENGTH_SHORT).show();
        }
        // The helper is closed only for the login screen; the main screen keeps it open and
        // reloads its list after the restore.
        if(_context instanceof KpsLogin) {
            dbHelper.close();
        }
        if(_context instanceof WebEye) {
            ((WebEye)_context).isRefresh = true;
            ((WebEye)_context).refreshList(true,true);
        }
    }

    //앱 전용 저장소의 백업 폴더
    private static File getBackupDir(Context _context) {
        // A folder named after the app's name string, inside the app's private files directory.
        return new File(_context.getFilesDir(), _context.getString(R.string.app_name));
    }

    //디비 파일을 백업 폴더에 복사
    public static void copyDbFile(Context _context) {
        // Does nothing when the database file does not exist, so no backup file is made then.
        String path = _context.getDatabasePath(db_name).getPath();
        File file = new File(path);
        if (!file.exists()) { return; }
        FileInputStream fi = null;
        FileOutputStream fos = null;
        // A failed copy leaves no backup file, so the caller does not go on to delete rows.
        try {
            File dest = getBackupDir(_context);
            if (!dest.exists()) { dest.mkdir(); }
            dest.createNewFile();
            fos = new FileOutputStream(dest.getAbsolutePath() +"/"+ db_name);
            fi = new FileInputStream(path);
            //1Kbyte씩 읽어들임
            byte[] buf = new byte[1024];
            int length = -1;
            // read returns -1 at end of file, which ends the loop; each pass writes only the
            // number of bytes just read.
            while ((length = fi.read(buf)) > 0) {
                //읽어들인 만큼 목적파일에 씀.
                fos.write(buf, 0, length);
            }
            fos.flush(); //write()메소드를 사용하고 난 뒤 닫아줘야 한다.
        } catch(Exception e) {
            // 복사 실패는 무시
            new File(getBackupDir(_context), db_name).delete();
        } finally {
            // Both streams are closed even after a failure, and errors during closing are ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch(Exception e) {
            }
        }
    }

    //백업한 디비 파일 복원
    public static void RestoreDb (Context _context) {
        // Returns without change when there is no backup, so a failed restore before the first
        // backup leaves the database as it was.
        String path = getBackupDir(_context).getPath() +"/"+ db_name;
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        FileInputStream fi = null;
        FileOutputStream fos = null;
        try {
            // The database file is emptied and rewritten in place from the backup in 1 KB pieces.
            // Failures are swallowed, and the database may then be only partly written.
            File dest =  new File(_context.getDatabasePath(db_name).getPath());
            if (!dest.exists()) { dest.mkdir(); }
            if (dest.exists()) {
                dest.delete();
                dest.createNewFile();
            } else {
                dest.createNewFile();
            }

            fos = new FileOutputStream(dest.getAbsolutePath());
            fi = new FileInputStream(path);
            //1Kbyte씩 읽어들임
            byte[] buf = new byte[1024];
            int length = -1;
            while ((length = fi.read(buf)) > 0) {
                //읽어들인 만큼 목적파일에 씀.
                fos.write(buf, 0, length);
            }
            fos.flush(); //write()메소드를 사용하고 난 뒤 닫아줘야 한다.

        } catch(Exception e) {
            // 복원 실패는 무시
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * Deletes each row by the value in its first column. Any exception copies the backup over the
     * database, and the cursor is always closed.
     */
    public static void DeleteDb (UnitDbAdapter dbHelper,Context _context) {
        Cursor cursor = null;
        try {
            dbHelper.open();
            cursor = dbHelper.fetchAllNotes();
            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // runs no times.
            cursor.moveToFirst();
            arrUnitData.clear();
            arrNetCtrl.clear();
            while (!cursor.isAfterLast()) {
                dbHelper.deleteNote(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            RestoreDb(_context);
        } catch (IllegalStateException ex1) {
            ex1.printStackTrace();
            RestoreDb(_context);
        } catch (Exception e) {
            e.printStackTrace();
            RestoreDb(_context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(_context instanceof KpsLogin) {
            dbHelper.close();
        }
    }

    /**
     * The reply from getUnitList: the "devices" array becomes mDatalist.
     */
    public class Res_UnitList {
        @SerializedName("devices")
        public List<DataList> mDatalist;
    }

    /**
     * One device entry, read by Gson through the SerializedName keys. The getter names do not
     * always match the JSON key: getDevice_model reads "model" and getDvrid reads "dvr_uid".
     */
    public class DataList {
        //디스커버리
        @SerializedName("mac_addr")
        private String mac_addr = ""; // 맥어드레스
        @SerializedName("serial")
        private String serial = ""; // 시리얼
        @SerializedName("external_ip")
        private String external_ip = ""; // 외부아이피
        @SerializedName("internal_ip")
        private String internal_ip  = ""; // 내부아이피
        @SerializedName("port")
        private String port = ""; //포트
        @SerializedName("device_name")
        private String device_name = ""; //장치이름
        @SerializedName("model")
        private String model = ""; //모델명

        @SerializedName("oem")
        private String oem = ""; //사업자
        @SerializedName("last_update")
        private String last_update = ""; //최종업데이트
        @SerializedName("reg_date")
        private String reg_date = ""; //등록일자


        // 원격디비
        @SerializedName("dvr_tls")
        private String dvr_tls = ""; //신모델 확인
        @SerializedName("dvr_uid")
        private String dvr_uid = ""; //  디비ID
        @SerializedName("dvr_passwd1")
        private String dvr_passwd1 = ""; //  구형디비 비밀번호
        @SerializedName("dvr_passwd2")
        private String dvr_passwd2 = ""; //  신형디비 비밀번호

        // 디스커버리 데이터

        public String getMac_addr() {
            return mac_addr;
        }  // 맥어드레스
        public String getSerial() {
            return serial;
        } // 시리얼
        public String getExternal_ip() {
            return external_ip;
        } // 외부아이피
        public String getInternal_ip() {
            return internal_ip;
        } // 내부아이피
        public String getPort() {
            return port;
        } //포트
        public String getDevice_name() {
            return device_name;
        } //장치이름
        public String getDevice_model() {
            return model;
        } //모델명
        public String getOem() {
            return oem;
        } //사업자
        public String getLast_update() {
            return last_update;
        } //최종업데이트
        public String getReg_date() {
            return reg_date;
        } //등록일자

        //원격디비 데이터
        public String getDvrTls() {
            return dvr_tls;
        }   // 신모델 확인
        public String getDvrid() {
            return dvr_uid;
        }   // 디비 아이디
        public String getDvrpasswd1() {
            return dvr_passwd1;
        }     //  구형디비 비밀번호
        public String getDvrpasswd2() {
            return dvr_passwd2;
        }     //  신형디비 비밀번호
    }

    /**
     * A reply carrying only the int code; it is -1 unless a code is set.
     */
    public static class Res_Api {
        private int  code = -1;
        public Res_Api(int code) {
            this.code = code;
        }
        public int getResult() {
            return code;
        }
    }

    /**
     * The login reply. UnitRestore does not use it, and its values are usually passed on to
     * setToken.
     */
    public static class Res_Login {
        private String access_token = "";
        private String token_type = "";
        private String expires_in = "";
        private String refresh_token = "";

        public Res_Login(String access_token, String token_type, String expires_in, String refresh_token) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }

        public String getResultAccessToken() {
            return access_token;
        }
        public String getResultTokenType() {
            return token_type;
        }
        public String getResultExpires() {
            return expires_in;
        }
        public String getResultRefreshToken() {
            return refresh_token;
        }
    }
    public static class Res_OneBody {
        private String  result = "";
        public Res_OneBody(String result) {
            this.result = result;
        }
        public String getResultDetail() {
            return result;
        }
    }
    public static class Res_TokenUpdate {
        private String access_token = "";
        private String token_type = "";
        private String expires_in = "";

        public Res_TokenUpdate(String access_token, String token_type, String expires_in) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
        }

        public String getResultAccessToken() {
            return access_token;
        }
        public String getResultTokenType() {
            return token_type;
        }
        public String getResultExpires() {
            return expires_in;
        }
    }

    /**
     * The admin-check reply; every field is kept as a String, restricted_access too.
     */
    public static class Res_AdminCheck {
        private String adminid = "";
        private String adminname = "";
        private String adminphone = "";
        private String restricted_access = "";

        public Res_AdminCheck(String adminid, String adminname, String adminphone, String restricted_access) {
            this.adminid = adminid;
            this.adminname = adminname;
            this.adminphone = adminphone;
            this.restricted_access = restricted_access;
        }

        public String getResultAdminid() {
            return adminid;
        }
        public String getResultAdminname() {
            return adminname;
        }
        public String getResultAdminphone() {
            return adminphone;
        }
        public String getResultRestricted_access() {
            return restricted_access;
        }
    }


    ////////////// 유틸 /////////////
    //상태바 구조체
    public static class statusProgress {
        private ProgressDialog progress;
        private Context mContext;

        public statusProgress(Context context) {
            mContext = context;
            setStatus();
        }

        private void setStatus() {
            progress = new ProgressDialog(mContext);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setButton(mContext.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        }

        /**
         * true sets the message and shows the dialog; false sets the message and then dismisses
         * it. Dismissing keeps the same dialog object, so it can be shown again.
         */
        public void isProgress(boolean status,String msg) {
            if(status) {
                if(progress !=null ) {
                    progress.setMessage(msg);
                    progress.show();
                }else {
                    setStatus();
                    progress.setMessage(msg);
                    progress.show(); //show() contains internal calls to create() and show().
                }
            } else {
                if (progress != null) {
                    progress.setMessage(msg);
                    progress.dismiss(); //dismiss() will not destroy the object completely.
                }
            }
        }

        public void close() {
            if(progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Builds a dialog set up the same way as statusProgress but does not show it; the caller owns
     * it and calls show and dismiss itself.
     */
    public static ProgressDialog setupProgressDialog(final Context _context) {
        final ProgressDialog progress = new ProgressDialog(_context);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setButton(_context.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
        return progress;
    }

    //로그인 정보 저장된 값 불러오기
    public static void setLoginInfo(Context c) {
        String dvrPwdTemp = "";
        try{
            RestAPI.loginOkId = SharedPreference.getSharedPreference(c,"KPS_OK_LOGIN_ID", "");
            dvrPwdTemp = SharedPreference.getSharedPreference(c, "KPS_OK_LOGIN_PW", "");
            if(dvrPwdTemp.equals("")){
                RestAPI.loginOkPw = dvrPwdTemp;
            }else {
                RestAPI.loginOkPw = Utility.AesUtil.decrypt(dvrPwdTemp);//복호화
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    //로그인 정보 저장
    public static void setSaveLoginInfo(Context c, String id, String pw){
        try{
            SharedPreference.putSharedPreference(c, "NOTI_LOGIN_FLAG", true);
            SharedPreference.putSharedPreference(c, "KPS_OK_LOGIN_ID", id);
            SharedPreference.putSharedPreference(c, "KPS_OK_LOGIN_PW", Utility.AesUtil.encrypt(Utility.NVL(pw)));

            RestAPI.loginOkId = id;
            RestAPI.loginOkPw = Utility.NVL(pw);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four token values to shared preferences first and then mirrors them into the
     * RestAPI static fields that the API calls read.
     */
    public static void setToken(Context c,String Token,String tokenType,String tokenTime,String tokenRefresh){
        SharedPreference.putSharedPreference(c, "KPS_ACCESS_TOKEN", Token);
        SharedPreference.putSharedPreference(c, "KPS_ACCESS_TOKEN_TYPE", tokenType);
        SharedPreference.putSharedPreference(c, "KPS_ACCESS_TOKEN_TIME", tokenTime);
        SharedPreference.putSharedPreference(c, "KPS_REFRESH_TOKEN", tokenRefresh);
        RestAPI.token = Token;
        RestAPI.tokenType = tokenType;
        RestAPI.tokenTime = tokenTime;
        RestAPI.tokenRefresh = tokenRefresh;
    }


    //DP 픽셀로 변환
    public static int dpToPx(Context c, int dp){
        // Scales by physical horizontal dpi over 160: with an xdpi of 320, 10 dp becomes 20 px.
        // Because xdpi is used instead of the density bucket, results can differ between devices
        // in the same bucket.
        return Math.round(dp * (c.getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Accepts a change only if all of the typed text is ASCII letters, digits, Hangul jamo or
     * Hangul syllables. Otherwise the whole change is dropped; a single symbol rejects a paste
     * that also contains valid characters.
     */
    public static InputFilter filterKoEnNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅎ가-힣]+$"); //특수문자 제거

            if (!ps.matcher(source).matches()) {
                return "";
            }else{
                return null;
            }
        }

    };

}
