/*
 * Shows the stored event notifications as a list and names each row after the registered unit that
 * sent it. The user can filter, select and delete rows, archive one, or open a live or playback
 * screen for its unit. Loading happens in two stages: onCreate only wires the views and registers
 * the instance in mInterface, and a later ENUM_RequestStart message runs processPostCreate, which
 * fills arrUnitData before GetEventListDB fills arrEventData and installs the adapter.
 * arrEventData is the adapter's own backing list, so each reload clears and refills it in place
 * and then notifies the adapter. Discovery callbacks update arrUnitData, setting bFind and
 * appending sub-units (win_dvr 2) under their parent, and ClickUnit reads both lists to resolve a
 * tapped row to a unit.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Playback_Single;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Single;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

/**
 * Implements DiscoveryInterface, so discovery and sub-unit requests report back through FindUnit,
 * FindUnitList, FindSubUnitSerialList and FindSubUnitList. The login and PTZ callbacks are left
 * empty.
 */
public class ActNotiList extends Activity implements DiscoveryInterface
{
	/**
	 * These are the what values understood by the static handler: ENUM_RequestRefresh reloads the
	 * event list of the registered instance, and ENUM_RequestStart runs its first data load.
	 */
	public static final int ENUM_RequestRefresh = 1001;
	public static final int ENUM_RequestStart   = 1002;

	private static final String TAG = "Webeye_ActNotiList";
	
	/**
	 * The same list object is handed to EfficientAdapter, so clearing or adding here changes what
	 * the adapter reports. Each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<EventInfo> arrEventData			    = new ArrayList<EventInfo>();
	/**
	 * Holds units read from the unit database plus the sub-units appended by FindSubUnitList.
	 * getUnitName searches it for row titles, and GetSelectedUnit and ChkConnection search it for
	 * the unit behind a tapped event.
	 */
	private ArrayList<unitData> arrUnitData			    	= new ArrayList<unitData>();	
	
	private ArchiveDbAdapter myArchiveDB					= null;
	/**
	 * Created in GetEventListDB. It stays null until then, which is how RefreshNotiList detects
	 * that the first load has not happened yet. It is opened and closed around each use rather
	 * than held open.
	 */
	private NotiDbAdapter myDB								= null;
	private UnitDbAdapter myUnitDB							= null;
	
	protected ListView listView;
	
	/**
	 * Used as the Context and Activity inside the anonymous listeners, where this would refer to
	 * the listener instead.
	 */
	protected ActNotiList mypoint				  		 	= this;
	
	private EfficientAdapter List_ar			 			= null;
	
	/**
	 * Holds the unit resolved by the last ClickUnit. The menu handlers read it, and
	 * FindSubUnitList overwrites its RDS auth fields when a refreshed sub-unit list arrives.
	 */
	private unitData clickSelectedUnit       				= null;
	
	private TextView txttitle								= null;
	private TextView txtListCount						 	= null;
	private LinearLayout layoutChk							= null;
	private CheckBox chkAllCheck							= null;
	private TextView txtCancel							 	= null;
	
	/**
	 * In all-rows mode (bLongClick false) getView ticks every row's checkbox to this value.
	 */
	private boolean bSelectAllCheckd						= false;
	/**
	 * When true, getView ticks each row from its own entry in mylistChkData. When false, every row
	 * follows bSelectAllCheckd.
	 */
	private boolean bLongClick							 	= false;
	
	/**
	 * Holds the selected rows keyed by the event's time and channel strings rather than by list
	 * position, so a selection still matches its event after a reload changes positions.
	 */
	private ArrayList<chkData> mylistChkData			 	= new ArrayList<chkData>();
	
	/**
	 * A MyHandler instance. Any message it receives dismisses the progress dialog, whatever its
	 * what value.
	 */
	Handler Progresshandler	= null;
	
	BackPressCloseHandler   backPressHandler;

	private Dialog			mDialog							= null;
	private static long 	progress_show_time				= 0;      
	/**
	 * Static, so the flag is shared by every instance of this activity. It stops ShowProgress from
	 * calling show() on a dialog that is already showing.
	 */
	private static boolean 	progressing					 	= false;
	
	ImageButton btn_refresh;

