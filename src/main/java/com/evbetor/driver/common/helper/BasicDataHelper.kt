/*
 * Supplies fixed lookup tables for selection lists, each built from Dic entries whose first
 * argument is Chinese display text and whose second is a code string. Each getter builds and
 * returns a new list literal on every call, so nothing is cached and there is no shared mutable
 * state between calls. getSystemSelect is the string-keyed entry point: it maps a type key to one
 * getter and returns an empty list for any other key. Callers may also call the public getters
 * directly.
 */
package com.evbetor.driver.common.helper

import com.evbetor.driver.mvp.model.entity.Dic

/**
 * Declared as a Kotlin object, so there is a single instance, and it holds no fields; calls can
 * happen in any order.
 */
object BasicDataHelper {

    /**
     * Matching is exact and case-sensitive. For example, "paymentMode" yields the two entries CASH
     * and ACCEPTANCE, while "PaymentMode" yields an empty list. Several keys differ from the
     * getter they reach: "vehicleAxleNum" goes to getVehicleAxis and "transbillStatus" to
     * geTransbillStatus. getPlateColor has no key here, so it can only be called directly.
     */
    fun getSystemSelect(type: String?): List<Dic> {
        // The parameter is nullable. A null type matches none of the string branches and falls
        // through to else.
        val list = when (type) {
            "fuelType" -> {
                getFuelType()
            }
            "emissionStandard" -> {
                getEmissionStandard()
            }
            "emissionStandardN" -> {
                getEmissionStandardN()
            }
            "vehicleType" -> {
                getVehicleType()
            }
            "vehicleTypeNew" -> {
                // getVehicleTypeNew is private, so this branch is the only way code outside the
                // object can obtain that table.
                getVehicleTypeNew()
            }
            "vehicleAxleNum" -> {
                getVehicleAxis()
            }
            "vehicleLength" -> {
                getVehicleLength()
            }
            "vehicleDumpType" -> {
                getVehicleDumpType()
            }
            "settlementMethod" -> {
                getSettlementMethod()
            }
            "roadWasteBasis" -> {
                getRoadWasteBasis()
            }
            "paymentMode" -> {
                getPaymentMode()
            }
            "transbillStatus" -> {
                geTransbillStatus()
            }
            else -> {
                // Unknown or null keys get an empty ArrayList rather than null or an exception.
                // Callers therefore always receive a list they can iterate.
                arrayListOf()
            }
        }

        return list
    }

