/*
 * Lets a driver pick an appointment time slot at one address for a waybill. It reads the waybill
 * number, inner tag, client code and an address map from the launch bundle, and shows the address
 * name and instructions. It then posts a request for the open periods and groups them by date.
 * Each date gets one PeriodFragment and a two-line tab title, and the tab strip and ViewPager keep
 * each other's selection in step. getBundleExtras must run before initViewAndData, because
 * addressMap is lateinit and is read there.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.Period
import com.evbetor.driver.mvp.ui.waybill.adapter.TabLayoutAdapter
import com.evbetor.driver.mvp.ui.waybill.fragment.PeriodFragment
import kotlinx.android.synthetic.main.activity_select_reserve_date.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

// 选择预约时间
class SelectReserveDateActivity : BaseActivity1() {
    private var transBillNo: String? = null
    private var innerTag: String? = null
    private var socialCreditCode: String? = null
    /**
     * Holds the keys "addressName", "appointmentInstructions" and "id". The id is sent as
     * appointmentAddressId.
     */
    private lateinit var addressMap: HashMap<String, Any?>
    /**
     * mFragments and mTitles run in parallel: index i in both is the same date. getData fills them
     * and initTabLayout reads them.
     */
    private val mFragments = ArrayList<Fragment>()
    private var mTitles: Array<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_reserve_date
    }

    override fun initClick() {

    }

    override fun getBundleExtras(extras: Bundle?) {
        transBillNo = extras?.getString("transBillNo")
        innerTag = extras?.getString("innerTag")
        socialCreditCode = extras?.getString("socialCreditCode")
        // The bundle must carry a HashMap under "addressMap", since a null value fails this
        // non-null cast.
        addressMap = extras?.getSerializable("addressMap") as HashMap<String, Any?>
    }

    override fun initViewAndData() {
        top_bar.setTitle("选择预约时段")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }

        rl_address.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        tv_address.text = addressMap["addressName"]?.toString() ?: ""
        tv_info.text = addressMap["appointmentInstructions"]?.toString() ?: ""
        getData()
    }

    private fun getData() {
        // The request is tied to the activity lifecycle. Any failure in the block, including the
        // parse, goes to the second lambda and shows a toast.
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/api/wap/driver/transbill/canAppointmentInfo")
                .add("clientId", socialCreditCode)
                .add("innerTag", innerTag)
                .add(
                    "param",
                    hashMapOf(
                        "transBillNo" to transBillNo,
                        "appointmentAddressId" to addressMap["id"]
                    )
                )
                .toParser(object : BaseResponseParser<List<Period>>() {}).await()
            // Group the periods by date, keeping the order in which the dates first appear
            val map = HashMap<String, Int>()
            // map gives each date the index of its group in list1. For dates in the order A, B, A,
            // list1 becomes [[A, A], [B]].
            val list1 = ArrayList<ArrayList<Period>>()

            list.forEach {
                if (!map.containsKey(it.canAppointmentDate)) {
                    map[it.canAppointmentDate!!] = list1.size
                    list1.add(arrayListOf())
                }
                list1[map[it.canAppointmentDate]!!].add(it)
            }

            // The array is sized to the group count, so titles and fragments stay the same length.
            mTitles = Array(list1.size) { "" }

            for (i in list1.indices) {
                // Every group holds at least one period, so element 0 always exists.
                val date = list1[i][0].canAppointmentDate!!
                // A "yyyy-MM-dd" date loses its first five characters, leaving "MM-dd". The
                // relative day or weekday goes on a second line.
                mTitles!!.set(i, date.substring(5) + '\n' + getDayWeek(date))
                mFragments.add(PeriodFragment(list1[i]))
            }

            // Called only after both lists are filled, because the adapter and tab data are built
            // from them.
            initTabLayout()
        }, {
            ToastUtil.showShort(it.msgDesc)
        })
    }

    private fun initTabLayout() {
        viewPager.adapter = TabLayoutAdapter(supportFragmentManager, mTitles!!, mFragments)
        tabLayout.setTabData(mTitles)

        // Titles are made multi-line and centred so the newline in each title shows as two rows.
        for (i in 0 until mFragments.size) {
            tabLayout.getTitleView(i).let {
                it.ellipsize = null
                it.isSingleLine = false
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        // A tab tap moves the pager, and a page swipe below moves the tab.
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}

        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        viewPager.currentItem = 0
    }

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val DAY: Long = 1000 * 60 * 60 * 24
    private fun getDayWeek(date: String): String {
        // Both today and the target are parsed from a date-only string, so each is a midnight and
        // their gap is a whole number of days.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val s1 = fmt.format(Date(System.currentTimeMillis()))
        val time1 = fmt.parse(s1)!!.time
        val time2 = fmt.parse(date)!!.time
        // Today minus target. A target one day ahead gives -86,400,000, which matches -DAY and
        // yields "明天".
        val l = time1 - time2
        when (l) {
            0L -> {
                return "今天"
            }
        }
        when (l) {
            DAY -> {
                return "昨天"
            }
        }
        when (l) {
            -DAY -> {
                return "明天"
            }
        }

        // Any other gap falls back to the target's weekday.
        val c = Calendar.getInstance()
        c.time = Date(time2)
        return getWeek(c[Calendar.DAY_OF_WEEK])
    }

    private fun getWeek(weekday: Int): String {
        // Calendar.DAY_OF_WEEK counts 1 as Sunday through 7 as Saturday.
        return when (weekday) {
            1 -> "周日"
            2 -> "周一"
            3 -> "周二"
            4 -> "周三"
            5 -> "周四"
            6 -> "周五"
            7 -> "周六"
            else -> ""
        }
    }
}
