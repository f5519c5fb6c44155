/*
 * Shows a dialog with two linked spinners. The first lists items from
 * DiquDataDef.getDianHuaFenLei(0); the second lists the children of the selected first item's
 * nAdmincode. On OK, the chosen positions and the second item's admincode go into static fields,
 * so a later dialog reopens at the same positions. The listener then receives the request code
 * passed to openDiquDialog and the chosen names. Cancel, or a null list item on OK, just closes
 * the dialog.
 */
package app.obdato;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.handclient.common.AddressItemBean;
import com.handclient.common.DiquDataDef;

import java.util.Vector;

public class DialogDianHuaFenLeiSelect {
	
    //对述弹出页面进行操作的
	private Activity m_context;
    /**
     * Set back to true by every openDiquDialog call before the first spinner gets its adapter.
     */
    public  boolean m_bSpinerInit = true;
    private Spinner m_sp_sheng;
    private Spinner m_sp_di;
    
	ArrayAdapter<String> m_adapter_sheng = null;
	ArrayAdapter<String> m_adapter_di = null;
	
	private Vector<AddressItemBean> m_provinceList = null;
	private Vector<AddressItemBean> m_diList = null;
	private String[]  m_province = null;
	private String[]  m_di = null;
    /**
     * These statics are shared by all instances. OK clears m_lon and m_lat and sets
     * m_bChangeLocation; nothing here resets the flag.
     */
    public static   boolean  m_bChangeLocation = false;
    public static   String   m_lon = "";
    public static   String   m_lat = "";
    
    /**
     * Saved on OK and used by loadData and openDiquDialog to choose the second list and preselect
     * both spinners.
     */
    public static  int   m_idx_sheng = 0; 
    public static  int   m_idx_di = 0;
    public static  int   m_idx_admincode = 0;
    private int m_from = 0;
    
	public interface OnDianHuaSelectListener{
		public void OnDiquSelectOk( int nRequest,int admincode, int isMyLoc,String longitude,String latitude,String province,String city,String county );
	}
	private OnDianHuaSelectListener  m_diquSelectListener = null;
	public void loadData(){
	  try{
		  m_provinceList = DiquDataDef.getDianHuaFenLei(0);
		  m_province = DiquDataDef.getNameArray(m_provinceList);
		  
		  // The position saved by the last OK selects which children load. An out-of-range index
		  // throws, is caught and printed, and leaves m_diList and m_di as they were.
		  AddressItemBean tempItem = m_provinceList.get(m_idx_sheng);
		  if( tempItem != null ){
			  m_diList = DiquDataDef.getDianHuaFenLei(tempItem.nAdmincode);
			  m_di = DiquDataDef.getNameArray(m_diList);
		  }
	  }catch (Exception ex){
		  ex.printStackTrace();
	  }
	}
   
    //一级分类下拉框的选择监听，首次初始化回调时不刷新二级列表
	private AdapterView.OnItemSelectedListener m_shengSelectListener = new AdapterView.OnItemSelectedListener(){
	    @SuppressWarnings({ "unchecked" })
		public void onItemSelected(AdapterView parent,View v,int position,long id){
	  	   if( m_bSpinerInit){
	  		   m_bSpinerInit = false;
	  	   }else{
	  		   // Changing the first spinner rebuilds the second list and gives m_sp_di a new
	  		   // adapter.
	  		   int pos= m_sp_sheng.getSelectedItemPosition();
	  			AddressItemBean tempItem = m_provinceList.get(pos);
	  			if( tempItem != null ){
	  		      m_diList = DiquDataDef.getDianHuaFenLei(tempItem.nAdmincode);
	  		      m_di = DiquDataDef.getNameArray(m_diList);
	  		      
				    m_adapter_di = new  ArrayAdapter  ( m_context, android.R.layout.simple_spinner_item, m_di);
				    m_sp_di.setAdapter(m_adapter_di);
	  			}
	  		  
	  	   }  
	       }
	    public void onNothingSelected(AdapterView arg0){
	    	
	    }
   };
   
