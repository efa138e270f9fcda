/*
 * Wraps a native indoor route engine. The constructor opens a route handle and a path handle from
 * a map file. analyzeNavi runs a calculation on the route handle, keeps the status code in
 * calcuResult and pulls the segment results into mNaviResults, which then feed the getters, the
 * description analyser and the fixed-point merge. Each analyzeNavi call resets the cached results
 * and descriptions, so descriptions are rebuilt lazily for the latest route only. The
 * getFMNaviAnalyser* factories share one instance per map id through a cache until release zeroes
 * the handles, after which a new instance is built.
 */
package com.norbetor.android.analysis.navi;

import android.content.Context;

import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 对室内地图分析导航路径
 *
 */
public class FMNaviAnalyser {

    /*! 跨楼层路径规划优先级 */
    public static class FMRouteCrossGroupPriority {
        /**
         * These values are passed as the cross-floor priority to the native calculation. The
         * FMNaviModule overload of analyzeNavi always passes ROUTE_CGP_DEFAULT, while the
         * FMRouteSetting overload takes the value from the setting.
         */
        public static final int ROUTE_CGP_DEFAULT = 0;
        public static final int ROUTE_CGP_LIFT_FIRST = 1;
        public static final int ROUTE_CGP_ESCALATOR_FIRST = 2;
        public static final int ROUTE_CGP_STAIR_FIRST = 3;
        public static final int ROUTE_CGP_LIFT_ONLY = 4;
        public static final int ROUTE_CGP_ESCALATOR_ONLY = 5;
        public static final int ROUTE_CGP_STAIR_ONLY = 6;
    }

    /**
     * Status codes from the native calculation, kept in calcuResult; only ROUTE_SUCCESS lets the
     * result getters query the engine.
     */
    public static class FMRouteCalcuResult {
        public static final int ROUTE_DATABASE_ERROR = -1;
        /*! 参数错误 */
        public static final int ROUTE_PARAM_ERROR = 0;
        /*! 路径规划成功 */
        public static final int ROUTE_SUCCESS = 1;
        /*! 数据指针错误 */
        public static final int ROUTE_FAILURE_NO_FMDBKERNEL = 2;
        /*! 起点与终点距离太近 */
        public static final int ROUTE_FAILURE_TOO_CLOSE = 3;
        /*! 没有起点所在楼层的navi数据。*/
        public static final int ROUTE_FAILURE_NO_START = 4;
        /*! 没有终点所在楼层的navi数据。*/
        public static final int ROUTE_FAILURE_NO_END = 5;
        /*! 没有电梯（扶梯）进行跨楼路径分析。*/
        public static final int ROUTE_FAILURE_NO_STAIR_FLOORS = 6;
        /*! 不支持跨楼层路径分析。*/
        public static final int ROUTE_FAILURE_NOTSUPPORT_FLOORS = 7;
        /*! 不能计算*/
        public static final int ROUTE_FAILURE_CANNOT_CALCULATE = 8;
        /*! 无法到达*/
        public static final int FMROUTE_FAILED_CANNOT_ARRIVE = 9;
        /*! 起点不可到达。*/
        public static final int FMROUTE_FAILED_NO_STAIR_ARRIVAL = 11;
        /*! 终点不可到达。*/
        public static final int FMROUTE_FAILED_NO_END_ARRIVAL = 12;
        /*! 没有导航线。*/
        public static final int FMROUTE_FAILED_OUTLINE = 13;
        /*! 起点没有door。*/
        public static final int FMROUTE_FAILED_NO_DOOR_START = 14;
        /*! 终点没有door。*/
        public static final int FMROUTE_FAILED_NO_DOOR_END = 15;

