/*
 * Sends network requests through a Volley queue that each instance creates from its context. It
 * covers controller/action calls against a base URL, plain GET requests, binary file downloads and
 * image downloads, each uncached and answered by listener objects built per request. The send
 * methods record a start timestamp, which can be read back with the end timestamp through the
 * static accessors that take the instance. Server JSON replies are routed by processResponse to a
 * handler chosen by their controller field.
 */
package library;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import velvinix.Util;

public class Controller {
   /**
    * Base URL used by sendHttpRequest; it stays null when the single-argument constructor is used.
    */
   private String uri = null;
   private Context context = null;
   private RequestQueue queue = null;
   private long startTime = 0L;
   private long endTime = 0L;

   /**
    * The static accessors expose the private timing fields for a given instance; this class never
    * writes endTime itself, only through setEndTime.
    */
   public static long getStartTime(Controller controller) {
      return controller.startTime;
   }

   public static long getEndTime(Controller controller) {
      return controller.endTime;
   }

   public static void setEndTime(Controller controller, long endTime) {
      controller.endTime = endTime;
   }

   /**
    * Request whose result is the raw response body as bytes; caching is turned off in its
    * constructor, and the response headers are kept in responseHeaders.
    */
   public class BinaryRequest extends Request {
      public Map responseHeaders;
      public final HashMap params;
      public final Response.Listener listener;

      public BinaryRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
         super(method, url, errorListener);
         this.setShouldCache(false);
         this.listener = listener;
         this.params = params;
      }

      @Override
      public final Response parseNetworkResponse(NetworkResponse response) {
         // Headers are captured before the success result is built, so they are already set by the
         // time deliverResponse runs.
         this.responseHeaders = response.headers;
         return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
      }

      @Override
      public final Map getParams() {
         return this.params;
      }

      @Override
      public final void deliverResponse(Object response) {
         byte[] data = (byte[])response;
         this.listener.onResponse(data);
      }
   }

   public Controller(Context ctx) {
      this.context = ctx;
      this.queue = Volley.newRequestQueue(this.context);
   }

   public Controller(String base_url, Context ctx) {
      this.uri = base_url;
      this.context = ctx;
      this.queue = Volley.newRequestQueue(this.context);
   }

   public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> params, final boolean saveResponseAsSaveString, final String savePath) {
      try {
         Log.i("WORDROLL", "Native call: Controller:" + controller + ";Action:" + action + " sending request");
         // Overwritten on every send, so when requests overlap it holds the time of the most
         // recent one.
         startTime = Util.getCurrentTimestampMs();

         // Only exceptions thrown while building or queuing the request are caught below; network
         // and server failures arrive later at the error listener built from the controller,
         // action and params.
         ControllerRequest request = new ControllerRequest(this.uri, new ControllerResponseListener(this, controller, action, saveResponseAsSaveString, savePath), new ControllerErrorListener(controller, action, params), controller, action, params);
         request.setShouldCache(false);
         this.queue.add(request);

      } catch (Exception e) {
         Util.LogException(e);
      }

   }

   public void sendHttpGetRequest(final String uri, final String controller, final String action, final String forwardDataToFlutter) {
      final int reqMethod = Request.Method.GET;
      try {
         Log.i("WORDROLL", "Native call: Controller:" + controller + ";Action:" + action + " sending get request");
         startTime = Util.getCurrentTimestampMs();

         RawStringRequest request = new RawStringRequest(reqMethod, uri, new ControllerResponseListener2(this, controller, action, forwardDataToFlutter), new ControllerErrorLogger(controller, action));
         request.setShouldCache(false);
         this.queue.add(request);

      } catch (Exception e) {
         Util.LogException(e);
      }

   }

   public void sendFileDownloadRequest(final String uri, final String fileName, final String controller, final String action) {
      final int reqMethod = Request.Method.GET;
      try {
         Log.d("WORDROLL", "Native call: File download " + uri);

         // Params are null here; the listener receives the downloaded bytes together with the
         // target file name, and errors go to a separate VolleyErrorLogger.
         BinaryRequest request = new BinaryRequest(reqMethod, uri, new FileDownloadListener(fileName, controller, action), new VolleyErrorLogger(), null);
         request.setShouldCache(false);
         this.queue.add(request);

      } catch (Exception e) {
         Util.LogException(e);
      }
   }

   public void processResponse(String response) {
      boolean status;
      String controller;
      String action;
      JSONObject data;
      try {
         Log.i("WORDROLL", "Got response:" + response);

         // Expects an object such as {"s":true,"c":"track","a":"x","d":{}}; any missing key or
         // wrong type throws a JSONException, which is logged below, so no handler is called.
         JSONObject rsp = new JSONObject(response);

         status = rsp.getBoolean("s");

         controller = rsp.getString("c");

         action = rsp.getString("a");

         data = rsp.getJSONObject("d");

         // Only the track controller is dispatched, with action, data and status; game replies are
         // accepted and ignored, and any other controller is only logged.
         if (controller.equals("track")) {
            Track.respHandler(action, data, status);
         } else if (controller.equals("game")) {
         } else {
            Log.i("WORDROLL", "Unknown controller received from server:" + response);
         }

      } catch (Exception e) {
         Util.LogException(e);
      }
   }

   public void downloadImage(final String imgUrl, final String location) {
      Log.d("WORDROLL", "Native call: Downloading image " + imgUrl);
      // Zero maximum width and height make Volley decode at full size. Unlike the other senders,
      // this one has no try/catch, so exceptions while queuing reach the caller.
      ImageRequest request = new ImageRequest(imgUrl, new BitmapDownloadListener(location), 0, 0, null, new FallbackErrorListener(location));
      request.setShouldCache(false);
      this.queue.add(request);
   }
}
