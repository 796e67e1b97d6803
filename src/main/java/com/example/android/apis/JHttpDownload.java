package com.example.android.apis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads a URL into memory. Start, StartPost and GetFileLength all begin with End(), so the
 * buffer, length and position always belong to the latest request only.
 */
public class JHttpDownload {
	/**
	 * Positive codes are size failures, 0 is success, and negative values are transport or buffer
	 * errors.
	 */
	public static final int ERROR_MIN = 2; // 檔案太小
	public static final int ERROR_MAX = 1; // 檔案大小超過

	private HttpURLConnection _mConnection = null; // 下載連線
	private int 			_mHttpLength	=	0;	// 封包大小
	private int 			_mDownPos	=	0;	// 封包下載位置	
	private byte[] 			_mData		=	null;	// 文件資料
	/**
	 * One read buffer per downloader, used by the HttpURLConnection path of every Start call on
	 * this object.
	 */
	private final byte[] 	_mTemp 		= 	new byte[10240]; // 暫存緩衝區
	private int				_mReadTimeout = 5000;
	private int				_mConnectTimeout = 5000;
	// #################################################################
	// 檔案相關
	// #################################################################
	public void SetReadTimeout(int inReadTimeout)	{
		_mReadTimeout = inReadTimeout;
	}
	public int GetReadTimeout()	{
		return _mReadTimeout;
	}
	public int GetConnectTimeout()	{
		return _mConnectTimeout;
	}
	public void SetConnectTimeout(int inConnectTimeout)	{
		_mConnectTimeout = inConnectTimeout;
	}
	/**取得檔案長度
	 * @param inHttp: 網址
	 * @return -3:HTTP ERROR
	 */
	public int GetFileLength(String inHttp)	{
		return GetFileLength( inHttp, null );
	}
	/**取得檔案長度
	 * @param inHttp: 網址
	 * @param inReferer: refurl
	 * @return -3:HTTP ERROR
	 */
	public int GetFileLength(String inHttp, String inReferer)	{
		// This clears any finished download's buffer too, not only the connection.
		End();
		int out = -3; // HTTP ERROR
		try	{
			HttpURLConnection con = (HttpURLConnection)new URL( inHttp ).openConnection();
			_mConnection = con;
			con.setReadTimeout( _mReadTimeout );
			con.setConnectTimeout( _mConnectTimeout );
			con.setRequestMethod("GET");
			con.setDoOutput(false);
			if ( inReferer != null )	{
				con.addRequestProperty("Referer", inReferer );
			}
		 	con.connect();
			// An exception before the status is read leaves out at -3, so the fallback below runs.
		 	if ( HttpURLConnection.HTTP_OK == con.getResponseCode() ) { 
		 		out = con.getContentLength(); 
		 	}
	 	} catch (IOException e) {
	 		// 保留目前的 out
		} catch (Exception e) {
	 		// 保留目前的 out
		} 
		Stop();
		
	 	// Runs for -3 (non-200 status or no answer) and for -1, which getContentLength returns when
	 	// the header is absent.
	 	if ( out < 0 )	{
			try {
				//創建一個Http客戶端 
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout( client.getParams(), _mConnectTimeout );
				HttpConnectionParams.setSoTimeout( client.getParams(), _mReadTimeout );
				 //使用HttpGet的方式請求網址
				HttpGet request = new HttpGet(inHttp);
				 //獲取回應
				HttpResponse response = client.execute(request);
				if ( HttpURLConnection.HTTP_OK == response.getStatusLine().getStatusCode() )	{
					out = response.containsHeader("Content-Length") ? JMM.atoi( response.getLastHeader("Content-Length").getValue() ) : -1;
				}
				client.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	/**開始下載
	 * @param inHttp: 網址
	 * @return 0: sucess
	 */
	public int Start(String inHttp)	{
		return Start( inHttp, null, 0, 0, 0 );
	}
	/**開始下載
	 * @param inHttp: 網址
	 * @param inCount: 重試次數
	 * @return true: sucess
	 */
	public boolean Start(String inHttp, int inCount)	{
		boolean out = false;
		for ( int i = 0; i < inCount; i++ )	{
			if ( 0 == Start( inHttp, null, 0, 0, 0 ) )	{
				out = true;
				break;
			}
		}
		return out;
	}
	/**開始下載
	 * @param inHttp: 網址
	 * @param inMinSize: 最小Size
	 * @param inMaxSize: 最大Size, 0不檢查
	 * @param inReadSleep: read間隔時間
	 * @return 0: sucess
	 */
	public int Start(String inHttp, String inReferer, int inMinSize, int inMaxSize, int inReadSleep)	{
		int out = 0;
		HttpURLConnection con = null;
		ByteArrayOutputStream tempbuffer = null;
		End();
		try	{
			//創建一個Http客戶端 
		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout( client.getParams(), _mConnectTimeout );
		    HttpConnectionParams.setSoTimeout( client.getParams(), _mReadTimeout );
		     //使用HttpGet的方式請求網址
		    HttpGet request = new HttpGet();
		    request.setURI(new URI(inHttp));
		    if ( inReferer != null )	{
		    	request.addHeader("Referer", inReferer );
		    }
		     //獲取回應
		    HttpResponse response = client.execute(request);
		     //回傳結果
		    HttpEntity resEntity = response.getEntity();
			tempbuffer = new ByteArrayOutputStream();
			if ( inMaxSize > 0 && inMaxSize < resEntity.getContentLength() )	{
				// big size file error, the body is not read
				out = ERROR_MAX;
				client.getConnectionManager().shutdown();
			}	else	{
			    resEntity.writeTo(tempbuffer);
			}
			// Both counters hold the body size, so the length-mismatch check at the end always
			// passes for this path.
			_mHttpLength = _mDownPos = tempbuffer.size();
			if ( _mHttpLength <= 0 && 0 == out )	{
				tempbuffer = null;
			}
			if ( HttpURLConnection.HTTP_OK != response.getStatusLine().getStatusCode() )	{
				out = -3; // HTTP ERROR
			}
		} catch (Exception e) {
			// If the exception comes after tempbuffer is created, the fallback is skipped and -2
			// is returned. Otherwise the fallback's result replaces it.
			out = -2; // System ERROR
		}
        
		// HttpClient 取不到資料時改用 HttpURLConnection
		if ( null == tempbuffer )	{
			try	{
				con = (HttpURLConnection)new URL ( inHttp ).openConnection();
				_mConnection = con;
				con.setReadTimeout( _mReadTimeout );
				con.setConnectTimeout( _mConnectTimeout );
				con.setRequestMethod("GET");
				con.setUseCaches(false);
				con.addRequestProperty("Cache-Control", "no-cache");
				con.setDoInput(true);
				// Redirects are not followed, so a 3xx response ends as -3.
				con.setInstanceFollowRedirects(false); 
	            con.setDoOutput(false);
	            if ( inReferer != null )	{
	            	con.addRequestProperty("Referer", inReferer );
				}
	            con.connect();
	            out = -3; // HTTP ERROR
			 	if ( HttpURLConnection.HTTP_OK == con.getResponseCode() ) { 
			 		tempbuffer = new ByteArrayOutputStream();
			 		out = 0; // get response ok
			 		_mHttpLength = con.getContentLength();
			 		InputStream input = con.getInputStream();
			 		byte[] buffer = _mTemp;
			 		int len = 0;
			 		// Unknown length (-1) or zero: read to end of stream, checking inMaxSize as
			 		// bytes arrive. The final size becomes the length.
			 		if ( _mHttpLength <= 0 )	{
						do	{
							len = input.read(buffer);
							if ( -1 == len )	{
								break;
							}	else if ( len > 0 )	{
								tempbuffer.write(buffer, 0, len);
								_mDownPos += len;
								// Example: with inMaxSize 1000, a first read of 1500 bytes gives
								// ERROR_MAX at once.
								if ( inMaxSize > 0 && inMaxSize < _mDownPos )	{
									// big size file error
									out = ERROR_MAX;
									break;
								}
							}
							if ( !JMM.Sleep( inReadSleep ) )	{
								// read sleep error
								out = -4;
								break;
							}
						} while( true );
						_mHttpLength = _mDownPos;
					}	else	{
						// A known length is rejected before reading if it exceeds inMaxSize. A
						// length below inMinSize skips the read, which leaves _mDownPos at 0, so
						// the check below gives -6.
						if ( inMaxSize > 0 && inMaxSize < _mHttpLength )	{
							// big size file error
							out = ERROR_MAX;
						}
						if ( 0 == out && _mHttpLength > 0 && ( inMinSize <= _mHttpLength || inMinSize <= 0 ) )	{
							do	{
								len = input.read(buffer);
								if ( -1 == len )	{
									break;
								}	else if ( len > 0 )	{
									tempbuffer.write(buffer, 0, len);
									_mDownPos += len;
									// Stops at the declared length. A stream that ends early is
									// caught below as -6.
									if ( _mDownPos >= _mHttpLength )	{
										break;
									}
									if ( !JMM.Sleep( inReadSleep ) )	{
										// read sleep error
										out = -4;
										break;
									}
								}
							} while( true );
						}
					}
					if ( input != null )	{
						input.close();
						input = null;
					}
				}	else	{
			 		out = -3; // Set response error
				}
				}	catch (MalformedURLException e) {
			 		out = -5; // create url error
				} catch (ProtocolException e) {
			 		out = -4; // connect() error
					e.printStackTrace();
				}	catch (IOException e) {
		 			out = -1; // IOException error
				} catch (NullPointerException e) {
			 		out = -6; // set response error
				} catch (Exception e) {
					out = -2; // System ERROR
				}
		}
		// Each check runs only while out is 0, so the first error code wins. Example: declared 500
		// with 400 read gives -6, and a complete body smaller than inMinSize gives ERROR_MIN.
		if ( 0 == out && _mHttpLength > 0 && _mHttpLength != _mDownPos )	{
			// 長度不符合
	 		out = -6;
		}	else	if ( 0 == out && _mDownPos <= 0 )	{
	 		// 內容為空
			out = -5;
	 	}	else if ( 0 == out && _mDownPos < inMinSize )	{
			// 檔案太小
			out = ERROR_MIN;
		}	else if ( 0 == out && inMaxSize > 0 && inMaxSize < _mDownPos )	{
			// big size file error
			out = ERROR_MAX;
		}
		// The connection is released on every path that reaches here, and IsRun() becomes false.
		if ( con != null )	{
			con.disconnect();
			con = null;
		}
		_mConnection = null;
		// On any earlier failure _mData stays null, as End() left it.
		if ( 0 == out )	{
			if ( tempbuffer != null )	{
				_mData = tempbuffer.toByteArray();
				if ( _mData == null )	{
					out = -9;	// copy buffer error
				}	else if ( _mData.length <= 0 )	{
					out = -7;	// copy buffer size error
				}
				tempbuffer = null;
			}	else	{
				out = -10;	// ByteArrayOutputStream == null
			}
		}
		if ( 0 == out && _mData == null )	{
			out = -11;
		}
		return out;
	}

	/**停止下載
	 */
	public void Stop()	{
		if ( _mConnection != null )	{
			_mConnection.disconnect();
		}
		_mConnection = null;
	}
	/**結束
	 */
	public void End()	{
		Stop();
		_mConnection = null;
		// Clears the result as well as the connection. GetBuffer() returns null until the next
		// successful request.
		_mData = null;
		_mHttpLength	=	0;
		_mDownPos	=	0;
	}
	/**回傳
	 * @return byte[]
	 */
	public byte[] GetBuffer()	{
		return _mData;		
	}
	/**回傳
	 * @return UTF8 String 
	 */
	public String GetUTF8String()	{
		// A missing buffer yields an empty string, not null.
		return ( _mData == null ) ? "" : JMM.ByteToString( _mData, "UTF-8" );
	}
	/**取得目前讀取大小
	 * @return 讀取大小
	 */
	public int GetPos()	{
		return _mDownPos;
	}
	/**取得Http大小
	 * @return Http大小
	 */
	public int GetLength()	{
		return _mHttpLength;
	}
	/**取得下載狀況
	 * @return true:is run, false: no run
	 */
	public boolean IsRun()	{
		return  _mConnection != null;
	}

	/**POST
	 * @param inHttp: 網址
	 * @param inRequest: 輸入資料
	 * @return 0: sucess
	 */
	public int StartPost( String inHttp, JMMStringArray inRequest )	{
		int out = 0;
		ByteArrayOutputStream tempbuffer = null;
		
		List <NameValuePair> requestList = new ArrayList <NameValuePair>() ;
		// Entries where either part returned by JMM.strchr16 is empty are dropped.
		final int n = inRequest.GetCount();
		for ( int i = 0; i < n; i++ )	{
			String str = inRequest.GetAt(i);
			String left = JMM.strchr16( str, 0, '=' );
			String right  = JMM.strchr16( str, 1, '=' );
			if ( !JMM.strIsEmpty( left ) && !JMM.strIsEmpty( right ) )	{
				requestList.add( new BasicNameValuePair( left, right ) );
			}
		}
		// End() runs after the form is built, so an exception while reading inRequest leaves the
		// previous result intact.
		End();
		try	{
			//創建一個Http客戶端 
		    HttpClient client = new DefaultHttpClient();
		    HttpConnectionParams.setConnectionTimeout( client.getParams(), _mConnectTimeout );
		    HttpConnectionParams.setSoTimeout( client.getParams(), _mReadTimeout );
		     //使用HttpPost的方式請求網址
		    HttpPost request = new HttpPost();
		    // The form body is encoded as BIG5, not UTF-8.
		    request.setEntity(new UrlEncodedFormEntity( requestList, "BIG5" ));
		    request.setURI(new URI(inHttp));
		     //獲取回應
		    HttpResponse response = client.execute(request);
		     //回傳結果
		    HttpEntity resEntity = response.getEntity();
			tempbuffer = new ByteArrayOutputStream();
		    resEntity.writeTo(tempbuffer);
			_mHttpLength = _mDownPos = tempbuffer.size();
			if ( _mHttpLength <= 0 )	{
				tempbuffer = null;
			}
		}	 catch (Exception e) {
			out = -2; // System ERROR
		}
		// Both counters hold the same size, so only an empty body produces an error here (-5).
		if ( 0 == out && _mHttpLength > 0 && _mHttpLength != _mDownPos )	{
			// 長度不符合
	 		out = -6;
		}	else	if ( 0 == out && _mDownPos <= 0 )	{
	 		// 內容為空
			out = -5;
	 	}
		_mConnection = null;
		if ( 0 == out )	{
			if ( tempbuffer != null )	{
				_mData = tempbuffer.toByteArray();
				if ( _mData == null )	{
					out = -9;	// copy buffer error
				}	else if ( _mData.length <= 0 )	{
					out = -7;	// copy buffer size error
				}
				tempbuffer = null;
			}	else	{
				out = -10;	// ByteArrayOutputStream == null
			}
		}
		if ( 0 == out && _mData == null )	{
			out = -11;
		}
		return out;
	}
}