        /**
         * 错误原因返回
         *
         * @param retCode 错误码
         * @return 返回原因
         */
        public static String getErrorMsg(int retCode) {
            // Codes without a case, such as 10 or the -2 that calcuResult holds before any
            // analysis, fall through the switch and leave msg null, so callers must handle a null
            // message.
            String msg = null;
            switch (retCode) {
                case FMRouteCalcuResult.ROUTE_DATABASE_ERROR:
                    msg = "数据库出错，检查本地地图文件";
                    break;
                case FMRouteCalcuResult.ROUTE_PARAM_ERROR:
                    msg = "失败，参数错误。";
                    break;
                case FMRouteCalcuResult.ROUTE_SUCCESS:
                    msg = "路径规划成功。";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_NO_FMDBKERNEL:
                    msg = "失败，数据指针错误。";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_TOO_CLOSE:
                    msg = "失败，起点和终点太近了";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_NO_START:
                    msg = "失败，没有起点所在楼层的navi数据";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_NO_END:
                    msg = "失败，没有终点所在楼层的navi数据";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_NO_STAIR_FLOORS:
                    msg = "失败，没有电梯（扶梯）进行跨楼路径分析";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_NOTSUPPORT_FLOORS:
                    msg = "失败，不支持跨楼层路径分析。";
                    break;
                case FMRouteCalcuResult.ROUTE_FAILURE_CANNOT_CALCULATE:
                    msg = "失败，不能计算";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_CANNOT_ARRIVE:
                    msg = "失败，无法到达";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_NO_STAIR_ARRIVAL:
                    msg = "失败，起点不可到达";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_NO_END_ARRIVAL:
                    msg = "失败，终点不可到达。";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_OUTLINE:
                    msg = "失败，没有导航线。";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_NO_DOOR_START:
                    msg = "失败，没有起始门点。";
                    break;
                case FMRouteCalcuResult.FMROUTE_FAILED_NO_DOOR_END:
                    msg = "失败，没有结束门点。";
                    break;
            }

            return msg;
        }
    }

    /**
     * 计算路径使用的对象
     */
    private AtomicLong mPathHandle = new AtomicLong(0);
    /**
     * 路径规划句柄
     */
    private AtomicLong mRouteHandle = new AtomicLong(0);
    //地图id
    private String mapId = "";
    private int routeCount = 0;
    //路径规划的结果
    private ArrayList<FMNaviResult> mNaviResults = new ArrayList<>(0);
    //路线描述分析类
    private FMNaviDescriptionAnalyser mNaviDescriptionAnalyser;
    /**
     * Opened from the same map file in the constructor and handed to the description analyser;
     * release releases both.
     */
    private FMSearchAnalyser mSearchAnalyser;
    //是否已经加载
    private boolean descriptionReady = false;
    //路线描述结果
    private ArrayList<FMNaviDescription> descriptions = new ArrayList<>(0);
    /**
     * Flat copies of the fields in descriptions, rebuilt by getNaviDescriptionData and cleared by
     * every analyzeNavi call.
     */
    private ArrayList<FMNaviDescriptionData> descriptionData = new ArrayList<>(descriptions.size());
    //路径规划结果
    private int calcuResult = -2;

    /**
     * initDIJ returns two handles, index 0 for routing and index 1 for path constraint. If either
     * is zero, any non-zero one is closed, both fields are zeroed and FMObjectException is thrown,
     * so a constructed instance never starts with a zero handle.
     */
    FMNaviAnalyser(String mapPath) throws FileNotFoundException, FMObjectException {
        long[] handles = JniNavi.initDIJ(mapPath);
        mRouteHandle.set(handles[0]);
        mPathHandle.set(handles[1]);
        if (mPathHandle.get() == 0 || mRouteHandle.get() == 0) {
            if (handles[0] != 0 || handles[1] != 0) {
                JniNavi.closeRC(handles[0], handles[1]);
            }
            mRouteHandle.set(0);
            mPathHandle.set(0);
            throw new FMObjectException(FMNaviAnalyser.class, "fail to initialise the resource...");
        }
        // If reading the map id or opening either analyser throws, ready stays false, and the
        // finally block zeroes and closes both native handles before the exception reaches the
        // caller.
        boolean ready = false;
        try {
            mapId = FMFileUtils.getFMapId(mapPath);
            mSearchAnalyser = FMSearchAnalyser.initByPath(mapPath);
            mNaviDescriptionAnalyser = new FMNaviDescriptionAnalyser(mSearchAnalyser);
            ready = true;
        } finally {
            if (!ready) {
                mRouteHandle.set(0);
                mPathHandle.set(0);
                JniNavi.closeRC(handles[0], handles[1]);
            }
        }
    }

