package app.obdato;

import com.handclient.browser.Anchor;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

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
	private String m_postUrl = null;
	
	
	public String getPageContentType()
	{
		return m_pageContentType;
	}
	public byte[] getPageContent()
	{
		// Encodes with the platform default charset; a null content stays null.
		return (m_pageContent == null)?null:m_pageContent.getBytes();
	}
	
	/**
	 * Uploads the file to the URL (kept for later doUploadImageData calls); the server's answer, or
	 * "-1" when the file cannot be read or the upload fails.
	 */
	public String uploadOneMedia(String strPostUrl,String strFileName,Anchor upAnchor)
	{
		String result = "-1";
		m_anchor = upAnchor;
		m_postUrl = strPostUrl;
		byte[] data = readDataFromFile(strFileName);
		if(data != null)
		{
			String name = new File(strFileName).getName();
			result = doUploadImageData(String.valueOf(System.currentTimeMillis()), 0, data, name,
					URLConnection.guessContentTypeFromName(name));
		}
		return result;
	}
	
	
	//读出文件数据
	public byte[] readDataFromFile(String fileName)
	{
		// Returns null if the file cannot be opened or read, or reports no available bytes.
		// Otherwise returns a buffer sized from available().
		byte[] buffer = null;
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
        	buffer = null;
        }
        return buffer;
	}
	
	
	/**
	 * Posts the bytes as the request body to the URL of the last uploadOneMedia, with the name,
	 * stamp and source type as parameters. Keeps the reply's content type and body; returns the
	 * body, or "-1" when the upload fails.
	 */
	public String doUploadImageData(String imageStamp,int nSourceDataType,
			byte[] imageData,String strPostFileName,String imageType)
	{
		String result = "-1";
		// No URL yet (no uploadOneMedia before): nothing to post to.
		if (m_postUrl == null)
			return result;
		m_bRuning = true;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", (imageType == null) ? "application/octet-stream" : imageType);
		String url = m_postUrl + (m_postUrl.indexOf('?') < 0 ? "?" : "&") + "name=" + URLEncoder.encode(strPostFileName)
				+ "&stamp=" + URLEncoder.encode(imageStamp) + "&type=" + nSourceDataType;
		HttpConnector conn = new HttpConnector();
		if(conn.execute(new RequestJob(new HttpRequest(url, "POST", imageData, headers), null, m_anchor, 0)))
		{
			m_pageContentType = conn.getContentType();
			m_pageContent = new String(conn.getResponseData());
			m_filekey = m_pageContent.trim();
			result = m_filekey;
		}
		m_bRuning = false;
		return result;
	}
	
}