	/**
	 * Builds the dialog lazily, because handleMessage sets mDialog to null after dismissing it, so
	 * each show after a hide gets a fresh dialog. Repeated calls while the dialog is up only
	 * update progress_show_time.
	 */
	synchronized public void ShowProgress()
	{
		if ( mDialog == null)
		{
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		if ( progressing == false )
		{
	   		synchronized ( mDialog )
			{
				mDialog.show();
				progressing = true;
			}
	   	}
		progress_show_time = System.currentTimeMillis();
	}

	/**
	 * Posts what = -1 with a 1000 ms delay, so the dialog stays up for at least one second after
	 * this call even when the work before it finished at once, as with the refresh button.
	 */
	public void HideProgress()
	{
		Progresshandler.sendEmptyMessageDelayed( -1, 1000 );
	}
	
	/**
	 * Ignores the message contents. It dismisses and drops the dialog only when both the dialog
	 * and the progressing flag say it is showing.
	 */
	private void handleMessage(Message msg) {
		if ( mDialog != null )
		{
			if ( progressing == true )
		   	{
				synchronized( mDialog )
				{
					mDialog.dismiss();
					mDialog = null;
					progressing = false;
				}
		   	}
		}
	}

	/**
	 * Rebuilds arrUnitData from the unit table. Columns are read by fixed index (0 dbId through 18
	 * bProtocol), and the numeric columns go through Integer.parseInt. A null or non-numeric value
	 * throws and ends the loop through the catch, which leaves the units read so far in the list
	 * and closes the database.
	 */
	private void GetUnitListDB()
	{
		try
		{
			myUnitDB = new UnitDbAdapter(this); 
			myUnitDB.open();
			
			Cursor cursor = myUnitDB.fetchAllNotes();
			
			// Clearing first makes a second call, such as from onDialogSelected, replace the units
			// instead of appending duplicates.
			arrUnitData.clear();
			
			cursor.moveToFirst();
			
			while(! cursor.isAfterLast())
			{
				unitData temp = new unitData();
				temp.dbId = cursor.getString(0);
				temp.str_ip = cursor.getString(1);
				temp.str_alias = cursor.getString(2);
				temp.num_port = Integer.parseInt(cursor.getString(3));
				temp.str_id = cursor.getString(4);
				temp.str_pw = cursor.getString(5);
				temp.str_model = cursor.getString(6);
				
				// Every unit starts with four 255 entries. The second entry becomes 0x10 only for
				// models containing one of three substrings, and ClickUnit reads that slot to
				// decide whether the row menu offers Playback.
				temp.magic = new short[]{255, 255, 255, 255}.clone();

				if( temp.str_model != null
					&&
					(
						temp.str_model.contains("N1080")
						||
						temp.str_model.contains("G1080")
						||
						temp.str_model.contains("C1080")
					)
				  )
				{
					temp.magic[1] = 0x10;
				}
				
				temp.str_name = cursor.getString(7);
				temp.str_serial = cursor.getString(8);
				temp.cnt_channel = Integer.parseInt(cursor.getString(9));
				temp.wrs_server = cursor.getString(10);
				temp.wrs_group = cursor.getString(11);
				temp.discovery_type = cursor.getString(12);
				temp.win_dvr = Integer.parseInt(cursor.getString(13));
				temp.Expand = Integer.parseInt(cursor.getString(14));
				temp.NotiReceive = Integer.parseInt(cursor.getString(15));
				temp.fw_ver = cursor.getString(16);
				temp.mac = cursor.getString(17);
				temp.bProtocol = Boolean.parseBoolean(cursor.getString(18));
				// Each loaded unit starts as found (1). ChkConnection therefore treats it as
				// reachable until a discovery callback writes another value.
				temp.bFind = 1;
				
				arrUnitData.add(temp);
				
				// Units with win_dvr 1 ask for their sub-unit list. The answer arrives later
				// through FindSubUnitSerialList and FindSubUnitList, which append the sub-units to
				// arrUnitData.
				if ( temp.win_dvr == 1 )
				{
					GetUnitListNetCtrl getconn = new GetUnitListNetCtrl(temp, this);
					getconn.GetUnitList();
				}
				else
				{
					Log.w("NotiList", "none...");
				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
			myUnitDB.close();
		}
		catch(NullPointerException npe)
		{
			if ( myUnitDB != null )
            {
				myUnitDB.close();
            }
		}
		catch(Exception e)
		{
			if ( myUnitDB != null )
            {
				myUnitDB.close();
            }			
		}
	}
	
	/**
	 * Loads every notification into arrEventData and then installs a new adapter over that list.
	 * createDB is called on both the notification and archive databases before any reading. Column
	 * 0 is the notification id and columns 1 to 10 fill ip through channel_name. The filter,
	 * RefreshNotiList and Keep paths repeat this same mapping.
	 */
	private void GetEventListDB()
	{
		myArchiveDB = new ArchiveDbAdapter(this); 
		myDB = new NotiDbAdapter(this); 
		
		arrEventData.clear();
		
		myDB.open();
		myDB.createDB();
		
		myArchiveDB.open();
		myArchiveDB.createDB();
		
		Cursor cursor = myDB.fetchAllNotes();
		cursor.moveToFirst();
		
		while(! cursor.isAfterLast())
		{
			EventInfo temp = new EventInfo();
			temp.ip = cursor.getString(1);
			temp.port = cursor.getString(2);
			temp.id = cursor.getString(3);
			temp.password = cursor.getString(4);
			temp.serial = cursor.getString(5);
			temp.channel = cursor.getString(6);
			temp.time = cursor.getString(7);
			temp.code = cursor.getString(8);
			temp.first_check = cursor.getString(9);
			temp.channel_name = cursor.getString(10);
			temp.notiID	= cursor.getString(0);
			
			arrEventData.add(temp);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		myDB.close();
		myArchiveDB.close();
				
		// Replaces any earlier adapter. Because the new one shares arrEventData, later reloads
		// only need notifyDataSetChanged, not a new adapter.
		List_ar = new EfficientAdapter(this, arrEventData);
		listView.setAdapter(List_ar);
	}	

	/**
	 * Bound to the main looper and static, so any code can post to it. It acts only on the
	 * instance currently stored in mInterface, and messages arriving while none is registered are
	 * dropped.
	 */
	public static Handler handler = new Handler( Looper.getMainLooper() )
	{
		@Override
		public void handleMessage(Message axMsg)
		{
			switch ( axMsg.what )
			{				
				case ENUM_RequestStart :
					if ( mInterface != null )
					{
						mInterface.processPostCreate();
					}
					break;
				case ENUM_RequestRefresh:
					if ( mInterface != null )
					{
						mInterface.RefreshNotiList();
					}
					break;
			}
		}
	};

	/**
	 * Set in onCreate. onDestroy clears it only while it still points at the instance being
	 * destroyed, so an older instance's destroy cannot unregister a newer one.
	 */
	private static ActNotiList mInterface = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // Registering here is what lets a later ENUM_RequestStart reach this instance. onCreate
	    // itself loads no data.
	    mInterface = this;
	    
	    Progresshandler = new MyHandler(this);
	    
	    backPressHandler = new BackPressCloseHandler(this);
	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.noti_list);
	    
	    listView = (ListView) findViewById(R.id.list);
	    
	    ImageButton btn_Archive = (ImageButton)mypoint.findViewById(R.id.btn_archive);
	    btn_Archive.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mypoint, ActArchiveList.class);
				
				intent.setPackage(Utility.webEyePackageName( getApplicationContext() ) );
				
				startActivity(intent);
				
			}
        });
	    
	    // Opens a filter dialog in which two radio buttons switch the list between group
	    // categories and notification categories. The list starts on the notification categories.
	    // Tapping an entry only records its position in selectedFilter, and the query runs when
	    // the Find button is pressed.
	    ImageButton btn_filter = (ImageButton)mypoint.findViewById(R.id.btn_bottom3);
	    btn_filter.setOnClickListener(new Button.OnClickListener()
	    {
			ListView listSearch;
			
			RadioButton rg_btn1;
			RadioButton rg_btn2;
			
			ArrayAdapter<?>[] adapter_array;
			
			@Override
			public void onClick(View v) 
			{
				try
				{
				    View dialogViewFilter = null;
					
					Utility.this_pkname.equals("WG_KPS");
					
					dialogViewFilter = mypoint.getLayoutInflater().inflate(R.layout.noti_search_custom_rario, null);
					rg_btn1 = (RadioButton) dialogViewFilter.findViewById(R.id.rg_btn1);
			    	rg_btn2 = (RadioButton) dialogViewFilter.findViewById(R.id.rg_btn2);
					
					listSearch = (ListView) dialogViewFilter.findViewById(R.id.listSearch);
					
					TextView titleview = new TextView(mypoint);
					String str_title = mypoint.getString(R.string.noti_filter);
					titleview.setText(str_title);
					titleview.setPadding( 10, 40, 10, 40);
					titleview.setGravity(Gravity.LEFT);
					titleview.setTextSize(18);
					
					ArrayAdapter<?>	adapterCategoryGroup = ArrayAdapter.createFromResource(mypoint, R.array.categorytype, android.R.layout.simple_list_item_1);				
					ArrayAdapter<?>	adapterCategory = ArrayAdapter.createFromResource(mypoint, R.array.categorytype_noti, android.R.layout.simple_list_item_1);
					
					adapter_array = new ArrayAdapter<?>[2];
					adapter_array[0] = adapterCategoryGroup;
					adapter_array[1] = adapterCategory;
					
					listSearch.setAdapter(adapter_array[1]);
					
					rg_btn1.setOnClickListener(new View.OnClickListener() 
			        {		
								@Override
								public void onClick(View v) 
								{
									adapter_array[0].notifyDataSetChanged();
									listSearch.setAdapter(adapter_array[0]);
								}
			        });

					rg_btn2.setOnClickListener(new View.OnClickListener() 
			        {
			        			@Override
			        			public void onClick(View v) 
			        			{
			        				adapter_array[1].notifyDataSetChanged();
									listSearch.setAdapter(adapter_array[1]);
			        			}
			        });
					
					listSearch.setOnItemClickListener(new OnItemClickListener() 
					{
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
						{
							// selectedFilter is an activity field that is never reset, so a
							// position picked in an earlier filter dialog stays in effect in later
							// ones.
							selectedFilter = position;
						}
					});

					AlertDialog.Builder dlgF = new AlertDialog.Builder(mypoint);
					// The positive button carries the cancel label and only dismisses. The
					// negative button carries the Find label and runs the query.
					dlgF.setIcon(null)
					.setPositiveButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					})
					
					.setNegativeButton(R.string.Find, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							
							// With selectedFilter still -1 (nothing picked yet), Find only closes
							// the dialog.
							if ( selectedFilter >= 0 )
							{

								Cursor cursor = null;
								
								myDB.open();
								
								arrEventData.clear();
								
								// rg_btn2 queries by notification category and rg_btn1 by category
								// group. Both use selectedFilter as the index into the list shown
								// at the time of the tap.
								if (rg_btn2.isChecked()) 
								{
								
									cursor = myDB.fetchNotesWithFilter(selectedFilter);
								
								} 
								else if (rg_btn1.isChecked()) 
								{
									cursor = myDB.fetchNotesWithFilterGroup(selectedFilter);
								
								}
								
								cursor.moveToFirst();
								
								while(! cursor.isAfterLast())
								{
									EventInfo temp = new EventInfo();
									temp.ip = cursor.getString(1);
									temp.port = cursor.getString(2);
									temp.id = cursor.getString(3);
									temp.password = cursor.getString(4);
									temp.serial = cursor.getString(5);
									temp.channel = cursor.getString(6);
									temp.time = cursor.getString(7);
									temp.code = cursor.getString(8);
									temp.first_check = cursor.getString(9);
									temp.channel_name = cursor.getString(10);
									temp.notiID	= cursor.getString(0);
									
									arrEventData.add(temp);
									
									cursor.moveToNext();
								}
								cursor.close();
								myDB.close();
								
								List_ar.dummychecker(0);
								List_ar.notifyDataSetChanged();
								
								// The count is shown against a fixed 300, for example "42/300"
								// after a filter returns 42 rows.
								txtListCount.setText(List_ar.getCount() + "/300");
								
    							// Leaves selection mode, because the filtered rows replace the
    							// ones that may have been ticked.
    							if ( chkAllCheck != null )
    							{
    								chkAllCheck.setChecked(false);
    							}
    							
    							if ( layoutChk != null )
    							{
    								layoutChk.setVisibility(View.INVISIBLE);
    							}
							}
							
							dialog.dismiss();
						}
					})
					.setView(dialogViewFilter)
					.setCustomTitle(titleview);
					
					AlertDialog dilagF = dlgF.create();	
					dilagF.show();
			        
			        Rect displayRectangle = new Rect();
			        Window window = mypoint.getWindow();
			        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			        dilagF.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.height() * 0.7f));
			        
				}
				catch(InflateException ie)
				{
					ie.printStackTrace();
				}
				catch(NullPointerException npe)
				{
					npe.printStackTrace();
				}
				catch(IndexOutOfBoundsException oobe)
				{
					oobe.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
        });
	    
	    // This button works in stages. With rows present, the first press shows the checkbox bar
	    // and switches to per-row selection. A later press with nothing ticked shows a toast, with
	    // the all-check box ticked it goes to deleteAll, and otherwise it asks for confirmation
	    // before deleting each ticked row. With no rows it does nothing.
	    ImageButton btn_delectall = (ImageButton)mypoint.findViewById(R.id.btn_listClear);
	    btn_delectall.setOnClickListener(new Button.OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					if ( arrEventData.size() > 0)
					{
    					if ( layoutChk.getVisibility() == View.INVISIBLE )
    					{
    						layoutChk.setVisibility(View.VISIBLE);
    						bSelectAllCheckd = false;
    						bLongClick = true;
    						chkAllCheck.setChecked(bSelectAllCheckd);
    						List_ar.notifyDataSetChanged();
    						return;
    					}
    					else if( chkAllCheck.isChecked() == false && mylistChkData != null && mylistChkData.size() == 0 )
    					{
    						Toast.makeText(getApplicationContext(), R.string.msg_delete_noti_nodata, Toast.LENGTH_SHORT).show();
    						return;
    					}
					
						if ( chkAllCheck.isChecked() == true )
						{
							deleteAll();
							return;
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
							
							alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									// For each event, look for a selection entry with the same
									// time and channel, delete that notification by id, and remove
									// the entry so it is not matched again. arrEventData itself is
									// not changed inside the loop, so index i stays valid for
									// deleteNotRegUnit. For example, events [A, B, C] with B and C
									// ticked delete B at i = 1 and C at i = 2.
									for(int i=0; i<arrEventData.size(); i++)
									{
										if ( mylistChkData.size() > 0)
										{
											for(int j=0; j<mylistChkData.size(); j++)
											{
												if ( arrEventData.get(i).time.equals(mylistChkData.get(j).time) && arrEventData.get(i).channel.equals(mylistChkData.get(j).channel) )
												{
													deleteNotRegUnit(i);
													mylistChkData.remove(j);
													break;
												}
											}
										}
									}
									
									// Keeps per-row mode and the visible bar, then reloads the
									// list so the deleted rows disappear.
									bLongClick = true;
									RefreshNotiList();
								}
							});
							
							alert.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							
							alert.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							alert.show();
							
						}
					}
					
				}
				catch(NullPointerException npe)
				{
					npe.printStackTrace();
				}
				catch(ArrayIndexOutOfBoundsException aioobe)
				{
					aioobe.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				
			}
	    });
	    
	    btn_refresh = (ImageButton)mypoint.findViewById(R.id.btn_refresh);
	    btn_refresh.setOnClickListener(new Button.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// RefreshNotiList runs synchronously here, so HideProgress's one-second delay is
				// what keeps the dialog visible.
				ShowProgress();
				RefreshNotiList();
				
				HideProgress();
				
				chkAllCheck.setChecked(false);
				layoutChk.setVisibility(View.INVISIBLE);
								
			}
	    });
	    
	    txttitle = (TextView) findViewById(R.id.txttitle);
	    
	    txtListCount = (TextView) findViewById(R.id.txtListCount);

	    
	    layoutChk = (LinearLayout) findViewById(R.id.layoutChk);
	    
	    layoutChk.setVisibility(View.INVISIBLE);
	    
	    chkAllCheck = (CheckBox) findViewById(R.id.chkAllCheck);
	    
	    // Switches to all-rows mode. On the next redraw getView ticks every row and fills
	    // mylistChkData with one entry per event, or empties it when the box was unticked.
	    chkAllCheck.setOnClickListener(new Button.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if ( chkAllCheck.isChecked() == true )
				{	
					bSelectAllCheckd = true;
				}
				else
				{
					bSelectAllCheckd = false;
				}
				bLongClick = false;
				
				List_ar.notifyDataSetChanged();
			}
	     });
	    
	    // Leaves selection mode. Hiding layoutChk also makes getView clear mylistChkData on the
	    // next redraw.
	    txtCancel = (TextView)findViewById(R.id.txtCancel);
	    txtCancel.setOnClickListener(new TextView.OnClickListener()
	    {
			@Override
			public void onClick(View arg0) 
			{
				bSelectAllCheckd = false;
				chkAllCheck.setChecked(bSelectAllCheckd);
				layoutChk.setVisibility(View.INVISIBLE);
				bLongClick = false;
				
				List_ar.notifyDataSetChanged();
			}
	    });
	    
	    
	    if ( Utility.this_pkname.equals("WG_KPS") )
	    {
	    	txttitle.setText(getString(R.string.kps_title_section2));
	    }
	}
	
	/**
	 * Units are loaded before events, so the adapter's first getView calls can find aliases in
	 * arrUnitData.
	 */
	private void processPostCreate()
	{			
		GetUnitListDB();
		
		GetEventListDB();
	}
	
	/**
	 * Holds the position picked in the filter dialog's list. -1 means nothing has been picked yet.
	 */
	private int selectedFilter = -1;
	
	/**
	 * Reloads all notifications, with no filter, into the shared list and updates the count. It
	 * does nothing until GetEventListDB has created myDB, and any exception or OutOfMemoryError is
	 * swallowed, which can leave the list partly filled.
	 */
	public void RefreshNotiList()
	{
		try
		{
			if (myDB != null)
			{
					myDB.open();

					arrEventData.clear();

					Cursor cursor = myDB.fetchAllNotes();
					cursor.moveToFirst();

					while (!cursor.isAfterLast())
					{
						EventInfo temp = new EventInfo();
						temp.ip = cursor.getString(1);
						temp.port = cursor.getString(2);
						temp.id = cursor.getString(3);
						temp.password = cursor.getString(4);
						temp.serial = cursor.getString(5);
						temp.channel = cursor.getString(6);
						temp.time = cursor.getString(7);
						temp.code = cursor.getString(8);
						temp.first_check = cursor.getString(9);
						temp.channel_name = cursor.getString(10);
						temp.notiID = cursor.getString(0);

						arrEventData.add(temp);

						cursor.moveToNext();
					}

					if (cursor != null && !cursor.isClosed())
						cursor.close();

					myDB.close();

					List_ar.dummychecker(0);

					List_ar.notifyDataSetChanged();

					txtListCount.setText(List_ar.getCount() + "/300");
					
			}
		}
		catch(OutOfMemoryError e)
		{
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * The Runnable is wrapped in a Thread but passed to runOnUiThread, which calls its run()
	 * directly on the UI thread (at once when already there), so no new thread is started. It
	 * leaves selection mode and reloads. Before the first load RefreshNotiList does nothing
	 * because myDB is still null.
	 */
	@Override
	protected void onResume()
	{
		Thread thread = new Thread(new Runnable()
		{			
			@Override
			public void run() 
			{
				try
				{
					if ( layoutChk.getVisibility() == View.VISIBLE )
					{
						chkAllCheck.setChecked(false);
						layoutChk.setVisibility(View.INVISIBLE);
					}
				}
				catch(Exception e)
				{
				
				}

				RefreshNotiList();
			}
		});

		runOnUiThread(thread);
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
        super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if ( mInterface == this )
			mInterface = null;
		super.onDestroy();
	}
	
	/**
	 * Handing off without calling super means the activity closes only when BackPressCloseHandler
	 * decides it should.
	 */
	@Override
	public void onBackPressed()
	{
		backPressHandler.onBackPressed();
	}
	
	/**
	 * Draws one row per EventInfo of arrEventData. getItem returns the position itself, not the
	 * event. Click, long-click and checkbox listeners are shared by every row and find their row
	 * through the position stored in each view's tag.
	 */
	private class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		private ArrayList<EventInfo> mylist = null;
		
		private int dummy = 0;
		
		public EfficientAdapter(Context context, ArrayList<EventInfo> _mylist) 
		{
			mInflater = LayoutInflater.from(context);
			mylist = _mylist;
		}

		public void dummychecker(int arg) 
		{
			dummy = arg;
		}
		
		public int getCount() 
		{
			return mylist.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

        public long getItemId(int position)
        {
            return position;
        }

		/**
		 * Reuses the ViewHolder kept in convertView's tag when a row view is recycled. The title
		 * comes from getUnitName by serial and by IP, and the body from the time, channel name and
		 * event code. The checkbox is synced to the selection state, and this drawing pass is also
		 * where mylistChkData is rebuilt or cleared.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.list_item_2text, null);
				holder = new ViewHolder();
				
				holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
				holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
				holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
				holder.subLayout2 = (LinearLayout) convertView.findViewById(R.id.subLayout2);
				holder.subLayout3 = (LinearLayout) convertView.findViewById(R.id.subLayout3);
				
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			String Maintext = null;
			String BodyTxt = new String();
			String unitAlias = null;
			String ipAlias = null;
		
			unitAlias = getUnitName(mylist.get(position).serial, 2, arrUnitData);
			ipAlias = getUnitName(mylist.get(position).ip, 1, arrUnitData);
			
			// getUnitName returns null only when a matching unit has a null alias. A serial alias
			// that is a real name wins, then an IP alias. When both lookups give the
			// not-registered text, the two strings are joined. For example, serial gives the
			// not-registered text and IP gives "Lobby", so the title is "Lobby".
			if ( unitAlias == null && ipAlias == null)
			{
				if ( Utility.this_pkname.equals("WG_KPS") )
					Maintext = getString(R.string.kps_InvalidUnit);
				else
					Maintext = getString(R.string.InvalidUnit);
			}
			else if ( unitAlias == null || unitAlias.equals(getString(R.string.msg_not_registered_unit)) )
			{
				if ( ipAlias == null || ipAlias.equals(getString(R.string.msg_not_registered_unit)) )
				{
					if ( unitAlias == null )
						unitAlias = "";
					
					if ( ipAlias == null )
						ipAlias = "";
					
					Maintext = unitAlias + ipAlias;
				}
				else
				{
					Maintext = ipAlias;
				}
			}
			else
			{
				Maintext = unitAlias;
			}

			holder.maintext.setText(Maintext);
					
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// The stored time is whole seconds since the epoch, read with Long.parseLong, so it
			// must be integer text. For example, "90" becomes 90000 ms.
			Date unirPontDate = new Date(Long.parseLong(mylist.get(position).time) * 1000L);
			String createDatetime = df.format(unirPontDate);
			
			EventTranslator trans = new EventTranslator();
			trans.setContext(getApplicationContext());
			
			// Four body formats are used. With a channel name, codes 902, 903, 904 and 906 show a
			// fixed prefix and the channel number in parentheses, 901 shows only the translated
			// text, and any other code shows the channel name in parentheses. Without a channel
			// name only the time and translated text appear.
			if(mylist.get(position).channel_name != null && !mylist.get(position).channel_name.equals(""))
			{
				if(Integer.parseInt(mylist.get(position).code) != 903 && Integer.parseInt(mylist.get(position).code) != 904 &&Integer.parseInt(mylist.get(position).code) != 902 &&Integer.parseInt(mylist.get(position).code) != 906)
				{
					if(Integer.parseInt(mylist.get(position).code)== 901)
					{
						BodyTxt = createDatetime + " : " + trans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
					}
					else
					{
						BodyTxt = createDatetime + " :  " + "" + "(" + mylist.get(position).channel_name + ") " + trans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
					}
				}
				else
				{
					BodyTxt = createDatetime + " :  " + "" + "(\ubc88\ud638" + mylist.get(position).channel + ") " + trans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
					
				}
			}
			else
			{
				BodyTxt = createDatetime + " : " + trans.translate(Integer.parseInt(mylist.get(position).code), Integer.parseInt(mylist.get(position).channel));
			}
			
			// The checkbox is shown only while the selection bar is visible. In per-row mode a row
			// is ticked only when an entry with the same time and channel exists in mylistChkData.
			if ( layoutChk.getVisibility() == View.VISIBLE )
			{
				holder.chk.setVisibility(View.VISIBLE);
				holder.chk.setPadding(15, 0, 0, 0);
				
				if ( bLongClick == true )
				{
					if ( mylistChkData != null )
					{
						if ( mylistChkData.size() > 0)
						{
							for(int i=0; i<mylistChkData.size(); i++)
							{
								if ( mylist.get(position).time.equals(mylistChkData.get(i).time) && mylist.get(position).channel.equals(mylistChkData.get(i).channel) )
								{
									holder.chk.setChecked(mylistChkData.get(i).bCheck);
									break;
								}
								else
								{
									holder.chk.setChecked(false);
								}
							}
						}
						else
						{
							holder.chk.setChecked(false);
						}
					}
				}
				else
				{
					// In all-rows mode every drawn row rebuilds mylistChkData from the whole list
					// while the all-check box is ticked. The result is still one entry per event,
					// however many rows are drawn.
					holder.chk.setChecked(bSelectAllCheckd);
					
					if ( chkAllCheck.isChecked() == true )
					{
						if ( mylistChkData != null )
						{
							synchronized(mylistChkData)
							{
								mylistChkData.clear();
								
								for(int i=0; i<mylist.size(); i++)
								{
									chkData chkDataBuf = new chkData();
									
									chkDataBuf.time = mylist.get(i).time;
									chkDataBuf.channel = mylist.get(i).channel;
									chkDataBuf.bCheck = true;
									mylistChkData.add(chkDataBuf);
								}
							}
						}
					}
					else
					{
						if ( mylistChkData != null )
						{
							mylistChkData.clear();
						}
					}
				}
			}
			else
			{
				// With the bar hidden the checkbox is hidden and the selection is emptied, so
				// leaving selection mode takes effect on the next redraw.
				holder.chk.setChecked(false);
				holder.chk.setVisibility(View.INVISIBLE);
				
				if ( mylistChkData != null )
				{
					mylistChkData.clear();
				}
			}
			// The position stored in each tag is how the shared listeners map a tapped view back
			// to an index in mylist and arrEventData.
			holder.chk.setTag(position);
			holder.chk.setPadding(15, 50, 0, 10);
			holder.chk.setOnClickListener(m_onLvItemCheckBoxClickListener);
			
			holder.maintext.setTag(position);
			holder.maintext.setTextSize(15);
			holder.maintext.setPadding(15, 25, 0, 10);
			holder.maintext.setOnClickListener(m_onLvItemClickListener);
			holder.maintext.setOnLongClickListener(m_onLvItemLongClickListener);
			
			holder.subtext.setText(BodyTxt);
			holder.subtext.setTag(position);
			holder.subtext.setPadding(75, 0, 0, 25);
			holder.subtext.setTextColor(Color.parseColor("#666666"));
			holder.subtext.setOnClickListener(m_onLvItemClickListener);
			holder.subtext.setOnLongClickListener(m_onLvItemLongClickListener);
			
			// Rows whose first_check is "0" get the light blue background. ClickUnit sets
			// first_check to "1" after changeNotiState, so a row turns white once it has been
			// opened.
			if (0 == Integer.parseInt(mylist.get(position).first_check)) 
			{
				holder.maintext.setBackgroundColor(Color.parseColor("#CCECF5"));
				holder.subtext.setBackgroundColor(Color.parseColor("#CCECF5"));
				holder.subLayout2.setBackgroundColor(Color.parseColor("#CCECF5"));
			}
			else
			{
				holder.maintext.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.subtext.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.subLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
				
			return convertView;
		}
		
		class ViewHolder
		{
			TextView maintext;
			TextView subtext;
			
			CheckBox chk;
			
			LinearLayout subLayout2;
			LinearLayout subLayout3;
			
		}
		
		/**
		 * Opens the row menu through ClickUnit, then redraws so the row's background reflects the
		 * first_check it just changed.
		 */
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{

					final int position = (Integer) v.getTag();

					mypoint.ClickUnit(position);

					mypoint.runOnUiThread(new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							EfficientAdapter.this.notifyDataSetChanged();
						}
					}));
				}
				catch (NullPointerException npe)
				{
					npe.printStackTrace();
				}
				catch (ClassCastException cce)
				{
					cce.printStackTrace();
				}
			}
		};
		
		/**
		 * A long press enters per-row selection mode and adds the row's time and channel to
		 * mylistChkData when not already present. The all-check box is then synced: for example,
		 * with 3 rows and 2 selected a long press on the third makes 3 == 3 and ticks it.
		 */
		private View.OnLongClickListener m_onLvItemLongClickListener = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				try
				{
					layoutChk.setVisibility(View.VISIBLE);
					bSelectAllCheckd = false;
					chkAllCheck.setChecked(bSelectAllCheckd);
					bLongClick = true;
					
					final int position = (Integer) v.getTag();
					
					if ( v.getId() == R.id.maintext )
					{
						// On the title view the row's checkbox is taken as the first child of the
						// title's parent and ticked at once. A long press on the body text gets
						// its tick from the redraw instead.
						CheckBox chkBox = (CheckBox) (((ViewGroup) v.getParent()).getChildAt(0));
						chkBox.setChecked(true);
					}
					
					if ( mylistChkData != null )
					{
						if ( mylistChkData.size() == 0 )
						{
							chkData chkDataBuf = new chkData();
							
							chkDataBuf.time = mylist.get(position).time;
							chkDataBuf.channel = mylist.get(position).channel;
							chkDataBuf.bCheck = true;
							mylistChkData.add(chkDataBuf);
						}
						else 
						{
							boolean bCheck = false;
							
							for (int i = 0; i < mylistChkData.size(); i++)
							{
								if ( mylistChkData.get(i).time.equals(mylist.get(position).time) && mylistChkData.get(i).channel.equals(mylist.get(position).channel) )
								{
									bCheck = true;
									break;
								}
							}
							
							if (bCheck == false)
							{
								chkData chkDataBuf = new chkData();
								
								chkDataBuf.time = mylist.get(position).time;
								chkDataBuf.channel = mylist.get(position).channel;
								chkDataBuf.bCheck = true;
								mylistChkData.add(chkDataBuf);
							}
						}
						
						if ( mylistChkData.size() == mylist.size() )
              			{
              				chkAllCheck.setChecked(true);
              			}
              			else if ( mylistChkData.size() < mylist.size() )
              			{
              				chkAllCheck.setChecked(false);
              			}
					}
					
					mypoint.runOnUiThread(new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							EfficientAdapter.this.notifyDataSetChanged();
						}
					}));		
				}
				catch(NullPointerException npe)
				{
					npe.printStackTrace();
				}
				catch(ClassCastException cce)
				{
					cce.printStackTrace();
				}
				catch(ArrayIndexOutOfBoundsException aioobe)
				{
					aioobe.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return true;
			}
		};
		
		/**
		 * Unticking removes the first entry matching the row's time and channel, and ticking adds
		 * one when absent. The all-check box is then synced as in the long-press listener.
		 * bLongClick is left as it is, and no redraw is requested.
		 */
		private View.OnClickListener m_onLvItemCheckBoxClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					final int position = (Integer)v.getTag();
					
					if ( mylistChkData != null )
				    {
					    if ( ((CheckBox) v).isChecked() == false )
					    {
					    	for (int i = 0; i < mylistChkData.size(); i++)
							{
								if ( mylistChkData.get(i).time.equals(mylist.get(position).time) && mylistChkData.get(i).channel.equals(mylist.get(position).channel) )
								{
									mylistChkData.remove(i);
									break;
								}
							}
					    }
					    else 
					    {
					    	if ( mylistChkData.size() == 0 )
							{
								chkData chkDataBuf = new chkData();
								
								chkDataBuf.time = mylist.get(position).time;
								chkDataBuf.channel = mylist.get(position).channel;
								chkDataBuf.bCheck = ((CheckBox) v).isChecked();
								mylistChkData.add(chkDataBuf);
							}
							else 
							{
								boolean bCheck = false;
								
								for (int i = 0; i < mylistChkData.size(); i++)
								{
									if ( mylistChkData.get(i).time.equals(mylist.get(position).time) && mylistChkData.get(i).channel.equals(mylist.get(position).channel) )
									{
										bCheck = true;
										break;
									}
								}
								
								if (bCheck == false)
								{
									chkData chkDataBuf = new chkData();
									
									chkDataBuf.time = mylist.get(position).time;
									chkDataBuf.channel = mylist.get(position).channel;
									chkDataBuf.bCheck = ((CheckBox) v).isChecked();
									mylistChkData.add(chkDataBuf);
								}
							}
					    }
					    
					    if ( mylistChkData.size() == mylist.size() )
              			{
              				chkAllCheck.setChecked(true);
              			}
              			else if ( mylistChkData.size() < mylist.size() )
              			{
              				chkAllCheck.setChecked(false);
              			}
				    }
				}
				catch(NullPointerException npe)
				{
					npe.printStackTrace();
				}
				catch(ClassCastException cce)
				{
					cce.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		};
		
		
	}
	
	/**
	 * Holds the activity through a WeakReference, so a delayed hide message does not keep a
	 * finished activity from being collected. Messages that arrive after collection are dropped.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<ActNotiList> mActivity;
		
		MyHandler(ActNotiList activity)
		{
			mActivity = new WeakReference<ActNotiList>(activity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			ActNotiList activity = mActivity.get();
			if ( activity != null )
			{
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Copies bFind from a discovery result into the first matching unit. Results whose type is not
	 * p2p match on IP and port and skip sub-units (win_dvr 2), while p2p results match on IP
	 * alone.
	 */
	@Override
	public void FindUnit(unitData item)
	{
		int arrCount = arrUnitData.size();
		
		for(int i=0; i<arrCount; i++)
		{
			unitData temp = arrUnitData.get(i);
			
			if ( item.discovery_type.equals("p2p") == false ) 
			{
				if ( temp != null && temp.str_ip.equals(item.str_ip) && temp.num_port == item.num_port && temp.win_dvr != 2)
				{
					temp.bFind = item.bFind;
					break;
				}
			}
			else
			{
				if ( temp != null && temp.str_ip.equals(item.str_ip) )
				{
					temp.bFind = item.bFind;
					break;
				}
			}
		}
	}
	
	/**
	 * Marks the first unit whose serial equals the reported serial, ignoring case, as found. Units
	 * with a null or empty serial never match, and a null item is ignored.
	 */
	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item)
	{
		if ( item == null )
		{
			return;
		}
		
		int arrCount = arrUnitData.size();
		
		for(int i=0; i<arrCount; i++)
		{
			unitData temp = arrUnitData.get(i);
			
			if ( temp.str_serial != null && temp.str_serial.length()!= 0 &&  temp.str_serial.compareToIgnoreCase(item.SerialNum) == 0 )
			{
				temp.bFind = 1;
				break;
			}
		}
	}
	
	/**
	 * Continues the sub-unit exchange started by GetUnitListNetCtrl.GetUnitList by requesting the
	 * site information.
	 */
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl tcpClient)
	{
		tcpClient.RequestSiteInfo();
	}

	/**
	 * Attaches a fresh sub-unit list to the win_dvr 1 unit with the given database id. When the
	 * unit tapped last has the same serial as one of the new sub-units, its auth fields are
	 * refreshed from that entry. Earlier children of this parent are removed and the new ones
	 * appended with win_dvr 2 and parent set, so repeated answers do not stack duplicates. Only
	 * the first matching parent is handled, and exceptions are swallowed.
	 */
	@Override
	public void FindSubUnitList(String dbID, ArrayList<unitData> unitList)
	{		
		try
		{		
			int arr_mysize = arrUnitData.size();
			
			for(int i=0; i<arr_mysize; i++)
			{
				unitData rDvroBJ = arrUnitData.get(i);
				
				if ( rDvroBJ.win_dvr == 1 && rDvroBJ.dbId == dbID )
				{
					rDvroBJ.sitelist = unitList;
					
					if(clickSelectedUnit != null && clickSelectedUnit.bUseRdsPushAuth && ( unitList != null || unitList.size() > 0 ))
					{
						for(int j=0; j<unitList.size(); j++)
						{
							if(clickSelectedUnit.str_serial.equals(unitList.get(j).str_serial))
							{
								clickSelectedUnit.bsubUnitConnectAuth = unitList.get(j).bsubUnitConnectAuth;
								clickSelectedUnit.bUseRdsSubUnitPushLive = unitList.get(j).bUseRdsSubUnitPushLive;
								clickSelectedUnit.bUseRdsPushAuth = unitList.get(j).bUseRdsPushAuth;
								clickSelectedUnit.useRdsPushEventTime = unitList.get(j).useRdsPushEventTime;
								break;
							}
						}
					}
					
					// Walks backwards so each removal only shifts entries already visited. For
					// example, children at 3 and 4 are removed as 4 then 3 without skipping
					// either.
					for(int k=arrUnitData.size()-1; k>=0; k--)
					{
						if ( arrUnitData.get(k).parent == rDvroBJ )
							arrUnitData.remove(k);
					}
					
					int sub_size = rDvroBJ.sitelist.size();
					
					for(int j=0; j<sub_size; j++)
					{
						unitData temp = rDvroBJ.sitelist.get(j);
						
						temp.win_dvr = 2;
						temp.parent = rDvroBJ;
						arrUnitData.add(temp);
					}
					
					break;
				}
			}
			
			// The redraw goes through runOnUiThread so the adapter is notified on the UI thread
			// whichever thread delivered the list.
			runOnUiThread(new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					List_ar.dummychecker(0);
					List_ar.notifyDataSetChanged();
				}
            }));
		}
		catch(Exception e)
		{
		
		}
	}
	
	/**
	 * A selection entry: the time and channel of the ticked event, compared as strings. bCheck is
	 * true for every entry added by the long-press, all-rows and tick paths.
	 */
	class chkData 
	{
		String time;
		String channel;
		boolean bCheck;
	}

	@Override
	public void loginOK(int channel_id)
	{
		
	}

	@Override
	public void loginFail(JWebEyeParm curParam,int channel_id)
	{
		
	}
	
	@Override
	public void loginOK(JWebEyeParm curParam)
	{
		
	}
	
	/**
	 * One notification row, with every field kept as the text read from the database.
	 * checkValidation returns 1 when port, channel and code parse as int and time as a double, and
	 * 0 when any of them fails.
	 */
	public class EventInfo
	{
		String ip;
		String port;
		String id;
		String password;
		String serial;
		String channel;
		String time;
		String code;
		String first_check;
		String channel_name;
		String notiID;
		
		public int checkValidation()
		{
			try
			{
				Integer.parseInt(port);
				Integer.parseInt(channel);
				Double.valueOf(Double.parseDouble(time));
				Integer.parseInt(code);
			}
			catch(Exception e)
			{
				return 0;
			}
			return 1;
		}
	}
	
	
	@Override
	public void ptzSensorStatus(boolean[] bDI, short[] nA1) 
	{
		
	}


	@Override
	public void ptzDisconnect(int nState) 
	{
		
	}
	
	/**
	 * Starts discovery for a unit, passing this activity as webeyeService. Type "tcp" sends a TCP
	 * discovery, "p2p" queues the unit with P2PConnector, and any other type asks the WRS server.
	 * An empty server name is replaced with the default host on the unit object itself. Exceptions
	 * are printed and ignored.
	 */
	private void DiscoveryUnit(unitData dvrobj)
	{
		try
		{
			JWebEyeParm tmpParms = new JWebEyeParm();
			
			tmpParms.webeyeService = this;
			tmpParms.address = dvrobj.str_ip;
			tmpParms.port = dvrobj.num_port;
			tmpParms.username = dvrobj.str_id;
			tmpParms.password = dvrobj.str_pw;
			tmpParms.win_dvr = dvrobj.win_dvr;
			tmpParms.serial = dvrobj.str_serial;
			
			// The TLS flag is copied only for one package-name value, so other builds leave bSSL
			// at its default.
			if ( Utility.this_pkname.equals("WG_KPS") )
			{
				tmpParms.bSSL = dvrobj.istls;
			}
			

			if (dvrobj.discovery_type.compareTo("tcp") == 0)
			{
				DiscoveryNetCtrl discoverycode = new DiscoveryNetCtrl(dvrobj, tmpParms);
				discoverycode.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255);
			}
			else if (dvrobj.discovery_type.compareTo("p2p") == 0)
			{
				P2PConnector.getInstance().addDiscoveryItem(dvrobj, tmpParms);
			}
			else
			{
				if ( dvrobj.wrs_server.isEmpty() )
				{
					dvrobj.wrs_server = "mycam.to";
				}
				DiscoveryNetCtrl discoverycode = new DiscoveryNetCtrl(dvrobj, tmpParms);
				discoverycode.requestWRSDiscovery(16);
			}
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			aioobe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the alias of the units matching an IP (type 1) or a serial (any other type). With
	 * several matches it returns the first whose bFind is 1, or the first match when none is
	 * found: for example, matches [A bFind 0, B bFind 1, C bFind 1] give "B". One match returns
	 * that unit's alias. No match falls back to the sub-unit database and then to the
	 * not-registered text.
	 */
	private String getUnitName(String serialOrIp, int type, ArrayList<unitData> list)
	{
		String dvr_Name = null;
		
		int cnt = 0;
		
		try
		{
			for (unitData dvr : list)
			{
				if( type == 1 )
				{
					if (dvr.str_ip != null && dvr.str_ip.equals(serialOrIp) )
					{
						dvr_Name = dvr.str_alias;
						cnt++;
					}
				}
				else 
				{
					if (dvr.str_serial != null && dvr.str_serial.equals(serialOrIp) )
					{
						dvr_Name = dvr.str_alias;
						cnt++;
					}
				}
			}
		}
		catch(ConcurrentModificationException cme)
		{
			
		}
		
		if ( cnt > 1 )
		{
			String strTemp = null;
			
			String[] subAlias = new String[cnt];
			int[] bFindpriority = new int[cnt];
			
			int i=0;
	
			// The second pass walks the list in the same order as the first, so subAlias and
			// bFindpriority line up with the matches counted there.
			for (unitData dvr : list)
			{
				if( type == 1 )
				{
					if (dvr.str_ip != null && dvr.str_ip.equals(serialOrIp) )
					{
						if ( dvr.bFind == 1 )
						{
							bFindpriority[i] = 1;	
						}
						else
						{
							bFindpriority[i] = 0;
						}
						subAlias[i] = dvr.str_alias;
						i++;
					}
				}
				else 
				{
					if (dvr.str_serial != null && dvr.str_serial.equals(serialOrIp) )
					{
						if ( dvr.bFind == 1 )
						{
							bFindpriority[i] = 1;	
						}
						else
						{
							bFindpriority[i] = 0;
						}
						subAlias[i] = dvr.str_alias;
						i++;
					}
				}
			}
			
			// prefer the first match whose unit was found, otherwise the first match
			for(int j=0; j<i; j++)
			{
				if ( bFindpriority[j] == 1 )
				{
					strTemp = subAlias[j];
					break;
				}
			}
			
			dvr_Name = ( strTemp == null ) ? subAlias[0] : strTemp;
		}
		else if ( cnt <= 1 )
		{
			// This branch also covers one match whose alias is null, which then goes to the
			// sub-unit database as well.
			if( dvr_Name == null )
			{
				try
				{
					UnitRdsSubDbAdapter myRdsSubUnitDbTmp = new UnitRdsSubDbAdapter(mypoint);
					myRdsSubUnitDbTmp.open();
	
					if (type == 1)
					{
						// The sub-unit database takes its own type codes: an IP lookup here passes
						// 2 and a serial lookup passes 1.
						dvr_Name = myRdsSubUnitDbTmp.getUnitName(serialOrIp, 2);
					}
					else
					{
						dvr_Name = myRdsSubUnitDbTmp.getUnitName(serialOrIp, 1);
					}
	
					myRdsSubUnitDbTmp.close();
				}
				catch (Exception e)
				{
				
				}
	
				if( dvr_Name == null )
				{
					dvr_Name = getString(R.string.msg_not_registered_unit);
				}
			}
		}
		
		return dvr_Name;
	}
	
	/**
	 * Finds the unit behind an event. Type 0 units match on serial or on IP and port, type 2 on
	 * serial, and type 3 on IP and port, while type 1 parents never match. The first pass stops at
	 * the first type 0 or type 2 hit but counts every type 3 hit, so i exceeds 1 only when type 3
	 * hits are involved. In that case all matches are collected and the first found one wins,
	 * otherwise the first: for example, two type 3 units on one IP and port with bFind 0 and 1
	 * give the second.
	 */
	private unitData GetSelectedUnit(EventInfo mylist)
	{
		ArrayList<unitData> arrUnitData_copy = new ArrayList<unitData>();
		
		unitData ret = null;
		
		unitData[] rList = null;
		int i = 0;
		int j = 0;
		
		// A separate copy, so the clear below leaves the unit list shared with the adapter and the
		// discovery callbacks as it is.
		arrUnitData_copy = new ArrayList<unitData>(arrUnitData);
		
		for(j=0; j<arrUnitData_copy.size(); j++)
		{
			unitData tmpList = arrUnitData_copy.get(j);
			
			if( tmpList.win_dvr == 0 )
			{
				if ((tmpList.str_serial != null && tmpList.str_serial.equals(mylist.serial))
						|| (tmpList.str_ip.equals(mylist.ip) && tmpList.num_port == Integer.parseInt(mylist.port)))
				{
					i++;
					ret = tmpList;
					break;
				}
			}
			else if( tmpList.win_dvr == 2 )
			{
				if (tmpList.str_serial.equals(mylist.serial) )
				{
					i++;
					ret = tmpList;
					break;
				}
			}
			else if( tmpList.win_dvr == 3 )
			{
				if (tmpList.str_ip.equals(mylist.ip) && tmpList.num_port == Integer.parseInt(mylist.port))
				{
					i++;
					ret = tmpList;
				}
			}
		}
		
		// Zero or one match returns at once, with null when nothing matched.
		if(i <= 1)
		{
			return ret;
		}
		
		rList = new unitData[i];
		ret = null;
		
		arrUnitData_copy.clear();
		arrUnitData_copy = arrUnitData;
		
		int k=0;
		for(j=0; j<arrUnitData_copy.size(); j++)
		{
			unitData tmpList = arrUnitData_copy.get(j);
			
			if( tmpList.win_dvr == 0 )
			{
				if ((tmpList.str_serial != null && tmpList.str_serial.equals(mylist.serial))
						|| (tmpList.str_ip.equals(mylist.ip) && tmpList.num_port == Integer.parseInt(mylist.port)))
				{
					rList[k++] = tmpList;
				}
			}
			else if( tmpList.win_dvr == 2 )
			{
				if (tmpList.str_serial.equals(mylist.serial) )
				{
					rList[k++] = tmpList;
				}
			}
			else if( tmpList.win_dvr == 3 )
			{
				if (tmpList.str_ip.equals(mylist.ip) && tmpList.num_port == Integer.parseInt(mylist.port))
				{
					rList[k++] = tmpList;
				}
			}
		}
		
		for(i=0; i<k; i++)
		{
			if( rList[i].bFind == 1 )
			{
				ret = rList[i];
				break;
			}
		}
		
		if ( ret == null ) //default
		{
			ret = rList[0];
		}

		return ret;
	}
	
	/**
	 * Opens the live (nMode 0) or playback (nMode 1) screen for a unit. Three package-name values
	 * refuse system event codes first. The target class depends on the discovery type, using the
	 * parent's type for sub-units, and then on the app name. Connection extras come from the
	 * parent for sub-units, while alias, serial and channel come from the unit and event.
	 */
	private void StartActivity(int nMode, EventInfo mylist, unitData selectedUnit)
	{
		if ((Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART") ) && IsSystemEventCode(Integer.parseInt(mylist.code) ) == true)
		{
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = null;
		boolean errFlag = false;
		
		// A unit without a parent must have its own login id, and every unit needs an IP and a
		// serial. Otherwise only a toast is shown and nothing is launched.
		if ( (selectedUnit.parent == null && selectedUnit.str_id == null) || selectedUnit.str_ip == null || selectedUnit.str_serial == null )
		{
			if (Utility.this_pkname.equals("WG_KPS")) 
			{
				Toast.makeText(getApplicationContext(), R.string.incomplete_unit_info, Toast.LENGTH_LONG).show();
			}	
			else
			{
				Toast.makeText(getApplicationContext(), R.string.kps_incomplete_unit_info, Toast.LENGTH_LONG).show();
			}
			errFlag = true;
		}
		
		if ( errFlag == false )
		{
			String tmpStr = "";
			
			if ( selectedUnit.win_dvr == 2 )
			{
				tmpStr = selectedUnit.parent.discovery_type;
			}
			else
			{
				tmpStr = selectedUnit.discovery_type;
			}
			
			// On the p2p path bProtocol chooses between the ChannelPickerB screens and the P2P
			// monitor and playback screens, and startFlag and channel_enable are not added.
			if ( tmpStr.equals("p2p") )
			{
				if ( nMode == 0 )
				{
					if(selectedUnit.bProtocol == true)
					{
						intent = new Intent(mypoint, ChannelPickerB_Single.class);
					}
					else
					{
						intent = new Intent(mypoint, ActMonitorP2P.class);
					}
				}
				else
				{
					if(selectedUnit.bProtocol == true)
					{
						intent = new Intent(mypoint, ChannelPickerB_Playback_Single.class);
					}
					else
					{
						intent = new Intent(mypoint, ActPlaybackP2P.class);
					}
				}
			}
			else if ( mypoint.getString( R.string.app_staticname ).equals( "WG_EBELL" ) )
			{ 
				if ( nMode == 0 )
				{
					intent = new Intent(mypoint, ChannelPicker.class);	
				}
				else
				{
					intent = new Intent(mypoint, ChannelPicker_Playback.class);
				}
				
				intent.putExtra("startFlag", 1);
				intent.putExtra("channel_enable", selectedUnit.ChannelEnable[0]);
			}
			else if ( mypoint.getString( R.string.app_staticname ).equals( "WG_MARTEYE" ) )
			{ 
				if ( nMode == 0 )
				{
					intent = new Intent(mypoint, ChannelPicker_MartEye.class);	
				}
				else
				{
					intent = new Intent(mypoint, ChannelPicker_Playback.class);
				}
				
				intent.putExtra("startFlag", 1);
				intent.putExtra("channel_enable", selectedUnit.ChannelEnable[0]);
			}
			else
			{
				if ( nMode == 0 )
				{
					intent = new Intent(mypoint, ActMonitor.class);	
				}
				else
				{
					intent = new Intent(mypoint, ActPlayback.class);
				}

				intent.putExtra("startFlag", 1);
				intent.putExtra("channel_enable", selectedUnit.ChannelEnable[0]);
			}
			
			intent.putExtra("add_alias", selectedUnit.str_alias);
			
			// A sub-unit is reached through its parent, so the address, port and credentials sent
			// are the parent's.
			if(selectedUnit.win_dvr == 2)
			{
				intent.putExtra("add_ip", selectedUnit.parent.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.parent.num_port));
				intent.putExtra("add_id", selectedUnit.parent.str_id);
				intent.putExtra("add_pw", selectedUnit.parent.str_pw);
			}
			else
			{
				intent.putExtra("add_ip", selectedUnit.str_ip);
				intent.putExtra("add_port", Integer.toString(selectedUnit.num_port));
				
				intent.putExtra("add_id", selectedUnit.str_id);
				
				intent.putExtra("add_pw", selectedUnit.str_pw);
			}
			
			intent.putExtra("bssluse", selectedUnit.istls);
			intent.putExtra("win_dvr", selectedUnit.win_dvr);
			intent.putExtra("add_serial", selectedUnit.str_serial);
			intent.putExtra("channelNum", Integer.parseInt(mylist.channel));
			intent.putExtra("cnt_channel", Integer.toString(selectedUnit.cnt_channel));
			
			intent.putExtra("channel_picker", 100);
			// The playback start is the event time minus a lead: 10 s for code 0x30 and 5 s for
			// any other code. For example, time "1000" with code 0x30 gives 990, and with another
			// code gives 995. A time of 0 or less sends -1.
			if ( nMode == 1 )
			{
				double rawTime = Double.parseDouble(mylist.time);
				int startTimeSec = -1;
				int detectedRecRealTimeEventSec = 0;

				// start playback a few seconds before the event
				if(rawTime > 0)
				{
					int eventCode = Integer.parseInt(mylist.code);
					if(eventCode == 0x30)
					{
						detectedRecRealTimeEventSec = 10;
					}
					else
					{
						detectedRecRealTimeEventSec = 5;
					}
					startTimeSec = (int)(rawTime - detectedRecRealTimeEventSec);
				}

				intent.putExtra("playTime", startTimeSec);
			}

			if ( selectedUnit.magic != null )
			{
				intent.putExtra("add_magic", selectedUnit.magic);
			}
			else
			{
				Log.w("Listener", "magic number is null");
			}
			
			// The sub-unit auth flags are written to shared preferences before the screen starts.
			if(selectedUnit.win_dvr == 2)
			{
				SharedPreference.putSharedPreference(mypoint, "bsubUnitConnectAuth", selectedUnit.bsubUnitConnectAuth);
				SharedPreference.putSharedPreference(mypoint, "bUseRdsSubUnitPushLive", selectedUnit.bUseRdsSubUnitPushLive);
				SharedPreference.putSharedPreference(mypoint, "bUseRdsPushAuth", selectedUnit.bUseRdsPushAuth);
			}
			
			intent.setPackage(Utility.webEyePackageName( getApplicationContext() ) );
			
			startActivity(intent);	
		}
	}

	/**
	 * Refreshes selectunit.bFind from the first matching entry of arrUnitData, using the same
	 * matching rules as FindUnit, and returns true only when it is 1. A null unit gives false. An
	 * exception during the check gives true, so the caller goes ahead.
	 */
	private boolean ChkConnection(unitData selectunit)
	{
		if ( selectunit == null )
		{
			return false;
		}
		
		try
		{
			int arrCount = arrUnitData.size();
			
			for(int i=0; i<arrCount; i++)
			{
				unitData temp = arrUnitData.get(i);
				
				if ( selectunit.discovery_type.equals("p2p") == false ) 
				{
					if ( temp != null && temp.str_ip.equals(selectunit.str_ip) && temp.num_port == selectunit.num_port && temp.win_dvr != 2 )
					{
						selectunit.bFind = temp.bFind;
						break;
					}
				}
				else
				{
					if ( temp != null && temp.str_ip.equals(selectunit.str_ip) )
					{
						selectunit.bFind = temp.bFind;
						break;
					}
				}
			}
			
			if ( selectunit.bFind == 1) //온라인 상태일 경우
			{
				return true;
			}
			else
			{
				return false;
			}
				
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Deletes the notification at that index of arrEventData from the database by its id. The
	 * in-memory list is left as it is, so callers reload with RefreshNotiList afterwards. Any
	 * exception, including a bad index, is ignored.
	 */
	private void deleteNotRegUnit(int Position) 
	{
		try
		{
			EventInfo mylist = arrEventData.get(Position);
			
			if(mylist == null)
			{
				return;
			}
			myDB.open();
			myDB.deleteNotiRecord(Long.parseLong(mylist.notiID));
			myDB.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * After confirmation it empties the notification table and the in-memory list, shows "0/300"
	 * and leaves selection mode. Cancel and back-out do nothing.
	 */
	private void deleteAll()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);

		alert.setIcon(null)
			.setTitle(R.string.msg_delete_noti_confirm)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
					myDB.open();
					myDB.clearTable();
					
					arrEventData.clear();
					List_ar.notifyDataSetChanged();
					
					myDB.close();
					
					txtListCount.setText("0/300");

					bSelectAllCheckd = false;
					chkAllCheck.setChecked(bSelectAllCheckd);
		    		layoutChk.setVisibility(View.INVISIBLE);
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
            {
              	public void onClick(DialogInterface dialog, int whichButton) 
              	{
              	}
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog) 
                {
                }
            }
        );
		
		AlertDialog dialoger = alert.create();	
		dialoger.show();
	}
	
	/**
	 * Returns true only for the listed codes. StartActivity uses it to refuse opening a channel
	 * for such events in three package-name variants.
	 */
	private boolean IsSystemEventCode(int EvtCode)
	{
		switch(EvtCode)
		{
			case 112:
			case 113:
			case 114:
			case 768:
			case 770:
			case 772:
			case 790:
			case 798:
			case 804:
			case 819:
			case 889:
			case 890:
			case 891:
			case 892:
			case 893:
			case 894:
			case 895:
			case 896:
			case 897:
				return true;
			default:
				break;
		}
		
		return false;
	}
	
	/**
	 * Handles a tap on a row. It resolves the event's unit, restarts discovery so bFind can
	 * change, marks the event as opened, and shows a menu titled with the unit name and event
	 * text. A sub-unit under push auth also re-requests its parent's list, so FindSubUnitList can
	 * refresh the auth flags later. With no unit, or a channel of 0 or less, only a message is
	 * shown and the event stays unopened.
	 */
	public void ClickUnit(int Position)
	{
		EventInfo mylist = arrEventData.get(Position);		
		unitData hit_unit = GetSelectedUnit(mylist);
		clickSelectedUnit = hit_unit;
		
		if ( hit_unit != null && hit_unit.win_dvr == 2 && clickSelectedUnit.bUseRdsPushAuth == true )
		{
			GetUnitListNetCtrl getconn = new GetUnitListNetCtrl(clickSelectedUnit.parent, this);
			getconn.GetUnitList();
		}
		if ( hit_unit == null )
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
			alert.setPositiveButton(R.string.Confirm, null);
			alert.setMessage(getResources().getString(Utility.this_pkname.equals("WG_KPS") ? R.string.kps_msg_selected_unit_not_available : R.string.msg_selected_unit_not_available));
			alert.show();
			return;
		}
		DiscoveryUnit(hit_unit);

		final String Event_ip = mylist.ip;
		// validates the port value
		Integer.parseInt(mylist.port);
		final String Event_serial = mylist.serial;
		final int Event_channel = Integer.parseInt(mylist.channel);
		final String Event_channel_name = mylist.channel_name;
		double Event_time = Double.parseDouble(mylist.time);
		// !(x > 0) is also true for NaN, so zero, negative and non-numeric-result times all become
		// -1 and format as -1000 ms.
		if ( !(Event_time > 0) )
		{
			Event_time = -1.0;
		}
		final int Event_code = Integer.parseInt(mylist.code);

		if (Event_channel <= 0)
		{
			EventTranslator trans = new EventTranslator();
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();
			return;
		}

		// The row is marked in both the database and memory, so the redraw after this call shows
		// it as opened without a reload.
		myDB.open();
		myDB.changeNotiState(Long.parseLong(mylist.notiID));
		myDB.close();
		mylist.first_check = "1";

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String dvr_Name = null;
		String ExtraName = null;
		
		dvr_Name = getUnitName(Event_serial,2, arrUnitData);

		ExtraName = getUnitName(Event_ip,1, arrUnitData);
		
		// The rule matches getView, except that when both lookups give the not-registered text the
		// title name becomes empty instead of the joined strings. For example, a serial alias
		// "Gate" gives "[Gate]".
		if ( dvr_Name == null && ExtraName == null)
		{
			if ( Utility.this_pkname.equals("WG_KPS") )
				dvr_Name = getString(R.string.kps_InvalidUnit);
			else
				dvr_Name = getString(R.string.InvalidUnit);
		}
		else
		{
			if ( dvr_Name == null || dvr_Name.equals(getString(R.string.msg_not_registered_unit)) )
				dvr_Name = ( ExtraName == null || ExtraName.equals(getString(R.string.msg_not_registered_unit)) ) ? "" : ExtraName;
		}
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date unirPontDate = new Date((long) (Event_time*1000));
		String createDatetime = df.format(unirPontDate);
		
		String Msg = null;
		EventTranslator trans = new EventTranslator();
		trans.setContext(getApplicationContext());
		
		// Without a channel name the text reads translated event "at" time. With one, codes 902,
		// 903, 904 and 906 start with the time and channel number, 901 with the time only, and
		// other codes start with the channel name in parentheses.
		if(Event_channel_name.equals(""))
		{
			Msg = trans.translate(Event_code, Event_channel) + " at " + createDatetime;
		}
		else
		{
			if(Event_code == 903 || Event_code == 904 || Event_code == 902 || Event_code == 906)
			{
				Msg = createDatetime + " :  " + "" + "(\ubc88\ud638" + Event_channel + ") " + trans.translate(Event_code, Event_channel);
			}
			else if(Event_code == 901)
			{
				Msg = createDatetime + " : " + trans.translate(Event_code, Event_channel);
			}
			else
			{
				Msg = " (" + Event_channel_name + ") " + trans.translate(Event_code, Event_channel) + " at " + createDatetime;
			}
		}
		
		dialog.setTitle(String.format("[%s]", dvr_Name).concat(Msg));
		
		final CharSequence[] item = {getString(R.string.Live), getString(R.string.Playback),getString(R.string.Delete), getString(R.string.Keep), getString(R.string.time_picker_cancel)};
		final CharSequence[] item2 = {getString(R.string.Live),getString(R.string.Delete), getString(R.string.Keep), getString(R.string.time_picker_cancel)};
		
		// The menu has five items with Playback unless magic[1] was set to 0x10 in GetUnitListDB,
		// in which case it has four. Item indexes differ between the two, so each listener has its
		// own case numbers, and the four-item Live runs none of the auth or connection checks.
		if(clickSelectedUnit.magic[1] != 0x10)
		{
			dialog.setCancelable(true).setItems(item,new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					switch (which) 
					{
						case 0: //Live
						{
							// For a sub-unit under push auth, live is refused when neither connect
							// auth nor push-live is granted. It is also refused when the event is
							// older than useRdsPushEventTime seconds and there is no connect auth.
							if ( clickSelectedUnit.win_dvr == 2 && clickSelectedUnit.bUseRdsPushAuth == true )
							{
								if( clickSelectedUnit.bsubUnitConnectAuth == false && clickSelectedUnit.bUseRdsSubUnitPushLive == false )
								{
									Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
								
									return;
								}
								
								if( !checkRdsPushLiveInvalidTime(mylist.time, clickSelectedUnit.useRdsPushEventTime) && !clickSelectedUnit.bsubUnitConnectAuth )
								{
									Toast.makeText(getApplicationContext(), getString(R.string.error_msg_push_live_invalid_timeout), Toast.LENGTH_LONG).show();
									return;
								}
							}
							
							// The sleeps run on the UI thread and give discovery, started in
							// ClickUnit, a short window to update bFind. The first check comes
							// after 10 ms and a failing one is retried once after 50 ms more. When
							// both fail an alert is shown instead of launching.
							Utility.try2SleepMilliSec(10);
							
							boolean find = ChkConnection(clickSelectedUnit);
							
							if ( find == false )
							{
								Utility.try2SleepMilliSec(50);
								
								find = ChkConnection(clickSelectedUnit);
								
								if ( find == false )
								{
									AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
									
									alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton) 
										{
											dialog.dismiss();
										}
									});
									
									alert.setMessage(getResources().getString(R.string.kps_msg_selected_unit_not_available));
									alert.show();
									
									return;
								}
							}
							
							StartActivity(0, mylist, clickSelectedUnit);
							return;
						}
						case 1: //Playback
						{
							// Playback of a sub-unit needs connect auth whether or not push auth
							// is in use.
							if ( clickSelectedUnit.win_dvr == 2 && clickSelectedUnit.bsubUnitConnectAuth == false )
							{
								Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth), Toast.LENGTH_LONG).show();
								
								return;
							}
							
							boolean find = ChkConnection(clickSelectedUnit);
							
							if ( find == false )
							{
								// Playback retries once after 100 ms, a longer wait than live
								// uses.
								Utility.try2SleepMilliSec(100);
								
								find = ChkConnection(clickSelectedUnit);
								
								if ( find == false )
								{
									AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
									
									alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton) 
										{
											dialog.dismiss();
										}
									});
									
									alert.setMessage(getResources().getString(R.string.kps_msg_selected_unit_not_available));
									alert.show();
									
									return;
								}
							}
							
							StartActivity(1, mylist, clickSelectedUnit);
					
							return;
						}
						case 2: //Delete
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
							
							alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									// Deletes by the position captured when the menu opened, then
									// reloads the whole list.
									deleteNotRegUnit(Position);

									RefreshNotiList();
								}
							});
							
							alert.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							
							alert.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							alert.show();
							
							break;
						}
						// Keep moves the notification into the archive database: its row is
						// re-read by id, copied field by field into the archive, and then deleted
						// from the notification table. When fetchNote returns null nothing is
						// archived, but the row is still deleted.
						case 3: //Keep
						{								
							AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
							
							alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									myDB.open();
									myArchiveDB.open();
									
									final long nEventTime = Long.parseLong(mylist.notiID);
									
									Cursor c = myDB.fetchNote(nEventTime);
									
									if ( c != null )
									{
										EventInfo temp = new EventInfo();
										temp.ip = c.getString(1);
										temp.port = c.getString(2);
										temp.id = c.getString(3);
										temp.password = c.getString(4);
										temp.serial = c.getString(5);
										temp.channel = c.getString(6);
										temp.time = c.getString(7);
										temp.code = c.getString(8);
										temp.first_check = c.getString(9);
										temp.channel_name = c.getString(10);
										temp.notiID	= c.getString(0);

										myArchiveDB.createNote(temp.ip, temp.port, temp.id, temp.password, temp.serial, temp.channel,
												temp.time, temp.code, temp.first_check, temp.channel_name);
									}
									
									myDB.deleteNotiRecord(Long.parseLong(mylist.notiID));
									
									myDB.close();
									myArchiveDB.close();
									RefreshNotiList();
								}
							});
							
							alert.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							
							alert.setMessage(getResources().getString(R.string.msg_move_noti_confirm));
							alert.show();
							
							break;
						}
						
						
						case 4: //Cancel
						{
							dialog.cancel();
							return;
						}
							
					}
				}
            });
		}
		else
		{
			dialog.setCancelable(true).setItems(item2, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					switch (which) 
					{
						case 0: //Live
						{
							StartActivity(0, mylist, clickSelectedUnit);
							break;
						}
						case 1: //Delete
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
							
							alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									deleteNotRegUnit(Position);

									RefreshNotiList();
								}
							});
							
							alert.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							
							alert.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
							alert.show();
							
							break;
						}
						case 2: //Keep
						{								
							AlertDialog.Builder alert = new AlertDialog.Builder(mypoint);
							
							alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									myDB.open();
									myArchiveDB.open();
									
									final long nEventTime = Long.parseLong(mylist.notiID);
									
									Cursor c = myDB.fetchNote(nEventTime);
									
									if ( c != null )
									{
										EventInfo temp = new EventInfo();
										temp.ip = c.getString(1);
										temp.port = c.getString(2);
										temp.id = c.getString(3);
										temp.password = c.getString(4);
										temp.serial = c.getString(5);
										temp.channel = c.getString(6);
										temp.time = c.getString(7);
										temp.code = c.getString(8);
										temp.first_check = c.getString(9);
										temp.channel_name = c.getString(10);
										temp.notiID	= c.getString(0);

										myArchiveDB.createNote(temp.ip, temp.port, temp.id, temp.password, temp.serial, temp.channel,
												temp.time, temp.code, temp.first_check, temp.channel_name);
									}
									
									myDB.deleteNotiRecord(Long.parseLong(mylist.notiID));
									
									myDB.close();
									myArchiveDB.close();
									RefreshNotiList();
								}
							});
							
							alert.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							
							alert.setMessage(getResources().getString(R.string.msg_move_noti_confirm));
							alert.show();
							
							break;
						}
						
						
						case 3: //Cancel
						{
							dialog.cancel();
							return;
						}
							
					}
				}
            });
		}
		AlertDialog individualAlert = dialog.create();	
		individualAlert.show();
	}
	
	/**
	 * Returns true when the event is no older than pushLiveTimeout seconds. For example, an event
	 * 45 s old passes with a timeout of 60 but fails at 30. A time that Long.parseLong rejects,
	 * such as fractional text, gives false.
	 */
	private boolean checkRdsPushLiveInvalidTime(String time, int pushLiveTimeout)
	{
		boolean ret = false;
		try
		{
			long startTime = 0;
			long toTime = 0;
			int intDivideTime = 0;
			
			toTime = System.currentTimeMillis();
			startTime = Long.parseLong(time);
			
			startTime = (startTime * 1000L); //mili
			intDivideTime = (int) ((toTime - startTime) / 1000L); //sec
			
			if ( intDivideTime <= pushLiveTimeout )
			{
				ret = true;
			}
		}
		catch(Exception e)
		{
	
		}
		return ret;
	}
	
	/**
	 * Reloads units and events from scratch, which installs a new adapter and starts the sub-unit
	 * requests again. Selection mode is then left if it was showing.
	 */
	public void onDialogSelected()
	{
		GetUnitListDB();
		GetEventListDB();
		if ( layoutChk.getVisibility() == View.VISIBLE )
		{
			chkAllCheck.setChecked(false);
			layoutChk.setVisibility(View.INVISIBLE);
			List_ar.notifyDataSetChanged();
		}
	}
}