    /**
     * Extra coordinates that mergeFixedList appends after each point-to-point analysis.
     * setFixedList stores the caller's list itself, and a null or empty list means nothing is
     * appended.
     */
    private ArrayList<FMMapCoord> fixedList = new ArrayList<>();
    public void setFixedList(ArrayList<FMMapCoord> points) {
        this.fixedList = points;
    }


    /**
     * 根据FMMap对象初始化FMNaviAnalyser对象
     *
     * @param map {@link FMMap} 类对象，FMMap地图管理器
     * @return FMNaviAnalyser 构造一个新分配的 {@link FMNaviAnalyser} 对象
     * @throws FileNotFoundException 地图文件不存在
     * @throws FMObjectException     资源初始化失败
     */
    public static FMNaviAnalyser init(FMMap map) throws FileNotFoundException, FMObjectException {
        // The map's current file path is used without the existence check that initByPath
        // performs.
        String mapPath = map.getCurrentMapPath();
        return new FMNaviAnalyser(mapPath);
    }

    /**
     * 获取地图id来实例化路径规划类
     *
     * @param id 地图id
     * @return 构造一个新分配的 {@link FMNaviAnalyser} 对象
     * @throws FileNotFoundException 地图文件不存在
     * @throws FMObjectException     资源初始化失败
     */
    public static FMNaviAnalyser initById(String id) throws FileNotFoundException, FMObjectException {
        // Resolves the id to a local file path, then applies initByPath's existence check.
        return initByPath(FMMapHttpDataManager.getFMMapFilePath(id));
    }

    /**
     * 获取地图文件路径来实例化路径规划类
     *
     * @param mapPath 地图文件绝对路径
     * @return 构造一个新分配的 {@link FMNaviAnalyser} 对象
     * @throws FileNotFoundException 地图文件不存在
     * @throws FMObjectException     资源初始化失败
     */
    public static FMNaviAnalyser initByPath(String mapPath) throws FileNotFoundException, FMObjectException {
        File file = new File(mapPath);
        // A missing file is reported as FileNotFoundException before any native handle is opened.
        if (!file.exists()) {
            throw new FileNotFoundException("can't find the map...");
        } else {
            return new FMNaviAnalyser(mapPath);
        }
    }

    /**
     * 获取地图文件路径来实例化单例路径规划类
     *
     * @param mapPath 地图文件绝对路径
     * @return 单例 {@link FMNaviAnalyser} 对象
     * @throws FileNotFoundException 地图文件不存在
     * @throws FMObjectException     资源初始化失败
     */
    public static FMNaviAnalyser getFMNaviAnalyserByPath(String mapPath) throws FileNotFoundException, FMObjectException {
        File file = new File(mapPath);
        if (!file.exists()) {
            throw new FileNotFoundException("can't find the map...");
        } else {
            String id = FMFileUtils.getFMapId(mapPath);
            // The cache is keyed by map id. A cached instance whose handles were zeroed by release
            // is replaced by a fresh one and stored again, so this method never returns a released
            // analyser.
            FMNaviAnalyser cache = FMNaviAnalyserCache.getFMNaviAnalyserCache().get(id);
            if (cache == null || cache.mPathHandle.get() == 0 || cache.mRouteHandle.get() == 0) {
                cache = new FMNaviAnalyser(mapPath);
                FMNaviAnalyserCache.getFMNaviAnalyserCache().put(cache);
            }
            return cache;
        }
    }

