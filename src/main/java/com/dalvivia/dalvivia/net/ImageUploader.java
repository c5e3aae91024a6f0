/*
 * Uploads one image file as a multipart POST and returns the response body as text. upload appends
 * signed query parameters from getParameters, which sets an expiry two minutes ahead and an MD5
 * token over it. The file is sent under the part name "the_file". If the file is missing, upload
 * returns a fixed marker string without any network call. Each instance owns one HttpClient and
 * keeps the path it was given.
 */
package com.dalvivia.dalvivia.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
    private HttpClient httpClient = new DefaultHttpClient();
    //图片路径
    private String imagePath;
    
    public ImageUploader(String imagePath){
        this.imagePath = imagePath;
    }
    //链接服务器上传图片
    public String upload(String url) throws Exception {
    	
    	// The parameter string starts with "&" and is joined to url with no separator of its own.
    	HttpPost post = new HttpPost(url + getParameters());
        //创建一个Builder，使用浏览器兼容模式
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();  
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);  
        //加上要上传的图片
        File file = new File(imagePath);  
        String resultStr = null;
        //如果图片存在的话则上传
        if(file.exists()){
            FileBody fileBody = new FileBody(file);  
            builder.addPart("the_file", fileBody);  
            //发送
            HttpEntity entity = builder.build();  
            post.setEntity(entity);  
            HttpResponse response = httpClient.execute(post);  
            int stateCode = response.getStatusLine().getStatusCode();  
            //尝试获取服务器返回的数据
            StringBuffer sb = new StringBuffer();
            // Any status other than 200 skips the body, so upload returns an empty string.
            if(stateCode == HttpStatus.SC_OK){  
                HttpEntity result = response.getEntity();  
                if (result != null){  
                    InputStream is = result.getContent();  
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));    
                    String tempLine;  
                    try {
                        // readLine drops line breaks, so a multi-line body comes back joined into
                        // one line.
                        while((tempLine = br.readLine()) != null){  
                            sb.append(tempLine);  
                        }  
                    } finally {
                        br.close();
                    }
                }  
            }
            //断开
            post.abort();  
            //返回响应
            resultStr = sb.toString();  
        }else{
            //没找到图片则相应“图片不存在”
            resultStr = "EXISTENCE ERROR";
        }
        return resultStr;
    }
    
	private String getParameters() {
		// Seconds since the epoch plus 120, so the signature expires two minutes later. For
		// example, 5000 ms gives 5 + 120 = 125.
		long expires = System.currentTimeMillis() / 1000 + 120;
		String three_parameter = null;
		try {
			three_parameter = getThreeParameter(expires + "");
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}
		return three_parameter;
	}

	private String getThreeParameter(String expire) throws IOException,
			NoSuchAlgorithmException {
		// The same expire string is both hashed here and sent as expires_time, so the token and
		// the query value always match.
		String token = MD5.md5(expire + "YOUR_SECRET_KEY");
		return "&expires_time=" + expire + "&appid=" + "YOUR_APP_ID" + "&token=" + token;
	}
	
	/**
	 * 得到获取成功过的时间戳
	 */
	private static String parseText(String result) {
		String date = "null";
		try {
			date = new JSONObject(result).getString("server_time");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Integer.toString(Integer.parseInt(date) + 1000 * 120);
	}
}
