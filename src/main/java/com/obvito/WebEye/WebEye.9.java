package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {
    private UnitDbAdapter dbAdapter;

    ArrayList<unitData> Searchlist;

    /**
     * This list and the count are static, so they are shared across every instance of this
     * activity and outlive any single one.
     */
    public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
    public static int curr_unit_count = 0;

    public WebEye mypoint = this;

    private int Status = 0;

    private boolean isPaused = false;

    private String kps_serial = "";
    private String kps_name = "";
    /**
     * -1 means no unit has been chosen for renaming yet.
     */
    private int kps_selectUnitIdx = -1;

    private String ebell_serial = "";
    private String ebell_name = "";
    private int ebell_selectUnitIdx = -1;

    /**
     * This stays -1 until a row's delete icon is tapped. It then holds that row's position for
     * dialog 2.
     */
    protected int deletePosition = -1;
    private final BroadcastReceiver mNetworkStatusReceiver;

    private void showMobileAlert() {
        // A stored value of 1 suppresses the alert permanently. Any other value, including the
        // default 0, lets it through.
        if (SharedPreference.getIntSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 0) == 1) {
            return;
        }

        // The dialog is not shown while the activity is paused.
        if (!isPaused) {
            showDialog(1);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();

        // The timer and its task are cancelled and cleared before super.onDestroy so no scheduled
        // work runs against the finished activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        // 移除廣播
        try {
            if (!Utility.this_pkname.equals("WG_KPS") || !Utility.this_pkname.equals("WG_EBELL")) {
                if (mNetworkStatusReceiver != null) {
                    unregisterReceiver(mNetworkStatusReceiver);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Every method is empty, so all logging through this class is discarded.
     */
    public static class NSLog {
        public static void d(String TAG, String msg) {
        }

        public static void e(String TAG, String msg) {
        }

        public static void e(String TAG, String msg, Throwable e) {
        }

        public static void w(String TAG, String msg) {
        }

        public static void w(String TAG, String msg, Throwable e) {
        }
    }

    /**
     * The activity is held weakly so queued messages do not keep a destroyed activity in memory.
     * Once the activity has been collected, messages are dropped silently.
     */
    private static class WRSHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        WRSHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleWRSMessage(msg);
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        MyHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private static class RefreshHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        RefreshHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleRefreshMessage(msg);
            }
        }
    }

    private static class CreateHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        CreateHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleCreateMessage(msg);
            }
        }
    }

    private static class ShowNotiHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        ShowNotiHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleShowNotiMessage(msg);
            }
        }
    }

    private static class MonitorHandler extends Handler {
        private final WeakReference<WebEye> mActivity;

        MonitorHandler(WebEye activity) {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebEye activity = mActivity.get();
            if (activity != null) {
                activity.handleMonitorMessage(msg);
            }
        }
    }

    @Override
    public void loginOK(int channel_id) {
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    @Override
    public void ptzDisconnect(int type) {
    }

    @Override
    public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {
    }

    @Override
    public void drop(int from, int to) {
        // Row ids stay tied to list positions and only the stored fields move, so a drag is saved
        // as a rotation of field contents. For example, with from=1 and to=3, row 1 takes item 2's
        // fields, row 2 takes item 3's, and row 3 takes item 1's.
        if (from < to) {
            // The moved item is captured before the loop. The loop writes only to the database and
            // never to arrUnitData, so each get(i + 1) still reads the values from before the
            // move.
            unitData from_data = arrUnitData.get(from);
            for (int i = from; i < to; i++) {
                unitData from_data1 = arrUnitData.get(i);
                unitData from_data2 = arrUnitData.get(i + 1);

                dbAdapter.updateNote(Long.parseLong(from_data1.dbId), from_data2.str_ip, from_data2.str_alias, from_data2.num_port + "", from_data2.str_id, from_data2.str_pw, from_data2.str_model, from_data2.str_name, from_data2.str_serial, from_data2.cnt_channel + "", from_data2.wrs_server, from_data2.wrs_group, from_data2.discovery_type, from_data2.win_dvr + "", from_data2.Expand + "", from_data2.NotiReceive + "", from_data2.fw_ver, from_data2.mac, String.valueOf(from_data2.bProtocol), from_data2.str_last_ok_ip, String.valueOf(from_data2.remoteDVR));
            }

            unitData to_data = arrUnitData.get(to);
            dbAdapter.updateNote(Long.parseLong(to_data.dbId), from_data.str_ip, from_data.str_alias, from_data.num_port + "", from_data.str_id, from_data.str_pw, from_data.str_model, from_data.str_name, from_data.str_serial, from_data.cnt_channel + "", from_data.wrs_server, from_data.wrs_group, from_data.discovery_type, from_data.win_dvr + "", from_data.Expand + "", from_data.NotiReceive + "", from_data.fw_ver, from_data.mac, String.valueOf(from_data.bProtocol), from_data.str_last_ok_ip, String.valueOf(from_data.remoteDVR));
        } else if (from > to) {
            // This is the mirror of the case above, and items shift down one place. For example,
            // with from=3 and to=1, row 3 takes item 2's fields, row 2 takes item 1's, and row 1
            // takes item 3's.
            unitData from_data = arrUnitData.get(from);
            for (int i = from; i > to; i--) {
                unitData from_data1 = arrUnitData.get(i);
                unitData from_data2 = arrUnitData.get(i - 1);

                dbAdapter.updateNote(Long.parseLong(from_data1.dbId), from_data2.str_ip, from_data2.str_alias, from_data2.num_port + "", from_data2.str_id, from_data2.str_pw, from_data2.str_model, from_data2.str_name, from_data2.str_serial, from_data2.cnt_channel + "", from_data2.wrs_server, from_data2.wrs_group, from_data2.discovery_type, from_data2.win_dvr + "", from_data2.Expand + "", from_data2.NotiReceive + "", from_data2.fw_ver, from_data2.mac, String.valueOf(from_data2.bProtocol), from_data2.str_last_ok_ip, String.valueOf(from_data2.remoteDVR));
            }

            unitData to_data = arrUnitData.get(to);
            dbAdapter.updateNote(Long.parseLong(to_data.dbId), from_data.str_ip, from_data.str_alias, from_data.num_port + "", from_data.str_id, from_data.str_pw, from_data.str_model, from_data.str_name, from_data.str_serial, from_data.cnt_channel + "", from_data.wrs_server, from_data.wrs_group, from_data.discovery_type, from_data.win_dvr + "", from_data.Expand + "", from_data.NotiReceive + "", from_data.fw_ver, from_data.mac, String.valueOf(from_data.bProtocol), from_data.str_last_ok_ip, String.valueOf(from_data.remoteDVR));
        }

        // This also runs when from equals to, even though nothing was written.
        refreshList(true, false);
    }

    @Override
    public void drag(int from, int to) {
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<unitData> mylist = null;
        private Bitmap Delete_Icon;        

        private Bitmap mIcon_RDS_1;
        private Bitmap mIcon_RDS_2;
        private Bitmap mIcon_RDS_3;
        private Bitmap mIcon_server_1;
        private Bitmap mIcon_server_2;
        private Bitmap mIcon_server_3;

        public EfficientAdapter(Context context, ArrayList<unitData> mylist) {
            mInflater = LayoutInflater.from(context);
            this.mylist = mylist;
            Delete_Icon = BitmapFactory.decodeResource(getResources(), R.drawable.unit_del);           

            mIcon_RDS_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_1);
            mIcon_RDS_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_2);
            mIcon_RDS_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_3);
            mIcon_server_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_1);
            mIcon_server_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_2);
            mIcon_server_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_3);
        }

        @Override
        public int getCount() {
            return mylist.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position itself, not the unitData. Callers must index the list
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener m_onSettingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's views carry their current position as a tag, which is rewritten on
                // every bind in getView.
                int position = (Integer) v.getTag();
                mypoint.showSettingPage(position);
            }
        };

        private View.OnClickListener m_onRemoteDVRClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                mypoint.showRemoteDVRActivity(position);
            }
        };

        private View.OnClickListener m_onButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two packages record the unit's serial, alias and position before the
                // rename dialog opens, and the dialog reads those fields. They are looked up in
                // arrUnitData by the tag position.
                if (Utility.this_pkname.equals("WG_KPS")) {
                    int pos = (Integer) v.getTag();
                    unitData data;
                    data = arrUnitData.get(pos);
                    kps_serial = data.str_serial;
                    kps_name = data.str_alias;
                    kps_selectUnitIdx = (Integer) v.getTag();
                    mypoint.editDvrName();
                }
                else if (Utility.this_pkname.equals("WG_EBELL")) {
					int pos = (Integer) v.getTag();
					unitData data;
					data = arrUnitData.get(pos);
					ebell_serial = data.str_serial;
					ebell_name = data.str_alias;
					ebell_selectUnitIdx = (Integer) v.getTag();
					mypoint.editDvrName_ebell();
                } else {
                    int position = (Integer) v.getTag();
                    mypoint.editUnit(position);
                }
            }
        };

        private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                mypoint.ClickUnit(position);
            }
        };

        class ViewHolder {
            TextView text;
            ImageView icon;
            int position;
            Button edit;
            Button setting;
            Button remote;
            ImageView del_icon;
        }

        /**
         * An empty query restores every item from Searchlist. Otherwise only aliases containing
         * the query are kept, compared case-insensitively in the default locale.
         */
        public void filter(String charText) {
            try {
                charText = charText.toLowerCase(Locale.getDefault());
                // mylist is cleared first, so if an exception is thrown partway through, the list
                // keeps only the items added before it.
                mylist.clear();
                if (charText.length() == 0) {
                    mylist.addAll(Searchlist);
                } else {
                    for (int i = 0; i < Searchlist.size(); i++) {
                        if (Searchlist.get(i).str_alias.toLowerCase().contains(charText)) {
                            mylist.add(Searchlist.get(i));
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only text, icon, edit and setting are filled here. del_icon and remote stay null on
         * holders built by this method.
         */
        public ViewHolder GetHolder(View convertView, boolean boolFooter, String strFooterMsg) {
            ViewHolder holder;

            if (convertView == null) {
                View vi = mInflater.inflate(R.layout.list_item_icon_text, null);
                holder = new ViewHolder();
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.icon = (ImageView) vi.findViewById(R.id.icon);
                holder.edit = (Button) vi.findViewById(R.id.Btn_EditUnit);
                holder.setting = (Button) vi.findViewById(R.id.Btn_SettingUnit);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return holder;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, View,
         * ViewGroup)
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            parent.setBackgroundColor(Color.parseColor("#ffffff"));

            // A new row gets its listeners once, at creation. A recycled row keeps them and only
            // has its tags and state rebound below.
            if (convertView == null) {
                View vi = null;

                vi = mInflater.inflate(R.layout.list_item_icon_text, null);
                holder = new ViewHolder();
                holder.del_icon = (ImageView) vi.findViewById(R.id.item_delete);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.icon = (ImageView) vi.findViewById(R.id.icon);
                holder.edit = (Button) vi.findViewById(R.id.Btn_EditUnit);
                holder.setting = (Button) vi.findViewById(R.id.Btn_SettingUnit);
                holder.remote = (Button) vi.findViewById(R.id.Btn_RemoteDVR);
                holder.del_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is parsed as text because it holds the Integer position set at
                        // the end of getView.
                        int Position = Integer.parseInt(v.getTag().toString());
                        deletePosition = Position;
                        showDialog(2);
                    }
                });

                holder.edit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // In Status 1, a press on the edit button is passed to the list view as
                        // the start of a drag. The y coordinate is made relative to the list's top
                        // edge on screen, and the event is then relocated the same way.
                        if (Status == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                            int position = Integer.parseInt(v.getTag().toString());

                            Rect listViewRect = new Rect();
                            listView.getGlobalVisibleRect(listViewRect);
                            listView.onTouchDownItem(event.getRawY() - listViewRect.top, event.getRawX(), event.getRawY(), position);

                            event.setLocation(event.getRawX(), event.getRawY() - listViewRect.top);
                            listView.onTouchEvent(event);
                        }
                        // Returning false leaves the touch unconsumed, so the button's own click
                        // handling still runs.
                        return false;
                    }
                });

                vi.setTag(holder);

                convertView = vi;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so every bind sets the delete icon and button backgrounds again
            // for the current Status.
            if (Status == 1) {
                holder.del_icon.setImageBitmap(Delete_Icon);
                holder.edit.setBackgroundResource(R.drawable.unit_arrange);
                holder.setting.setBackgroundResource(R.drawable.unit_ipc);
                holder.remote.setBackgroundResource(R.drawable.unit_remote);
            } else {
                holder.del_icon.setImageBitmap(null);
                holder.edit.setBackgroundResource(R.drawable.unit_selec);
                holder.setting.setBackgroundResource(R.drawable.unit_ipc);
                holder.remote.setBackgroundResource(R.drawable.unit_remote);
            }

            // An empty alias falls back in this order: wrs_group if it is non-null and non-empty,
            // the serial if the group is empty, and the IP if the group is null.
            if (mylist.get(position).str_alias.length() == 0)		// 空字串
            {
                if (mylist.get(position).wrs_group != null) {
                    if (mylist.get(position).wrs_group.length() == 0) {
                        holder.text.setText(mylist.get(position).str_serial);
                    } else {
                        holder.text.setText(mylist.get(position).wrs_group);
                    }
                } else {
                    holder.text.setText(mylist.get(position).str_ip);
                }
            } else {
                holder.text.setText(mylist.get(position).str_alias);
            }

            // win_dvr picks the row style. 1 uses the RDS icons, while 2 and 0 use the server
            // icons with their own button rules. Any other value keeps whatever state the recycled
            // view last had.
            int win_dvr = mylist.get(position).win_dvr;
            if (win_dvr == 1)
            {
                if (Utility.this_pkname.equals("WG_KPS")) {
                    if (Status == 1) {
                        holder.edit.setVisibility(View.INVISIBLE);
                    } else {
                        holder.edit.setVisibility(View.VISIBLE);
                    }
                } else if (Utility.this_pkname.equals("WG_EBELL")) {
					holder.edit.setVisibility(View.INVISIBLE);
                } else {
                    holder.edit.setVisibility(View.VISIBLE);
                }

                holder.text.setBackgroundResource(R.color.white);
                holder.setting.setVisibility(View.GONE);
                holder.remote.setVisibility(View.GONE);
                holder.del_icon.setPadding(0, 0, 0, 0);

                // bFind 1 and 4 share the first RDS icon, 2 maps to the third and 3 to the second.
                // Any other value leaves the previous image in place.
                byte bFindTmp = mylist.get(position).bFind;
                if (bFindTmp == 1)
                {
                    holder.icon.setImageBitmap(mIcon_RDS_1);
                } else if (bFindTmp == 2)
                {
                    holder.icon.setImageBitmap(mIcon_RDS_3);
                } else if (bFindTmp == 3)
                {
                    holder.icon.setImageBitmap(mIcon_RDS_2);
                } else if (bFindTmp == 4)
                {
                    holder.icon.setImageBitmap(mIcon_RDS_1);
                }
            } else if (win_dvr == 2)
            {
                holder.edit.setVisibility(View.INVISIBLE);
                unitData data = mylist.get(position);

                if (data != null) {
                    if (data.magic != null) {
                        // A second magic byte of 16 shows the settings button instead of the
                        // remote button. Otherwise the remote button appears only when remoteDVR
                        // is 1.
                        if (data.magic[1] == 16) {
                            holder.setting.setVisibility(View.VISIBLE);
                            holder.remote.setVisibility(View.GONE);
                        } else {
                            if (data.remoteDVR == 1) {
                                holder.remote.setVisibility(View.VISIBLE);
                                holder.setting.setVisibility(View.GONE);
                            } else {
                                holder.setting.setVisibility(View.GONE);
                                holder.remote.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.setting.setVisibility(View.GONE);
                        holder.remote.setVisibility(View.GONE);
                    }
                } else {
                    holder.setting.setVisibility(View.GONE);
                    holder.remote.setVisibility(View.GONE);
                }

                // When the login to this unit has failed, its remote button and label are disabled
                // and the label is grayed.
                if (data.bsubUnitConnectAuth == false)	// 設備登入權限失敗時
                {
                    holder.remote.setEnabled(false);
                    holder.text.setEnabled(false);
                    holder.text.setBackgroundResource(R.color.light_gray);
                } else {
                    holder.remote.setEnabled(true);
                    holder.text.setEnabled(true);
                }

                // Only win_dvr 2 rows get 16 px of horizontal padding on the delete icon. The
                // other row styles reset it to 0 because views are reused.
                holder.del_icon.setPadding(16, 0, 16, 0);

                boolean setBtnPadding = false;
                if (position == (mylist.size() - 1)) {
                    setBtnPadding = true;
                } else if (mylist.get(position + 1).win_dvr == 2) {
                    setBtnPadding = true;
                }

                // bFind 1 and 2 have their own server icons. Every other value, including 0, shows
                // the second icon.
                byte bFindTmp = mylist.get(position).bFind;
                if (bFindTmp == 1)
                {
                    holder.icon.setImageBitmap(mIcon_server_1);
                } else if (bFindTmp == 2)
                {
                    holder.icon.setImageBitmap(mIcon_server_3);
                } else
                {
                    holder.icon.setImageBitmap(mIcon_server_2);
                }
            } else if (win_dvr == 0)
            {
                if (Utility.this_pkname.equals("WG_KPS")) {
                    if (Status == 1) {
                        holder.edit.setVisibility(View.INVISIBLE);
                    } else {
                        holder.edit.setVisibility(View.VISIBLE);
                    }
                } else if (Utility.this_pkname.equals("WG_EBELL")) {
					holder.edit.setVisibility(View.INVISIBLE);
                } else {
                    holder.edit.setVisibility(View.VISIBLE);
                }

                unitData data = mylist.get(position);
                if (data != null) {
                    if (data.magic != null) {
                        if (data.magic[1] == 16) {
                            holder.setting.setVisibility(View.VISIBLE);
                            holder.remote.setVisibility(View.GONE);
                        } else {
                            if (data.remoteDVR == 1) {
                                holder.remote.setVisibility(View.VISIBLE);
                                holder.setting.setVisibility(View.GONE);
                            } else {
                                holder.setting.setVisibility(View.GONE);
                                holder.remote.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.setting.setVisibility(View.GONE);
                        holder.remote.setVisibility(View.GONE);
                    }
                } else {
                    holder.setting.setVisibility(View.GONE);
                    holder.remote.setVisibility(View.GONE);
                }

                // With more than 100 units, remoteDVR == 1 shows the remote button even when the
                // magic rule above chose the settings button.
                if (curr_unit_count > 100 && data.remoteDVR == 1)
                {
                    holder.remote.setVisibility(View.VISIBLE);
                }

                holder.del_icon.setPadding(0, 0, 0, 0);

                byte bFindTmp = mylist.get(position).bFind;
                if (bFindTmp == 1)
                {
                    holder.icon.setImageBitmap(mIcon_server_1);
                } else if (bFindTmp == 2)
                {
                    holder.icon.setImageBitmap(mIcon_server_3);
                } else if (bFindTmp == 3)
                {
                    holder.icon.setImageBitmap(mIcon_server_2);
                } else
                {
                    holder.icon.setImageBitmap(mIcon_server_2);
                }
            }

            // Tags are rewritten on every bind so the shared listeners act on this row's current
            // position, not the position the recycled view was created for.
            holder.edit.setTag(position);
            holder.setting.setTag(position);
            holder.del_icon.setTag(position);
            holder.remote.setTag(position);
            holder.text.setTag(position);

            holder.edit.setOnClickListener(m_onButtonClickListener);
            holder.setting.setOnClickListener(m_onSettingClickListener);
            holder.remote.setOnClickListener(m_onRemoteDVRClickListener);
            holder.text.setOnClickListener(m_onLvItemClickListener);

            return convertView;
        }
    }

    TimerTask mTask;
    Timer mTimer;
    DragAndDropListView listView;

}