    /**
     * 获取地图路径的id来实例化单例路径规划类
     *
     * @param id 地图id
     * @return 单例 {@link FMNaviAnalyser} 对象
     * @throws FileNotFoundException 地图文件不存在
     * @throws FMObjectException     资源初始化失败
     */
    public static FMNaviAnalyser getFMNaviAnalyserById(String id) throws FileNotFoundException, FMObjectException {
        return getFMNaviAnalyserByPath(FMMapHttpDataManager.getFMMapFilePath(id));
    }


    /**
     * 获取分析的地图id
     *
     * @return 地图id
     */
    public String getMapId() {
        return mapId;
    }

    /**
     * 释放路径计算资源
     */
    public void release() {
        // The cached results and both helper analysers are cleared on every call, including a
        // repeated one; only the native close is guarded by the handle check.
        descriptions.clear();
        mNaviResults.clear();
        mNaviDescriptionAnalyser.release();
        mSearchAnalyser.release();
        if (mPathHandle.get() == 0 || mRouteHandle.get() == 0) {
            FMLog.i("FMNaviAnalyser#release", "already released...");
            return;
        }
        // The handles are read and zeroed before closeRC, so the zero checks here and in the cache
        // lookup treat the instance as released.
        long rcLong = mRouteHandle.get();
        long pathLong = mPathHandle.get();
        mRouteHandle.set(0);
        mPathHandle.set(0);
        JniNavi.closeRC(rcLong, pathLong);
    }

    //导航规划入口
    public int analyzeNavi(int startGroupId, FMMapCoord startPoint, int endGroupId, FMMapCoord endPoint, FMNaviModule mode) {
        // Invalid input returns 0 (ROUTE_PARAM_ERROR) without changing calcuResult or the earlier
        // results, so the getters keep reporting the previous route.
        if (startGroupId < 1 || endGroupId < 1) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startGroupId or endGroupId ERROR");
            return 0;
        }