    /**
     * 运单状态
     */
    fun geTransbillStatus(): List<Dic> {
        // Codes are unique within this list, but labels are not: 发货交费 is used for both FH_PAY and
        // FH_PAY_ANYTIME, and 收货交费 for both SH_PAY and SH_PAY_ANYTIME. A search by label returns
        // whichever entry comes first, so match on the code when an exact status is needed.
        return arrayListOf(
            Dic("生成运单", "INIT"),
            Dic("换司机", "CHANGE_DRIVER"),
            Dic("换订单", "CHANGE_ORDER_INFO"),
            Dic("发货作废", "FH_CANCEL"),
            Dic("运单开始执行", "BEGIN"),
            Dic("发货签到", "FH_SIGN"),
            Dic("发货排队", "FH_QUEUE"),
            Dic("发货领卡", "FH_PULL_CARD"),
            Dic("发货叫号", "FH_CALL_NUM"),
            Dic("发货入厂", "FH_IN_DOOR"),
            Dic("发货过皮重/一次过磅", "FH_TARE_WEIGH"),
            Dic("发货厂内排队", "FH_INNER_QUEUE"),
            Dic("发货厂内叫号", "FH_INNER_CALL"),
            Dic("发货一次确认", "FH_SCENE_FIRST_CONFIRM"),
            Dic("发货二次确认", "FH_SCENE_SECOND_CONFIRM"),
            Dic("发货过毛重/二次过磅", "FH_GROSS_WEIGH"),
            Dic("发货出厂", "FH_OUT_DOOR"),
            Dic("发货空出", "FH_EMPTY_OUT"),
            Dic("确认发货", "FH_CONFIRM_DELIVER"),
            Dic("冲减", "DEDUCT"),
            Dic("导航开始", "DH_BEGIN"),
            Dic("导航结束", "DH_END"),
            Dic("收货作废", "SH_CANCEL"),
            Dic("收货签到", "SH_SIGN"),
            Dic("收货排队", "SH_QUEUE"),
            Dic("收货领卡", "SH_PULL_CARD"),
            Dic("收货叫号", "SH_CALL_NUM"),
            Dic("收货入厂", "SH_IN_DOOR"),
            Dic("收货过毛重/一次过磅", "SH_GROSS_WEIGH"),
            Dic("收货厂内排队", "SH_INNER_QUEUE"),
            Dic("收货厂内叫号", "SH_INNER_CALL"),
            Dic("收货一次确认", "SH_SCENE_FIRST_CONFIRM"),
            Dic("收货二次确认", "SH_SCENE_SECOND_CONFIRM"),
            Dic("收货过皮重/二次过磅", "SH_TARE_WEIGH"),
            Dic("收货出厂", "SH_OUT_DOOR"),
            Dic("收货重出", "SH_WEIGHT_OUT"),
            Dic("确认收货", "SH_CONFIRM_RECEIVING"),
            Dic("运单取消作废", "CANCEL_CANCEL"),
            Dic("运单作废", "CANCEL"),
            Dic("运输结束", "FINISH"),
            Dic("发货交费", "FH_PAY"),
            Dic("收货交费", "SH_PAY"),
            Dic("发货交费", "FH_PAY_ANYTIME"),
            Dic("收货交费", "SH_PAY_ANYTIME"),
            Dic("推送运单到第三方", "TRANS_BILL_TO_CARRIER"),
            Dic("推送发货磅单到第三方", "DELIVER_POUND_TO_CARRIER"),
            Dic("推送收货磅单到第三方", "RECEIPT_POUND_TO_CARRIER"),
            Dic("推送收发货磅单到第三方", "DELIVER_RECEIPT_POUND_TO_CARRIER"),
            Dic("收货手工交费", "SH_PAY_MANUAL"),
            Dic("发货手工交费", "FH_PAY_MANUAL"),
            Dic("发货冲减", "FH_DEDUCT"),
            Dic("收货冲减", "SH_DEDUCT"),
            Dic("枢纽状态", "HUB_NODE"),
            Dic("确认送达(GPS)", "CONFIRM_SHIPMENT_GPS")
        )
    }

    /**
     * The entries are in the order yellow, blue, green, but their codes are "2", "1" and "5", so
     * list position does not follow code order. Compare codes as strings rather than assuming an
     * index.
     */
    fun getPlateColor(): List<Dic> {
        return arrayListOf(
            Dic("黄色", "2"),
            Dic("蓝色", "1"),
            Dic("绿色", "5")
        )
    }

    /**
     * The codes are single letters with gaps; for example, no letter between F and L is used. 无
     * takes Y and 其他 takes Z, which keeps those two entries at the end.
     */
    fun getFuelType(): List<Dic> {
        return arrayListOf(
            Dic("汽油", "A"),
            Dic("柴油", "B"),
            Dic("电", "C"),
            Dic("混合油", "D"),
            Dic("天然气", "E"),
            Dic("液化石油", "F"),
            Dic("甲醇", "L"),
            Dic("乙醇", "M"),
            Dic("太阳能", "N"),
            Dic("混合动力", "O"),
            Dic("无", "Y"),
            Dic("其他", "Z")
        )
    }

    /**
     * The label and the code are the same Chinese text here, so a stored value can be shown
     * directly without a lookup.
     */
    fun getEmissionStandard(): List<Dic> {
        return arrayListOf(
            Dic("国三", "国三"),
            Dic("国四", "国四"),
            Dic("国五", "国五"),
            Dic("国六A", "国六A"),
            Dic("国六B", "国六B")
        )
    }

