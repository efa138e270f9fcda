/*
 * Renders a heat map image off-screen in a WebView and hands it back as a Bitmap. setOption stores
 * the options and loads a bundled HTML page; when it finishes, loadHeatMap serializes the view
 * size, option values, five colors and points into JSON and calls the page's loadHeatMap function.
 * Script on the page can call loadSuccess with a base64 PNG data URL, which is posted to handler,
 * decoded into bitmap and passed to the listener. destroy clears pending messages and recycles
 * bitmap before the WebView is torn down.
 */
package com.norbetor.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import org.json.JSONArray;
import org.json.JSONObject;

class FMHeatMapView extends WebView {

	/**
	 * Read by loadHeatMap and parseColor, which run only after setOption has assigned it and
	 * loaded the page.
	 */
	private FMHeatMapOption option;
	/**
	 * Most recently decoded image, kept so destroy can recycle it.
	 */
	private Bitmap bitmap;
	private FMHeatMapLoadCompleteListener listener;

	public FMHeatMapView(Context context) {
		this(context,null);
	}
	
	protected FMHeatMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected FMHeatMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOption(FMHeatMapOption option) {
		this.option = option;
		// onPageFinished calls loadHeatMap once this page loads, so option has to be assigned
		// first.
		this.loadUrl("file:///android_asset/heatmap/heatMap.html");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes this object to page script as Android; only methods marked @JavascriptInterface
		// are callable from script, and here that is loadSuccess alone.
		addJavascriptInterface(this, "Android");
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			// This setting only exists from JELLY_BEAN on, hence the check; it lets the file-based
			// page read other local files.
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		this.setWebViewClient(new HeatMapWebClient());

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
				if (level == ConsoleMessage.MessageLevel.ERROR){
					FMLog.le("error", "linenumber:" + consoleMessage.lineNumber()
							+ ";message:" + consoleMessage.message());
				} else if(level== ConsoleMessage.MessageLevel.LOG){
					FMLog.li("console---linenumber:" + consoleMessage.lineNumber()
							+ ";message:" + consoleMessage.message() + ";level:"
							+ consoleMessage.messageLevel());
				}else if(level== ConsoleMessage.MessageLevel.WARNING){
					 FMLog.lw("FMMapSdk_waring:", "linenumber:" + consoleMessage.lineNumber()
							 + ";message:" + consoleMessage.message() + ";level:"
							 + consoleMessage.messageLevel());
				}
				else{
					FMLog.li("linenumber:" + consoleMessage.lineNumber()
							+ ";message:" + consoleMessage.message() + ";level:"
							+ consoleMessage.messageLevel());
				}
				// Returning true tells the WebView the message was handled, so the default handler
				// does not log it again.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return true;
			}

		});
	}

	private Bitmap buildBitMap(String imageStr) {
		// Strips the data URL prefix, leaving bare base64; a string without the prefix is decoded
		// unchanged, and Base64.decode throws IllegalArgumentException on malformed input.
		imageStr = imageStr.replace("data:image/png;base64,", "");
		byte[] imageByte = Base64.decode(imageStr, Base64.DEFAULT);
		for (int i = 0; i < imageByte.length; i++) {
			if (imageByte[i] < 0) {
				imageByte[i] += 256;
			}
		}
		// Returns null when the bytes are not a decodable image.
		Bitmap bitMap=BitmapFactory.decodeByteArray(imageByte,0,imageByte.length);
		return bitMap;
	}

	public void setCompleteListener(FMHeatMapLoadCompleteListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void loadSuccess(String image) {
		// Script calls arrive on a WebView background thread, so the string is handed to handler
		// to be decoded on its thread.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = image;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bitmap = buildBitMap((String) msg.obj);
			if (listener != null) {
				listener.loadComplete(bitmap);
			}
		}
	};

	@Override
	public void destroy() {
		try {
			// Dropping queued messages first keeps a pending decode from recreating bitmap after
			// it is recycled.
			handler.removeCallbacksAndMessages(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.destroy();
	}

	private void loadHeatMap() {
		JSONObject options = new JSONObject();
		try {
			// Pixel size of this view when the page finishes; zero if it has not been laid out
			// yet.
			options.put("width", getWidth());
			options.put("height", getHeight());
			options.put("alpha", option.getAlpha());
			options.put("radius", option.getRadius());
			options.put("maxValue", option.getMaxValue());
			options.put("minValue", option.getMinValue());
			// getColors must supply indexes 0 to 4; otherwise the exception is caught below and
			// the options sent lack the later keys and points.
			options.put("t", parseColor(0));
			options.put("b", parseColor(1));
			options.put("g", parseColor(2));
			options.put("y", parseColor(3));
			options.put("a", parseColor(4));
			JSONArray array = new JSONArray();
			for (int i = 0; i < option.getPoints().size(); i++) {
				JSONObject obj = new JSONObject();
				FMHeatFactor heatFactor = (FMHeatFactor) option.getScreenPoints().get(i);
				FMMapCoord mapCoord = heatFactor.position;
				// Weight is truncated toward zero, so 7.9 becomes 7.
				int value = (int) heatFactor.weight;
				obj.put("x", mapCoord.x);
				obj.put("y", mapCoord.y);
				obj.put("value", value);
				array.put(i, obj);
			}
			options.put("points", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadUrl("javascript:loadHeatMap('" + options.toString() + "')");
	}

	String parseColor(int index) {
		int red = Color.red(option.getColors()[index]);
		int green = Color.green(option.getColors()[index]);
		int blue = Color.blue(option.getColors()[index]);
		// Alpha is dropped: 0xFF3366CC yields rgb(51,102,204).
		return "rgb(" + red + "," + green + "," + blue + ")";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed, so they pass to whatever lies beneath.
		return false;
	}

	class HeatMapWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm,
				String account, String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished load, so each setOption call renders again with the new
			// option.
			loadHeatMap();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			FMLog.li("onReceivedError---" + "errorCode:" + errorCode
					+ "description:" + description + "failingUrl:" + failingUrl);
		}

	}

	public interface FMHeatMapLoadCompleteListener {
		/**
		 * Called on handler's thread with the decoded bitmap, which may be null.
		 */
		public void loadComplete(Bitmap bitmap);

	}

}
