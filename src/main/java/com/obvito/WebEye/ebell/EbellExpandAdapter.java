/*
 * Adapts a list of device groups, each with a name, an on/off flag and a set of named child
 * switches, to an expandable list, and pushes user edits to a remote device. Taps on a status
 * label build a new flag set and send it from a worker thread; taps on an edit icon open a rename
 * dialog that also sends from a worker thread. Each worker posts one result message to a Handler
 * on the thread that built the adapter, and only a success message changes the shared model and
 * refreshes the list. Status replies are matched to their target through the public control*
 * fields, while rename replies carry their own target, so the connection fields dvr_* must be
 * filled in before any tap.
 */
package com.obvito.WebEye.ebell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvito.WebEye.JWespWebEyeConfigControl;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;

import java.util.ArrayList;

/**
 * The type Ebell expand adapter.
 */
public class EbellExpandAdapter extends BaseExpandableListAdapter {
    /**
     * The M array expand data.
     */
    public ArrayList<EbellExpandDataList> mArrExpandData = new ArrayList<EbellExpandDataList>();
    /**
     * The Dvr id.
     */
    public String dvr_id = "";
    /**
     * The Dvr ip.
     */
    public String dvr_ip = "";
    /**
     * The Dvr pw.
     */
    public String dvr_pw = "";
    /**
     * The Dvr serial.
     */
    public String dvr_serial = "";
    /**
     * The Dvr port.
     */
    public int dvr_port = 80;
    /**
     * The Dvr istls.
     */
    public boolean dvr_istls = false;
    /**
     * The Select group position.
     */
    public int selectGroupPosition = 0;
    /**
     * The M control category id.
     */
    public byte mControlCategoryId;
    /**
     * The Control value.
     */
    public String controlVaue = "";
    /**
     * The Control group index.
     */
    public int controlGroupIndex = 0;
    /**
     * The Control child index.
     */
    public int controlChildIndex = 0;
    /**
     * The Control view.
     */
    public TextView controlView = null;
    /**
     * The Control child flag.
     */
    public String[] controlChildFlag;
    /**
     * The M context.
     */
    private Context mContext;
    /**
     * The M inflater.
     */
    private LayoutInflater mInflater;
    /**
     * Used only to raise the soft keyboard for the rename field once it has focus.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Built in the constructor; worker threads send their result codes here so model and view
     * changes run on the adapter's own thread.
     */
    private Handler handler = null;