        if (startPoint == null || endPoint == null) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startPoint or endPoint is null");
            return 0;
        }

        // Clearing the description state and setting descriptionReady to false makes both
        // description getters rebuild for the new route.
        mNaviResults.clear();
        descriptionData.clear();
        descriptionReady = false;
        descriptions.clear();
        // This overload always uses the default cross-floor priority and passes false as the last
        // argument, which the other overload fills from setting.isNaviToDoor().
        calcuResult = JniNavi.calcuMixRouteEx(mRouteHandle.get(), startGroupId, startPoint, endGroupId, endPoint, FMRouteCrossGroupPriority.ROUTE_CGP_DEFAULT, mode.getNaviModule(), false);
        // fetchNaviResults has to run after calcuResult is assigned because it checks that value;
        // mergeFixedList then reshapes the fetched segments.
        mNaviResults = fetchNaviResults(startPoint, endPoint);
        mergeFixedList();
        return calcuResult;

    }

    /**
     * Collapses the route into one segment, using the first segment's group and point list with
     * the fixed points appended and their summed FMMath.length added. For example, three fixed
     * points whose consecutive lengths are 5 and 6 give addLength 11, so a first segment of length
     * 20 becomes 31. Any segments after the first are dropped.
     */
    private void mergeFixedList() {
        if (mNaviResults.isEmpty()) {
            return;
        }
        ArrayList<FMNaviResult> newResults = new ArrayList<>();
        FMNaviResult orignRes = mNaviResults.get(0);
        // Returning here leaves mNaviResults unchanged, so a null or empty fixed list keeps every
        // engine segment.
        if (fixedList == null || fixedList.size() <= 0) {
            return;
        }
        double addLength = 0;
        for (int i = 0; i < fixedList.size(); i++) {

            FMMapCoord pointA = fixedList.get(i);
            FMMapCoord pointB = null;
            if (i+1 < fixedList.size()) {
                pointB = fixedList.get(i + 1);
            }
            if (pointB != null) {
                addLength += FMMath.length(pointA, pointB);
            }
        }
        double length = orignRes.getLength() + addLength;
        int groupId = orignRes.getGroupId();
        ArrayList<FMMapCoord> pointList = orignRes.getPointList();
        // addAll writes into the list returned by getPointList, and that same list object becomes
        // the merged segment's point list.
        pointList.addAll(fixedList);
        newResults.add(new FMNaviResult(groupId,length,pointList));
        mNaviResults = newResults;
    }

    //导航规划入口
    public int analyzeNavi(int startGroupId, FMMapCoord startPoint, int endGroupId, FMMapCoord endPoint, FMRouteSetting setting) {
        FMLog.li("FMNaviAnalyser-analyzeNavi-0");
        // This overload validates and resets the same way as the other one, but takes the
        // priority, mode and door targeting from setting, which must be non-null.
        if (startGroupId < 1 || endGroupId < 1) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startGroupId or endGroupId ERROR");
            return 0;
        }

        if (startPoint == null || endPoint == null) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startPoint or endPoint is null");
            return 0;
        }

        mNaviResults.clear();
        descriptionData.clear();
        descriptionReady = false;
        descriptions.clear();
        calcuResult = JniNavi.calcuMixRouteEx(mRouteHandle.get(), startGroupId, startPoint, endGroupId, endPoint, setting.getRouteCrossGroupPriority(), setting.getNaviModule().getNaviModule(), setting.isNaviToDoor());
        mNaviResults = fetchNaviResults(startPoint, endPoint);
        // mergeFixedList runs for this overload too, so a set fixed list reshapes these results in
        // the same way.
        mergeFixedList();
        FMLog.li("FMNaviAnalyser-analyzeNavi-1");
        return calcuResult;

    }

    /**
     * Recalculates over caller-supplied segments. results must be non-empty, and its first and
     * last segments need non-empty point lists, because the start and end points for the lead
     * lines are read from them. Fixed points are not merged here.
     */
    public int analyzeNavi(ArrayList<FMNaviResult> results) {

        mNaviResults.clear();
        descriptionData.clear();
        descriptionReady = false;
        descriptions.clear();
        calcuResult = JniNavi.calcuRouteByCoords(mRouteHandle.get(), results);
        mNaviResults = fetchNaviResults(results.get(0).getPointList().get(0), results.get(results.size() - 1).getPointList().get(results.get(results.size() - 1).getPointList().size() - 1));
        return calcuResult;
    }

    /**
     * 设置路线描述语言
     *
     * @param context  上下文对象
     * @param language 取值只能为 CH 和 EN，其他均会报错
     * @return {@code TRUE} 设置成功 {@code FALSE} 设置失败
     */
    public boolean setNaviLanguage(Context context, String language) {
        if (mNaviDescriptionAnalyser != null) {
            // The language is upper-cased first, so inputs such as ch or En are accepted and
            // passed on as CH or EN.
            String tmp = language.toUpperCase();
            if (!tmp.equals("CH") && !tmp.equals("EN")) {
                FMLog.le("FMNaviAnalyser setNaviLanguage ERROR", "language must equals 'CH' or 'EN'");
                return false;
            }

            return mNaviDescriptionAnalyser.setLanguage(context, tmp);
        }

        FMLog.le("FMNaviAnalyser ERROR", "FMNaviAnalyser is not init");

        return false;
    }

    /**
     * 通过{@link #analyzeNavi(int, FMMapCoord, int, FMMapCoord, FMNaviModule)}进行路径规划，获得路径分段线结果
     *
     * @return 路线分段集合，数据类内容包括：每段路径所在的楼层ID，每段路径的总长度，每段路径的关键点坐标串
     */
    public ArrayList<FMNaviResult> getNaviResults() {
        // Returns a shallow copy. The caller can change the list without affecting this object,
        // but the FMNaviResult elements are shared.
        return (ArrayList<FMNaviResult>) mNaviResults.clone();
    }

    /**
     * 进行路径规划之后可以调用此方法获取 group 值。
     *
     * @return group id 数组，路径规划未成功时返回 null
     */
    public int[] getNaviGroupIds() {
        // The native query is made only after a successful calculation. Before any analysis
        // calcuResult is -2, so this method returns null.
        if (calcuResult != FMRouteCalcuResult.ROUTE_SUCCESS) {
            FMLog.le("调用 getNaviGroupIds() 错误", "确保该方法在路径规划成功之后调用");
            return null;
        }

        return JniNavi.getNaviGroups(mRouteHandle.get());
    }

    private ArrayList<FMNaviResult> fetchNaviResults(FMMapCoord startPoint, FMMapCoord endPoint) {
        // On failure the method returns mNaviResults, which analyzeNavi has just cleared, so the
        // stored result becomes an empty list.
        if (calcuResult != FMRouteCalcuResult.ROUTE_SUCCESS) {
            // 没有路径信息则直接返回
            return mNaviResults;
        }

        // 从引擎获取路径信息
        ArrayList<FMNaviResult> handlerResults = JniNavi.getNaviResults(mRouteHandle.get());
        if (handlerResults.size() > 0) {
            FMNaviResult firstResult = handlerResults.get(0);
            // A first segment holding only one point gets a two-point lead segment from startPoint
            // to that point, inserted at index 0 with a nominal length of 0.02, so the route
            // reaches the requested start.
            if (firstResult.getPointList().size() == 1) {
                // 没有引出线则引一条
                ArrayList<FMMapCoord> pts = new ArrayList<>();
                pts.add(startPoint);
                pts.add(firstResult.getPointList().get(0));
                handlerResults.add(0, new FMNaviResult(firstResult.getGroupId(), 0.02, pts));
            }

            // The last segment is read after the possible insertion above. When the engine returns
            // a single one-point segment, that segment is both first and last, so it gains a
            // lead-in before it and a lead-out after it.
            FMNaviResult lastResult = handlerResults.get(handlerResults.size() - 1);
            if (lastResult.getPointList().size() == 1) {
                // 没有引出线则引一条
                ArrayList<FMMapCoord> pts = new ArrayList<>();
                pts.add(lastResult.getPointList().get(0));
                pts.add(endPoint);
                handlerResults.add(new FMNaviResult(lastResult.getGroupId(), 0.02, pts));
            }
        }

        return handlerResults;
    }


    /**
     * 获取场景路径规划的长度
     *
     * @return 路径规划未成功时返回0
     */
    public double getSceneRouteLength() {
        // Returns 0 without querying the engine when the last calculation did not succeed.
        if (calcuResult != FMRouteCalcuResult.ROUTE_SUCCESS) {
            FMLog.le("调用 getNaviGroupIds() 错误", "确保该方法在路径规划成功之后调用");
            return 0;
        }

        return JniNavi.getRouteLengthEx(mRouteHandle.get());
    }

    public FMMapCoord pathConstraint(int groupId, FMMapCoord coord) {
        // The engine returns a constrained coordinate through the path handle. When it returns
        // null, the input coordinate is handed back unchanged.
        FMMapCoord tCoord = JniNavi.pathConstraint(mPathHandle.get(), groupId, new FMMapCoord(), coord);
        if (tCoord == null) {
            return coord;
        }

        return tCoord;
    }

    public void showAllPath(FMMap map, final String pathName, final FMLineLayer layer, final int color) {
        if (map == null) return;
        // The native drawing and the map refresh run together in one task on the map's GL thread.
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // The layer handle is read when the task runs on the GL thread, not when
                // showAllPath is called.
                long lineLayerHandle = layer.getLayerHandle();
                JniNavi.showAllPath(map.getViewHandle(), pathName, lineLayerHandle, color);
                map.updateMap();
            }
        });
    }

    /**
     * 对坐标进行约束调整
     *
     * @param groupId  所在 group
     * @param group    坐标集合
     * @param preCoord 上一点坐标
     * @param curCoord 当前点坐标
     */
    public double[] naviConstraint(int groupId, ArrayList<FMMapCoord> group, FMMapCoord preCoord, FMMapCoord curCoord) {
        // Like pathConstraint, this uses the path handle rather than the route handle and does not
        // check calcuResult. The native call takes group before groupId.
        return JniNavi.naviConstraint(mPathHandle.get(), group, groupId, preCoord, curCoord);
    }

    /**
     * 获取路线描述列表
     */
    public ArrayList<String> getNaviDescription() {
        // An empty result list, including the one left after a failed calculation, gives an empty
        // list rather than null.
        if (mNaviResults.isEmpty()) {
            return new ArrayList<>(0);
        }

        // Results are loaded into the description analyser once per route; analyzeNavi resets this
        // flag.
        if (!descriptionReady) {
            // 还未对最新的路径进行查询处理
            mNaviDescriptionAnalyser.loadNaviResults(mNaviResults);
            descriptionReady = true;
        }

        if (descriptions.isEmpty()) {
            // 还未对最新的路径进行查询处理
            descriptions = mNaviDescriptionAnalyser.getDescriptions();
        }

        // A null from the description analyser is passed on to the caller as null.
        if (descriptions == null) {
            return null;
        }

        ArrayList<String> desArray = new ArrayList<>(descriptions.size());
        for (FMNaviDescription naviDescription : descriptions) {
            desArray.add(naviDescription.getDescription());
        }
        return desArray;
    }

    /**
     * 获取路线描述数据列表
     */
    public ArrayList<FMNaviDescriptionData> getNaviDescriptionData() {
        if (mNaviResults.isEmpty()) {
            return new ArrayList<>(0);
        }

        if (!descriptionReady) {
            // 还未对最新的路径进行查询处理
            mNaviDescriptionAnalyser.loadNaviResults(mNaviResults);
            descriptionReady = true;
        }
        // Rebuilt when no data has been collected, when no descriptions have been fetched, or when
        // the analyser's current language differs from descriptionLanguage, so a setNaviLanguage
        // change takes effect here.
        if (descriptionData.isEmpty()
                || descriptions.isEmpty()
                || !mNaviDescriptionAnalyser.getLanguage().equals(mNaviDescriptionAnalyser.descriptionLanguage)) {
            // 描述数据未收集或已过期时重新生成
            descriptions = mNaviDescriptionAnalyser.getDescriptions();
            descriptionData.clear();
            if (descriptions == null) {
                return null;
            }
            for (FMNaviDescription naviDescription : descriptions) {
                FMNaviDescriptionData aDescriptionData = new FMNaviDescriptionData();
                aDescriptionData.groupId = naviDescription.groupId;
                aDescriptionData.startPoint = naviDescription.startPoint;
                aDescriptionData.endPoint = naviDescription.endPoint;
                aDescriptionData.distance = naviDescription.distance;
                aDescriptionData.angle = naviDescription.angle;
                aDescriptionData.direction = naviDescription.direction;
                aDescriptionData.type = naviDescription.type;
                descriptionData.add(aDescriptionData);
            }
        }
        // Returns the internal list itself, so a later rebuild or analyzeNavi call clears it under
        // the caller.
        return descriptionData;
    }


    /*! 定义路径规划模式 */
    public enum FMNaviModule {
        /**
         * Each constant's id is what analyzeNavi passes to the native engine as the route mode.
         */
        MODULE_SHORTEST(1),
        MODULE_BEST(2);

        private int moduleId;

        FMNaviModule(int moduleId) {
            this.moduleId = moduleId;
        }

        public int getNaviModule() {
            return this.moduleId;
        }
    }
}