    /**
     * These are the same five labels as getEmissionStandard, with constant-style codes instead.
     * The key "emissionStandardN" selects this variant and "emissionStandard" the other, so a
     * stored value is only found in the table it was chosen from.
     */
    fun getEmissionStandardN(): List<Dic> {
        return arrayListOf(
            Dic("国三", "NATIONAL_STANDARD_THREE"),
            Dic("国四", "NATIONAL_STANDARD_FOUR"),
            Dic("国五", "NATIONAL_STANDARD_FIVE"),
            Dic("国六A", "NATIONAL_STANDARD_SIX_A"),
            Dic("国六B", "NATIONAL_STANDARD_SIX_B")
        )
    }

    /**
     * These are short lowercase codes for six body styles. The separate "vehicleTypeNew" key
     * returns the much longer H/Q/Z/... code table.
     */
    fun getVehicleType(): List<Dic> {
        return arrayListOf(
            Dic("底盘", "flat"),
            Dic("仓栅式", "high_hurdle"),
            Dic("厢式", "box_type"),
            Dic("罐式", "tank_type"),
            Dic("栏板式", "high_floor"),
            Dic("其他", "other")
        )
    }

    /**
     * The table jumps from nine axles to twelve. It then appends two six-axle drive variants, so
     * list order is not strictly by axle count, and SIX_AXLE is a distinct code from
     * SIX_AXLE_TWO_DRIVE.
     */
    fun getVehicleAxis(): List<Dic> {
        return arrayListOf(
            Dic("二轴车", "TWO_AXLE"),
            Dic("三轴车", "THREE_AXLE"),
            Dic("四轴车", "FOUR_AXLE"),
            Dic("五轴车", "FIVE_AXLE"),
            Dic("六轴车", "SIX_AXLE"),
            Dic("七轴车", "SEVEN_AXLE"),
            Dic("八轴车", "EIGHT_AXLE"),
            Dic("九轴车", "NINE_AXLE"),
            Dic("十二轴车", "TWELVE_AXLE"),
            Dic("六轴二驱", "SIX_AXLE_TWO_DRIVE"),
            Dic("六轴四驱", "SIX_AXLE_FOUR_DRIVE")
        )
    }

    /**
     * Labels are numeric text, and each code replaces the decimal point with an underscore. For
     * example, "4.2" becomes V_L_4_2, while whole numbers such as "13" become V_L_13 with no
     * fraction part. The list is already in ascending numeric order; sorting the labels as strings
     * would wrongly place "11.7" before "4.2".
     */
    fun getVehicleLength(): List<Dic> {
        return arrayListOf(
            Dic("4.2", "V_L_4_2"),
            Dic("4.5", "V_L_4_5"),
            Dic("5", "V_L_5"),
            Dic("5.2", "V_L_5_2"),
            Dic("6.2", "V_L_6_2"),
            Dic("6.8", "V_L_6_8"),
            Dic("7.2", "V_L_7_2"),
            Dic("7.6", "V_L_7_6"),
            Dic("8.2", "V_L_8_2"),
            Dic("8.6", "V_L_8_6"),
            Dic("9.6", "V_L_9_6"),
            Dic("11.7", "V_L_11_7"),
            Dic("12.5", "V_L_12_5"),
            Dic("13", "V_L_13"),
            Dic("13.5", "V_L_13_5"),
            Dic("14", "V_L_14"),
            Dic("15", "V_L_15"),
            Dic("16", "V_L_16"),
            Dic("17", "V_L_17"),
            Dic("17.5", "V_L_17_5")
        )
    }

    /**
     * This is a two-value choice between dumping and non-dumping bodies, with lowercase snake-case
     * codes like those of getVehicleType.
     */
    fun getVehicleDumpType(): List<Dic> {
        return arrayListOf(
            Dic("自卸", "self_dump"),
            Dic("非自卸", "no_self_dump")
        )
    }

