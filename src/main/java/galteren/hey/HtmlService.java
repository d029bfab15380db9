/*
 * Fetches a URL with a GET request and returns the body decoded as UTF-8, or an empty string when
 * anything in the request or the read throws.
 */
package galteren.hey;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HtmlService    {
    public static String getHtml(String path)	 {
        
        String html = "";  
        HttpURLConnection urlConnection = null;
        byte[] data;
        try {  
            URL url = new URL(path);
            urlConnection= (HttpURLConnection)url.openConnection(); 
            urlConnection.setRequestMethod("GET");
            // Connecting and reading each give up after 5000 ms, and a timeout ends in the catch
            // below.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            InputStream inputStream = urlConnection.getInputStream();
            data = readInputStream(inputStream);//输入流的处理 
            html = new String(data,"utf-8");
		} catch (Exception e) {

		}

        return html;
    }
    public static byte[] readInputStream(InputStream inputStream) throws Exception {  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int length = 0;  
        // Copies at most 1024 bytes per read until read returns -1 at the end of the stream, then
        // closes the stream.
        while ((length = inputStream.read(buffer)) != -1) {   
            outputStream.write(buffer, 0, length);  
        }  
        inputStream.close();  
        return outputStream.toByteArray();
    }  
}
