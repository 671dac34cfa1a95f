/*
 * Downloads one JSON endpoint with Volley and hands the body to a subclass parser on a background
 * AsyncTask. Each constructed manager increments a shared static counter. The counter drops once
 * when that manager's request fails or its parse succeeds, and a single static listener is told
 * when it falls below one. get() passes the object from singleResponse200 to a single-item
 * callback, while getAll() runs response200 and signals completion with a null error.
 */
package pl.belberex.Managers;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import pl.belberex.Interfaces.ManagerInterface;
import pl.belberex.Interfaces.ManagerResponseInterface;
import pl.belberex.Interfaces.ManagerSingleResponseInterface;
import pl.belberex.Other.MMVolley;
import pl.belberex.Other.ResponseError;
import pl.belberex.Other.Utils;

public abstract class Manager implements ManagerInterface {
	
	/**
	 * Formatted into url with String.format; subclasses pass either the last stored table version
	 * or a single item id.
	 */
	private int version;
	private String url;
	// number of created managers whose request has not finished yet
	protected static int childCount = 0;
    /**
     * Only one listener is held; addChildCountListener replaces any earlier one.
     */
    private static ChildCountListener childCountListener;

	public interface ChildCountListener {
		void allFinished();
	}

    protected Context ctx;

	protected final String TAG;

	/**
	 * Every construction increments the shared counter, even if get() or getAll() is never called
	 * afterwards.
	 */
	public Manager(Context ctx, String url, int version, String tag) {
		this.ctx = ctx;
        this.url = url;
        this.version = version;
		this.TAG = tag;
		incrementChildCount();
	}

	/**
	 * Fetches one item: on success the body goes to ParseSingleTask, and on failure msri gets a
	 * ResponseError and the counter drops.
	 */
	public void get(final ManagerSingleResponseInterface msri) {
		RequestQueue queue = MMVolley.getRequestQueue(ctx);
		JsonObjectRequest jsObjRequest = 
				new JsonObjectRequest(Request.Method.GET, String.format(url, version), (JSONObject) null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Parsing runs off the main thread, so on success msri.onResponse
								// is called from the AsyncTask worker thread.
								new ParseSingleTask(msri).execute(response);
								Utils.LogE(TAG, "Pobrano (id " + version + ")");
							}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Utils.LogE(TAG, "Pobieranie zakonczone niepowodzeniem!");
									
									// A null networkResponse means no HTTP reply arrived, for
									// example after a timeout or with no connection, so only the
									// generic error type applies; each branch decrements exactly
									// once.
									if (error.networkResponse != null) {
										decrementChildCount();
										
										// 403 and 404 get their own error types; any other status,
										// such as 500, maps to RESPONSE_ERROR.
										int responseCode = error.networkResponse.statusCode;
										if (responseCode == 403) {
											Utils.LogE(TAG, "HTTP 403");
											if (msri != null) msri.onResponse(null,
                                                    new ResponseError(ResponseError.Type.RESPONSE_403));
										} else if (responseCode == 404) {
                                            Utils.LogE(TAG, "HTTP 404");
                                            if (msri != null) msri.onResponse(null,
                                                    new ResponseError(ResponseError.Type.RESPONSE_404));
										} else if (msri != null) msri.onResponse(null,
                                                new ResponseError(ResponseError.Type.RESPONSE_ERROR));
									} else {
                                        decrementChildCount();
                                        if (msri != null) msri.onResponse(null,
                                                new ResponseError(ResponseError.Type.RESPONSE_ERROR));
                                    }
								}
								});
		// 20 s initial timeout and up to 4 retries; Volley adds the timeout times the multiplier
		// on each retry, so 1f doubles it: 20, 40, 80, 160, 320 s.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 4, 1f));
		queue.add(jsObjRequest);
	}

	/**
	 * Same flow as get(), but for a full list; success is signalled with a null ResponseError
	 * after response200 returns true.
	 */
	public void getAll(final ManagerResponseInterface mri) {
		RequestQueue queue = MMVolley.getRequestQueue(ctx);
		JsonObjectRequest jsObjRequest = 
				new JsonObjectRequest(Request.Method.GET, String.format(url, version), (JSONObject) null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								new ParseTasks(mri).execute(response);
								Utils.LogE(TAG, "Pobrano (v " + version + ")");
							}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Utils.LogE(TAG, "Pobieranie zaonczone niepowodzeniem!");
									
									if (error.networkResponse != null) {
										decrementChildCount();

										int responseCode = error.networkResponse.statusCode;
                                        if (responseCode == 403) {
                                            Utils.LogE(TAG, "HTTP 403");
                                            if (mri != null) mri.onResponse(
                                                    new ResponseError(ResponseError.Type.RESPONSE_403));
										} else if (responseCode == 404) {
                                            Utils.LogE(TAG, "HTTP 404");
                                            if (mri != null) mri.onResponse(
                                                    new ResponseError(ResponseError.Type.RESPONSE_404));
                                        } else if (mri != null) mri.onResponse(
                                                new ResponseError(ResponseError.Type.RESPONSE_ERROR));
									} else {
                                        decrementChildCount();
                                        if (mri != null) mri.onResponse(
                                                new ResponseError(ResponseError.Type.RESPONSE_ERROR));
									}
								}
								});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 4, 1f));
		queue.add(jsObjRequest);

	}
	
	public static int getChildCount() {
		return childCount;
	}
	
	private static synchronized void incrementChildCount() {
		childCount++;
	}
	
	/**
	 * Synchronized because decrements come from both the Volley error listener and AsyncTask
	 * worker threads. For example, with three managers built the count is 3, and after three
	 * finishes it reaches 0 and allFinished fires; any decrement that leaves the count at 0 or
	 * below fires it.
	 */
	private static synchronized void decrementChildCount() {
		childCount--;
		if (childCount < 1 && childCountListener != null) 
            childCountListener.allFinished();
	}

	/**
	 * Static, so one listener covers managers of every subclass.
	 */
	public static void addChildCountListener(ChildCountListener childCountListener) {
        Manager.childCountListener = childCountListener;
	}
	
	public static void removeChildCountListener() {
        childCountListener = null;
	}
	
	private class ParseSingleTask extends AsyncTask<JSONObject, Void, Void> {
		
		ManagerSingleResponseInterface msri;
		
		public ParseSingleTask(ManagerSingleResponseInterface msri) {
			this.msri = msri;
		}

		@Override
		protected Void doInBackground(JSONObject... params) {
			if(params.length > 0) {
				JSONObject response = params[0];
				Object result = singleResponse200(response);
	            
	            // The counter drops and msri is called only when singleResponse200 returns
	            // non-null; a null result, such as from a missing item key, sends no callback and
	            // leaves the counter unchanged.
	            if(result != null) {
	            	decrementChildCount();
	                if(msri != null) msri.onResponse(result, null);
	            }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
	
	private class ParseTasks extends AsyncTask<JSONObject, Void, Void> {
        ManagerResponseInterface mri;

        public ParseTasks(ManagerResponseInterface mri) {
            this.mri = mri;
        }

        @Override
		protected Void doInBackground(JSONObject... params) {
            if(params.length > 0) {
                JSONObject response = params[0];

                // Both the counter drop and the callback depend on response200 returning true;
                // EventsManager, FiltersManager and PartnersManager always return true.
                if (response200(response)) {
                    decrementChildCount();
                    if(mri != null) mri.onResponse(null);
                }
            }
            return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
}
