package app.obdato;

import com.handclient.browser.Anchor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Holds the anchor, file key and page content kept around an upload.
 */
public class FileUploadController 
{
	public Anchor m_anchor = null;
	private String m_filekey = "";
	public boolean m_bRuning = false;
	private String m_pageContentType = null;
	private String m_pageContent = null;
	
	
	public String getPageContentType()
	{
		return m_pageContentType;
	}
	public byte[] getPageContent()
	{
		// Encodes with the platform default charset; a null content stays null.
		return (m_pageContent == null)?null:m_pageContent.getBytes();
	}
	
	public String uploadOneMedia(String strPostUrl,String strFileName,Anchor upAnchor)
	{
		String result = "-1";
		
		return result;
	}
	
	
	//读出文件数据
	public byte[] readDataFromFile(String fileName)
	{
		// Returns null if the file cannot be opened or read, or reports no available bytes.
		// Otherwise returns a buffer sized from available().
		byte[] buffer = null;
		byte[] temp = (byte[])null;		
        try
        {
        	File file = new File(fileName);
        	InputStream is =new FileInputStream(file); 
        	
        	int size = is.available();
        	if(size <= 0)
        	{
        		is.close();
        	}
        	else
        	{
            	buffer = new byte[size];
            	is.read(buffer);
            	is.close();
        	}
        }
        catch(Exception e)
        {
        	buffer = temp;
        }
        return buffer;
	}
	
	
	public String doUploadImageData(String imageStamp,int nSourceDataType,
			byte[] imageData,String strPostFileName,String imageType)
	{
		String result = "-1";
		
		return result;
	}
	
}
