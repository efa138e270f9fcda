/*
 * Declares the static native entry points that drive the map view engine: creation, viewport and
 * camera control, coordinate conversion, picking, themes, backgrounds, multi-floor display and
 * heat map application. Most methods take a long handle first, usually a view pointer, while some
 * take a scene, compass or heat map handle instead. The class keeps no state of its own, so every
 * call depends on the handles passed in, and results come back as native-built objects or arrays.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;

import java.util.ArrayList;

class JniView {
    
    /**
     * Takes no handle and returns nothing, unlike almost every other method here.
     */
    public static native void setAllLoadFuc();

    /**
     * 获取地图中心点的坐标
     *
     * @param mapPointer 地图指针
     * @return 地图中心点的坐标
     */
    public native static FMMapCoord getMapCenter(long mapPointer);

    /**
     * FMMap 的焦点分组
     * @param mapPointer
     * @return
     */
    public static native int getFocusGroupID(long mapPointer);

    /**
     * Returns a long handle; dpi is an int here while setDPI and setViewPort take DPI as a float.
     */
    public static native long createView(int dpi);
    
    /**
     * Returns a compass handle; setCompassPosition takes that handle rather than the view pointer,
     * while getCompassSize takes both.
     */
    public static native long createCompass(long viewPointer,String compassStyle,String compassName);
    public static native int[] getCompassSize(long viewPointer,long compassPointer);
    
    public static native void setCompassPosition(long comPointer,float x, float y);
    /**
     * viewmode is a float here, whereas initView takes viewMode as an int.
     */
    public static native void setViewPort(long viewPointer,float width,float height,float DPI,float viewmode);
    public static native long[] initView(long viewPointer,long scenePointer,long layerProxyPointer,String compassString,String compassStyle,String compassName,int viewMode);
	
    public static native boolean render(long viewPointer);
    public static native void setVisible(long viewPointer,int visible);
    public static native void setDPI(long viewPointer,float DPI);

    public static native void rotate(long viewPointer,float angle);
    public static native float getRotateAngle(long viewPointer);
    public static native void setRotateAngle(long viewPointer,float angle);
    public static native void zoom(long viewPointer,float scale);

    public static native void updateCameraInfo(long viewPointer);
    public static native void release(long viewHandle,long sceneHandle);
    public static native void fullScreen(long viewPointer);
    
    public static native float getRulerRatio(long viewPointer);
    public static native void setRulerRatioRange(long viewPointer,float min,float max);
    public static native void setRulerRatio(long viewPointer, float ratio);
     
    /**
     * The caller supplies the range array and receives a float array back; getZoomLevelRange and
     * getSceneScaleRange have the same shape.
     */
    public static native float[] getRulerRatioRange(long viewPointer, float[]range);

    /**
     * setAdaptiveView takes map coordinates and returns floats, while setFitView below takes
     * geographic coordinates plus z, offsetAngle and mode and returns doubles.
     */
    public static native float[] setAdaptiveView(long viewPointer,ArrayList<FMMapCoord> pointAry);
    public static native double[] setFitView(long viewPointer, ArrayList<FMGeoCoord> pointAry, double z, float offsetAngle, int mode);
    /**
     * 设置新的倾斜角度
     * @param viewPointer   View 指针
     * @param angle         倾斜角度
     */
    public static native void setInclineAngle(long viewPointer,float angle);
    
    public static native void setWaterMartPosition(long viewPointer,float x, float y);
    
    /**
     * The boolean result is the only report of how the native theme load went.
     */
    public static native boolean loadTheme(long viewPointer, long scenePointer, String themePath);
    
    public static native void setBackgroundColor(long viewPointer,int color);
    
    /**
     * 设置场景背景图片
     */
    public static native void addBackgroundImage(long viewPointer,Object bitmap); // 更新背景位图信息
    
    public static native void removeBackgroundImage(long viewPointer); // 移除背景位图信息
    
    /**
     * Returns a plain Object, so callers must check and cast its type.
     */
    public static native Object pick(long viewPointer, long scenePointer, float x, float y);
    
    public static native FMPickMapCoordResult pickMapCoor(long viewPointer, float x, float y);
    
    public static native FMMapCoord toFMMapCoord(long viewPointer, int x, FMScreenCoord screenCoord);
    
    public static native  FMScreenCoord toFMScreenCoord(long viewPointer, int x, int y, FMMapCoord mapCoord);
    
    /**
     * Takes a double z where toFMScreenCoord takes a second int.
     */
    public static native FMScreenCoord toFMScreenCoordByZValue(long viewPointer, int x, double z, FMMapCoord mapCoord);
    
    public static native void setProjection(long viewPointer, int style, float xParam);
    
    public static native void translate(long viewPointer, FMScreenCoord sc, FMScreenCoord ec);
    
    public static native void translateWithChangedMapCoord(long viewPointer, FMMapCoord mapCoord);
    
    public static native void translateTo(long viewPointer, FMMapCoord mapCoord);
    
    public static native int[] getWaterMartSize(long viewPointer);
    
    public static native void incline(long viewPointer,float pAngle);
    
    public static native float getTiltAngle(long viewPointer);
    
    public static native void setTiltRange(long viewPointer, float minAngle, float maxAngle);
    
    /**
     * 设置是否启用地图视锥裁剪
     * @param viewPointer              View 指针
     * @param enabledFrustumCull 是否启用视锥裁剪
     */
    public static native void enabledFrustumCull(long viewPointer,boolean enabledFrustumCull);
    /**
     * Passes the FMMap instance itself, a Java object reference, rather than a handle.
     */
    public static native void registerCameraChangedCallback(long viewPointer, FMMap scene);
    
   /**
     * 清除地图
     */
    public static native void clearMap(long viewPointer);
    
    /**
     * heatMapPointer matches FMHeatMap.getHandle, which is zero once that heat map has been
     * released.
     */
    public static native void applyHeatMap(long viewPointer,long heatMapPointer);
    
    /**
     * 设置地图缩放级别
     *
     * @param level 需要放大到的级别
     */
    public static native void setZoomLevel(long viewPointer,float level);
    
    public static native void setRenderMode(long viewPointer,int renderMode);

    /**
     * 设置指定分组是否可显示，用于多楼层叠加模式下的楼层显示
     *
     * @param groupIDs
     * @param visible
     */
    public static native void setMultiDisplay(long viewHandle,int[] groupIDs, int visible);

    /**
     * The WithSpace, WithAlpha and combined variants add floorSpace and an alphas array to the
     * same group id array and int visible flag.
     */
    public static native void setMultiDisplayWithSpace(long viewHandle, int[] groupIDs, float floorSpace, int visible);

    public static native void setMultiDisplayWithAlpha(long viewPointer, int[] groupIDs, float[] alphas, int visible);
    public static native void setMultiDisplayWithAlphaWithSpace(long viewPointer, int[] groupIDs, float floorSpace, float[] alphas, int visible);
    /**
	 * 设置地图缩放级别的变化范围
	 * 
	 * @param minZoom
	 * @param maxZoom
	 */
    public static native void setZoomLevelRange(long viewHandle,float minZoom, float maxZoom);
    
    
    public static native float getZoomLevel(long viewPointer);

    /**
     * 获取地图显示范围的值
     *
     * @param mapPointer 地图指针
     * @return FMMapExtent 地图显示范围
     */
    public native static FMMapExtent getMapExtent(long mapPointer);

    /**
     * 获取地图缩放级别的变化范围
     */
	public static native float []  getZoomLevelRange(long viewPointer, float[]range);

    /**
     * Takes the handle named thirdDimCoordAdapterPointer rather than a view pointer.
     */
    public static native void setThemeDirectory(long thirdDimCoordAdapterPointer,String director);
    
    /**
     * Takes no handle, only a group id; its double result has the type of the z parameter of
     * toFMScreenCoordByZValue.
     */
    public static native double getZValue(int groupId);
   
    /**
     * Takes a scene pointer even though it is declared here among the view methods.
     */
    public static native void setScalePointPixel(long scenePointer,float size);
}
