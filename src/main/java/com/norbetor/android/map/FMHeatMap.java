/*
 * Wraps a native heat map object bound to one floor of an FMMap. The constructor creates the
 * native object, attaches the extent layer of the option's floor as its border and computes its
 * size. If any later step throws, the native object is freed and the handle zeroed before the
 * exception propagates. release tears down the view and frees the native object, and a second call
 * only logs.
 */
package com.norbetor.android.map;

import com.norbetor.android.FMDevice;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.layer.FMExtentLayer;
import com.norbetor.android.utils.FMLog;

/**
 * 热力图实体类，与 FMMap 对应
 * 
 */
public class FMHeatMap {
	
	/**
	 * Zero means not created or already released; updateSize throws on zero and release only logs.
	 */
	private long nativeHandle;
	private FMMap map;
	
	protected FMHeatMapView fmHeatMapView;
	protected float width;
	protected float height;
	private final FMHeatMapOption option;
	
    /**
     * 创建热力地图实体类对象
     * @throws FMObjectException
     * 		  对象创建异常
     */
	public FMHeatMap(FMMap map, FMHeatMapOption option) throws FMObjectException {
		this.map=map;
		this.option = option;		
		this.nativeHandle = JniScene.createHeatMap();
        if (this.nativeHandle == 0) {
            throw new FMObjectException(FMHeatMap.class, "Fail to create FMHeatMap...");
        }
		// Set only after every step succeeds, so the finally block frees the native object
		// whenever any step throws.
		boolean created = false;
		try {
			FMExtentLayer extentLayer = map.getFMLayerProxy().getFMExtentLayer(option.getFloorId());
			JniScene.addHeatMapBorder(nativeHandle, extentLayer.getLayerHandle());
			updateSize();
			created = true;
		} finally {
			if (!created) {
				JniScene.realseHeatMap(nativeHandle);
				nativeHandle = 0;
			}
		}
	}
	
    /**
     * 计算热力图的宽度和高度，并按设备密度换算
     */
	private void updateSize(){
		if(this.map.getViewHandle()==0 || nativeHandle==0){
			throw new IllegalAccessError("FMHeatMap's handle is 0!");
		}
        float[] size = JniScene.calcuHeatMap(map.getViewHandle(), nativeHandle);
        float density = FMDevice.getDeviceDensity();
        // Converts pixels to density units, e.g. 600 by 400 at density 2.0 gives 300 by 200.
        width = size[0] /density;
        height = size[1] /density;
	}
	
	/**
	 * 获取native层的heatMap对象
	 * @return 返回native层的heatMap对象
	 */
    public long getHandle(){
        return nativeHandle;
    }
	
	/**
	 * 释放热力图资源,释放后需要再次创建.
	 */
	public void release(){
        if(nativeHandle==0){
            FMLog.le("FMHeatMap", "FMHeatMap is relased, please new it again if you want to use!");
            return;
        }
        fmHeatMapView.destroy();
		JniScene.realseHeatMap(nativeHandle);
		nativeHandle = 0;
	}

	/**
	 * 获取设置的热力图选项
	 * @return 返回热力图选项
	 */
	public FMHeatMapOption getOption() {
		return option;
	}
	
	
}
