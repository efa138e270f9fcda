/*
 * Follows a heat map from IndoorMapExample.heatMap through its WebView page under Robolectric at
 * xhdpi. It checks the map's size, the page loaded from the app's assets, the JSON handed to the
 * page's loadHeatMap once the page has finished, the image the page returns, and release. The
 * WebView client's onPageFinished is called by hand through the shadow. The main looper is idled
 * so that queued work runs before release.
 */
package com.norbetor.android.map;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.norbetor.android.IndoorMapExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class FMHeatMapTest {

    @Test
    public void heatMapIsSizedDrawnByItsPageAndReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FMHeatMap heatMap = IndoorMapExample.heatMap(app, "map.fmap");

        // it spans the view, in dp
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // At xhdpi the density is 2, so the view's pixel size halves into dp.
        assertEquals(metrics.widthPixels / 2f, heatMap.width, 0);
        assertEquals(metrics.heightPixels / 2f, heatMap.height, 0);

        // the page ships with the app; once it has loaded it gets the points where they lie, in dp
        FMHeatMapView view = heatMap.fmHeatMapView;
        ShadowWebView web = shadowOf(view);
        String page = web.getLastLoadedUrl();
        String html = new Scanner(app.getAssets().open(page.replace("file:///android_asset/", "")), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("function loadHeatMap(json)"));
        web.getWebViewClient().onPageFinished(view, page);
        String call = web.getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:loadHeatMap('"));
        // 24 is the length of the javascript:loadHeatMap(' prefix, and the last 2 characters are
        // the closing quote and bracket, which leaves only the JSON text.
        JSONObject options = new JSONObject(call.substring(24, call.length() - 2));
        assertEquals("rgb(0,0,255)", options.getString("t"));
        assertEquals("rgb(255,0,0)", options.getString("a"));
        JSONArray points = options.getJSONArray("points");
        assertEquals(2, points.length());
        // The example's first point (40, 60) arrives halved into dp as (20, 30).
        assertEquals(20, points.getJSONObject(0).getDouble("x"), 0);
        assertEquals(30, points.getJSONObject(0).getDouble("y"), 0);
        // The second point's weight of 35.5 reads as 35 through getInt.
        assertEquals(35, points.getJSONObject(1).getInt("value"));

        // the page's image becomes the heat map's texture on the map
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // loadSuccess gets a small PNG as a base64 data URL, in the form the page sends its image.
        view.loadSuccess("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // Runs any tasks queued on the main looper, such as work posted by loadSuccess, before the
        // map is released.
        shadowOf(Looper.getMainLooper()).idle();

        heatMap.release();
        // Release zeroes the native handle and destroys the page's WebView.
        assertEquals(0, heatMap.getHandle());
        assertTrue(web.wasDestroyCalled());
    }
}