    /**
     * Instantiates a new Ebell expand adapter.
     *
     * @param context            the context
     * @param arrExpandData      the arr expand data
     * @param controlCategoryId  the control category id
     */
    public EbellExpandAdapter(Context context,
                              ArrayList<EbellExpandDataList> arrExpandData, byte controlCategoryId) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list object itself is kept, not a copy, so flag and name changes made after
        // a device confirms are visible to the caller too.
        this.mArrExpandData = arrExpandData;
        this.mControlCategoryId = controlCategoryId;
        inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the adapter must be built on a thread that has one, normally the main thread where views
        // may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The two failure codes only show a toast; the model and views stay as they were,
                // so the label still shows the old state.
                switch (msg.what) {
                    // The status success case updates the model from the control* fields before
                    // its toast. Those fields hold only the most recent tap or dialog, so a status
                    // reply is applied to whatever target they name when it arrives. The name
                    // success case uses the target and name carried in its message.
                    case UPDATE_NAME_SUCCESS:
                        setNameViewUpdate(msg.arg1, msg.arg2, (String) msg.obj);
                        Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.kps_req_ok), Toast.LENGTH_SHORT);
                        break;
                    case UPDATE_NAME_FAIL:
                        Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_guard_error), Toast.LENGTH_SHORT);
                        break;
                    case STATUS_SUCCESS:
                        setSwitchViewUpdate();
                        Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.kps_req_ok), Toast.LENGTH_SHORT);
                        break;
                    case STATUS_FAIL:
                        Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_guard_error), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Rename results use codes 1 and 2, and status results use 3 and 4; only the name codes carry
     * a target in arg1, arg2 and obj.
     */
    private static final int UPDATE_NAME_SUCCESS = 1;
    private static final int UPDATE_NAME_FAIL = 2;

    private static final int STATUS_SUCCESS = 3;
    private static final int STATUS_FAIL = 4;

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw stored name, which can be an empty string; the display fallback is
        // applied only in getChildView.
        return mArrExpandData.get(groupPosition).childName[childPosition];
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // 자식 셀 하나에 대한 정보를 표시할 뷰.
        View customView = convertView;
        try {
            // 해당 위치의 자식 아이템에 대한 정보를 가져온다.
            String child = (String) getChild(groupPosition, childPosition);

            // An unnamed child is labelled with the empty-name text plus its position, e.g. the
            // third child (position 2) becomes that text followed by " 2".
            if (child.equals("")) {
                child = mContext.getString(R.string.ebell_event_name_empty) + " " + childPosition;
            }

            // 자식 셀 하나에 대한 정보를 표시할 뷰가 아직 설정 되어 있지 않으면
            if (customView == null) {

                // 레이 아웃 XML을 읽어들여서 뷰 객체로 만든다.
                customView = mInflater
                        .inflate(R.layout.ebell_expanded_child, null);

                // 뷰가 생성 되면 자식 셀 하나의 정보를 표시할 뷰를 객체로
                // 만들어서 레이아웃에 구성되어 있는 뷰를 설정한다.
                ChildViewHolder childViewHolder = new ChildViewHolder();
                // Views are looked up once per inflated row and kept in the tag, so recycled rows
                // skip findViewById.
                childViewHolder.maintext = (TextView) customView
                        .findViewById(R.id.expandedListItem);

                childViewHolder.status = (TextView) customView
                        .findViewById(R.id.listSet);

                childViewHolder.textUpdate = (ImageView) customView
                        .findViewById(R.id.listUpdate);

                // 아이템 뷰에 객체를 저장.
                customView.setTag(childViewHolder);
            }

            // The tag is always a ChildViewHolder because child rows only ever inflate
            // ebell_expanded_child.
            final ChildViewHolder childViewHolder = (ChildViewHolder) customView
                    .getTag();
            childViewHolder.maintext.setText(child);
            // Colours and labels the status view from the stored child flag, not from any pending
            // change.
            setViewOnOff(groupPosition, childPosition, childViewHolder.status);

            // Listeners are set again on every bind because rows are recycled; each new closure
            // captures the positions this row now shows.
            childViewHolder.textUpdate.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Editing and switching are allowed only when the login authority
                            // value equals "3004"; any other value just shows the authority toast.
                            if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                                // Passes the raw name, so an unnamed child opens the dialog with
                                // an empty field rather than the fallback label.
                                setNameUpdatePopuo(groupPosition, childPosition,
                                        (String) getChild(groupPosition, childPosition));
                            } else {
                                Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_auth_info), Toast.LENGTH_SHORT);
                            }

                        }
                    });

            childViewHolder.status.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {

                                if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {

                                    controlChildFlag = new String[mArrExpandData.get(groupPosition).childCount];
                                    // From here controlChildFlag is a copy of this group's
                                    // childFlag, so the model changes only when the device
                                    // confirms.
                                    controlChildFlag = mArrExpandData.get(groupPosition).childFlag.clone();

                                    // The tapped label and its position are remembered so
                                    // setSwitchViewUpdate can repaint that label when the device
                                    // reply arrives.
                                    if (controlView != null) {
                                        controlView = null;
                                    }

                                    controlView = childViewHolder.status;
                                    controlGroupIndex = groupPosition;
                                    controlChildIndex = childPosition;

                                    // Inverts only the tapped entry: "0" becomes "1" and any other
                                    // value becomes "0". Example: flags {"1","0","0"} with
                                    // position 1 tapped give {"1","1","0"}.
                                    if (mArrExpandData.get(groupPosition).childFlag[childPosition].equals("0")) {
                                        controlChildFlag[childPosition] = "1";
                                    } else {
                                        controlChildFlag[childPosition] = "0";
                                    }

                                    if (controlChildFlag == null) {
                                        Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_status_fail), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    // The whole flag set of the group is sent, not just the
                                    // changed switch, so the device receives the full new state at
                                    // once.
                                    String writePacket = Utility.convertStringArrayToString(controlChildFlag);
                                    // parentCode must parse as an int; if it does not, the
                                    // NumberFormatException falls to the generic catch below and
                                    // its text is shown as a toast.
                                    setWespIotStatus(Integer.parseInt(mArrExpandData.get(groupPosition).parentCode), mArrExpandData.get(groupPosition).childCount, writePacket);

                                } else {
                                    Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_auth_info), Toast.LENGTH_SHORT);
                                }
                            } catch (NullPointerException ne) {
                                // Any failure while building the request is shown as a toast
                                // holding the exception text, and nothing is sent.
                                Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
                            } catch (IndexOutOfBoundsException ie) {
                                Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            // A failure here leaves the row unbound; the method then returns whatever convertView
            // was passed in.
            Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
        } catch (IndexOutOfBoundsException ie) {
            Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }
        return customView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from childCount, not from the arrays, so childName and childFlag must
        // each hold at least childCount entries or binding and toggling throw.
        return mArrExpandData.get(groupPosition).childCount;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Like getChild, this returns the stored name, which may be empty.
        return mArrExpandData.get(groupPosition).parentName;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return mArrExpandData.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // 부모 셀 하나에 대한 정보를 표시할 뷰.
        View customView = convertView;
        try {
            // 해당 위치의 부모 아이템에 대한 정보를 가져온다.
            String parent_text = (String) getGroup(groupPosition);
            if (parent_text.equals("")) {
                // An unnamed group is labelled with the empty-name text plus its parentCode, e.g.
                // code 7 gives that text followed by " 7".
                parent_text = mContext.getString(R.string.ebell_event_name_empty) + " " + mArrExpandData.get(groupPosition).parentCode;
            }
            // Category 0x03 selects the temperature and humidity layout, whose groups have a
            // rename icon but no on/off label.
            if (mControlCategoryId == 0x03) {
                // A recycled view's tag matches this branch's holder type only while
                // mControlCategoryId stays the same for every group view this adapter hands out.
                if (customView == null) {
                    customView = mInflater.inflate(R.layout.ebell_expanded_temp_parent, null);
                    ParentViewTempHolder parentViewHolder = new ParentViewTempHolder();

                    parentViewHolder.layoutParentTemp = (LinearLayout) customView
                            .findViewById(R.id.layoutParentTemp);

                    parentViewHolder.maintext = (TextView) customView
                            .findViewById(R.id.listTitle);

                    parentViewHolder.temptext = (TextView) customView
                            .findViewById(R.id.listTemp);

                    parentViewHolder.humtext = (TextView) customView
                            .findViewById(R.id.listhum);

                    parentViewHolder.textUpdate = (ImageView) customView
                            .findViewById(R.id.listUpdate);
                    customView.setTag(parentViewHolder);

                }

                ParentViewTempHolder parentViewHolder = (ParentViewTempHolder) customView
                        .getTag();
                parentViewHolder.maintext.setText(parent_text);
                // Temperature and humidity strings are shown exactly as stored in the group data,
                // with no formatting.
                parentViewHolder.temptext
                        .setText(mArrExpandData.get(groupPosition).parentTemperature);
                parentViewHolder.humtext
                        .setText(mArrExpandData.get(groupPosition).parentHumidity);

                parentViewHolder.textUpdate
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                                    // A child position of -1 tells the dialog and the reply
                                    // handling that the group name, not a child name, is being
                                    // changed.
                                    setNameUpdatePopuo(groupPosition, -1, (String) getGroup(groupPosition));
                                } else {
                                    Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_auth_info), Toast.LENGTH_SHORT);
                                }
                            }
                        });

                // The group whose position equals the public selectGroupPosition gets a distinct
                // background; all other groups are reset to white, which also clears colours left
                // on recycled views.
                if (selectGroupPosition == groupPosition) {
                    parentViewHolder.layoutParentTemp
                            .setBackgroundColor(Color.parseColor("#F1F3F7"));
                } else {
                    parentViewHolder.layoutParentTemp
                            .setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

            } else {
                // 부모 셀 하나에 대한 정보를 표시할 뷰가 아직 설정 되어 있지 않으면
                if (customView == null) {

                    // 레이 아웃 XML을 읽어들여서 뷰 객체로 만든다.
                    customView = mInflater.inflate(R.layout.ebell_expanded_parent, null);

                    ParentViewHolder parentViewHolder = new ParentViewHolder();
                    // 부모 셀 하나의 정보를 표시할 뷰를 객체로 만들어서
                    // 레이아웃에 구성되어 있는 뷰를 설정한다.
                    // 아이템 뷰에 객체를 저장.
                    parentViewHolder.maintext = (TextView) customView.findViewById(R.id.listTitle);
                    parentViewHolder.status = (TextView) customView.findViewById(R.id.listSet);
                    parentViewHolder.textUpdate = (ImageView) customView.findViewById(R.id.listUpdate);
                    customView.setTag(parentViewHolder);
                }

                // 텍스트를 굵게 출력
                ParentViewHolder parentViewHolder = (ParentViewHolder) customView.getTag();
                // The typeface is set on every bind so recycled group views always render bold.
                parentViewHolder.maintext.setTypeface(null, Typeface.BOLD);
                parentViewHolder.maintext.setText(parent_text);
                // -1 makes setViewOnOff read the group's parentFlag instead of a child flag.
                setViewOnOff(groupPosition, -1, parentViewHolder.status);

                parentViewHolder.textUpdate.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                                    setNameUpdatePopuo(groupPosition, -1, (String) getGroup(groupPosition));
                                } else {
                                    Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_auth_info), Toast.LENGTH_SHORT);
                                }

                            }
                        });
                // Tapping a group label switches every child of that group together.
                parentViewHolder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                                controlChildFlag = new String[mArrExpandData.get(groupPosition).childCount];
                                controlChildFlag = mArrExpandData.get(groupPosition).childFlag.clone();

                                if (controlView != null) {
                                    controlView = null;
                                }

                                controlView = parentViewHolder.status;
                                controlGroupIndex = groupPosition;
                                // -1 marks the pending change as a whole-group switch for
                                // setSwitchViewUpdate.
                                controlChildIndex = -1;

                                // The new state is the inverse of parentFlag. Example: parentFlag
                                // "0" with three children gives controlVaue "1" and flags
                                // {"1","1","1"}.
                                if (mArrExpandData.get(groupPosition).parentFlag.equals("0")) {
                                    controlVaue = "1";
                                    // The loop writes childCount entries into the cloned
                                    // childFlag; if that array is shorter, the index exception is
                                    // caught below and shown as a toast.
                                    for (int i = 0; i < mArrExpandData.get(groupPosition).childCount; i++) {
                                        controlChildFlag[i] = "1";
                                    }
                                } else {
                                    controlVaue = "0";
                                    for (int i = 0; i < mArrExpandData.get(groupPosition).childCount; i++) {
                                        controlChildFlag[i] = "0";
                                    }
                                }

                                if (controlChildFlag == null) {
                                    Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_status_fail), Toast.LENGTH_SHORT);
                                    return;
                                }

                                String writePacket = Utility.convertStringArrayToString(controlChildFlag);
                                setWespIotStatus(Integer.parseInt(mArrExpandData.get(groupPosition).parentCode), mArrExpandData.get(groupPosition).childCount, writePacket);
                            } else {
                                Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_update_auth_info), Toast.LENGTH_SHORT);
                            }
                        } catch (NullPointerException ne) {
                            Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
                        } catch (IndexOutOfBoundsException ie) {
                            Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
                        }

                    }
                });
            }
        } catch (NullPointerException ne) {
            Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
        } catch (IndexOutOfBoundsException ie) {
            Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }

        return customView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Positions double as ids, so ids are not stable across data changes.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; all interaction goes through the listeners set on the
        // status and edit views.
        return false;
    }

    /**
     * Paints one on/off label: a cPosition of -1 reads the group's parentFlag, anything else reads
     * that child's flag.
     */
    private void setViewOnOff(int gPosition, int cPosition, TextView view) {
        try {
            String scValue = "";
            if (cPosition == -1) {
                scValue = mArrExpandData.get(gPosition).parentFlag;
            } else {
                scValue = mArrExpandData.get(gPosition).childFlag[cPosition];
            }

            // Only the exact string "0" counts as off; any other value, including "1", shows as
            // on.
            if (scValue.equals("0")) {
                view.setText(mContext.getString(R.string.preferences_front_light_off));
                view.setBackgroundColor(Color.parseColor("#D9DCD5"));
            } else {
                view.setText(mContext.getString(R.string.preferences_front_light_on));
                view.setBackgroundColor(Color.parseColor("#9FE554"));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows a rename dialog seeded with the current name; a child position of -1 means the group
     * itself is renamed.
     */
    private void setNameUpdatePopuo(final int parentPosition, int childPosition, String currName) {
        final EditText iotName = new EditText(mContext);

        iotName.setText(currName);
        iotName.setInputType(InputType.TYPE_CLASS_TEXT);
        iotName.setSingleLine(true);
        // Names are capped at 16 characters as they are typed.
        iotName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        FrameLayout container = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 40dp is converted to pixels for the current screen, e.g. 80 pixels at a display density
        // of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        iotName.setLayoutParams(params);
        container.addView(iotName);

        iotName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Showing the keyboard is posted to the view's queue so it runs after the focus
                // change has been handled.
                iotName.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                        inputMethodManager.showSoftInput(iotName, 1);
                    }
                });
            }
        });
        // Requesting focus here fires the listener above, so the keyboard opens together with the
        // dialog.
        iotName.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                // 제목
                .setIcon(R.drawable.bottom_unit_edit)
                .setTitle(mContext.getString(R.string.ebell_iot_name_title))
                // 내용 공간
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty name only shows a hint toast; the dialog still closes and
                        // nothing is sent.
                        if (iotName.getText().toString().equals("")) {
                            Utility.showToast(mContext, Gravity.CENTER, mContext.getString(R.string.ebell_iot_name_title_info), Toast.LENGTH_SHORT);
                        } else {
                            // These control fields are written by both the rename dialog and
                            // status taps, but name replies do not read them back; only
                            // nameGroupIndex is taken from controlGroupIndex.
                            controlVaue = iotName.getText().toString();
                            controlGroupIndex = parentPosition;
                            controlChildIndex = childPosition;

                            // The device numbers children from 1 and uses 0 for the group.
                            // Example: child position 2 becomes index 3, and a group rename
                            // becomes 0.
                            int cindex = 0;
                            if (controlChildIndex != -1) {
                                cindex = controlChildIndex + 1;
                            }
                            // The group is addressed by its parsed parentCode, not by its list
                            // position; a code that does not parse throws inside this dialog
                            // callback.
                            setWespIotUpdateName(Integer.parseInt(mArrExpandData.get(parentPosition).parentCode), cindex, iotName.getText().toString());
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; setCancelable(false) makes the buttons the
                    // only way out.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false);

        // Create the Alert dialog
        AlertDialog dialog = builder.create();
        // show() returns at once; the name is sent only from the OK button callback.
        dialog.show();
    }

    /**
     * Runs on a status success reply and copies the pending change into the model, then repaints.
     */
    private void setSwitchViewUpdate() {
        try {
            // -1 means a whole-group switch: parentFlag and every child flag take the pending
            // values.
            if (controlChildIndex == -1) {
                mArrExpandData.get(controlGroupIndex).parentFlag = controlVaue;
                mArrExpandData.get(controlGroupIndex).childFlag = controlChildFlag;
            } else {
                mArrExpandData.get(controlGroupIndex).childFlag = controlChildFlag;
                int offCnt = 0;
                int onCnt = 0;
                // Counts on and off entries over the first childCount flags to derive the group
                // flag.
                for (int looptot = 0; looptot < mArrExpandData.get(controlGroupIndex).childCount; looptot++) {
                    if (mArrExpandData.get(controlGroupIndex).childFlag[looptot].equals("0")) {
                        offCnt++;
                    } else {
                        onCnt++;
                    }
                }
                // Example: {"0","1","0"} gives onCnt 1 so the group becomes "1"; {"0","0"} gives
                // onCnt 0 and offCnt 2 so it stays "0". With zero children both counts are 0, and
                // the group ends as "1".
                if (onCnt == 0) {
                    mArrExpandData.get(controlGroupIndex).parentFlag = "0";
                }
                // 스위치 중 1개라도 ON일 경우 ON모드로 변경
                if ((offCnt == 0) || (onCnt > 0)) {
                    mArrExpandData.get(controlGroupIndex).parentFlag = "1";
                }
            }

            // Repaints the label that was tapped; notifyDataSetChanged then rebinds every visible
            // row from the updated model.
            setViewOnOff(controlGroupIndex, controlChildIndex, controlView);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Applies a confirmed rename to the group name when childIndex is -1, and to one child
     * name otherwise.
     */
    private void setNameViewUpdate(int groupIndex, int childIndex, String name) {
        try {
            if (childIndex == -1) {
                mArrExpandData.get(groupIndex).parentName = name;
            } else {
                mArrExpandData.get(groupIndex).childName[childIndex] = name;
            }

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Sends a full flag set for one group on a new thread and reports STATUS_SUCCESS or
     * STATUS_FAIL to the handler; gIndex is the group's parsed parentCode.
     */
    private void setWespIotStatus(final int gIndex, final int cCount, final String wPacket) {
        try {
            Thread T = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // A new connection is made for each request from the public dvr_* fields,
                        // which must already hold the device's address, credentials and TLS
                        // setting.
                        JWespWebEyeConfigControl wespwebEyeConfigControl = new JWespWebEyeConfigControl(dvr_id, dvr_pw, dvr_ip, dvr_port, dvr_istls);

                        // A false return from loginevent ends the request with STATUS_FAIL.
                        if (!wespwebEyeConfigControl.loginevent(0, dvr_serial)) {
                            Message message = Message.obtain(handler, STATUS_FAIL);
                            handler.sendMessage(message);
                            return;
                        }

                        // The category id, group code and child count are each narrowed to a byte;
                        // the flag string is turned into bytes by Utility before sending.
                        boolean result = wespwebEyeConfigControl.setIotControllerRegistration((byte) mControlCategoryId, (byte) gIndex, (byte) cCount, Utility.binaryStringToByte(wPacket));

                        // The success message carries no target; the handler applies it through
                        // the control* fields.
                        Message message = Message.obtain(handler, (result ? STATUS_SUCCESS : STATUS_FAIL));
                        handler.sendMessage(message);

                        // The connection is closed only after the result has been queued, so the
                        // reply is not held up by the disconnect.
                        wespwebEyeConfigControl.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during the request is reported as STATUS_FAIL, so the user
                        // always sees a toast.
                        handler.sendMessage(Message.obtain(handler, STATUS_FAIL));
                    }
                }
            });
            // The caller returns at once; the result reaches the handler later.
            T.start();
        } catch (IndexOutOfBoundsException ie) {
            // These catches only cover creating and starting the thread; errors inside run() are
            // handled there.
            ie.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Sends a new name for one group (cIndex 0) or one child (cIndex 1 and up) on a new thread and
     * reports the result to the handler.
     */
    private void setWespIotUpdateName(final int gIndex, final int cIndex, final String strName) {
        // The group position is read now, on the calling thread, so later taps that change
        // controlGroupIndex cannot redirect this reply.
        final int nameGroupIndex = controlGroupIndex;
        try {
            Thread T = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JWespWebEyeConfigControl wespwebEyeConfigControl = new JWespWebEyeConfigControl(dvr_id, dvr_pw, dvr_ip, dvr_port, dvr_istls);

                        if (!wespwebEyeConfigControl.loginevent(0, dvr_serial)) {
                            Message message = Message.obtain(handler, UPDATE_NAME_FAIL);
                            handler.sendMessage(message);
                            return;
                        }

                        // gIndex is the group's parentCode, while nameGroupIndex is its list
                        // position; the device is addressed by code and the model by position.
                        boolean result = wespwebEyeConfigControl.setIotControllerNameRegistration((byte) mControlCategoryId, (byte) gIndex, (byte) cIndex, strName);
                        // cIndex - 1 turns the device child index back into a list position, e.g.
                        // 0 gives -1 for the group and 3 gives child position 2, matching what
                        // setNameViewUpdate expects.
                        Message message = Message.obtain(handler, (result ? UPDATE_NAME_SUCCESS : UPDATE_NAME_FAIL), nameGroupIndex, cIndex - 1, strName);
                        handler.sendMessage(message);

                        // The connection is closed after the result message has been queued.
                        wespwebEyeConfigControl.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during the rename is reported as UPDATE_NAME_FAIL with no
                        // target.
                        handler.sendMessage(Message.obtain(handler, UPDATE_NAME_FAIL));
                    }
                }
            });
            // The caller returns at once; the rename result arrives later through the handler.
            T.start();
        } catch (IndexOutOfBoundsException ie) {
            // These catches only cover creating and starting the thread; errors inside run() are
            // handled there.
            ie.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, ie.toString(), Toast.LENGTH_SHORT);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, ne.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(mContext, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 그룹 뷰의 홀더
     */
    private class ParentViewHolder {
        /**
         * The Maintext.
         */
        public TextView maintext;
        /**
         * The Status.
         */
        public TextView status;

        /**
         * The Text update.
         */
        public ImageView textUpdate;
    }

    /**
     * 하위 뷰 홀더
     */
    private class ChildViewHolder {
        /**
         * The Maintext.
         */
        public TextView maintext;

        /**
         * The Status.
         */
        public TextView status;

        /**
         * The Text update.
         */
        public ImageView textUpdate;
    }

    /**
     * Caches the views of the temperature group layout used when mControlCategoryId is 0x03,
     * including the row container that takes the selection background.
     */
    private class ParentViewTempHolder {
        /**
         * The Maintext.
         */
        public TextView maintext;

        /**
         * The Temptext.
         */
        public TextView temptext;

        /**
         * The Humtext.
         */
        public TextView humtext;

        /**
         * The Text update.
         */
        public ImageView textUpdate;

        /**
         * The Layout parent temp.
         */
        public LinearLayout layoutParentTemp;
    }

}
