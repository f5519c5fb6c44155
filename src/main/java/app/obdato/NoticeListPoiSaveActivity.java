/*
 * Shows a paged list of entries that each carry a name, phone number, intro text and coordinates,
 * with a header line for page info and a footer bar of page buttons. OnClickShowMyTuiyou builds a
 * PageDaoPoiFave source with page size 30 and an adapter. Each page move or refresh pulls
 * getCurrentList() from the source into the adapter, then ShowMyTuiyouPageInfo updates the header
 * and footer. Tapping a row opens a dialog whose choices share, map, SMS or unmark the entry;
 * unmarking sends an update broadcast, and the registered receiver re-reads the current page. The
 * paging methods use the source, adapter and views without null checks, so onCreate must have run
 * them in first.
 */
package app.obdato;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.obdato.dao.PageDao;
import app.obdato.dao.PageDaoPoiFave;

import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.network.HttpConnector;
import com.handclient.network.ResponseProcessor;

import ece.tool.Tools;
import ece.xml.XML;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NoticeListPoiSaveActivity extends ListActivity implements ResponseProcessor
{

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static NoticeListPoiSaveActivity m_pThis = null;

    //显示内容的分类
    public static final int CONTENT_TYPE_PRIVATE_MESSAGE = 1;
    public static final int CONTENT_TYPE_MY_TUIYOU = 2;
    /**
     * Static, so the value is shared by every instance. The list is loaded and the page buttons,
     * row taps and broadcasts act only while it equals CONTENT_TYPE_MY_TUIYOU.
     */
    public static int m_nShowContentType = CONTENT_TYPE_MY_TUIYOU;//显示内容的分类

    //用于记录已经自动获取的内容
    public static int m_nAutoGetContentType = 0;//用于记录已经自动获取的内容

    //Menu
    public static final int ITEM_ID_RELAY = 301;
    public static final int ITEM_ID_REPLY = 302;
    public static final int ITEM_ID_DELETE = 303;

    //菜单值
    public static final int MENU_TYPE_PRIVATE_MESSAGE = 1;
    public static final int MENU_TYPE_MY_TUIYOU = 2;

	/**
	 * The list holds one header row at position 0 ahead of the data rows and the page bar as its
	 * footer.
	 */
	private ListView m_listView = null;
    private NoticeListPoiFaveAdapter m_listMyTuiyouAdapter = null;
    /**
     * Replaced by the current page's list on each page move or refresh; row taps index into it
     * through m_curPosition.
     */
    private List<TribeInfoItemBean> m_pushMyTuiyouList = null;
    PageDao m_dataSourceMyTuiyou = null;

    /**
     * Starts at -1, which OpenPopupMenuMyTuiyou treats as no selection.
     */
    private int m_curPosition = -1;//记录当前的索引, 以方便点击的时候可以获取相应的节点。
    /**
     * Set just before an SMS or share screen opens, so that the next back key-up is taken once
     * instead of falling through.
     */
    public boolean m_isPopup = false;
    /**
     * Set by MakeCall; the next back key-up clears it and uploads data through the main activity.
     */
    public boolean m_isMakeCall = false;
    /**
     * Non-null exactly while the action dialog is showing; OpenPopupMenuMyTuiyou opens or closes
     * the dialog by checking it.
     */
    AlertDialog m_popMenu = null;
    int m_menuType = 0;
    /**
     * Captured when the dialog opens, so the menu actions act on the entry that was tapped even if
     * m_curPosition changes afterwards.
     */
    TribeInfoItemBean m_currentItem = null;
    TextView m_headerTextView = null;
    /**
     * Hidden entirely when the source has only one page.
     */
    LinearLayout m_footerViewPageBar = null;
    Button m_btnPageFirst = null;
    Button m_btnPagePrev = null;
    Button m_btnPageNext = null;

    //处理获取内容的结果消息
    public Handler m_myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // A success code in arg1 ORs the CONTENT_TYPE_MY_TUIYOU bit into
                    // m_nAutoGetContentType, keeping any bits already set; for example, 1 becomes
                    // 1 | 2 = 3. Any other code only shows the failure toast.
                    case 4129:
                        if (msg.arg1 == ConstantDef.SERVERCODE_ALL_OK) {
                            m_nAutoGetContentType |= CONTENT_TYPE_MY_TUIYOU;
                            DisplayToast(R.string.STRING_USER_GET_CONTENT_OK);
                        } else {
                            DisplayToast(R.string.STRING_USER_GET_CONTENT_FAIL);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message, handled or not; anything thrown here is caught and
                // printed so the handler never propagates it.
                super.handleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Stores the display size into shared static fields of ConstantDef; screens shorter than
        // the LDPI threshold also lose the status bar.
        ConstantDef.SCREENWIDTH = display.getWidth();
        ConstantDef.SCREENHEIGHT = display.getHeight();
        if (ConstantDef.SCREENHEIGHT < ConstantDef.SCREENHEIGHT_LDPI)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		setContentView(R.layout.notice_poisave_listview);

		m_pThis = this;
        m_isPopup = false;
        m_isMakeCall = false;

        //注册消息
        RegistBroadcastListener();

        m_listView = (ListView)findViewById(android.R.id.list);
        /**
         *  相对于ListView页面布局至上而下 分别添加  标题头 和 分页条（分页按钮）
         */
        LayoutInflater inflater = getLayoutInflater();

        //页面标题
        LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.listview_header_page_info, null);
        // The header and footer are added before OnClickShowMyTuiyou sets the adapter, because
        // older Android releases reject addHeaderView and addFooterView once an adapter is set.
        m_listView.addHeaderView(headerView);
        m_headerTextView = (TextView) headerView.findViewById(R.id.headerTextView);

        //分页条（分页按钮）
        m_footerViewPageBar =  (LinearLayout)inflater.inflate(R.layout.listview_footer_page_bar, null);
        m_btnPageFirst = (Button) m_footerViewPageBar.findViewById(R.id.page_firstBtn);
        m_btnPagePrev = (Button) m_footerViewPageBar.findViewById(R.id.page_prevBtn);
        m_btnPageNext = (Button) m_footerViewPageBar.findViewById(R.id.page_nextBtn);
        m_btnPageFirst.setOnClickListener(m_clickPageFirstListener);
        m_btnPagePrev.setOnClickListener(m_clickPagePrevListener);
        m_btnPageNext.setOnClickListener(m_clickPageNextListener);
        m_listView.addFooterView(m_footerViewPageBar);

        // With any other content type, the source and adapter stay null, and the list stays empty.
        if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
            //设置ListView的显示
            OnClickShowMyTuiyou();
        }

        //ListView点击事件
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
                //减去标题头所占的位置
                m_curPosition = arg2 - 1;
                if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
                    OpenPopupMenuMyTuiyou();
                }

			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();

        // Dismissing the dialog here keeps it from outliving the visible activity; the field is
        // nulled so the next tap opens a new dialog.
        if (m_popMenu != null) {
            m_popMenu.dismiss();
            m_popMenu = null;
        }

        //检测当次的tabId是否已经改变
        if (TuiTuiMainActivity.m_isTabChanged == true) {
            TuiTuiMainActivity.m_isTabChanged = false;
            if (TuiTuiMainActivity.m_curTabId != TuiTuiMainActivity.TAB_ID_TUIYOU) {
                freeResource();
            }
        }
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        m_pThis = null;

        // freeResource can run twice, once from onPause and again here, so each of its steps
        // tolerates a repeat.
        freeResource();
    }

    public void freeResource()
    {
        try {
            // unregisterReceiver throws when the receiver is not registered, for example on the
            // second call; the empty catch swallows that.
            unregisterReceiver(m_boradcastReceiver);
        } catch(Exception ex) {
        }

        if (m_listMyTuiyouAdapter != null) {
            m_listMyTuiyouAdapter.clear();
        }
        if (m_dataSourceMyTuiyou != null) {
            // Dropping the source makes a later OnClickShowMyTuiyou build a new one starting from
            // page one.
            m_dataSourceMyTuiyou = null;
        }
        if (m_popMenu != null) {
            m_popMenu.dismiss();
            m_popMenu = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed on key-down so the default handling never finishes the activity;
            // onKeyUp decides what back does here.
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, msg);
        }
        return handle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // m_isPopup is checked first; if both flags are set, only m_isPopup is cleared on this
            // press. When neither flag is set, back returns false and does nothing else.
            if (m_isPopup == true) {
                m_isPopup = false;
                handle = true;
            }
            else if (m_isMakeCall == true) {
                //从通话返回, 上传数据信息到服务器
                m_isMakeCall = false;
                TuiTuiMainActivity.getInstance().uploadDataInfoToServer();
                handle = true;
            }
        } else {
            handle = super.onKeyUp(keyCode, msg);
        }
        return handle;
    }

    /**
     * Bind adapter to ListView
     */
    public void BindMyTuiyouAdapter() {
        // Starts with an empty list; the first page replaces it right after, in
        // OnClickShowMyTuiyou.
        m_pushMyTuiyouList = new ArrayList<TribeInfoItemBean>();
        m_listMyTuiyouAdapter = new NoticeListPoiFaveAdapter(this, m_pushMyTuiyouList);
        setListAdapter(m_listMyTuiyouAdapter);
    }

    public void OnClickShowMyTuiyou() {
        // The source is created only once, so a repeat call keeps it but still rebinds a fresh
        // adapter and jumps to the first page.
        if (m_dataSourceMyTuiyou == null) {
            //获取数据源
            m_dataSourceMyTuiyou = new PageDaoPoiFave(30);
            m_dataSourceMyTuiyou.initList(0, "");//init data source
        }
        //绑定ListView的适配器Adapter
        BindMyTuiyouAdapter();
        //显示推友列表
        OnClickMyTuiyouPageFirst();//点击"First"显示第一页
    }

    //Toast消息提示
    public void DisplayToast(String str){
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }
    public void DisplayToast(int resId){
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    //解析推友
    public boolean parserTuiyouNearby(XML channelNode, int tuiyoutype)
    {
        // Walks every "item" child, parses each one, and skips nulls and member ids of 0 or less.
        // Each remaining entry is written with m_is_friend set to tuiyoutype. Returns false for a
        // null node, no items, or any exception; rows written before an exception stay written.
        // For example, three items where one has id 0 give two writes and one update broadcast.
        boolean handle = false;
        if (channelNode == null) {
            return false;
        }
        try
        {
            Vector xmlitems = channelNode.findByName("item");
            int nItemSize = xmlitems.size();
            int nRealNum = 0;
            Tools.log("nItemSize="+nItemSize);
            if (nItemSize > 0) {
                TuiyouItemBean onerow;
                for(int j = 0; j < nItemSize; j++)
                {
                    XML item = (XML)xmlitems.elementAt(j);
                    onerow = CommonFunc.parserTuiyouInfo(item);
                    if(onerow == null) {
                        continue;
                    }
                    if (onerow.m_member_id <= 0) {
                        continue;
                    }
                    nRealNum++;

                    // The lookup picks update versus insert, so an existing member id is
                    // overwritten rather than duplicated.
                    TuiyouItemBean tuiyouItem = TuiTuiMainActivity.m_noticeDatabase.tuiyou_getByTuiyouID(onerow.m_member_id);
                    if (tuiyouItem != null) {
                        onerow.m_is_friend = tuiyoutype;
                        TuiTuiMainActivity.m_noticeDatabase.tuiyou_update(onerow.m_member_id, onerow);
                    }
                    else {
                        onerow.m_is_friend = tuiyoutype;
                        TuiTuiMainActivity.m_noticeDatabase.tuiyou_create(onerow);
                    }

                }
                // One notification after the loop, not one per row, and none when every item was
                // skipped.
                if (nRealNum > 0) {
                    TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
                }
                handle = true;
            }
        }catch(Exception e)
        {
        }

        return handle;
    }

    public boolean responseReceived(HttpConnector conn, Object obj)
    {
        // Ignores the connection and payload and always reports the response as handled.
        return true;
    }

    //注册消息
    public void RegistBroadcastListener() {
        IntentFilter filter = new IntentFilter();

        //更新消息列表意图
        filter.addAction("app.obdato.update_listview");
        // Both actions go to the same receiver, which filters on the action string.
        filter.addAction("app.obdato.phone_statechange");

        registerReceiver(m_boradcastReceiver, filter);
    }

    private BroadcastReceiver m_boradcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                String action = intent.getAction();

                if ("app.obdato.update_listview".equals(action)) {
                    int pushID = intent.getIntExtra("pushmsgid", -1);
                    int update_type = intent.getIntExtra("update_type", -1);
                    //检测是否是消息显示列表
                    if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
                        // Type 2 first makes the source re-read its data through updateNotify. Any
                        // other type re-reads only the current page's list, without updateNotify,
                        // and keeps the current page number.
                        if (update_type == 2 && m_dataSourceMyTuiyou != null) {
                            m_dataSourceMyTuiyou.updateNotify();
                        }
                        OnClickMyTuiyouPageRefresh();
                    }

                }

            } catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
    };

    /**
     * 分页按钮点击事件
     */
    private View.OnClickListener m_clickPageFirstListener = new View.OnClickListener() {
        // All three page buttons act only while the content type is CONTENT_TYPE_MY_TUIYOU.
        public void onClick(View v) {
            if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
                OnClickMyTuiyouPageFirst();
            }
        }
    };
    private View.OnClickListener m_clickPagePrevListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
                OnClickMyTuiyouPagePrev();
            }
        }
    };
    private View.OnClickListener m_clickPageNextListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (m_nShowContentType == CONTENT_TYPE_MY_TUIYOU) {
                OnClickMyTuiyouPageNext();
            }
        }
    };

    /**
     * 显示MyTuiyou Popup menu
     */
    private void OpenPopupMenuMyTuiyou() {
        try {
            //初始变量
            m_currentItem = null;

            //检测menu是否显示，如果是显示，则隐藏menu，否则显示
            if (m_popMenu != null) {
                // A tap while the dialog is open closes it and does not open a new one for the
                // tapped row.
                m_popMenu.dismiss();
                m_popMenu = null;
            } else {
                //检测选择位置的有效性
                if (m_curPosition < 0 || m_pushMyTuiyouList == null) {
                    return;
                }

                //获取选择的item
                TribeInfoItemBean tempItem = m_pushMyTuiyouList.get(m_curPosition);
                if (tempItem != null) {
                    //记录当前选择的item
                    m_currentItem = tempItem;

                    //显示Popup menu
                    //设置Menu的标题
                    String strTitle = tempItem.m_tribeinfo_tribe_name;
                    // The phone number is added to the title only when it is non-empty, giving
                    // "name-phone".
                    if (!tempItem.m_tribeinfo_tel.equals("")) {
                        strTitle = strTitle + "-" + tempItem.m_tribeinfo_tel;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(strTitle);
                    //设置Menu Items
                    builder.setItems(R.array.pushtribe_popup_menu_tribe_fave, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Indexes follow the order of the menu string array, 0 through 3; any
                            // other index runs no action but still closes the dialog.
                            switch (item) {
                                case 0: // Share Weibo
                                    OnClickShareWeibo();
                                    break;
                                case 1: // View Map
                                    OnClickViewMap();
                                    break;
                                case 2: // Sms Share
                                    OnClickSmsShare();
                                    break;
                                case 3: // Delete Fave
                                    OnClickDeleteFave();
                                    break;
                            }
                            // Clearing the field after each choice lets the next row tap open a
                            // new dialog instead of toggling it closed.
                            m_popMenu.dismiss();
                            m_popMenu = null;
                        }
                    });

                    m_popMenu = builder.create();
                    // Cancelling with back or an outside tap also nulls the field; otherwise the
                    // next tap would only try to dismiss a dialog that is already gone.
                    m_popMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            m_popMenu.dismiss();
                            m_popMenu = null;
                        }
                    });
                    m_popMenu.show();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void MakeCall(TribeInfoItemBean tempItem) {
        if (tempItem != null) {
            // The flag is set before the call starts, so the back key-up on return triggers the
            // upload in onKeyUp.
            m_isMakeCall = true;
            TuiTuiMainActivity.getInstance().makeCall(tempItem);
        }
    }
    /**
     * POPUP MENU CLICK Event - Make Call
     */
    private void OnClickMakeCall() {
        // Acts on the entry captured when the dialog opened and does nothing if none was captured.
        TribeInfoItemBean tempItem = m_currentItem;
        if (tempItem != null) {
            MakeCall(tempItem);
        }
    }

    /**
     * POPUP MENU CLICK Event - ViewMap
     */
    private void OnClickViewMap() {
        try {
            TribeInfoItemBean tempItem = m_currentItem;
            if (tempItem != null) {
                // Only the longitude is checked for presence; the map screen gets the coordinates
                // plus the name, with the phone number as its intro line.
                if (tempItem.m_tribeinfo_lon != null && !tempItem.m_tribeinfo_lon.equals("")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("lon", tempItem.m_tribeinfo_lon);
                    bundle.putString("lat", tempItem.m_tribeinfo_lat);
                    bundle.putString("displayname", tempItem.m_tribeinfo_tribe_name);
                    bundle.putString("displayintro", tempItem.m_tribeinfo_tel);
                    intent.putExtras(bundle);
                    intent.setClass(this, MapItemView.class);
                    startActivity(intent);
                } else {
                    DisplayToast(R.string.STRING_VIEW_MAP_NO_LOCATION);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * POPUP MENU CLICK Event - Sms Share
     */
    private void OnClickSmsShare() {
        TribeInfoItemBean tempItem = m_currentItem;
        if (tempItem != null) {
            m_isPopup = true;

            // Type 30 and type 31 each pick their own template, filled with the name, phone and
            // intro in that order. Any other type sends an empty body with no recipient.
            String strSend = "";
            if (tempItem.m_tribeinfo_type == 30) {
                String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG);
                strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tel, tempItem.m_tribeinfo_tribe_intro);
            } else if (tempItem.m_tribeinfo_type == 31) {
                String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_ZANMEI);
                strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tel, tempItem.m_tribeinfo_tribe_intro);
            }
            TuiTuiMainActivity.getInstance().makeSendSms("", strSend);
        }
    }
    /**
     * POPUP MENU CLICK Event - Share
     */
    private void OnClickShareWeibo() {
        TribeInfoItemBean tempItem = m_currentItem;
        if (tempItem != null) {
            // Only types 30 and 31 share anything, each filling its template with the name and
            // intro and offering a system chooser. Other types do nothing, and m_isPopup stays
            // unset.
            if (tempItem.m_tribeinfo_type == 30) {
                m_isPopup = true;

                String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG);
                String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tribe_intro);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, strSend);
                startActivity(Intent.createChooser(intent, "分享到"));
            } else if (tempItem.m_tribeinfo_type == 31) {
                m_isPopup = true;

                String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_ZANMEI);
                String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tribe_intro);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, strSend);
                startActivity(Intent.createChooser(intent, "分享到"));
            }
        }
    }

    /**
     * POPUP MENU CLICK Event - Delete
     */
    private void OnClickDeleteCall() {
        // Deletes the stored row by its local id and then broadcasts, so the open list can
        // refresh.
        TribeInfoItemBean pushItem = m_currentItem;
        if (pushItem != null) {
            TuiTuiMainActivity.m_noticeDatabase.tribeinfo_delete(pushItem.m_id);
            TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
        }
    }
    private void OnClickDeleteFave() {
        TribeInfoItemBean tempItem = m_currentItem;
        if (tempItem != null) {
            // The lookup uses the entry's tribe id, but the update uses its local m_id. Join type
            // 0 is set in memory and in the database only when the lookup finds a row.
            TribeInfoItemBean temOldItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(tempItem.m_tribeinfo_tribe_id);
            if (temOldItem != null) {
                tempItem.m_tribeinfo_jointype = 0;
                TuiTuiMainActivity.m_noticeDatabase.tribeinfo_updateJoinType(tempItem.m_id, tempItem.m_tribeinfo_jointype);
            }
            // Broadcast even when nothing changed, so the receiver always re-reads the current
            // page.
            TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
        }
    }

    /**
     * MyTuiyou
     */
    private void OnClickMyTuiyouPageFirst() {
        // Moves the source to its first page, hands that page's list to the adapter, scrolls to
        // the top and refreshes the header and footer.
        m_dataSourceMyTuiyou.headPage();
        m_pushMyTuiyouList = m_dataSourceMyTuiyou.getCurrentList();
        m_listMyTuiyouAdapter.initList(m_pushMyTuiyouList);
        m_listMyTuiyouAdapter.notifyDataSetChanged();
        m_listView.setSelection(0);
        ShowMyTuiyouPageInfo();
    }
    private void OnClickMyTuiyouPageNext() {
        // At the last page, the list and scroll position are left alone, but the header and footer
        // are still refreshed.
        if (m_dataSourceMyTuiyou.hasNextPage()) {
            m_dataSourceMyTuiyou.nextPage();
            m_pushMyTuiyouList = m_dataSourceMyTuiyou.getCurrentList();
            m_listMyTuiyouAdapter.initList(m_pushMyTuiyouList);
            m_listMyTuiyouAdapter.notifyDataSetChanged();
            m_listView.setSelection(0);
        }
        ShowMyTuiyouPageInfo();
    }
    private void OnClickMyTuiyouPagePrev() {
        // On the first page, nothing moves; the header and footer are still redrawn.
        if (m_dataSourceMyTuiyou.hasPrevPage()) {
            m_dataSourceMyTuiyou.prevPage();
            m_pushMyTuiyouList = m_dataSourceMyTuiyou.getCurrentList();
            m_listMyTuiyouAdapter.initList(m_pushMyTuiyouList);
            m_listMyTuiyouAdapter.notifyDataSetChanged();
            m_listView.setSelection(0);
        }
        ShowMyTuiyouPageInfo();
    }
    private void OnClickMyTuiyouPageRefresh() {
        // Stays on the current page and keeps the scroll position, unlike the page buttons, which
        // scroll to the top.
        m_pushMyTuiyouList = m_dataSourceMyTuiyou.getCurrentList();
        m_listMyTuiyouAdapter.initList(m_pushMyTuiyouList);
        m_listMyTuiyouAdapter.notifyDataSetChanged();
        ShowMyTuiyouPageInfo();
    }
    private void ShowMyTuiyouPageInfo(){
        try {
            String strTitle = getResources().getString(R.string.STRING_TIPS_PAGE_TITLE_INFO);
            // With several pages, the position is appended; for example, page 2 of 5 shows the
            // title followed by "(2/5)". With one page, the title stays plain.
            if (m_dataSourceMyTuiyou.hasMultiPage()) {
                int nCur = m_dataSourceMyTuiyou.getCurrentPage();
                int nTotal = m_dataSourceMyTuiyou.getPageNum();
                strTitle += "(" + nCur + "/" + nTotal + ")";
            }
            m_headerTextView.setText(strTitle);

            // With one page, the whole bar is hidden. Otherwise, the first-page button always
            // shows, Prev is hidden on the first page and Next on the last.
            if (!m_dataSourceMyTuiyou.hasMultiPage()) {
                m_footerViewPageBar.setVisibility(View.GONE);
            } else {
                m_footerViewPageBar.setVisibility(View.VISIBLE);
                if (m_dataSourceMyTuiyou.hasNextPage()) {
                    m_btnPageNext.setVisibility(View.VISIBLE);
                } else {
                    m_btnPageNext.setVisibility(View.GONE);
                }
                if (m_dataSourceMyTuiyou.hasPrevPage()) {
                    m_btnPagePrev.setVisibility(View.VISIBLE);
                } else {
                    m_btnPagePrev.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