   /**
    * Returns true once the dialog is shown; any exception during setup is swallowed and yields
    * false. The stored context, request code and listener are read later by the button handlers.
    */
   public boolean      openDiquDialog(Activity parent, int from, OnDianHuaSelectListener listener){
   	boolean bRet = false;
   	try{
   	  m_context = parent;
   	  m_from = from;
   	  m_diquSelectListener = listener;
   	  
   	  final Dialog mDiquDialog = new Dialog(m_context); 
   	  LinearLayout mDiquDialogView = (LinearLayout)m_context.getLayoutInflater().inflate(R.layout.dianhua_select_dialog, null);
      
   	  m_bSpinerInit = true;
 	  loadData();
	  m_adapter_sheng = new ArrayAdapter   (  m_context, android.R.layout.simple_spinner_item, m_province); 
	  m_adapter_sheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  m_sp_sheng = (Spinner)mDiquDialogView.findViewById(R.id.spin_sheng);
	  m_sp_sheng.setAdapter(m_adapter_sheng);
	  m_sp_sheng.setOnItemSelectedListener(m_shengSelectListener);
	  // The first selection callback after the spinner appears is skipped via m_bSpinerInit, so
	  // the m_diList that loadData built for this position stays.
	  m_sp_sheng.setSelection(m_idx_sheng);
	  
	  m_adapter_di = new  ArrayAdapter   ( m_context, android.R.layout.simple_spinner_item, m_di);
	  m_adapter_di.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  m_sp_di = (Spinner)mDiquDialogView.findViewById(R.id.spin_di);
	  m_sp_di.setAdapter(m_adapter_di);
	  m_sp_di.setSelection(m_idx_di);
	  
	  Button mCancelButton = (Button)mDiquDialogView.findViewById(R.id.CancelDialog);
	  mCancelButton.setOnClickListener(new View.OnClickListener(){
		  public void onClick(View v)
		  {
			  mDiquDialog.cancel();
		  }  	  
      });
	  
	  Button mOkButton = (Button)mDiquDialogView.findViewById(R.id.OkDialog);
	  mOkButton.setOnClickListener(new View.OnClickListener(){
		  public void onClick(View v)
		  {
			  // For example, with the spinners at 2 and 5, OK stores 2 and 5, and m_idx_admincode
			  // becomes the nAdmincode of m_diList item 5.
			  int idx_sheng= m_sp_sheng.getSelectedItemPosition();
			  int idx_di= m_sp_di.getSelectedItemPosition();
			  m_idx_sheng = idx_sheng;
			  m_idx_di = idx_di;
	          AddressItemBean tempItemDi = m_diList.get(m_idx_di);
	          if( tempItemDi == null){
			  	   mDiquDialog.cancel();
			  	   return;
	          }
	          AddressItemBean tempItemSheng = m_provinceList.get(m_idx_sheng);
	          if( tempItemSheng == null){
			  	   mDiquDialog.cancel();
			  	   return;
	          }
	          
	          m_lon   = "";
	          m_lat   = "";
	          m_idx_admincode = tempItemDi.nAdmincode;
	          m_bChangeLocation = true;
	          if( m_diquSelectListener!= null )
				m_diquSelectListener.OnDiquSelectOk(m_from, m_idx_admincode, 0, m_lon,m_lat , tempItemSheng.strName,tempItemDi.strName,tempItemDi.strName);
			  mDiquDialog.cancel();
		  }		  
     });    
	  
     mDiquDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     mDiquDialog.setContentView(mDiquDialogView);
	 mDiquDialog.show(); 
	 bRet = true;
   	}catch(Exception e){
   		
   	}
   	return bRet;
   }
	
  	public void DisplayToast(String str)
	{
		// m_context is set only by openDiquDialog, so that call must come first.
		Toast toast = Toast.makeText( m_context,str,Toast.LENGTH_SHORT);
		toast.show();
	}

	

}
