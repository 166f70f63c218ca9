/*
 * Holds a rotating list of API keys and the shared HTTP flow that turns a point into an address
 * text. Subclasses fill the list, build the request URL in getGeoUrl and read the JSON reply in
 * analyAddress. getAddress ties these together: it takes a key from getRandAk, fetches the URL,
 * parses the body and returns the subclass's address, or null on failure. A reply that cannot be
 * parsed marks its key through setAkFailed. The index and the list are unsynchronised state that
 * getAddress changes through getRandAk.
 */
package net.renvonia.gdispatch.map;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoMapBase {

	/**
	 * Counts getRandAk calls on a non-empty list, and is taken modulo the list size to pick the
	 * next key.
	 */
	protected int mGeoAkIndex = 0;
	protected List<GeoAk> mLstGeoAk = new ArrayList<GeoAk>();
	
	protected void addGeoAk(String ak){
		
		GeoAk geoAk = new GeoAk(ak);
		mLstGeoAk.add(geoAk);
	}
	
	protected void clearGeoAk(){
		mLstGeoAk.clear();
	}
	
	/**
	 * Picks keys round-robin: with 3 keys and mGeoAkIndex at 4, it reads entry 4 % 3 = 1 and moves
	 * the index to 5. If that key is not valid, it takes the first valid key from the start of the
	 * list, or entry 0 if none is valid. A non-empty list therefore always yields a key, and an
	 * empty list yields null.
	 */
	protected GeoAk getRandAk(){
		int nCnt = mLstGeoAk.size();
		
		if(nCnt > 0){
			GeoAk geoAk = null;
			
			geoAk = mLstGeoAk.get(mGeoAkIndex % nCnt);
			mGeoAkIndex++;
			
			if(geoAk.isValid())
				return geoAk;
			else
			{
				for(int i = 0; i < nCnt; ++i){
					geoAk = mLstGeoAk.get(i);
					
					if(geoAk.isValid())
					{
						break;
					}
				}
				if(!geoAk.isValid())
					return mLstGeoAk.get(0);
				else
					return geoAk;
			}
		}
		else{
			return null;
		}
	}
	
	protected void setAkFailed(GeoAk geoAk){
		if(geoAk != null)
			geoAk.setFailed();
	}
	
	/**
	 * Returns true as soon as any key reports isValid, and false for an empty list.
	 */
	public boolean isAkValid(){
		int nCnt = mLstGeoAk.size();
		GeoAk geoAk = null;
		
		if(nCnt > 0){
			for(int i = 0; i < nCnt; ++i){
				geoAk = mLstGeoAk.get(i);
				
				if(geoAk.isValid()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * These base versions return empty strings, and each provider subclass overrides both to
	 * supply its URL and read its reply.
	 */
	public String getGeoUrl(double jingDu, double weiDu,GeoAk ak){
		String url = "";
		
		
		return url;
	}
	
	public String analyAddress(JSONObject jsobj) throws org.json.JSONException{
		String szAdress = "";
		
		return szAdress;
	}
	
	public String getAddress(double jingDu,double weiDu)
			throws Exception {
		
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		GeoAk geoAk = null;
		
		// The same key feeds both getGeoUrl calls below, so the scheme check and the request see
		// the same URL.
		geoAk = getRandAk();
		
		// Any occurrence of "https" in the URL selects SSLClient, and otherwise a plain
		// DefaultHttpClient is used.
		if(getGeoUrl(jingDu, weiDu, geoAk).indexOf("https") != -1)
			httpClient = new SSLClient();
		else
			httpClient = new DefaultHttpClient();
		
		httpGet = new HttpGet(getGeoUrl(jingDu, weiDu, geoAk));

		StringBuilder strHttpResponse = new StringBuilder();
		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpEntity.getContent(), "UTF-8"),
						8192);
				String line = null;

				try {
					while ((line = reader.readLine()) != null) {
						// Lines are rejoined with newlines. An absent entity leaves the text
						// empty, which the JSONObject constructor rejects with JSONException.
						strHttpResponse.append(line + "\n");
					}
				} finally {
					reader.close();
				}
			}

			JSONObject jsonObj = new JSONObject(strHttpResponse.toString());
			

			return analyAddress(jsonObj);

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			// a response that is not valid JSON marks the key as failed
			setAkFailed(geoAk);
			e.printStackTrace();
		} finally {
			// Runs on every exit from the try, including a successful return, and releases the
			// client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}


	
	protected class SSLSocketFactoryEx extends SSLSocketFactory {
		  
	    /**
	     * Both createSocket overrides below take their sockets from this TLS context.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");  
	  
	public SSLSocketFactoryEx(KeyStore truststore)  
	            throws NoSuchAlgorithmException, KeyManagementException,  
	            KeyStoreException, UnrecoverableKeyException {  
	        super(truststore); 
	  
	        // default system trust managers
	        sslContext.init(null, null, null);  
	    }  
	  
	    @Override  
	    public Socket createSocket(Socket socket, String host, int port,  
	            boolean autoClose) throws IOException, UnknownHostException {  
	        return sslContext.getSocketFactory().createSocket(socket, host, port,  
	                autoClose);  
	    }  
	  
	    @Override  
	    public Socket createSocket() throws IOException {  
	        return sslContext.getSocketFactory().createSocket();  
	    }  
	}
	
	/**
	 * A DefaultHttpClient with an added "https" scheme on port 443. The scheme is backed by
	 * SSLSocketFactoryEx over an empty key store of the platform's default type and uses
	 * browser-compatible hostname checks.
	 */
	protected class SSLClient extends DefaultHttpClient { 
		
        public SSLClient() throws Exception{  
            super();  
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);  
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);  
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        Scheme https = new Scheme("https",sf, 443);
	        SchemeRegistry sReg = this.getConnectionManager().getSchemeRegistry();
	        sReg.register(https);
		} 
	}
}
