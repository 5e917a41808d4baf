/*
 * Lists remote input servers on the local network and connects to one of them. When a network is
 * active, onCreate opens the UDP client and starts a ScanReceived thread. That thread saves each
 * replying server to the database and posts the growing list back as SCAN_SERVICES_FINISH.
 * mServices is the shared state: a list of maps, each holding a Service under the "service" key.
 * The handlers rewrite it from the database or from scan results, and displayListView rebuilds the
 * list adapter from it. A tap in normal mode sends CMD_CONNECT to the SendThread, whose reply on
 * myMessageHandler either opens KeyView or shows a failure dialog; in multi-select mode a tap
 * toggles a mark stored in the database, which the edit dialog's delete entry uses.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteIME extends Activity  {
	private static final String TAG = "RemoteIME";
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once and the platform reuses it,
	 * while onPrepareDialog runs on every showing.
	 */
	private static final int DIALOG_NO_WIFI = 1;
	private static final int DIALOG_SERVER_USED = 2;
	private static final int DIALOG_SERVER_CONNECT_FAIL = 3;
	
	private static final int DIALOG_EDIT_ID = 4;
	private static final int DIALOG_SORT_ID = 5;
	private static final int DIALOG_HELP_ID = 6;
	private static final int DIALOG_INPUTIP_ID = 7;
	private static final int DIALOG_INPUTIP_ERROR_ID = 8;
	/**
	 * Package-visible and reused as a Message.what on myMessageHandler, so the delayed check after
	 * manual IP entry can raise this dialog through handleMessage.
	 */
	static final int DIALOG_IP_NOEXIST_ID = 10;
	private static final int DIALOG_SAME_IP_ID = 9;
	/**
	 * Kept as fields so the click listeners and onPrepareDialog can reach these dialogs and the IP
	 * text box after onCreateDialog has returned.
	 */
	private AlertDialog edit_dialog = null;
	private AlertDialog inputip_dialog = null;
	private EditText input_ip = null;
	
	/**
	 * Keys of the row maps built by getData and bound by SimpleAdapter. MAP_ITEM_SERVICE is
	 * instead the key of the Service inside each mServices entry, and it is the same "service" key
	 * that ScanReceived writes.
	 */
	public static final String MAP_ITEM_TYPE = "item_type";
	public static final String MAP_ITEM_CONNECTED = "item_connected";
	public static final String MAP_ITEM_NAME = "item_name";
	public static final String MAP_ITEM_RESOLUTION = "item_resolution";
	public static final String MAP_ITEM_SEL = "item_sel";
	public static final String MAP_ITEM_SERVICE = "service";
	// 扫描到服务器后更新列表的消息
	public static final int SCAN_SERVICES_FINISH = 0x107;
	
	/**
	 * Static and shared. mService holds the last service a connection was requested for. db is
	 * created only in onCreate when a network is active and stays null otherwise, which is why
	 * onResume tests it.
	 */
	public static Service mService = null;
	public static DataBases db = null;
	
	/**
	 * Non-null only while a scan wait is on screen. It is cleared by the back key, the 8-second
	 * timeout or the first scan result, whichever comes first.
	 */
	private ProgressDialog mProgressDialog = null;    
	private RemoteClient mRemoteClient = null;
	private IP mIP = null;
	
	/**
	 * Handler of the SendThread singleton, fetched in onResume; sendCmdMessage fetches it again if
	 * it is still null.
	 */
	private Handler mSendCmdHandler = null;;
	private SendThread mSendThread = null;
	
	/**
	 * Entries come either from db.getDatas or from the list copies ScanReceived posts;
	 * displayListView always reads from here.
	 */
	private List<Map<String, Object>> mServices = null;
	private ListView mListView = null;
	
	private Button btn_scan = null;;
	private ToggleButton btn_mode = null;
	private Button btn_sort = null;
	private Button btn_edit = null;
	private Button btn_help = null;
	private Button btn_close = null;
	
	/**
	 * Set only after the database, list and buttons exist, so onPause and onDestroy skip work that
	 * would touch a null btn_mode or db when onCreate found no network.
	 */
	private boolean mNetOpen = false;
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;//退出时间标志位
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConnectivityManager connmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; any active network type
        // passes, not only Wi-Fi.
        NetworkInfo info = connmgr.getActiveNetworkInfo();
        // 如果没有网络，对话框主动提醒用户打开网络
        if (info == null) {
            showDialog(DIALOG_NO_WIFI);
        } else {        	
        	// 初始化客户端
        	mRemoteClient = RemoteClient.getinstance();
        	String ip = mRemoteClient.getLocalIpAddress();
        	Log.d(TAG, "local ip:"+ip);
        	// The local address is wrapped once and handed to both the receive thread here and
        	// ScanSend in initScanView.
        	mIP = new IP(ip);
        	
        	db = new DataBases(this);
        	// 打开UDP套接字
        	mRemoteClient.UdpInit();
        	// 扫描远程服务设备
    		ScanReceived mScanThread = new ScanReceived(mRemoteClient, mIP, db, myMessageHandler);
    		// Started after UdpInit, because its endless loop reads replies from the same client;
    		// each reply reaches this screen as a SCAN_SERVICES_FINISH message.
    		mScanThread.start();
        	 
        	// 获取本地保存
    		mServices = db.getDatas();
    		// 没有本地数据，主动扫描服务器
        	if(mServices.size() <= 0){
        		// 主动扫描服务器
        		initScanView();
        	}
        	
        	// 初始化列表
            initListView();
            
            /*添加顶部控制栏*/
            initTopBar();
            
        	// When the database is empty, initScanView has run before initListView, so its
        	// displayListView call found mListView null and did nothing; the adapter is then built
        	// by initListView.
        	mNetOpen = true;
        }
    }

    
	@Override
	public void onPause() {
		super.onPause();
		
		if(mNetOpen){
			// Unchecking fires the toggle listener, which also clears marks and redraws; clearMark
			// is called again so the marks are cleared even if the mode was already off.
			btn_mode.setChecked(false);
			clearMark();
		}
	}
	
    @Override
    public void onResume(){
        super.onResume();
        // The SendThread singleton is pointed at this handler on every resume, so connect replies
        // come here again after returning from KeyView.
        mSendThread = SendThread.getInstance();
        mSendThread.set(myMessageHandler);
        mSendCmdHandler = mSendThread.getHandler();
        
    	if(db != null)
    		mServices = db.getDatas();
    	displayListView();
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// 关闭客户端
		if (mRemoteClient != null){
			mRemoteClient.UdpClose();
        }
		// Resets every row stored as connected back to idle, so the next launch lists no server as
		// connected.
		if(mNetOpen){    	
	        /* clear ui and memory */
			clearConnected();
		}
        return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean dealed = false;
	    // Example: a press at t=10000 ms shows the toast and stores 10000. A second press at 11500
	    // gives 1500, which is not over 2000, so the app exits. A press at 12500 gives 2500, so
	    // the toast shows again and the timer restarts. Every press also cancels a running scan
	    // wait.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	    {
	        // 取消扫描连接
            if (mProgressDialog != null)
            {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
            
            //两秒内再按一次才退出
            if((System.currentTimeMillis() - exitTime)>2000){
            	Toast.makeText(getApplicationContext(), getString(R.string.exit_prompt), Toast.LENGTH_SHORT).show();
            	exitTime = System.currentTimeMillis();
            	
            }else{
				// 终止此前活动
				finish();
				System.exit(0);
			}
		    dealed = true;
	    }
	    else
	    {
	        // Other keys, and the back key's ACTION_UP, get the platform's default handling.
	        dealed = super.onKeyDown(keyCode, event);
	    }
	    return dealed;
	}
	
    /* 
     * 对话框
     * 
     * 1、没有网络，提醒用户开启网络
     * 2、服务设备已经连接，提醒用户设备已在使用中
     * 3、连接服务设备失败
     */
    @SuppressWarnings("unused")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_NO_WIFI:
            dialog = new AlertDialog.Builder(RemoteIME.this)
                .setTitle(R.string.network_not_ready)
                .setPositiveButton(R.string.confirm, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        	System.exit(0);
                        }
                    })
                .create();
                break;
        case DIALOG_SERVER_USED:
            dialog = new AlertDialog.Builder(RemoteIME.this)
                .setTitle(R.string.server_used)
                .setPositiveButton(R.string.confirm, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                .create();
            break;
        case DIALOG_SERVER_CONNECT_FAIL:
            dialog = new AlertDialog.Builder(RemoteIME.this)
                .setTitle(R.string.server_not_ready)
                .setPositiveButton(R.string.confirm, 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .create();
            break;
        case DIALOG_EDIT_ID:
        	LayoutInflater inflater =
        		(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View layout_edit = inflater.inflate(R.layout.edit_dialog_layout,
        			(ViewGroup) findViewById(R.id.layout_root_edit));
        	// Held in edit_dialog so onPrepareDialog can find the list and close button through
        	// the dialog's window.
        	dialog = edit_dialog =
        		new AlertDialog.Builder(RemoteIME.this).setView(layout_edit).create();
        	break;
        case DIALOG_SORT_ID:
        	break;
        case DIALOG_INPUTIP_ID:
        	LayoutInflater inputipinflater =
        		(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View DialogView = inputipinflater.inflate(R.layout.inputip_dialog_layout,
        			(ViewGroup) findViewById(R.id.layout_root_inputip));
        	// The EditText is taken from the inflated view and kept, because the confirm listener
        	// reads it only later.
        	input_ip = (EditText) DialogView.findViewById(R.id.inputip);
        	dialog = inputip_dialog =
        		new AlertDialog.Builder(RemoteIME.this)
            		.setTitle(R.string.input)
            		.setView(DialogView)
            		.setPositiveButton(R.string.confirm, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	boolean state;
                        	String ip;
                        	// The text is read before the dialog is dismissed.
                        	ip = input_ip.getText().toString();
                        	inputip_dialog.dismiss();
                        	
                        	// 1、判断ip是否为空
                        	if(ip == null){
                        		showDialog(DIALOG_INPUTIP_ERROR_ID);
                        	} 
                        	// 2、判断ip是否合法
                        	else {
                        		// CheckIPAddress decides validity. A rejected address opens the
                        		// error dialog, and its confirm button reopens this input dialog
                        		// for another try.
                        		state = new IP(ip).CheckIPAddress(ip);
                        		if(state == false){
                        			showDialog(DIALOG_INPUTIP_ERROR_ID);
                        		} 
                        		else{

                        			// 3、判断ip是否已经存在列表中
                    				if(db.getData(ip) == null){
                        				// Sends a probe only to the typed address. Any reply is
                        				// picked up by the ScanReceived loop, which saves it to
                        				// the database and posts the updated list.
                        				mRemoteClient.UdpIpsend(ip);
                        				// A reply is saved by the scan thread; none by the end of
                        				// the scan's 8-second wait means no server is there.
                        				myMessageHandler.postDelayed(new Runnable() {
                        					public void run() {
                        						// Runs on the main thread. Posting a message instead
                        						// of calling showDialog directly sends the result
                        						// through handleMessage's DIALOG_IP_NOEXIST_ID case.
                        						if(db.getData(ip) == null)
                        							myMessageHandler.sendEmptyMessage(DIALOG_IP_NOEXIST_ID);
                        					}
                        				}, 8 * 1000);
                    				}   	
                    				else{
                    					// The address already has a row; confirming the notice
                    					// reopens the input dialog.
                    					showDialog(DIALOG_SAME_IP_ID);
                    				}
                        		}
                        	}
                        	inputip_dialog.dismiss();
                        }
                    })
            .setNegativeButton(R.string.cancel, 
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                     })
            .create();
        	
        	break;
        // This dialog and the two after it all reopen DIALOG_INPUTIP_ID on confirm, so every
        // failed entry leads back to input.
        case DIALOG_INPUTIP_ERROR_ID:
            dialog = new AlertDialog.Builder(RemoteIME.this)
            .setTitle(R.string.input_ip_error)
            .setPositiveButton(R.string.confirm, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	showDialog(DIALOG_INPUTIP_ID);
                    }
                })
             .create();
        	break;
        case DIALOG_IP_NOEXIST_ID:
            dialog = new AlertDialog.Builder(RemoteIME.this)
            .setTitle(R.string.ip_no_exist)
            .setPositiveButton(R.string.confirm, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	showDialog(DIALOG_INPUTIP_ID);
                    }
                })
             .create();
        	break;
        case DIALOG_SAME_IP_ID:
            dialog = new AlertDialog.Builder(RemoteIME.this)
            .setTitle(R.string.same_ip)
            .setPositiveButton(R.string.confirm, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	showDialog(DIALOG_INPUTIP_ID);
                    }
                })
             .create();
        	break;
        case DIALOG_HELP_ID:
        	break;
        }
        return dialog;
    }
    
    /**
     * 对话框初始化后函数
     * 
     * @param id 根据dialogid区分不同对话框
     * @param dialog 对话框
     */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		ListView dialog_item_list;
		Button dialog_item_close = null;
		
		// The edit dialog's adapter and listeners are set again on every showing, not only when it
		// is created.
		switch(id){
		case DIALOG_EDIT_ID:
			// 添加和删除按钮的ListView初始化
			dialog_item_list = (ListView)edit_dialog.getWindow().findViewById(R.id.edit_listview);
			dialog_item_list.setAdapter(getDialogListAdapter(DIALOG_EDIT_ID));
			dialog_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick (AdapterView<?> parent, View view, int pos, long id)
				{
					// Position 0 is "add" and position 1 is "delete", matching the order of the
					// rows built in getDialogListData.
					if(pos == 0){
						// 添加当前管理的列表栏中添加远程列表
						showDialog(DIALOG_INPUTIP_ID);
					} else if (pos == 1){
						// 删除当前管理的列表栏中的远程列表
						if(btn_mode.isChecked() == true){
							// Delete works only in multi-select mode. It removes every marked row
							// from the database by IP and rebuilds the list only if something was
							// removed. A deleted server is saved again if ScanReceived later hears
							// from it.
							List<Service> del_lists = db.getMarkDatas();
							for(Service service : del_lists)
							{
								db.delete("ip", service.getIp());
							}
							if(del_lists.size() > 0){
								mServices = db.getDatas();
								displayListView();
							}
						}
					}
					// The dialog closes after any tap, including a delete tapped with multi-select
					// off, which does nothing.
					edit_dialog.dismiss();
				}
			});
			// 对话框关闭按钮
			dialog_item_close = (Button)edit_dialog.getWindow().findViewById(R.id.edit_btn_close);
			dialog_item_close.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					edit_dialog.dismiss();
				}
			});
			break;
		case DIALOG_SORT_ID:
			break;
		case DIALOG_HELP_ID:
			break;
		}
	}
	
	
	/* 
	 * 初始化 顶部状态栏控件
	 */
	private void initTopBar(){
		btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 首先恢复多选的状态
				btn_mode.setChecked(false);
				// Multi-select is left and marks are cleared before initScanView wipes the list
				// and database.
				clearMark();
				// 初始化扫描界面
				initScanView();
			}
		});
    	btn_mode = (ToggleButton)findViewById(R.id.butn_mode);
    	btn_mode.setChecked(false);
    	btn_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btn_mode.setChecked(isChecked);
	        	// Turning multi-select off clears the stored marks and redraws from the reloaded
	        	// list; turning it on only changes what a row tap does.
	        	if(btn_mode.isChecked() == false){
	    			// 清除列表中已经被选中的
	    			clearMark();
	        		displayListView();
	        	}
			}
		});

    	btn_edit = (Button)findViewById(R.id.btn_edit);
    	btn_edit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 列表管理窗口
				showDialog(DIALOG_EDIT_ID);
			}
		});
    	btn_sort = (Button)findViewById(R.id.btn_sort);
    	btn_sort.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// TODO 优先级设置
			}
		});
    	btn_help = (Button)findViewById(R.id.btn_help);
    	btn_help.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// TODO 帮助窗口
				
			}
		});
    	// Ends the process the same way as a second back press.
    	btn_close = (Button)findViewById(R.id.btn_close);
    	btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 终止此前活动
				finish();
				System.exit(0);
			}
		});
	}
	/* 
	 * 初始化 列表界面
	 */
	private void initListView()
	{
		
		// 关联列表项自定义布局文件
		setContentView(R.layout.browser_list);
		
		// 找到用于显示服务列表的ListView
		mListView = (ListView)findViewById(R.id.listview);
		// 根据适配器数据进行列表项绑定
		mListView.setAdapter(getAdapter(mServices));
		
		// 列表项注册监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// 每当选择列表项时调用
			public void onItemClick (AdapterView<?> parent,    View view, int pos, long id)
			{
				// 获得HashMap对象
				@SuppressWarnings("unchecked")
				Map <String, Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);
				
				boolean mark = false;
				String ip_address = null;
				String ip_resolution= null;
				
				// The mark is read back from the row's selection icon, comparing the boxed
				// resource ids with equals.
				mark = item.get(MAP_ITEM_SEL).equals(R.drawable.item_img_sel);
				ip_address = (String) item.get(MAP_ITEM_NAME);
				ip_resolution= (String) item.get(MAP_ITEM_RESOLUTION);
				
				// Rows without an IP are ignored.
				if(ip_address == null){
					Log.e(TAG, "ip is null!");
					return;
				}
				
				// The connection state is rebuilt from the status icon that getData chose. For
				// example, the service_used icon maps back to "used", and any icon other than
				// connected or used maps back to "idle".
				String connect_state = "idle";
				// 3 设置当前的受控端连接状态
				if(item.get(MAP_ITEM_CONNECTED).equals(R.drawable.service_connected)){
					connect_state = "connected";
				} else if(item.get(MAP_ITEM_CONNECTED).equals(R.drawable.service_used)){
					connect_state = "used";
				} else{
					connect_state = "idle";
				}
				// 普通模式
				if(btn_mode.isChecked() == false){
					// The Service carries the row's IP, resolution, state and mark. All three
					// states lead to connectService, so a server shown as used is still tried.
					Service service = new Service(ip_address, ip_resolution, connect_state, (mark?"true":"false"));
					Log.d(TAG, "connect State:"+service.getConnected());
					// 已连接状态下的服务
					if(connect_state.equals("connected")){
						// 连接过程
						connectService(service);
					} 
					// 空闲状态
					else if(connect_state.equals("idle")){
						// 连接
						connectService(service);
					} 
					// 已经被占用，仍尝试连接
					else if(connect_state.equals("used")){
						connectService(service);
					}
				} 
				// 多选模式
				else{
					// The row map is changed in place so the icon flips at once.
					// handleServicesMark stores the new mark in the database and in mServices, and
					// updateListView redraws from the existing adapter without rebuilding it.
					if(mark == true){
						item.put(MAP_ITEM_SEL, R.drawable.item_img_unsel);
						// 选择状态
						Service service = new Service(ip_address, ip_resolution, connect_state, "false");
						// 处理当前服务选择
						handleServicesMark(service);
					}
					else{
						item.put(MAP_ITEM_SEL, R.drawable.item_img_sel);
						// 选择状态
						Service service = new Service(ip_address, ip_resolution, connect_state, "true");
						// 处理当前服务选择
						handleServicesMark(service);
					}
					updateListView();
				}
			}
		});
		
	}

	/* 
	 * 初始化 扫描界面
	 */
	private void initScanView()
	{		
		// Both the in-memory list and every stored row are wiped. Rows come back only as
		// ScanReceived hears replies and posts its list.
		mServices.clear();
		db.deleteAll();
		displayListView();
		
		// 只显示一个进度对话框
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(RemoteIME.this);
	        mProgressDialog.setTitle(getResources().getString(R.string.searching));
	        mProgressDialog.setMessage(getResources().getString(R.string.pleasewait));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}
		
		// 扫描相同网段其他服务器是否开启
		new ScanSend(mRemoteClient, mIP).start();
		
		// 8秒超时
		myMessageHandler.postDelayed(new Runnable() {
			// After 8000 ms the wait ends even if no server answered; a result that came earlier
			// has already set mProgressDialog to null.
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
				
				myMessageHandler.removeCallbacks(this);
			}
		}, 8 * 1000);
	}
	
	/* 
	 * 连接指定的服务
	 */
	private void connectService(Service service)
	{
		// service转化成message对象，并开始连接
        mService = service;
		// The send thread replies with CMD_CONNECT and the Service holding the resulting state.
		sendCmdMessage(SendThread.CMD_CONNECT, 0, 0, mService);
	}
	
	// 跳转到按键界面
    private void gotoKeyView()
    {
        // Opened only after the send thread reports the connection as "connected".
        Intent myIntent = new Intent(this, KeyView.class);
    	startActivity(myIntent);
    }

    
    /* 
     * 
     * 列表项绑定 {@link mListView} mServices
     * 
     * 设备类型（图标），连接的服务器IP地址（文字），是否连接，分辨率（文字）
     * 
     * map--{key ---------(图标、文字、图标...)} 
     *      {value---------(type、ip、connected...)
     * List--map集合
     */
    private void displayListView()
    {
    	// A fresh adapter is built from mServices, so the rows are converted and sorted again.
    	// Before initListView, or with no network, mListView is null and the call does nothing.
    	if(mListView != null)
    		mListView.setAdapter(getAdapter(mServices));
    }

    private void updateListView()
    {
    	// Used after row maps are changed in place. It redraws the current adapter without
    	// rereading mServices; the cast holds because SimpleAdapter extends BaseAdapter.
    	if(mListView != null){
	    	// 刷新界面
    		BaseAdapter mBaseAdapter = (BaseAdapter) mListView.getAdapter();
    		mBaseAdapter.notifyDataSetChanged();
    	}
    }

    // 设置适配器：连接服务、取消连接服务时调用
    private SimpleAdapter getAdapter(List<Map<String, Object>> Services)
    {
    	// Four map keys are bound to four view ids by position. The resolution stays in each row
    	// map without being shown, so the click handler can read it.
    	SimpleAdapter adapter = new SimpleAdapter(this, getData(Services), R.layout.list_item,
    			// mapKey's collection; listA's item layout; 
    			// mapkeys ---------------(图标、文字、图标...)
    			// listviewitem controler id---(用于获取根管理器中的子控件)
    			new String[] {MAP_ITEM_TYPE, MAP_ITEM_NAME, MAP_ITEM_CONNECTED, MAP_ITEM_SEL}, 
    			new int[] {R.id.item_type, R.id.item_name, R.id.item_connected, R.id.item_sel});
    	return adapter;
    }

    // 将数据转换成列表项
    private List<Map<String, Object>> getData(List<Map<String, Object>> Services)
    {
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	try {                        
    		// 遍历接收到的所有设备
    		for(Map<String, Object> serviceItem : Services){
    			// get service from hashmap
    			Service service = (Service)serviceItem.get(MAP_ITEM_SERVICE);
            	Log.d(TAG, "get adapter date, ip:"+service.getIp());
    	        Map<String, Object> map = new HashMap<String, Object>();  
    	        
    	        // 设置列表项---图标
    	        map.put(MAP_ITEM_TYPE, R.drawable.item_type_networkip);
    	        // 设置列表项---名称
    	        map.put(MAP_ITEM_NAME, service.getIp());
    	        // 设置列表项---状态
    	        String connect = service.getConnected();
    			if(connect.equals("connected"))
    				map.put(MAP_ITEM_CONNECTED, R.drawable.service_connected);
    			else if(connect.equals("used"))
    				map.put(MAP_ITEM_CONNECTED, R.drawable.service_used);
    			else
    				map.put(MAP_ITEM_CONNECTED, R.drawable.service_idle);
    			
    			map.put(MAP_ITEM_RESOLUTION, service.getResolution());
    			
    			if(service.getMark())
    				map.put(MAP_ITEM_SEL, R.drawable.item_img_sel);
    			else 
    				map.put(MAP_ITEM_SEL, R.drawable.item_img_unsel);
    			
    	        list.add(map);
    		}
    	} catch (Exception e) {
    		Log.e(TAG, "Exception when getDeviceListData(): ", e);
    		return list;
    	}
    	
    	// 如果列表不为空，则进行排序
    	if (!list.isEmpty()) {
    		// sort comparison classs
    		Collections.sort(list, new Comparator<Map<String, Object>>() {
    			// 按IP名称排序
    			public int compare(Map<String, Object> object1, Map<String, Object> object2) {
    				return ((String) object1.get(MAP_ITEM_NAME)).compareTo((String) object2.get(MAP_ITEM_NAME));
    			}
    		});
    	}

    	return list;
    }

    // 设置适配器：对话框按键列表适配器
    private SimpleAdapter getDialogListAdapter(int id)
    {
    	// Same pattern as getAdapter, with three keys and no connection icon.
    	SimpleAdapter adapter = new SimpleAdapter(this, getDialogListData(id), R.layout.dialog_item,
    			// mapKey's collection; dialog listitem's layout; 
    			// mapkeys -----------------(图标、文字、图标...)
    			// dialog listviewitem controler id---(用于获取根管理器中的子控件)
    			new String[] {MAP_ITEM_TYPE, MAP_ITEM_NAME, MAP_ITEM_SEL}, 
    			new int[] {R.id.dialog_item_type, R.id.dialog_item_name, R.id.dialog_item_sel});
    	return adapter;
    }
    
    // 将Dialog数据转换成列表项
    private List<Map<String, Object>> getDialogListData(int id)
    {
    	// Only the edit id yields rows, the add row and then the delete row. The edit click
    	// listener relies on that order; other ids give an empty list.
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	
        switch (id) {
        case DIALOG_EDIT_ID:
	    	Map<String, Object> map = new HashMap<String, Object>();
	    	
	        // 设置列表项---图标
	        map.put(MAP_ITEM_TYPE, R.drawable.dialog_item_type_add);
	        // 设置列表项---名称
	        map.put(MAP_ITEM_NAME, getText(R.string.edit_dialog_add_str));
			map.put(MAP_ITEM_SEL, R.drawable.dialog_item_img_unsel);
			
	        list.add(map);
	        
	        Map<String, Object> map2 = new HashMap<String, Object>();
	        
	        // 设置列表项---图标
	        map2.put(MAP_ITEM_TYPE, R.drawable.dialog_item_type_delete);
	        // 设置列表项---名称
	        map2.put(MAP_ITEM_NAME, getText(R.string.edit_dialog_delete_str));
			map2.put(MAP_ITEM_SEL, R.drawable.dialog_item_img_unsel);
			
	        list.add(map2);
        	break;
    	case DIALOG_SORT_ID:
    		break;
    	case DIALOG_HELP_ID:
    		break;
    	}
    	return list;
    }
    
    
    /*
     * Class Message Processing
     */
    Handler myMessageHandler = new Handler() {
    	
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Runs on the main thread. It receives connect replies from SendThread, scan lists
            // from ScanReceived and the delayed no-server check.
            switch (msg.what) {
            // 连接服务
            case SendThread.CMD_CONNECT:
            	// The Service carries the state the send thread reports. It is stored by
            	// handleServicesConnect before branching, so the database already holds the result
            	// when KeyView opens or the failure dialog shows.
            	Service mservice = (Service)msg.obj;
            	// 1、处理列表项的连接动画
            	handleServicesConnect(mservice);
            	
            	// 2、根据连接状态进行相应操作
	            if (mservice.getConnected().equals("connected"))
	            {
	            	// 跳转键盘
	                gotoKeyView();
	            }
	            else
	            {
	            	// 连接失败，更新当前ListView
					displayListView();
					// 显示错误
					showDialog(DIALOG_SERVER_CONNECT_FAIL);
	            }
            	break;
            // 扫描过程中收到服务器信息
            case SCAN_SERVICES_FINISH:
            	// 取消连接
                if (mProgressDialog != null)
                {
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                }
                // 显示数据列表
                mServices = (List<Map<String, Object>>)msg.obj;
                displayListView();
                break;
            case DIALOG_IP_NOEXIST_ID:
            	showDialog(DIALOG_IP_NOEXIST_ID);
            	break;
            default:
            	break;
            }

            super.handleMessage(msg);
        }
    };

    // 处理服务器连接
    public void handleServicesConnect(Service mservice)
    {
		/*
		 *更新hashmap 使用中的连接（map）data会被重新刷新
		 */
    	for (Map<String,Object> items:mServices)
    	{
    		// For the target IP, the reported state is stored while resolution and mark are kept.
    		// Any other row stored as connected is set to idle, so afterwards only the target can
    		// be connected. Example: A connected, B idle, and reply "B connected" gives A idle and
    		// B connected.
    		Service service = (Service)items.get(MAP_ITEM_SERVICE);
    		// Select current service
    		if(mservice.getIp().equals(service.getIp()))    			
    		{
    			// save modify data
    			Service nservice = new Service(service.getIp(), service.getResolution(), 
    					mservice.getConnected(), (service.getMark()?"true":"false"));
    			db.update(nservice);
    			// update listview/data and db
    			items.put(MAP_ITEM_SERVICE, nservice);
    			continue;
    		}
    		
    		// clear other connected service status
			if (service.getConnected().equals("connected"))
    		{
				// save modify data
				Service nservice = new Service(service.getIp(), service.getResolution(), 
						"idle", (service.getMark()?"true":"false"));
    			db.update(nservice);
    			// update listview/data and db
    			items.put(MAP_ITEM_SERVICE, nservice);
    			continue;
    		}
    	}
    }

    // 处理服务选中
    public void handleServicesMark(Service mservice)
    {
    	for (Map<String,Object> items:mServices)
    	{
    		// Only the mark changes; resolution and connection state are copied from the stored
    		// row.
    		Service service = (Service)items.get(MAP_ITEM_SERVICE);
    		// Select current service
    		if(mservice.getIp().equals(service.getIp()))    			
    		{
    			// save modify data
    			Service nservice = new Service(service.getIp(), service.getResolution(), 
    					service.getConnected(), (mservice.getMark()?"true":"false"));
    			db.update(nservice);
    			// update listview/data and db
    			items.put(MAP_ITEM_SERVICE, nservice);
    		}
    	}
    }
    
    /**
     * 发送远程连接消息
     * @param what	SendThread.CMD_CONNECT 连接请求
     * @param arg1	无意义
     * @param arg2	无意义
     * @param obj	要连接的服务
     */
    private void sendCmdMessage(int what, int arg1, int arg2, Object obj)
    {
        // Without a handler the message is dropped, not queued. The handler is fetched again only
        // so that a later call can succeed.
        if (mSendCmdHandler != null)
        {
            Log.d(TAG, "send msg!");
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mSendCmdHandler.sendMessage(msg);
        }
        else
        {
        	if(mSendThread != null)
        		mSendCmdHandler = mSendThread.getHandler();        	
        	Log.d(TAG, "mSendCmdHandler is null!");
        }
    }

    public void clearMark(){
    	Log.d(TAG, "clear mark!");
		// 当前被选中的数据库
    	List<Service> mark_services = db.getMarkDatas();
    	// Every marked row is written back unmarked. mServices is then reloaded from the database,
    	// and the caller redraws if needed.
    	if(mark_services != null){
	    	int size = mark_services.size();    	
	    	for(int i = 0; i < size; i++){
	    		Service old_service = mark_services.get(i);
	    		Service new_service = new Service(old_service.getIp(), old_service.getResolution(), 
	    				old_service.getConnected(), "false");
	    		db.update(new_service);
	    	}
    	}
    	
    	// 当前ui贴图数据库（显示列表）
    	mServices = db.getDatas();
    }
    
    public void clearConnected(){
    	Log.d(TAG, "clear connected!");
		// 数据库中的全部数据
    	mServices = db.getDatas();
    	for (Map<String,Object> items:mServices)
    	{
    		// Each row stored as connected is rewritten as idle and unmarked; other rows are left
    		// alone.
    		Service service = (Service)items.get(MAP_ITEM_SERVICE);
    		// clear connected service status
			if (service.getConnected().equals("connected"))
    		{
				// save modify data
				Service nservice = new Service(service.getIp(), service.getResolution(), 
						"idle", "false");
    			db.update(nservice);
    			continue;
    		}
    	}
    }
}
