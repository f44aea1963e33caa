package com.sollario.readersdk.components.downloads;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollario.readersdk.R;

/**
 * Turns Volley failures into DownloadError values, and DownloadError values into localized message
 * text.
 */
public class DownloadErrorHolder {

	/**This is the method to convert an Download Error to a string user friendly message
	 * 
	 * @param context - Context that is calling this method
	 * @param downloadErrorIn - Error that is converted
	 * @return - String message to be displayed that is user friendly
	 */
	public static String downloadErrorToUserMessage(Context context, DownloadError downloadErrorIn){
		//Set Default Error Message as Unexpected Error
		int errorString = R.string.Unexpected_Error;
		try{
			// A null error throws at the switch, so the method returns an empty string instead of
			// a message.
			switch(downloadErrorIn){
			case CONNECTION_TIMEOUT:
				errorString = R.string.Connection_TimedOut;
				break;
			case CONTENT_UNAVAILABLE:
				errorString = R.string.Content_Unavailable;
				break;
			case SERVICE_UNAVAILABLE:
				errorString = R.string.Service_Unavailable;
				break;
			// Both network failures share the no-internet message. UNKNOWN keeps the default
			// message.
			case NETWORK_ERROR:
			case NO_CONNECTION:
				errorString = R.string.No_Internet_Connection;
				break;
			default:
				//Do nothing
				break;
			}
			return context.getString(errorString);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**This is the method to convert an Volley Error to a Download Error
	 * 
	 * @param downloadErrorIn - Error that is converted
	 * @return - Download Error that is generated from Volley Error
	 */
	public static DownloadError volleyErrorToDownloadError(VolleyError downloadErrorIn){
		DownloadError errorOut = DownloadError.UNKNOWN;
		NetworkResponse networkResponse = downloadErrorIn.networkResponse;
		// HTTP 404 and 503 take precedence over the error's class. Other status codes fall through
		// to the class checks below.
		if(networkResponse!=null){
			//This error contains a status code, see if we need to apply it
			switch(networkResponse.statusCode){
			case 404:
				errorOut = DownloadError.CONTENT_UNAVAILABLE;
				return errorOut;
			case 503:
				errorOut = DownloadError.SERVICE_UNAVAILABLE;
				return errorOut;
			}
		}
		// In Volley, NoConnectionError is a subclass of NetworkError, so it is excluded here to
		// reach its own branch further down.
		if(downloadErrorIn instanceof NetworkError && !(downloadErrorIn instanceof NoConnectionError)){
			errorOut = DownloadError.NETWORK_ERROR;
		}else if(downloadErrorIn instanceof ParseError){
			errorOut = DownloadError.UNKNOWN;
		}else if(downloadErrorIn instanceof ServerError){
			errorOut = DownloadError.UNKNOWN;
		}else if(downloadErrorIn instanceof NoConnectionError){
			errorOut = DownloadError.NO_CONNECTION;
		}else if(downloadErrorIn instanceof TimeoutError){
			errorOut = DownloadError.CONNECTION_TIMEOUT;
		}else{
			errorOut = DownloadError.UNKNOWN;
		}
		return errorOut;
	}

	public enum DownloadError{
		// Default check of connectivity on download failed
		NO_CONNECTION,
		CONTENT_UNAVAILABLE,
		SERVICE_UNAVAILABLE,
		NETWORK_ERROR,
		CONNECTION_TIMEOUT,
		
		// UNKNOWN is to be used if we dont cover the error yet or are not sure what the error is
		UNKNOWN;
	}
	
}