    /**
     * NONE comes first, which represents an explicit "no settlement method" choice rather than an
     * absent value.
     */
    fun getSettlementMethod(): List<Dic> {
        return arrayListOf(
            Dic("无结算方式", "NONE"),
            Dic("实收数结算", "RECEIVE_NUM"),
            Dic("原发数结算", "SETTLE_REAL_NUM"),
            Dic("最小数结算", "MINIMUM_NUMBER"),
            Dic("最大数结算", "MAXIMUM_NUMBER"),
            Dic("收货净重结算", "RECEIVE_NET_WEIGHT"),
            Dic("结算数结算", "OTHER_SETTLE_NUM")
        )
    }

    /**
     * The code RECEIVE_NET_WEIGHT also appears in getSettlementMethod, with a different label
     * there. A code alone therefore does not tell which table it came from; the type key is needed
     * to pick the right label.
     */
    fun getRoadWasteBasis(): List<Dic> {
        return arrayListOf(
            Dic("收货实收数", "RECEIVE_REAL_NUM"),
            Dic("收货净重", "RECEIVE_NET_WEIGHT")
        )
    }

    /**
     * This table has only two entries, CASH and ACCEPTANCE, reached through the "paymentMode" key.
     */
    fun getPaymentMode(): List<Dic> {
        return arrayListOf(
            Dic("现金", "CASH"),
            Dic("承兑", "ACCEPTANCE")
        )
    }

