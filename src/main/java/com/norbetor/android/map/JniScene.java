package com.norbetor.android.map;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Native scene bindings. Handles and pointers are native addresses held as long values.
 */
class JniScene {
	

    /**
     * 设置三维场景的透明度
     * @param scenePointer	: 三维场景的指针
     * @param alpha			: 透明度
     */
    public static native void alpha(long scenePointer, float alpha);

    /**
     * 获取地图信息
     *
     * @param pointer FMMapView 对象指针
     * @return FMMapInfo 地图信息对象
     */
    public native static FMMapInfo getFMMapInfo(long pointer);

    /**
     * 获取地图状态
     * @param pointer
     * @return
     */
    public native static FMMapStatus getFMMapStatues(long pointer);

    
    /**
     * 获取一组指定分组的状态
     *
     * @param       groupIdArray    : 分组id
     * @param       floorId         : 楼层id
     * @param       size            : 分组id的个数
     * @return                      : 返回指定分组的状态
     */
    public native static ArrayList<FMGroupStatus> getStatuesForGroups(long pointer, int[] groupIdArray, float floorId, int size);

    
    /**
     * 获取三维场景的缩放范围
     */
    public static native float[] getSceneScaleRange(long scenePointer, float[] range);

    /**
     * Returns 0 when creation fails. FMHeatMap treats 0 as an error.
     */
    public static native long createHeatMap();
    /**
     * Attaches the layer, taken from a floor's extent layer in FMHeatMap, to the heat map.
     */
    public static native void addHeatMapBorder(long heatMapHandle,long layerHandle);
    public static native void createHeatMapTexture(long heatMapHandle,float width, float height, Bitmap bitmap);
    /**
     * Returns at least two values, which FMHeatMap reads as width and height before dividing them
     * by device density.
     */
    public static native float[] calcuHeatMap(long viewHandle,long heatMapHandle);
    
    /**
     * The handle must not be passed to any call afterwards. FMHeatMap sets its copy to 0.
     */
    public static native void realseHeatMap(long heatMapHandle);
    
    /**
     * 三维场景的位移
     */
    public static native void groupTranslate(long scenePointer, float x, float y, float z);
    
    
    /**
     * 设置三维场景的缩放范围
     */
    public static native void setSceneScaleRange(long scenePointer, float minRange, float maxRange);
    
    
    /**
     * 设置标注避让的重要度
     * @param scenePointer	: 三维场景的指针
     * @param priority		: 标注避让的等级
     */
    public static native void setMarkerAvoidancePriority(long scenePointer, int priority);

    /**
     * 获取地图数据的版本
     *
     * @param scenePointer  三维场景的指针
     * @param filePath      地图数据文件路径
     * @return    地图数据的版本
     */
    public static native int getMapDataVersion(long scenePointer, String filePath);
}
