/*
 * Volley request that builds an object of a caller-chosen class from an HTTP body using Gson.
 * Volley calls parseNetworkResponse on its worker thread to decode the bytes into the result plus
 * a cache entry. It then passes the parsed value to deliverResponse, which hands it to the success
 * listener. A charset or JSON syntax failure instead becomes a ParseError for the error listener.
 */
package talronix.wephrms.apiresponse;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	private Gson mGson = new Gson();
	/**
	 * Class Gson fills from the JSON. Its field names have to match the JSON keys.
	 */
	private Class<T> tClass;
	private Response.Listener<T> listener;

	private Map<String, String> headers;

	/**
	 * Stays null when the first constructor is used.
	 */
	private Map<String, String> params;

	public GsonRequest(int method, String url, Class<T> tClass,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.tClass = tClass;
		this.listener = listener;
		mGson = new Gson();

	}

	public GsonRequest(int method, String url, Class<T> tClass,
			Map<String, String> params, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.tClass = tClass;
		this.params = params;
		this.listener = listener;
		headers = null;
		mGson = new Gson();

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Falls back to Volley's default headers whenever no header map is held.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {

			// Decodes the raw bytes with the charset named in the response headers before Gson
			// sees them.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Cache metadata is derived from the same response, so Volley can cache the parsed
			// result.
			return Response.success(mGson.fromJson(json, tClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

}