    /**
     * This is the only getter declared with MutableList. Codes are a letter prefix followed by two
     * characters. Once a group passes 9, the second character becomes a letter, as in B19, B1A,
     * B1B. X99 is the catch-all 其他 entry at the end, and the trailing comma after it is legal
     * Kotlin.
     */
    private fun getVehicleTypeNew(): MutableList<Dic> {
        return arrayListOf(
            Dic("重型普通货车", "H11"),
            Dic("重型厢式货车", "H12"),
            Dic("重型封闭货车", "H13"),
            Dic("重型罐式货车", "H14"),
            Dic("重型平板货车", "H15"),
            Dic("重型集装厢车", "H16"),
            Dic("重型自卸货车", "H17"),
            Dic("重型特殊结构货车", "H19"),
            Dic("中型普通货车", "H21"),
            Dic("中型厢式货车", "H22"),
            Dic("中型封闭货车", "H23"),
            Dic("中型罐式货车", "H24"),
            Dic("中型平板货车", "H25"),
            Dic("中型集装厢车", "H26"),
            Dic("中型自卸货车", "H27"),
            Dic("中型特殊结构货车", "H28"),
            Dic("中型仓栅式货车", "H29"),
            Dic("轻型普通货车", "H31"),
            Dic("轻型厢式货车", "H32"),
            Dic("轻型封闭货车", "H33"),
            Dic("轻型罐式货车", "H34"),
            Dic("轻型平板货车", "H35"),
            Dic("轻型自卸货车", "H37"),
            Dic("轻型特殊结构货车", "H38"),
            Dic("轻型仓栅式货车", "H39"),
            Dic("微型普通货车", "H41"),
            Dic("微型厢式货车", "H42"),
            Dic("微型封闭货车", "H43"),
            Dic("微型罐式货车", "H44"),
            Dic("微型自卸货车", "H45"),
            Dic("微型特殊结构货车", "H46"),
            Dic("微型仓栅式货车", "H47"),
            Dic("普通低速货车", "H51"),
            Dic("厢式低速货车", "H52"),
            Dic("罐式低速货车", "H53"),
            Dic("自卸低速货车", "H54"),
            Dic("仓栅式低速货车", "H55"),
            Dic("重型半挂牵引车", "Q11"),
            Dic("重型全挂牵引车", "Q12"),
            Dic("中型半挂牵引车", "Q21"),
            Dic("中型全挂牵引车", "Q22"),
            Dic("轻型半挂牵引车", "Q31"),
            Dic("轻型全挂牵引车", "Q32"),
            Dic("大型专项作业车", "Z11"),
            Dic("中型专项作业车", "Z21"),
            Dic("小型专项作业车", "Z31"),
            Dic("微型专项作业车", "Z41"),
            Dic("重型专项作业车", "Z51"),
            Dic("轻型专项作业车", "Z71"),
            Dic("普通正三轮摩托车", "M11"),
            Dic("轻便正三轮摩托车", "M12"),
            Dic("正三轮载客摩托车", "M13"),
            Dic("正三轮载货摩托车", "M14"),
            Dic("侧三轮摩托车", "M15"),
            Dic("普通二轮摩托车", "M21"),
            Dic("轻便二轮摩托车", "M22"),
            Dic("三轮汽车", "N11"),
            Dic("大型轮式拖拉机", "T11"),
            Dic("小型轮式拖拉机", "T21"),
            Dic("手扶拖拉机", "T22"),
            Dic("手扶变形运输机", "T23"),
            Dic("轮式装载机械", "J11"),
            Dic("轮式挖掘机械", "J12"),
            Dic("轮式平地机械", "J13"),
            Dic("重型普通全挂车", "G11"),
            Dic("重型厢式全挂车", "G12"),
            Dic("重型罐式全挂车", "G13"),
            Dic("重型平板全挂车", "G14"),
            Dic("重型集装箱全挂车", "G15"),
            Dic("重型自卸全挂车", "G16"),
            Dic("重型仓栅式全挂车", "G17"),
            Dic("重型旅居全挂车", "G18"),
            Dic("重型专项作业全挂车", "G19"),
            Dic("中型普通全挂车", "G21"),
            Dic("中型厢式全挂车", "G22"),
            Dic("中型罐式全挂车", "G23"),
            Dic("中型平板全挂车", "G24"),
            Dic("中型集装箱全挂车", "G25"),
            Dic("中型自卸全挂车", "G26"),
            Dic("中型仓栅式全挂车", "G27"),
            Dic("中型旅居全挂车", "G28"),
            Dic("中型专项作业全挂车", "G29"),
            Dic("轻型普通全挂车", "G31"),
            Dic("轻型厢式全挂车", "G32"),
            Dic("轻型罐式全挂车", "G33"),
            Dic("轻型平板全挂车", "G34"),
            Dic("轻型自卸全挂车", "G35"),
            Dic("轻型仓栅式全挂车", "G36"),
            Dic("轻型旅居全挂车", "G37"),
            Dic("轻型专项作业全挂车", "G38"),
            Dic("重型普通半挂车", "B11"),
            Dic("重型厢式半挂车", "B12"),
            Dic("重型罐式半挂车", "B13"),
            Dic("重型平板半挂车", "B14"),
            Dic("重型集装箱半挂车", "B15"),
            Dic("重型自卸半挂车", "B16"),
            Dic("重型特殊结构半挂车", "B17"),
            Dic("重型仓栅式半挂车", "B18"),
            Dic("重型旅居半挂车", "B19"),
            Dic("重型专项作业半挂车", "B1A"),
            Dic("重型低平板半挂车", "B1B"),
            Dic("中型普通半挂车", "B21"),
            Dic("中型厢式半挂车", "B22"),
            Dic("中型罐式半挂车", "B23"),
            Dic("中型平板半挂车", "B24"),
            Dic("中型集装箱半挂车", "B25"),
            Dic("中型自卸半挂车", "B26"),
            Dic("中型特殊结构半挂车", "B27"),
            Dic("中型仓栅式半挂车", "B28"),
            Dic("中型旅居半挂车", "B29"),
            Dic("中型专项作业半挂车", "B2A"),
            Dic("中型低平板半挂车", "B2B"),
            Dic("轻型普通半挂车", "B31"),
            Dic("轻型厢式半挂车", "B32"),
            Dic("轻型罐式半挂车", "B33"),
            Dic("轻型平板半挂车", "B34"),
            Dic("轻型自卸半挂车", "B35"),
            Dic("轻型仓栅式半挂车", "B36"),
            Dic("轻型旅居半挂车", "B37"),
            Dic("轻型专项作业半挂车", "B38"),
            Dic("轻型低平板半挂车", "B39"),
            Dic("其他", "X99"),
        )
    }

}
