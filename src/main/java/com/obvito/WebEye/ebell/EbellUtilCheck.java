/*
 * Shared helpers for the ebell login and device screens: email and password validation, an
 * InputFilter that caps field text by encoded byte length, password hashing and Base64 encoding
 * before sending, and a routine that replaces the local device database with a server device list.
 * Login data and tokens are kept both in SharedPreference and in static fields of RestAPI, which
 * also builds the Retrofit client and the service interface the shown calls use; Authorization
 * header strings are built from those static fields, so setToken and setSaveLoginInfo or
 * setLoginInfo must fill them first. The nested Res_ and list classes are Gson models for the JSON
 * replies of the service methods. UnitRestore drives the database flow: copyDbFile backs up the
 * database file, DeleteDb empties it, new rows are written, and RestoreDb copies the backup back
 * if a step throws.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.UnitDbAdapter;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.unitData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.apache.commons.codec.binary.Base64;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class EbellUtilCheck {
    /**
     * Shared lists of unit data and discovered network controllers; DeleteDb clears both once its
     * row fetch succeeds, so anything holding these lists sees them emptied during a restore.
     */
    public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
    public static ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<DiscoveryNetCtrl>();
    /**
     * Integer codes for API calls; 0 through 15 are each distinct, and the ACTIVITY_ codes below
     * start at 21, so the two groups never collide.
     */
    public static final int API_RECALL_UNITLIST = 0;
    public static final int API_RECALL_SERVERNAME = 1;
    public static final int API_RECALL_USER_LIST = 2; // 점주 유저 리스트 api 호출
    public static final int API_RECALL_USER_SEARCH = 3; // 점주 유저 검색 api 호출
    public static final int API_RECALL_SUPER_SEARCH = 4; // 슈퍼 정보 검색 api 호출
    public static final int API_RECALL_SUPER_OPEN = 5; // 슈퍼 오픈 api 호출
    public static final int API_RECALL_USER_DELETE = 6; // 점주 유저 삭제 api 호출
    public static final int API_RECALL_SUPER_LIST = 7;
    public static final int API_RECALL_USER_ADDUP = 8;
    public static final int API_RECALL_USER_PW_CHANGE = 9;
    public static final int API_RECALL_EVENT_LIST = 10;
    public static final int API_RECALL_IOT_POWERSOCKET_LIST = 11;
    public static final int API_RECALL_IOT_LIGHT_LIST = 12;
    public static final int API_RECALL_IOT_TEMPERATURE_LIST = 13;
    public static final int API_RECALL_DVR_INFO = 14;
    public static final int API_RECALL_LOGIN_USER_PW_CHANGE = 15;


    public static final int ACTIVITY_INPUT_MODE = 21;
    public static final int ACTIVITY_UPDATE_MODE = 22;
    public static final int ACTIVITY_VIDEO_MODE = 23;
    public static final int ACTIVITY_USER_INPUT_MODE = 24;
    public static final int ACTIVITY_USER_UPDATE_MODE = 25;
    public static final int ACTIVITY_IOT_MODE = 26;
    /**
     * Created lazily by RestAPI.getInstance with double-checked locking; volatile so another
     * thread never sees a partly constructed instance.
     */
    private static volatile RestAPI Restconnector;
    public static String did = ""; // did 접근
    public static String resNonce = "";
    public static String nonceGbn = "Mob ";
    /**
     * File name used both for the app database, through getDatabasePath, and for its backup under
     * filesDir/<app_name>/, so renaming it moves both paths together.
     */
    private static String db_name = "mobileviewer";
    /**
     * Set by UnitRestore to the database path; copyDbFile declares a local of the same name and
     * leaves this field untouched.
     */
    private static String dbPath;

    public static boolean isValidEmail(String email)
    {
        boolean err = false;
        String regex = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        err = m.matches();
        return err;
    }

    /**
     * Runs the checks in a fixed order and returns the Korean message of the first one that fails;
     * the only result that signals a valid password is the literal string success. For example
     * Ab3x9!kq passes every step, while abcd!123 passes the patterns but is rejected by
     * continueNumberCheck because of the run abcd.
     */
    public static String passwordValidator(String pw) {

        // Needs at least one ASCII letter or digit and one of the bracketed special characters, in
        // either order; the commas inside the brackets are members of the class, so a comma also
        // counts as a special character.
        String pwPte = "([a-zA-Z0-9].*[!,@,#,$,%,^,&,*,?,_,~])|([!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z0-9])";
        // Four identical word characters in a row, such as aaaa or 1111.
        String sameChk = "(\\w)\\1\\1\\1";
        // The same four-in-a-row rule for punctuation, which \w does not cover; !!!! matches here
        // but not in sameChk.
        String spePtn = "([\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#$%&\\\\\\=\\(\\'\\\"])\\1\\1\\1";
        Pattern pwPt = Pattern.compile(pwPte);
        Pattern same = Pattern.compile(sameChk);
        Pattern spePt = Pattern.compile(spePtn);

        Matcher pwMc = pwPt.matcher(pw);
        Matcher sameMc = same.matcher(pw);
        Matcher spePMc = spePt.matcher(pw);

        // Order matters: a password containing a space reports the space message even when it is
        // also too short.
        if (spaceCheck(pw)) {
            return "비밀번호에 공백문자를 허용하지 않습니다.";
        } else if (!(pw.length() >= 8 && pw.length() <= 20)) {
            return "비밀번호는 8자 이상, 20자 이하로 구성하세요.";
        } else if (!pwMc.find()) {
            return "비밀번호는 영문,숫자,특수문자(!@$%^&* 만 허용)를\n"
                    + "조합하여 10~16자로 구성하세요.";
        } else if (sameMc.find() || spePMc.find()) {
            return "비밀번호에 동일문자를 4번 이상 사용할 수 없습니다.";
        } else {
            // Reached only when every pattern check passes; continueNumberCheck works on all
            // characters, not just digits.
            if (continueNumberCheck(pw)) {
                return "비밀번호에 연속된 숫자를 4자 이상 사용 할 수 없습니다.";
            } else {
                return "success";
            }
        }
    }

    /**
     * Only the ASCII space character counts; tabs and other whitespace are not flagged. The loop
     * scans the whole string even after a match, and an empty string returns false.
     */
    public static boolean spaceCheck(String var) {
        boolean err = false;
        for (int i = 0; i < var.length(); i++) {
            char result = var.charAt(i);

            if (result == ' ')
                err = true;
        }
        return err;
    }

    /**
     * Works on char codes, so it flags any four characters whose successive differences are all
     * -1, all 0 or all +1: 1234, 4321, abcd and 1111 all return true, while 123 and 1235 return
     * false. rst holds prev minus the current code, old the previous rst, and cnt how many times
     * in a row an in-band difference repeated; cnt reaching 2 means three equal steps, that is,
     * four characters.
     */
    public static boolean continueNumberCheck(String num) {
        int numint = 0;
        int prev = 0;
        // Starts outside the -1..1 band, so the first comparison at i = 1 never equals old and
        // resets cnt to 0.
        int rst = 2;
        int old = 0;
        int cnt = 0;
        boolean flag = false;

        for (int i = 0; i < num.length(); i++) {
            char result = num.charAt(i);
            numint = result;
            if (i > 0) {
                rst = prev - numint;
                // Trace for 1234: at i=1 rst=-1 differs from old=2, so cnt=0; at i=2 rst=-1 equals
                // old, so cnt=1; at i=3 cnt=2 and the flag is set.
                if (rst > -2 && rst < 2) {
                    if (rst == old) {
                        cnt = cnt + 1;
                    } else
                        cnt = 0;
                    if (cnt > 1) {
                        flag = true;
                    }
                }
            }
            // old is updated even when rst was outside the band, so with 12x34 the step 3 to 4
            // compares -1 against 69 and resets cnt instead of continuing the earlier run.
            old = rst;//기존 값(rst)를 담아둠
            prev = numint;
        }
        // Once set, the flag stays true for the rest of the scan.
        return flag;
    }

    /**
     * Hashes the password bytes, in the platform default charset, with SHA-256 and returns the
     * 32-byte digest as standard Base64, which is always 44 characters ending in one =. If SHA-256
     * is unavailable the result is the empty string rather than an exception.
     */
    public static String sendPassEncrypt(String pw) {
        String enc_pw = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pw.getBytes());
            // Base64 output is plain ASCII, so building the String with the default charset gives
            // the same characters on any platform.
            enc_pw = new String(Base64.encodeBase64(md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return enc_pw;
    }

    /**
     * Produces two nested Base64 layers: first of the password joined with a fixed suffix, then of
     * that Base64 text joined with :check. Undoing it takes the steps in reverse: decode, drop
     * :check, decode, drop the first suffix. Any exception yields the empty string.
     */
    public static String sendPass64Encrypt(String pw) {
        String enc_pw = "";

        try {
            // The suffix is a constant, so equal passwords always give equal output.
            String mergePw = pw + ":SALT_PLACEHOLDER";

            enc_pw = new String(Base64.encodeBase64(mergePw.getBytes()));

            // Applied to the Base64 text from the first step, not to the raw password.
            mergePw = enc_pw + ":check";

            enc_pw = new String(Base64.encodeBase64(mergePw.getBytes()));

        } catch (Exception e) {
            e.printStackTrace();
            enc_pw = "";
        }

        return enc_pw;
    }

    /**
     * InputFilter that limits a field to mMaxByte bytes in the charset mCharset, counting each
     * multi-byte character by its encoded size, and for the id, pw and email fields also strips
     * characters from typed or pasted input. Any other editId value only applies the byte limit.
     */
    public static class ByteLengthFilter implements InputFilter {
        protected int mMaxByte;
        /**
         * Whole-source check: input made only of ASCII letters and digits skips the stripping
         * branches and goes straight to the byte limit.
         */
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
        /**
         * Used with replaceAll, so every character outside Hangul syllables, ASCII letters, digits
         * and whitespace is removed.
         */
        String match="[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]"; // 한글, 숫자, 영문 빼고 다 삭제

        private String mCharset, editId;

        /**
         * maxbyte is the byte budget for the whole field text, charset the encoding name handed to
         * String.getBytes, and id picks the stripping rule.
         */
        public ByteLengthFilter(int maxbyte, String charset, String id) {
            mMaxByte = maxbyte;
            mCharset = charset;
            editId = id;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Rebuilds the text the field would hold after the edit: the part before dstart, the
            // new source slice, and the part after dend.
            String tmp = new String() + dest.subSequence(0, dstart);
            tmp += source.subSequence(start, end);
            tmp += dest.subSequence(dend, dest.length());
            // keep is how many inserted characters fit: the byte budget becomes a char budget,
            // then the chars kept from dest are subtracted. With mMaxByte 10 and UTF-8, appending
            // 한 to abc gives 6 bytes and 4 chars, so 10-(6-4)=8 and keep=8-3=5; appending it to
            // abcdefgh gives 11 bytes and 9 chars, so keep=(10-2)-8=0 and the input is rejected.
            int keep = calculateMaxLength(tmp) - (dest.length() - (dend - dstart));
            // For id, the range ㄱ-힣 is removed first and then everything outside the match class,
            // leaving ASCII letters, digits and whitespace, and the result is cut to the byte
            // budget.
            if (editId.equals("id")) {
                if (!(ps.matcher(source).matches()) && source != "") {
                    // Returns the stripped text instead of null, so the field receives the
                    // filtered replacement; the range ㄱ-힣 runs from the first Hangul jamo to the
                    // last Hangul syllable and therefore also covers the CJK ideographs between
                    // them.
                    return limitLength(source.toString().replaceAll("[ㄱ-힣]","").replaceAll(match,""), dest, dstart, dend);
                }
            } else if (editId.equals("pw") || editId.equals("email")) {
                if (!(ps.matcher(source).matches()) && source != "") {
                    return limitLength(source.toString().replaceAll("[ㄱ-힣]",""), dest, dstart, dend);
                }
            }

            // InputFilter contract: an empty string blocks the insertion, null accepts it
            // unchanged, and a subsequence accepts only its first keep characters.
            if(keep <=0)
            {
                return "";
            }
            else if(keep >= end - start)
            {
                return null;
            }
            else{
                return source.subSequence(start, start+keep);
            }
        }

        /**
         * Each extra byte of a multi-byte character uses up one character of the budget: 3 chars
         * taking 7 bytes with mMaxByte 10 give 10-(7-3)=6 characters.
         */
        protected int calculateMaxLength(String source) {
            return mMaxByte - (getByteLength(source) - source.length());
        }

        /**
         * Returns 0 when the charset name is not supported.
         */
        private int getByteLength(String source) {
            int i = 0;
            try {
                i = source.getBytes(mCharset).length;
            } catch (UnsupportedEncodingException e) {
            }
            return i;
        }

        /**
         * Same keep arithmetic as filter, applied to the already stripped text, then clamped into
         * 0..filtered.length(), so a negative keep returns an empty string and a large keep
         * returns the whole text.
         */
        private CharSequence limitLength(String filtered, Spanned dest, int dstart, int dend) {
            String tmp = dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
            int keep = calculateMaxLength(tmp) - (dest.length() - (dend - dstart));
            return filtered.substring(0, Math.max(0, Math.min(keep, filtered.length())));
        }

    }

    /**
     * Replaces the rows of the local device database with the devices in res_ebellStatus, guarded
     * by a file backup. Order: back up the database file, stop if no backup could be made, delete
     * all rows, insert the new rows, then delete the backup only when at least one device was
     * listed. An exception in the insert phase copies the backup over the database and shows the
     * exception text in a toast.
     */
    public static void UnitRestore(Res_UnitList res_ebellStatus, UnitDbAdapter eDbAdapter, Context mCxt) {

        // Must run before DeleteDb, because RestoreDb can only roll back from the copy made here.
        copyDbFile(mCxt);
        // A database file without a backup means copyDbFile failed, so the method returns before
        // touching any rows; when no database file exists yet, it carries on.
        if (mCxt.getDatabasePath(db_name).exists() && !new File(mCxt.getFilesDir().getPath() + "/" + mCxt.getString(R.string.app_name) + "/" + db_name).exists()) {
            return;
        }
        // DeleteDb also clears arrUnitData and arrNetCtrl and rolls back on its own failures.
        DeleteDb(eDbAdapter,mCxt);
        dbPath = mCxt.getDatabasePath(db_name).toString();
        try
        {
            eDbAdapter.open();
            // An empty list writes nothing and keeps the backup file; a null list throws
            // NullPointerException, which the catch below answers with a rollback.
            if(res_ebellStatus.mDatalist.size() > 0) {
                for (int i = 0; i < res_ebellStatus.mDatalist.size(); i++) {

                    String  dvrTls="", strdev_name = "", ddvrpw = "";

                    dvrTls = res_ebellStatus.mDatalist.get(i).getDvrTls();
                    strdev_name = res_ebellStatus.mDatalist.get(i).getDevice_name();
                    // A dvr_tls of exactly false picks dvr_passwd1, any other value picks
                    // dvr_passwd2; a null value throws here and triggers the rollback.
                    if(dvrTls.equals("false")) {
                        ddvrpw = res_ebellStatus.mDatalist.get(i).getDvrpasswd1() ;
                    } else {
                        ddvrpw = res_ebellStatus.mDatalist.get(i).getDvrpasswd2();
                    }

                    if(strdev_name == null) {
                        strdev_name = "";
                    }
                    // A missing or empty device name falls back to the MAC address for the row's
                    // name.
                    if(strdev_name.equals(""))
                    {
                        strdev_name = res_ebellStatus.mDatalist.get(i).getMac_addr();
                    }

                    // Argument order follows UnitDbAdapter.createNote; the second argument is the
                    // name with its fallback, while the sixth passes device_name exactly as
                    // received.
                    eDbAdapter.createNote(res_ebellStatus.mDatalist.get(i).getExternal_ip(), strdev_name
                            , res_ebellStatus.mDatalist.get(i).getPort(), res_ebellStatus.mDatalist.get(i).getDvrid(), ddvrpw, res_ebellStatus.mDatalist.get(i).getDevice_name()
                            , res_ebellStatus.mDatalist.get(i).getDevice_model(), res_ebellStatus.mDatalist.get(i).getSerial(), "0", dvrTls, "",
                            "tcp", "0", "1", "1", "0"
                            , "0", "0", "", "0");
                }

                // Reached only after every insert succeeded, since a failure in the loop jumps
                // straight to a catch and leaves the backup for RestoreDb.
                String restoreDBpath =  mCxt.getFilesDir().getPath() + "/" + mCxt.getString(R.string.app_name)+"/" + db_name;
                File restoreDb = new File(restoreDBpath);
                if(restoreDb.exists())
                {
                    restoreDb.delete();
                }
            }

        } catch(NullPointerException ne) {
            // The three catches do the same rollback and toast; rows already inserted are replaced
            // when RestoreDb overwrites the database file with the backup.
            RestoreDb(mCxt);
            Toast.makeText(mCxt,ne.toString(),Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException ns) {
            RestoreDb(mCxt);
            Toast.makeText(mCxt,ns.toString(),Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            RestoreDb(mCxt);
            Toast.makeText(mCxt,ex.toString(),Toast.LENGTH_SHORT).show();
        }

        // Only a KpsLogin caller gets the adapter closed; other callers keep it open.
        if( mCxt instanceof KpsLogin ){
            eDbAdapter.close();
        }
        // A WebEye caller is told to reload its list from the rows just written.
        if(mCxt instanceof WebEye){
            WebEye tmpMain = ((WebEye)mCxt);
            tmpMain.isRefresh = true;
            tmpMain.refreshList(true,true);
        }
    }

    /**
     * Copies the database file to filesDir/<app_name>/<db_name> in 1 KB chunks, creating the
     * folder when needed, and does nothing when the database file does not exist. On any failure
     * the partial copy is deleted, so UnitRestore sees no backup and stops before deleting rows.
     */
    public static void copyDbFile(Context mCtx) {
        String dbPath = mCtx.getDatabasePath(db_name).getPath();
        File dbFile = new File(dbPath);
        if(dbFile.exists()) {
            InputStream is = null;
            OutputStream os = null;

            try {
                File customDir = new File(mCtx.getFilesDir().getPath() + "/" + mCtx.getString(R.string.app_name));
                if (!customDir.exists()) {
                    customDir.mkdir();
                }
                customDir.createNewFile();
                os = new FileOutputStream(customDir.getAbsolutePath() + "/" + db_name);
                is = new FileInputStream(dbPath);

                byte[] buffer = new byte[1024];
                int length;
                // The loop ends at end of file, where read returns -1.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            } catch (Exception e) {
                new File(mCtx.getFilesDir().getPath() + "/" + mCtx.getString(R.string.app_name) + "/" + db_name).delete();
            } finally {
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the backup file from filesDir/<app_name>/<db_name> over the database file, doing
     * nothing when no backup exists. Errors are swallowed and nothing is returned, and the backup
     * file is not deleted here.
     */
    public static void RestoreDb(Context mCtx) {

        String restoreDbPath = "";

        restoreDbPath = mCtx.getFilesDir().getPath() + "/" + mCtx.getString(R.string.app_name)+"/"+db_name;
        File restoreDb = new File(restoreDbPath);

        if(restoreDb.exists())
        {
            InputStream is = null;
            OutputStream os = null;

            try {
                // Points at the database file itself.
                File customDir = new File(mCtx.getDatabasePath(db_name).getPath());
                if(!customDir.exists()){
                    customDir.mkdir();
                }
                // Deleting before createNewFile makes the copy start from an empty file rather
                // than writing over old contents.
                if(customDir.exists()) {
                    customDir.delete();
                    customDir.createNewFile();
                } else {
                    customDir.createNewFile();
                }
                os = new FileOutputStream(customDir.getAbsolutePath());
                is = new FileInputStream(restoreDbPath);
                int length;
                byte[] buffer = new byte[1024];

                while ((length = is.read(buffer)) > 0){
                    os.write(buffer, 0, length);
                }
                os.flush();
            }catch(Exception e){
            }finally{
                try{
                    if(os!=null)	os.close();
                    if(is!=null)	is.close();
                }catch(Exception e){}
            }
        }

    }

    /**
     * Deletes every row returned by fetchAllNotes, passing column 0 of each cursor row to
     * deleteNote, and clears the two shared lists once the fetch has succeeded. Any exception
     * restores the database file from the backup copyDbFile made; without a backup RestoreDb does
     * nothing. Only a KpsLogin context closes the adapter afterwards.
     */
    public static void DeleteDb(UnitDbAdapter eDbAdapter, Context mCxt) {

        try
        {
            eDbAdapter.open();
            Cursor wCursor = eDbAdapter.fetchAllNotes();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero
            // times.
            wCursor.moveToFirst();
            arrUnitData.clear();
            arrNetCtrl.clear();
            while( !wCursor.isAfterLast() ) {
                eDbAdapter.deleteNote(wCursor.getString(0));
                wCursor.moveToNext();
            }
            wCursor.close();
        }  catch(NullPointerException ne) {
            ne.printStackTrace();
            RestoreDb(mCxt);
        }
        catch(IllegalStateException ns)
        {
            ns.printStackTrace();
            RestoreDb(mCxt);

        }catch(Exception e) {
            e.printStackTrace();
            RestoreDb(mCxt);
        }
        if( mCxt instanceof KpsLogin){
            eDbAdapter.close();
        }
    }


    /**
     * Returns a spinner dialog that the back key cannot dismiss; its only exit is the Cancel
     * button, which just dismisses it. The caller sets the message and calls show.
     */
    public static ProgressDialog setupProgressDialog(Context context) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The anonymous listener captures the local progress, which is why it is declared final.
        progress.setButton(context.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

        return progress;
    }

    /**
     * Wraps one spinner dialog with the same Cancel-only dismissal as setupProgressDialog and lets
     * callers show or hide it together with a message.
     */
    public static class statusProgress{
        private ProgressDialog progress;
        private Context mContext;
        public statusProgress(Context context) {
            mContext = context;
            setStatus();
        }
        private void setStatus(){
            progress = new ProgressDialog(mContext);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setButton(mContext.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        }
        /**
         * chk true sets the message and shows the dialog, rebuilding it first if progress is null;
         * chk false sets the message and dismisses it. Calling with true while the dialog is
         * already showing only updates the message.
         */
        public void isProgress(boolean chk, String message){
            if(chk){
                if(progress != null) {
                    progress.setMessage(message);
                    progress.show();
                }else{
                    setStatus();
                    progress.setMessage(message);
                    progress.show();
                }
            } else {
                if(progress != null) {
                    progress.setMessage(message);
                    progress.dismiss();
                }
            }
        }
        /**
         * Can be called whether or not the dialog is showing.
         */
        public void close(){
            if(progress != null) progress.dismiss();
        }
    }

    /**
     * Gson model for the signin reply; each field name is the JSON key it reads, since no
     * SerializedName is given. Without a no-argument constructor Gson builds it without running
     * the constructor or field initializers, so a key absent from the reply leaves that field null
     * rather than an empty string.
     */
    public static class Res_Login{
        private String admin_auth ="";
        private String admin_compony_code ="";
        private String admin_check ="";
        private String conv_code ="";
        private String video_check ="";
        private String access_token ="";
        private String token_type ="";
        private String expires_in ="";
        private String refresh_token ="";
        private String pw_timeover ="";
        private String msg ="";
        private String temp_pw ="";

        public Res_Login(String admin_auth, String admin_compony_code, String admin_check, String conv_code, String video_check, String access_token, String token_type, String expires_in, String refresh_token, String pw_timeover, String msg, String temp_pw) {
            this.admin_auth = admin_auth;
            this.admin_compony_code = admin_compony_code;
            this.admin_check = admin_check;
            this.conv_code = conv_code;
            this.video_check = video_check;
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
            this.pw_timeover = pw_timeover;
            this.msg = msg;
            this.temp_pw = temp_pw;
        }

        public String getResultAdminAuth(){
            return admin_auth;
        }

        public String getResultAdminCompany(){
            return admin_compony_code;
        }

        public String getResultAdminCheck(){
            return admin_check;
        }

        public String getResultConvCode(){
            return conv_code;
        }

        public String getResultVideoCheck(){
            return video_check;
        }

        public String getResultAccessToken(){
            return access_token;
        }

        public String getResultTokenType(){
            return token_type;
        }

        public String getResultExpires(){
            return expires_in;
        }

        public String getResultRefreshToken(){
            return refresh_token;
        }

        public String getResultPwTimeOver(){
            return pw_timeover;
        }

        public String getResultMsg(){
            return msg;
        }

        public String getResultTempPw(){
            return temp_pw;
        }
    }

    /**
     * Reply model for tokens/refresh; setToken takes the same four values in the same order as
     * this constructor.
     */
    public static class Res_TokenUpdate{
        private String access_token ="";
        private String token_type ="";
        private String expires_in ="";
        private String refresh_token ="";

        public Res_TokenUpdate(String access_token, String token_type, String expires_in, String refresh_token) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }

        public String getResultAccessToken(){
            return access_token;
        }

        public String getResultTokenType(){
            return token_type;
        }

        public String getResultExpires(){
            return expires_in;
        }

        public String getResultRefreshToken(){
            return refresh_token;
        }
    }

    /*
     * json 객체 한개일 경우 클래스
     */
    public static class Res_OneBody{
        private String result ="";

        public Res_OneBody(String result) {
            this.result = result;
        }

        public String getResultDetail(){
            return result;
        }
    }

    /**
     * Generic reply holding a numeric code under key code; when built from JSON without that key
     * the field reads 0.
     */
    public static class Res_Api{
        private int code =-1;

        public Res_Api(int code) {
            this.code = code;
        }

        public int getResult(){
            return code;
        }
    }

    /**
     * Reply model with only a msg key, returned by the password change, temporary password and
     * user add calls.
     */
    public static class Res_Fail{
        private String msg ="";

        public Res_Fail(String msg) {
            this.msg = msg;
        }

        public String getResultMsg(){
            return msg;
        }
    }

    /**
     * Reply of the single store app-user lookup; keys match the field names.
     */
    public static class Res_UserSearch{
        private String userid = "";
        private String username = "";
        private String phone_number = "";
        private String position = "";
        private String admin_check = "";
        private String sms_check = "";
        private String video_check = "";

        public Res_UserSearch(String userid, String username, String phone_number, String position, String admin_check, String sms_check, String video_check) {
            this.userid = userid;
            this.username = username;
            this.phone_number = phone_number;
            this.position = position;
            this.admin_check = admin_check;
            this.sms_check = sms_check;
            this.video_check = video_check;
        }

        public String getResultUserId(){
            return userid;
        }

        public String getResultUserName(){
            return username;
        }

        public String getResultUserPhone(){
            return phone_number;
        }

        public String getResultUserPosition(){
            return position;
        }

        public String getResultUserChk(){
            return admin_check;
        }

        public String getResultUserSmsChk(){
            return sms_check;
        }

        public String getResultUserVideoChk(){
            return video_check;
        }
    }

    /*
     * 슈퍼 정보 파싱용
     */
    public static class Res_SuperSearch{
        private String conv_code = "";
        private String dvr_code1 = "";
        private String dvr_code2 = "";
        private String dvr_code3 = "";
        private String conv_name = "";
        private String conv_phone = "";
        private String conv_address = "";
        private String master_name = "";
        private String master_phone = "";
        private String conv_nickname = "";
        private String policy_sms_phone = "";
        private String policy_sms_check = "";
        private String admin_name = "";
        private String admin_company_name = "";
        private String admin_phone = "";
        private String setup_time="";
        private String service_start_time="";

        public Res_SuperSearch(String conv_code, String dvr_code1, String dvr_code2, String dvr_code3, String conv_name, String conv_phone, String conv_address, String master_name, String master_phone, String conv_nickname, String policy_sms_phone, String policy_sms_check, String admin_name, String admin_company_name, String admin_phone, String setup_time, String service_start_time) {
            this.conv_code = conv_code;
            this.dvr_code1 = dvr_code1;
            this.dvr_code2 = dvr_code2;
            this.dvr_code3 = dvr_code3;
            this.conv_name = conv_name;
            this.conv_phone = conv_phone;
            this.conv_address = conv_address;
            this.master_name = master_name;
            this.master_phone = master_phone;
            this.conv_nickname = conv_nickname;
            this.policy_sms_phone = policy_sms_phone;
            this.policy_sms_check = policy_sms_check;
            this.admin_name = admin_name;
            this.admin_company_name = admin_company_name;
            this.admin_phone = admin_phone;
            this.setup_time = setup_time;
            this.service_start_time = service_start_time;
        }

        public String getResultSuperCode(){
            return conv_code;
        }

        public String getResultDvrCode1(){
            return dvr_code1;
        }

        public String getResultDvrCode2(){
            return dvr_code2;
        }

        public String getResultDvrCode3(){
            return dvr_code3;
        }

        public String getResultSuperName(){
            return conv_name;
        }

        public String getResultSuperPhone(){
            return conv_phone;
        }

        public String getResultSuperAddr(){
            return conv_address;
        }

        public String getResultOwnerName(){
            return master_name;
        }

        public String getResultOwnerPhone(){
            return master_phone;
        }

        public String getResultSuperNick(){
            return conv_nickname;
        }

        public String getResultPolicePhone(){
            return policy_sms_phone;
        }

        public String getResultPolicePhoneChk(){
            return policy_sms_check;
        }

        public String getResultOpenUser(){
            return admin_name;
        }

        public String getResultOpenUserComp(){
            return admin_company_name;
        }

        public String getResultOpenUserPhone(){
            return admin_phone;
        }

        public String getResultCurrTime(){
            return setup_time;
        }

        public String getResultCurrTimeStart(){return service_start_time;}
    }

    /**
     * Reply of get-store-guard with the single key conv_guard.
     */
    public static class Res_GuardStatus{
        private String conv_guard = "";

        public Res_GuardStatus(String conv_guard) {
            this.conv_guard = conv_guard;
        }

        public String getResultConv(){
            return conv_guard;
        }
    }

    /*
     * 도어벨 서버: 연결된 DVR의 상태 값 가져옴
     */
    public static class Res_DvrStatus{
        private String serial = "";
        private String dvr_ip = "";
        private String dvr_port = "";
        private String dvr_id = "";
        private String dvr_pw = "";
        private String dvr_tls = "";

        public Res_DvrStatus(String serial, String dvr_ip, String dvr_port, String dvr_id, String dvr_pw, String tls) {
            this.serial = serial;
            this.dvr_ip = dvr_ip;
            this.dvr_port = dvr_port;
            this.dvr_id = dvr_id;
            this.dvr_pw = dvr_pw;
            this.dvr_tls = tls;
        }

        public String getResultSerial(){
            return serial;
        }

        public String getResultDvrIp(){
            return dvr_ip;
        }

        public String getResultDvrPort(){
            return dvr_port;
        }

        public String getResultDvrId(){
            return dvr_id;
        }

        public String getResultDvrPw(){
            return dvr_pw;
        }

        public String getResultDvrtls(){
            return dvr_tls;
        }
    }

    /**
     * Reloads the saved login from SharedPreference into the RestAPI statics, decrypting the
     * stored password with Utility.AesUtil only when one was stored. If decryption throws,
     * loginOkId is already set but the password and the remaining fields keep their previous
     * values.
     */
    public static void setLoginInfo(Context mCtx) {
        try {
            RestAPI.loginOkId = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_ID","");
            String enc_pw = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_PW","");
            // Empty means no saved password, as left by eBellLogout, so it is passed through
            // without decrypting.
            if(!enc_pw.equals("")) {
                enc_pw = Utility.AesUtil.decrypt(enc_pw);
            }
            RestAPI.loginOkPw = enc_pw;
            RestAPI.loginOkCompany = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_COMPANY","");
            RestAPI.loginOkIdAuth = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_AUTH","");
            RestAPI.loginOkIdVideoAuth = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_VIDEO_AUTH","");
            RestAPI.loginOkIdSuperCode = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_SUPER_CODE","");
            RestAPI.loginOkIdAdminAuth = SharedPreference.getSharedPreference(mCtx,"EBELL_OK_LOGIN_ADMIN_AUTH","");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Persists a successful login and mirrors it into the RestAPI statics; the password is stored
     * encrypted but held in memory as the plain Utility.NVL result. Writes happen in order, so if
     * encryption throws, only EBELL_NOTI_LOGIN_FLAG and the ID are saved and none of the statics
     * change.
     */
    public static void setSaveLoginInfo(Context mCtx,String id, String pw, String company, String auth, String convCode, String videoAuth, String adminAuth) {
        try {
            SharedPreference.putSharedPreference(mCtx,"EBELL_NOTI_LOGIN_FLAG",true);

            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_ID", id);
            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_PW", Utility.AesUtil.encrypt(Utility.NVL(pw)));
            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_COMPANY", company);
            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_AUTH", auth);
            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_SUPER_CODE", convCode);
            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_ADMIN_AUTH", adminAuth);

            SharedPreference.putSharedPreference(mCtx, "EBELL_OK_LOGIN_VIDEO_AUTH", videoAuth);

            RestAPI.loginOkId = id;
            RestAPI.loginOkPw = Utility.NVL(pw);
            RestAPI.loginOkCompany = company;
            RestAPI.loginOkIdAuth = auth;
            RestAPI.loginOkIdSuperCode = convCode;
            RestAPI.loginOkIdVideoAuth = videoAuth;
            RestAPI.loginOkIdAdminAuth = adminAuth;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the four token values and copies them into RestAPI so request code can build headers
     * such as tokenType + space + tokenRefresh without reading preferences. Passing four empty
     * strings, as eBellLogout does, clears both copies.
     */
    public static void setToken(Context mCtx, String access_token, String token_type, String expires_in, String refresh_token) {
        SharedPreference.putSharedPreference(mCtx,"EBELL_ACCESS_TOKEN", access_token);
        SharedPreference.putSharedPreference(mCtx,"EBELL_ACCESS_TOKEN_TYPE", token_type);
        SharedPreference.putSharedPreference(mCtx,"EBELL_ACCESS_TOKEN_TIME", expires_in);
        SharedPreference.putSharedPreference(mCtx,"EBELL_REFRESH_TOKEN", refresh_token);

        RestAPI.token = access_token;
        RestAPI.tokenType = token_type;
        RestAPI.tokenTime = expires_in;
        RestAPI.tokenRefresh = refresh_token;
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline: with xdpi 320, 24
     * dp becomes 24 * 2 = 48 px; the result is rounded to the nearest int.
     */
    public static int dpToPx(Context mCtx, int dp){
        float px = dp * (mCtx.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Asks for confirmation; on OK it sends signout in the background, clears tokens, the saved
     * password, the auto-login flags and the last-login values, then starts EbellLogin in a fresh
     * task and finishes the activity. The local sign-out does not wait for the server reply and
     * happens even when the request fails. Cancel does nothing, and the dialog cannot be dismissed
     * by the back key.
     */
    public static void eBellLogout(final Activity mActivity) {

        String alertMsg = "";
        // The message differs depending on whether a user ID is held in memory.
        if (RestAPI.loginOkId.equals("")) {
            alertMsg = mActivity.getString(R.string.kps_logout_msg1);
        } else {
            alertMsg = mActivity.getString(R.string.kps_logout_msg2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder
                .setMessage(alertMsg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // Builds the Retrofit client when none exists, so logout works even if
                            // no earlier request created it.
                            if(RestAPI.getInstance().restApitClient == null){
                                RestAPI.getInstance().createRetrofit();
                            }

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("userid", RestAPI.loginOkId);
                            // Built before setToken clears tokenType and tokenRefresh below, so
                            // the request still carries the old refresh token.
                            String refreshToken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;

                            (RestAPI.getInstance().retrofitExService.getLogout(refreshToken, jsonObject)).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
                                @Override
                                public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
                                    Res_Api rtApi;
                                    rtApi = response.body();
                                    if (response.raw().code() == 200) {

                                    }
                                    call.cancel();
                                }

                                @Override
                                public void onFailure(Call<Res_Api> call, Throwable t) {
                                    call.cancel();
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs right after enqueue returns, not in the callbacks, so the local
                        // logout never depends on the network.
                        setToken(mActivity,"","","","");
                        SharedPreference.putSharedPreference(mActivity,"EBELL_OK_LOGIN_PW", "");
                        SharedPreference.putSharedPreference(mActivity, "EBELL_AUTO_LOGIN", false);
                        SharedPreference.putSharedPreference(mActivity, "EBELL_AUTO_SAVEID", false);
                        RestAPI.loginOkPw = "";

                        SharedPreference.putSharedPreference(mActivity, "EBELL_LAST_LOGIN_ID", "");
                        SharedPreference.putSharedPreference(mActivity, "EBELL_LAST_LOGIN_PW", "");
                        Intent intent = new Intent(mActivity.getApplicationContext(), EbellLogin.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity of the current
                        // task, so back from the login screen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public static void editWithIcon(Context mCtx, final EditText editTxt, int btnIcon, int txtSize) {
        // Places btnIcon at the right side of editTxt as a square of txtSize dp converted with
        // dpToPx; setCompoundDrawables uses the bounds set beforehand, which is why setBounds
        // comes first. A missing resource throws a RuntimeException, which is printed, leaving the
        // field unchanged.
        try {
            Drawable img = mCtx.getResources().getDrawable(btnIcon);
            img.setBounds(0, 0, dpToPx(mCtx, txtSize), dpToPx(mCtx, txtSize));
            editTxt.setCompoundDrawables(null, null, img, null);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Context mCtx, final EditText editTxt) {
        // Hides the soft keyboard through the window token of the view holding editTxt.
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
    }


    /*********************
     * 점주 유저 관리 시작
     *******************************/
    public class Res_UserList{
        /**
         * Reply of get-store-appuser; the array under users fills mDatalist, which is null when
         * the key is absent.
         */
        @SerializedName("users")
        public List<UserDataList> mDatalist;
    }

    public class UserDataList{
        /**
         * One app user of a store; as an inner class with no no-argument constructor, Gson skips
         * the empty-string initializers, so an absent key yields null.
         */
        @SerializedName("userid")
        private String userid = "";
        @SerializedName("username")
        private String username = "";
        @SerializedName("admin_check")
        private String admin_check = "";
        @SerializedName("sms_check")
        private String sms_check = "";
        @SerializedName("video_check")
        private String video_check = "";

        public String getResultUserid(){
            return userid;
        }

        public String getResultUsernm(){
            return username;
        }

        public String getResultAdminChk(){
            return admin_check;
        }

        public String getResultSmsChk(){
            return sms_check;
        }

        public String getResultVideoChk(){
            return video_check;
        }

    }
    /*********************
     * 점주 유저 관리 끝
     *******************************/

    /*********************
     * 슈퍼 리스트 시작
     *******************************/
    public class Res_SuperList{
        /**
         * Reply of get-store-codename; the stores array fills mDatalist.
         */
        @SerializedName("stores")
        public List<SuperDataList> mDatalist;
    }

    public class SuperDataList{
        /**
         * One store entry: code, name and owner from the keys of the same names.
         */
        @SerializedName("conv_code")
        private String conv_code = "";
        @SerializedName("conv_name")
        private String conv_name = "";
        @SerializedName("conv_owner")
        private String conv_owner = "";

        public String getConv_code(){
            return conv_code;
        }

        public String getConv_name(){
            return conv_name;
        }

        public String getConv_owner(){
            return conv_owner;
        }
    }
    /*********************
     * 슈퍼 리스트 끝
     *******************************/


    /*********************
     * 기기 정보 리스트업  시작
     *******************************/
    public class Res_UnitList{
        /**
         * Reply of users/{conv_code}/list; UnitRestore walks mDatalist built from the devices
         * array.
         */
        @SerializedName("devices")
        public List<DataList> mDatalist;
    }

    public class DataList{
        /**
         * One device from the list reply; UnitRestore reads address, port, DVR credentials, name,
         * model and serial from it. Some getters differ from their keys: getDevice_model reads
         * model and getDvrid reads dvr_uid.
         */
        @SerializedName("mac_addr")
        private String mac_addr ="";
        @SerializedName("serial")
        private String serial ="";
        @SerializedName("external_ip")
        private String external_ip ="";
        @SerializedName("internal_ip")
        private String internal_ip ="";
        @SerializedName("port")
        private String port ="";
        @SerializedName("device_name")
        private String device_name ="";
        @SerializedName("model")
        private String model ="";
        @SerializedName("oem")
        private String oem ="";
        @SerializedName("last_update")
        private String last_update ="";
        @SerializedName("reg_date")
        private String reg_date ="";
        /**
         * Compared with the literal false in UnitRestore to choose between dvr_passwd1 and
         * dvr_passwd2.
         */
        @SerializedName("dvr_tls")
        private String dvr_tls ="";
        @SerializedName("dvr_uid")
        private String dvr_uid ="";
        @SerializedName("dvr_passwd1")
        private String dvr_passwd1 ="";
        @SerializedName("dvr_passwd2")
        private String dvr_passwd2 ="";

        public String getMac_addr(){
            return mac_addr;
        }

        public String getSerial(){
            return serial;
        }

        public String getExternal_ip(){
            return external_ip;
        }

        public String getInternal_ip(){
            return internal_ip;
        }

        public String getPort(){
            return port;
        }

        public String getDevice_name(){
            return device_name;
        }

        public String getDevice_model(){
            return model;
        }

        public String getOem(){
            return oem;
        }

        public String getLast_update(){
            return last_update;
        }

        public String getReg_date(){
            return reg_date;
        }

        public String getDvrTls(){
            return dvr_tls;
        }

        public String getDvrid(){
            return dvr_uid;
        }

        public String getDvrpasswd1(){
            return dvr_passwd1;
        }

        public String getDvrpasswd2(){
            return dvr_passwd2;
        }
    }
    /*********************
     * 기기 정보 리스트업  끝
     *******************************/

    /*********************
     * 이벤트 리스트업 시작
     *******************************/
    public class Res_EventList{
        /**
         * Reply of get-store-signal; the signals array fills mDatalist with name and occur_time
         * pairs.
         */
        @SerializedName("signals")
        public List<EventDataList> mDatalist;
    }

    public class EventDataList{
        @SerializedName("name")
        private String name ="";
        @SerializedName("occur_time")
        private String occur_time ="";

        public String getEvent_name(){
            return name;
        }

        public String getEvent_time(){
            return occur_time;
        }
    }
    /*********************
     * 이벤트 리스트업 끝
     *******************************/

    /*********************
     * 전력 제어 리스트업 시작
     *******************************/
    public class Res_IotPowerSocketList{
        /**
         * Reply of get-power-socket-status with the array under key socket.
         */
        @SerializedName("socket")
        public List<IotPowerSocketList> mDatalist;
    }

    public class IotPowerSocketList{
        /**
         * One power socket; subname and onoff are JSON arrays with no initializer, so they are
         * null when the keys are missing.
         */
        @SerializedName("num")
        private String num ="";

        @SerializedName("name")
        private String name ="";

        @SerializedName("time")
        private String time ="";

        @SerializedName("subnum")
        private String subnum ="";

        @SerializedName("subname")
        private String[] subname ;

        @SerializedName("onoff")
        private String[] onoff;

        @SerializedName("power")
        private String power ="";

        @SerializedName("leakage_current")
        private String leakage_current ="";

        @SerializedName("current")
        private String current ="";

        @SerializedName("rssi")
        private String rssi ="";

        @SerializedName("last_time")
        private String last_time ="";

        public String getIotPowerSocket_num(){
            return num;
        }

        public String getIotPowerSocket_name(){
            return name;
        }

        public String getIotPowerSocket_time(){
            return time;
        }

        public String getIotPowerSocket_subnum(){
            return subnum;
        }

        public String[] getIotPowerSocket_subname(){
            return subname;
        }

        public String[] getIotPowerSocket_onoff(){
            return onoff;
        }

        public String getIotPowerSocket_power(){
            return power;
        }

        public String getIotPowerSocket_leakage_current(){
            return leakage_current;
        }

        public String getIotPowerSocket_current(){
            return current;
        }

        public String getIotPowerSocket_rssi(){
            return rssi;
        }

        public String getIotPowerSocket_last_time(){
            return last_time;
        }
    }
    /*********************
     * 전력 제어 리스트업 끝
     *******************************/

    /*********************
     * 조명 리스트업 시작
     *******************************/
    public class Res_IotLightList{
        /**
         * Reply of get-light-status with the array under key light.
         */
        @SerializedName("light")
        public List<IotLightList> mDatalist;
    }

    public class IotLightList{
        /**
         * One light; as with the socket model, subname and onoff are arrays that stay null when
         * absent.
         */
        @SerializedName("num")
        private String num ="";

        @SerializedName("name")
        private String name ="";

        @SerializedName("time")
        private String time ="";

        @SerializedName("subnum")
        private String subnum ="";

        @SerializedName("subname")
        private String[] subname ;

        @SerializedName("onoff")
        private String[] onoff;

        @SerializedName("rssi")
        private String rssi ="";

        @SerializedName("last_time")
        private String last_time ="";

        public String getIotLight_num(){
            return num;
        }

        public String getIotLight_name(){
            return name;
        }

        public String getIotLight_time(){
            return time;
        }

        public String getIotLight_subnum(){
            return subnum;
        }

        public String[] getIotLight_subname(){
            return subname;
        }

        public String[] getIotLight_onoff(){
            return onoff;
        }

        public String getIotLight_rssi(){
            return rssi;
        }

        public String getIotLight_last_time(){
            return last_time;
        }
    }
    /*********************
     * 조명 제어 리스트업  끝
     *******************************/

    /*********************
     * 온습도 리스트업 시작
     *******************************/
    public class Res_IotTemperatureList{
        /**
         * Reply of get-temperature-humidity-status with the array under key temhum.
         */
        @SerializedName("temhum")
        public List<IotTemperatureList> mDatalist;
    }

    public class IotTemperatureList{
        /**
         * One temperature and humidity sensor; every value, including temperature, humidity and
         * battery, arrives as a string, so numeric use needs parsing.
         */
        @SerializedName("num")
        private String num ="";

        @SerializedName("name")
        private String name ="";

        @SerializedName("time")
        private String time ="";

        @SerializedName("sign")
        private String sign ="";

        @SerializedName("temperature")
        private String temperature ="";

        @SerializedName("humidity")
        private String humidity ="";

        @SerializedName("battery")
        private String battery ="";

        @SerializedName("rssi")
        private String rssi ="";

        @SerializedName("last_time")
        private String last_time ="";

        public String getIotTemperature_num(){
            return num;
        }

        public String getIotTemperature_name(){
            return name;
        }

        public String getIotTemperature_time(){
            return time;
        }

        public String getIotTemperature_sign(){
            return sign;
        }

        public String getIotTemperature_temperature(){
            return temperature;
        }

        public String getIotTemperature_humidity(){
            return humidity;
        }

        public String getIotTemperature_battery(){
            return battery;
        }

        public String getIotTemperature_rssi(){
            return rssi;
        }

        public String getIotTemperature_last_time(){
            return last_time;
        }
    }
    /*********************
     * 온습도 리스트업  끝
     *******************************/


    public static class RestAPI {

        /**
         * Default base URL; createRetrofit uses it unless a system property overrides it.
         */
        public static final String restUrl = "https://service.example/api/";
        /**
         * Replaced with a new instance on every createRetrofit call.
         */
        public static Retrofit restApitClient;

        /**
         * Set by setToken; type and value are joined with a space to form Authorization headers,
         * as in eBellLogout.
         */
        public static String token = "";
        public static String tokenType = "";
        public static String tokenTime = "";
        public static String tokenRefresh = "";

        /**
         * Filled by setSaveLoginInfo after signin or by setLoginInfo from saved preferences;
         * eBellLogout clears only loginOkPw, leaving these in memory.
         */
        public static String loginOkId = "";
        public static String loginOkCompany = "";
        public static String loginOkIdAuth = "";
        public static String loginOkIdVideoAuth = "";
        public static String loginOkIdSuperCode = "";
        public static String loginOkIdAdminAuth = "";

        /**
         * Held in memory as plain text; only the copy in preferences is encrypted.
         */
        public static String loginOkPw = "";

        /**
         * Created once by createApi and kept even when createRetrofit builds a new client.
         */
        public static RetrofitExService retrofitExService;

        /*********************
         * 리트로핏
         * 리트로핏 인터페이스 리스트
         *******************************/
        public interface RetrofitExService{
            /**
             * Paths have no leading slash, so Retrofit resolves them under the base URL's path; a
             * leading slash would resolve from the host root. Authenticated calls take the full
             * Authorization value, token type and token, as a parameter; this method sets its JSON
             * content type explicitly.
             */
            @Headers("Content-Type:application/json")
            @POST("users/req-nonce")
            Call<EbellUtilCheck.Res_OneBody>nonce(
                    @Body JsonObject body);

            /**
             * Retrofit URL-encodes path values, so a user ID with reserved characters is sent
             * escaped.
             */
            @GET("users/{userid}/duplication")
            Call<EbellUtilCheck.Res_OneBody> getduplicationUser(
                    @Path("userid") String userid);

            @POST("users/signin")
            Call<EbellUtilCheck.Res_Login> login(
                    @Body JsonObject body);

            @POST("users/signout")
            Call<EbellUtilCheck.Res_Api> getLogout(@Header("Authorization") String authHeader,
                                                   @Body JsonObject body);

            @PUT("users/update-unit-name")
            Call<EbellUtilCheck.Res_Api> changeName(@Header("Authorization") String authHeader,
                                                    @Body JsonObject body);

            @PUT("users/update-user-pw")
            Call<EbellUtilCheck.Res_Fail> changePw(@Header("Authorization") String authHeader,
                                                   @Body JsonObject body);

            @PUT("users/unlock-temppw")
            Call<EbellUtilCheck.Res_Fail> changePwTemp(@Header("Authorization") String authHeader,
                                                   @Body JsonObject body);

            /**
             * Takes the refresh token header and returns a new token set in the shape setToken
             * accepts.
             */
            @POST("tokens/refresh")
            Call<EbellUtilCheck.Res_TokenUpdate> updateToken(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @GET("users/{conv_code}/list")
            Call<EbellUtilCheck.Res_UnitList> getUnitList(
                    @Header("Authorization") String refreshAuth,
                    @Path("conv_code") String conv_code);

            /**
             * from and to are inserted into the path as given, URL-encoded.
             */
            @GET("users/{conv_code}/get-store-signal/{from}/{to}")
            Call<EbellUtilCheck.Res_EventList> getEventSearch(
                    @Header("Authorization") String refreshAuth,
                    @Path("conv_code") String conv_code,
                    @Path("from") String strtTime,
                    @Path("to") String endTime);


            @GET("users/{conv_code}/get-store-appuser")
            Call<EbellUtilCheck.Res_UserList> getUserList(
                    @Header("Authorization") String refreshAuth,
                    @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-store-appuser/{userid}")
            Call<EbellUtilCheck.Res_UserSearch> getUserSearch(
                    @Header("Authorization") String refreshAuth,
                    @Path("conv_code") String conv_code,
                    @Path("userid") String userid);

            @HTTP(method = "DELETE", path = "users/delete-store-appuser", hasBody = true)
            Call<EbellUtilCheck.Res_Api> setDeleteUser(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @PUT("users/update-store-appuser-pw")
            Call<EbellUtilCheck.Res_Fail> setuserPwUpdate(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @PUT("users/update-store-appuser")
            Call<EbellUtilCheck.Res_Api> setuserUpdate(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @POST("users/add-store-appuser")
            Call<EbellUtilCheck.Res_Fail> setuser(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);


            @GET("users/{userid}/get-store-codename")
            Call<EbellUtilCheck.Res_SuperList> getSuperList(
                    @Header("Authorization") String refreshAuth,
                    @Path("userid") String userid);

            @POST("users/add-store")
            Call<EbellUtilCheck.Res_Api> superopen(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @PUT("users/update-store-info")
            Call<EbellUtilCheck.Res_Api> superopenUpdate(
                    @Header("Authorization") String refreshAuth,
                    @Body JsonObject body);

            @GET("users/{conv_code}/get-store-info")
            Call<EbellUtilCheck.Res_SuperSearch> getSuperSearch(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

            @POST("users/req-sms-lock")
            Call<EbellUtilCheck.Res_Api> smsAuth(
                    @Header("Authorization") String authHeader,
                    @Body JsonObject body);

            @POST("users/account-unlock")
            Call<EbellUtilCheck.Res_Api> smsAuthChk(
                    @Header("Authorization") String authHeader,
                    @Body JsonObject body);

            @GET("users/{conv_code}/get-store-guard")
            Call<EbellUtilCheck.Res_GuardStatus> getGuardStatus(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-dvr-info")
            Call<EbellUtilCheck.Res_DvrStatus> getDvrStatus(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-power-socket-status")
            Call<EbellUtilCheck.Res_IotPowerSocketList> getIotPowerSocketStatus(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-light-status")
            Call<EbellUtilCheck.Res_IotLightList> getIotLightStatus(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-temperature-humidity-status")
            Call<EbellUtilCheck.Res_IotTemperatureList> getIotTemperatureStatus(
                    @Header("Authorization") String authHeader,
                    @Path("conv_code") String conv_code);

        }

        /*********************
         * static 싱글톤
         * 객체 1개만 생성되도록 함
         *******************************/
        private RestAPI() {

        }

        public static RestAPI getInstance() {
            // Double-checked locking: the unsynchronized check avoids locking once the instance
            // exists, and the second check inside the lock stops two threads that both saw null
            // from each creating one.
            if (Restconnector == null) {
                synchronized (RestAPI.class) {
                    if (Restconnector == null) {
                        Restconnector = new RestAPI();
                    }
                }
            }
            return Restconnector;
        }

        public static OkHttpClient.Builder getUnsafeOkHttpClient() {

            // Returns a builder, not a client, so callers can add settings before build(); only
            // write and connect timeouts are set, 5 seconds each, and the read timeout keeps
            // OkHttp's default.
            try {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                builder.writeTimeout(5, TimeUnit.SECONDS);
                builder.connectTimeout(5, TimeUnit.SECONDS);

                return builder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        /*********************
         * 리트로핏 생성
         *******************************/
        public static void createRetrofit() {
            // Always discards the current client and builds a new one, since the null assignment
            // makes the second check true. The base URL comes from a system property when set,
            // else restUrl, and must end with a slash because Retrofit rejects other base URLs;
            // that failure is caught and printed, leaving restApitClient null.
            try {

                if(restApitClient != null){
                    restApitClient = null;
                }

                if (restApitClient == null) {
                    restApitClient = new Retrofit.Builder()
                            .baseUrl(System.getProperty("webeye.ebell.url", restUrl))
                            .client(getUnsafeOkHttpClient().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    // createApi keeps an existing retrofitExService, so this creates the service
                    // only the first time.
                    createApi(restApitClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //retrofit interface services getInstance
        public static void createApi(Retrofit client) {
            // With a client, creates the service proxy once; with null, builds a client through
            // createRetrofit, which calls back here with a non-null client, so the recursion stops
            // after one round.
            try {
                if (client != null) {
                    if (retrofitExService == null)
                        retrofitExService = client.create(RetrofitExService.class);
                } else {
                    createRetrofit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
