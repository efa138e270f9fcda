/*
 * Drives the driver app's home, goods-owner, goods-finding, scanning and waybill-creation screens
 * under Robolectric against a BackendServer whose state each test reads and edits. Each test
 * builds activities, polls with awaitUntil while idling the main looper, and then asserts on the
 * texts shown, the intents started and what ended up in server.state. The helpers walk the view
 * tree: views flattens it, texts and find pick shown TextViews, and click climbs to the nearest
 * view with a click listener. findGoods grants location and sets a GPS fix that awaitUntil
 * re-stamps and re-feeds on every poll, so screens that check the phone's position see a current
 * one.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import backend.array
import backend.list
import backend.str
import com.evbetor.driver.R
import com.evbetor.driver.common.util.QRcodeUtil
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.adapter.FindGoodsAdapter
import com.evbetor.driver.mvp.ui.dialog.CompanyNoticeDialog
import com.evbetor.driver.mvp.ui.waybill.activity.HistoricalWaybillActivity
import com.evbetor.driver.mvp.ui.waybill.activity.WaybillDetailsActivity
import com.evbetor.driver.signIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** Home tab and finding goods, each from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoodsJobsTest {

    /**
     * JUnit builds a new instance for each test method, so reset() runs once before every test and
     * no test sees another's edits to server.state.
     */
    private val server = BackendServer.start().apply { reset() }
    /**
     * A getter, so every use reads the application Robolectric has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null unless findGoods ran in this test. While set, every awaitUntil poll gives it the
     * current time and simulates it as a GPS fix.
     */
    private var gps: Location? = null
    /**
     * Social code of 鲁中钢铁有限公司. Clicking that owner carries this code, and the goods intents built
     * here send it as companySocialCreditCode.
     */
    private val steel = "91370100MA00000001"

    /**
     * Runs before every test, so each screen is built while signed in to server.
     */
    @Before
    fun signedIn() {
        signIn(server)
    }

    @Test
    fun homeShowsTheUnreadMessageTilesAndOwnersAndReloadsOnARefreshEvent() {
        // The home lists owners and tiles only after backend answers, so everything below waits
        // through awaitUntil.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // settled is also required so that no refresh is still running when the reload below is
        // triggered and its result is checked.
        awaitUntil("owners") { "鲁中钢铁有限公司" in texts(main) && settled(main) }
        assertTrue(texts(main).containsAll(listOf("您有一条新运单待装货", "货源广场", "我的车辆", "实名认证", "扫一扫", "电话叫号",
            "齐河建材集团", "更多货主")))

        // the home shows five owners: the new one takes 齐河建材集团's place
        server.state.array("goodsOwners").set(1, JsonObject().apply {
            // Index 1 of goodsOwners is replaced, so the home must swap 齐河建材集团 for the new owner
            // rather than add a sixth.
            addProperty("userCode", "D0001"); addProperty("companySocialCode", "91370900MA00000003")
        })
        // The home reloads on this plain string event from the default EventBus. The wait needs
        // both the new owner shown and the old one gone, so a list that was only appended to would
        // not pass.
        EventBus.getDefault().post("refreshWaybillHome")
        awaitUntil("new owner") { "泰安物流园" in texts(main) && "齐河建材集团" !in texts(main) }

        click(main, "鲁中钢铁有限公司")
        // nextStartedActivity removes the intent from the shadow's queue, so each started screen
        // can be read only once.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, page.component?.className)
        assertEquals(steel, page.getParcelableExtra<GoodsOwner>("goodsOwner")?.companySocialCode)
    }

    @Test
    fun moreGoodsOwnersDeletesAnOwnerAndTheRowLeftOpensItsOwner() {
        val more = Robolectric.buildActivity(MoreGoodsActivity::class.java).setup().get()
        awaitUntil("owners") { "齐河建材集团" in texts(more) }

        // The long-click listener sits on the clGoods row around the name, so parentWithId climbs
        // from the text to that row.
        parentWithId(find(more, "鲁中钢铁有限公司"), R.id.clGoods).performLongClick()
        // The delete menu is a popup window. Its single ListView is taken from the latest popup's
        // content.
        val menu = views(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<ListView>().single()
        // Item 0 is the entry that leads to the confirm dialog, and tv_submit then confirms the
        // delete.
        menu.performItemClick(null, 0, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_submit).performClick()
        awaitUntil("deleted") { "鲁中钢铁有限公司" !in texts(more) }
        // The remaining owners, in the server's order, show that only the clicked owner's record
        // was removed.
        assertEquals(listOf("91371400MA00000002", "91130200MA0CONSIGN", "91120000MA0RECIPNT", "91370100MA3CQ0001X"),
            server.state.list("goodsOwners").map { it.str("companySocialCode") })

        // A plain click on a row opens that owner, unlike the long click above.
        parentWithId(find(more, "齐河建材集团"), R.id.clGoods).performClick()
        val page = shadowOf(more).nextStartedActivity
        assertEquals("齐河建材集团", page.getParcelableExtra<GoodsOwner>("goodsOwner")?.companyName)
    }

    @Test
    fun goodsOwnerPageShowsRunningWaybillsTheNoticeAndOpensItsButtons() {
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, ownerIntent()).setup().get()
        // TB202405010001 is a running waybill. TB202404200002 is a finished one, as the history
        // test shows, so it must not appear here.
        awaitUntil("waybills") { "TB202405010001" in texts(page) }
        assertFalse("TB202404200002" in texts(page))
        awaitUntil("notice") { ShadowDialog.getLatestDialog() is CompanyNoticeDialog }
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("五一期间装车时间调整", notice.findViewById<TextView>(R.id.tv_title).text.toString())
        // the notice shows once a day
        val again = Robolectric.buildActivity(GoodsDetailActivity::class.java, ownerIntent()).setup().get()
        awaitUntil("waybills again") { "TB202405010001" in texts(again) && settled(again) }
        // The latest dialog is still the same object, so the second page showed no new notice.
        assertTrue(notice === ShadowDialog.getLatestDialog())

        click(page, "查看运单")
        assertEquals("TB202405010001", shadowOf(page).nextStartedActivity.getParcelableExtra<Waybill>("waybill")?.transBillNo)
        page.findViewById<View>(R.id.ll_source_area).performClick()
        // The goods-area click is checked against the backend before anything starts, as the
        // refusal in closedGoodsAreaForeignCodeAndBadPlateAreRefused shows, so the start is
        // awaited.
        awaitUntil("goods area") { shadowOf(page).peekNextStartedActivity() != null }
        val goods = shadowOf(page).nextStartedActivity
        assertEquals(FindGoodsActivity::class.java.name, goods.component?.className)
        assertEquals(steel, goods.getStringExtra("companySocialCreditCode"))
        page.findViewById<View>(R.id.tv_historical_waybill).performClick()
        assertEquals(HistoricalWaybillActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun aSharedWaybillOnItsOwnersPageFromTheHomeTileShowsItsSubBillsAndOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil("owners") { "华北钢铁有限公司" in texts(main) && settled(main) }
        click(main, "华北钢铁有限公司")
        // The intent main started is reused as is, so the page gets the same GoodsOwner extra the
        // click put in.
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerview)
        awaitUntil("shared waybill") {
            // Measuring and laying out the list at a fixed 20000 px height makes the RecyclerView
            // bind rows beyond its normal viewport. This is redone on each poll because the rows
            // arrive asynchronously.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.top + 20000)
            "YD2405010005" in texts(page)
        }
        // ll_root is the row container holding the waybill number.
        val row = parentWithId(find(page, "YD2405010005"), R.id.ll_root)
        // Visible text views under ll_fight_order, in view-tree order. The consignee and goods
        // pair appears twice, once for each sub-bill.
        assertEquals(listOf("唐山市", "津门建材有限公司", "建筑钢材", "津门建材有限公司", "建筑钢材"),
            views(row.findViewById(R.id.ll_fight_order)).filter { it is TextView }.map { (it as TextView).text.toString() })
        // Passing the row restricts the click to the 查看运单 button in the row showing YD2405010005.
        click(page, "查看运单", "YD2405010005")
        val open = shadowOf(page).nextStartedActivity
        assertEquals(WaybillDetailsActivity::class.java.name, open.component?.className)
        assertEquals("YD2405010005", open.getParcelableExtra<Waybill>("waybill")?.transBillNo)
    }

    @Test
    fun historicalWaybillsListThisOwnersFinishedOnes() {
        val history = Robolectric.buildActivity(HistoricalWaybillActivity::class.java, ownerIntent()).setup().get()
        // History lists finished waybills only. TB202405010001 is running, and TB202404150003 must
        // not appear either.
        awaitUntil("history") { "TB202404200002" in texts(history) }
        assertFalse("TB202405010001" in texts(history))
        assertFalse("TB202404150003" in texts(history))
        click(history, "查看运单")
        assertEquals(WaybillDetailsActivity::class.java.name, shadowOf(history).nextStartedActivity.component?.className)
    }

    @Test
    fun scanAddsAnOwnerOpensAGoodsCodeAndReadsAPoundSlip() {
        val add = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        // A code of the form FN_ADD_OWNER,<social code> adds that owner, and the scanner finishes
        // once the backend has stored it.
        scan(add, "FN_ADD_OWNER,91370900MA00000003")
        awaitUntil("owner added") { add.isFinishing }
        assertTrue(server.state.list("goodsOwners").any { it.str("companySocialCode") == "91370900MA00000003" })

        val goods = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        // The goods intent gets noticeType SELL and innerTag 0, values the scanned text does not
        // hold literally.
        scan(goods, "Q,GS2024050101,$steel,qy566")
        awaitUntil("goods detail") { shadowOf(goods).peekNextStartedActivity() != null }
        val detail = shadowOf(goods).nextStartedActivity
        assertEquals(GoodsDetailsActivity::class.java.name, detail.component?.className)
        assertEquals(listOf("GS2024050101", "SELL", steel, "0"),
            listOf("goodSupplyNo", "noticeType", "companySocialCreditCode", "innerTag").map { detail.getStringExtra(it) })

        // With type 1 the scanner returns a result instead of opening a screen, and position is
        // passed through unchanged.
        val pound = Robolectric.buildActivity(ScanCodeActivity::class.java, Intent(app, ScanCodeActivity::class.java)
            .putExtra("type", 1).putExtra("position", 2).putExtra("plateNum", "鲁A12345")
            .putExtra("corpSocialCreditCode", "91370200MA00000009")).setup().get()
        // The text after * splits on ; into pairs and each pair on : into key and value. For
        // example, 毛重:49.2 becomes the entry 毛重 → 49.2 in resultMap.
        scan(pound, "*车号:鲁A12345;磅单号:B0001;毛重:49.2;皮重:17.1")
        awaitUntil("pound slip") { pound.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(pound).resultCode)
        val result = shadowOf(pound).resultIntent
        assertEquals(mapOf("车号" to "鲁A12345", "磅单号" to "B0001", "毛重" to "49.2", "皮重" to "17.1"),
            result.getSerializableExtra("resultMap"))
        assertEquals(2, result.getSerializableExtra("position"))
    }

    @Test
    fun companiesLeadToTheThreeGoodsTabsWithTheirTemplatesAndFilters() {
        val list = Robolectric.buildActivity(CompanyListActivity::class.java).setup().get()
        awaitUntil("companies") { "齐河建材集团" in texts(list) }
        click(list, "鲁中钢铁有限公司")
        val open = shadowOf(list).nextStartedActivity
        assertEquals(steel, open.getStringExtra("companySocialCreditCode"))

        // The intent the company list started is replayed into FindGoodsActivity, so the goods
        // shown belong to the clicked company.
        val find = findGoods(open)
        awaitUntil("sell goods") { "GS2024050101" in texts(find) }
        // visible fields outside the row's own views are listed, hidden ones masked
        assertTrue(texts(find).containsAll(listOf("螺纹钢", "青岛港务有限公司", "运价：85;", "******", "剩余:300吨")))
        // a further page goes in below the rows shown, as loading more does
        val rows = views(find.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown && it.adapter is FindGoodsAdapter }.adapter as FindGoodsAdapter
        val notices = mutableListOf<String>()
        // Records every insert and change notification so the exact notifications caused by the
        // append can be compared.
        rows.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { notices += "inserted $positionStart $itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { notices += "changed $positionStart $itemCount" }
        })
        val shown = rows.itemCount
        // Appending one row with false must produce exactly one insert at the old end and no
        // change notice. With 3 rows shown, the only notice is "inserted 3 1".
        rows.addDataList(listOf(rows.dataList[0]), false)
        assertEquals(listOf("inserted $shown 1"), notices)
        // Clicks 详情 in the GS2024050101 row. The detail intent carries the same four extras the
        // scanner produced.
        click(find, "详情", "GS2024050101")
        val detail = shadowOf(find).nextStartedActivity
        assertEquals(listOf("GS2024050101", "SELL", steel, "0"),
            listOf("goodSupplyNo", "noticeType", "companySocialCreditCode", "innerTag").map { detail.getStringExtra(it) })

        // Page 2 holds the allocated goods. Switching pages loads them, so the list is awaited
        // with settled.
        find.findViewById<ViewPager>(R.id.find_goods_viewpager).currentItem = 2
        awaitUntil("allocate goods") { "GS2024050103" in texts(find) && settled(find) }
        find.findViewById<EditText>(R.id.et_material).setText("螺纹钢")
        // Filtering by material 螺纹钢 must drop GS2024050103 from the allocate list.
        find.findViewById<View>(R.id.btn_confirm).performClick()
        awaitUntil("filtered") { "GS2024050103" !in texts(find) }
    }

    @Test
    fun grabInsideTheRangeCreatesAWaybillAndOutsideShowsTheRangeMap() {
        // Started directly, without the company list, using the same two extras that list would
        // send.
        val find = findGoods(Intent(app, FindGoodsActivity::class.java).putExtra("companyName", "鲁中钢铁有限公司")
            .putExtra("companySocialCreditCode", steel))
        awaitUntil("sell goods") { "GS2024050101" in texts(find) }
        // Within range, the grab opens CreateWayBillsActivity only after the check, so the start
        // is awaited.
        click(find, "抢单", "GS2024050101")
        awaitUntil("inside") { shadowOf(find).peekNextStartedActivity() != null }
        val create = shadowOf(find).nextStartedActivity
        assertEquals(CreateWayBillsActivity::class.java.name, create.component?.className)
        assertEquals("GS2024050101", create.getStringExtra("goodSupplyNo"))

        find.findViewById<ViewPager>(R.id.find_goods_viewpager).currentItem = 2
        awaitUntil("allocate goods") { "GS2024050103" in texts(find) }
        click(find, "抢单", "GS2024050103")
        // No dialog, or no tv_message in it, reads as an empty text, so the poll keeps going until
        // the refusal dialog shows.
        awaitUntil("outside") { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text ?: "") == "不在抢单范围内！" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_submit).performClick()
        val range = shadowOf(find).nextStartedActivity
        assertEquals(CheckPointActivity::class.java.name, range.component?.className)
        // The range intent is replayed to build the map screen, which must list the company's
        // range points.
        val map = Robolectric.buildActivity(CheckPointActivity::class.java, range).setup().get()
        awaitUntil("range points") { "莱芜卷板库" in texts(map) }
    }

    @Test
    fun goodsDetailShowsTheSupplyInItsTemplateAndLeadsToCreateWaybill() {
        val detail = Robolectric.buildActivity(GoodsDetailsActivity::class.java, goodsIntent(GoodsDetailsActivity::class.java, "GS2024050101", "SELL")).setup().get()
        awaitUntil("template") { "货源信息" in texts(detail) }
        assertTrue(texts(detail).containsAll(listOf("GS2024050101", "鲁中钢铁有限公司", "螺纹钢", "青岛港务有限公司", "85")))
        // The receiver's template field is not part of this SELL supply's detail and must not
        // show.
        assertFalse("收货方模板字段" in texts(detail))
        detail.findViewById<View>(R.id.tv_create_waybill).performClick()
        val create = shadowOf(detail).nextStartedActivity
        assertEquals(CreateWayBillsActivity::class.java.name, create.component?.className)
        assertEquals(listOf("GS2024050101", "SELL", steel, "0"),
            listOf("goodSupplyNo", "noticeType", "companySocialCreditCode", "innerTag").map { create.getStringExtra(it) })
    }

    @Test
    fun createWaybillConfirmsAfterTheCountdownSubmitsAndPrefillsOnlyTheDriversEntries() {
        val create = Robolectric.buildActivity(CreateWayBillsActivity::class.java, goodsIntent(CreateWayBillsActivity::class.java, "GS2024050101", "SELL")).setup().get()
        awaitUntil("form") { "派车信息" in texts(create) }
        // The carrier is filled in from the server, not typed in.
        assertEquals("顺达运输有限公司", create.findViewById<TextView>(R.id.tv_cys).text.toString())
        type(create, "车牌号", "鲁A88888")
        type(create, "预装载重量", "32")
        type(create, "备注", "夜间装车")
        // a picked option is submitted by its code, also after the form's rows are bound again
        var loadMode = find(create, "装车方式")
        // The title text and its input live in the same row, so the climb stops at the first
        // ancestor holding et_content.
        while (loadMode.findViewById<View>(R.id.et_content) == null) loadMode = loadMode.parent as View
        loadMode.findViewById<View>(R.id.et_content).performClick()
        // The picker dialog is shown through posted work, so the looper is idled before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        var option = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == "铲装" }
        // The option's text may not carry the listener itself, so the climb goes to the nearest
        // clickable ancestor.
        while (!option.hasOnClickListeners()) option = option.parent as View
        option.performClick()
        // Rebinding every form row checks that the choice survives a rebind and is still sent as
        // its code.
        create.findViewById<RecyclerView>(R.id.rv_goods).adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        create.findViewById<View>(R.id.tv_create_waybill).performClick()
        // Creating first opens SecondCommitActivity for confirmation. Nothing is sent until its
        // result comes back.
        val confirm = shadowOf(create).nextStartedActivity

        val second = Robolectric.buildActivity(SecondCommitActivity::class.java, confirm).setup().get()
        assertTrue(texts(second).containsAll(listOf("鲁中钢铁有限公司", "青岛港务有限公司", "鲁A88888", "32吨", "螺纹钢")))
        val ok = second.findViewById<View>(R.id.btn_ok)
        // Confirming needs both the checkbox and the countdown. Before either, the button is not
        // clickable.
        assertFalse(ok.isClickable)
        second.findViewById<android.widget.CheckBox>(R.id.checkbox_confirm_again).isChecked = true
        // Seven seconds of looper time run out the countdown started when the screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertTrue(ok.isClickable)
        ok.performClick()
        // Result code 2 is what CreateWayBillsActivity acts on when receiveResult replays it
        // below.
        assertEquals(2, shadowOf(second).resultCode)

        shadowOf(create).receiveResult(confirm, 2, shadowOf(second).resultIntent)
        awaitUntil("created") { shadowOf(create).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(create).nextStartedActivity.component?.className)
        // The newest stored waybill holds the request body under param.
        val param = server.state.list("waybills").last().getAsJsonObject("param")
        // The option 铲装 is sent as SHOVEL. The carrier code and driver name come from the
        // signed-in account, not from the form.
        assertEquals(listOf("鲁A88888", "32", "夜间装车", "SHOVEL", "91370100MA0000CAR1", "GS2024050101", "王建国"),
            listOf("carNo", "preLoadWeight", "ctkey1", "loadMode", "carrierCreditCode", "goodsSupplyNo", "driverName").map { param.str(it) })

        // the next supply keeps its own companies; the plate comes from the last grab
        val next = Robolectric.buildActivity(CreateWayBillsActivity::class.java, goodsIntent(CreateWayBillsActivity::class.java, "GS2024050102", "PURCHASE")).setup().get()
        awaitUntil("next form") { "派车信息" in texts(next) }
        // The next supply shows its own company, while the plate typed in the last grab is filled
        // in again.
        assertTrue(texts(next).containsAll(listOf("东营矿业有限公司", "鲁A88888")))
    }

    @Test
    fun companyTabOpensTheOwnersZoneAndTheSupplySquare() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab inflates its fragment asynchronously, so rl_cargo_owner is null until
        // it shows.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.item_find_goods
        awaitUntil("company tab") { main.findViewById<View>(R.id.rl_cargo_owner)?.isShown == true }
        main.findViewById<View>(R.id.rl_cargo_owner).performClick()
        assertEquals(CompanyListActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<View>(R.id.rl_supply_source).performClick()
        assertEquals(SupplySquareListActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun closedGoodsAreaForeignCodeAndBadPlateAreRefused() {
        // This owner has not enabled the goods area, so the click yields a toast instead of a
        // screen.
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, ownerIntent("齐河建材集团", "91371400MA00000002")).setup().get()
        awaitUntil("page") { settled(page) }
        page.findViewById<View>(R.id.ll_source_area).performClick()
        awaitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "该企业暂未开通此功能" }
        assertEquals(null, shadowOf(page).nextStartedActivity)

        // this machine has no camera: the scanner says so, and ToastUtil drops a toast within 300 ms of the last
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        Thread.sleep(300)
        // A code that does not match the app's formats is refused with a toast, and the scanner
        // stays open.
        scan(scanner, "https://example.org/goods/GS2024050101")
        awaitUntil("foreign code") { ShadowToast.getTextOfLatestToast() == "无法识别二维码，请使用蓝海货运二维码" }
        assertFalse(scanner.isFinishing)

        val create = Robolectric.buildActivity(CreateWayBillsActivity::class.java, goodsIntent(CreateWayBillsActivity::class.java, "GS2024050101", "SELL")).setup().get()
        awaitUntil("form") { "派车信息" in texts(create) }
        // A plate of A123 fails the format check synchronously on submit, so the toast is read
        // without waiting and nothing starts.
        type(create, "车牌号", "A123")
        type(create, "预装载重量", "32")
        create.findViewById<View>(R.id.tv_create_waybill).performClick()
        assertEquals("请输入正确车牌号码", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(create).nextStartedActivity)
    }

    /**
     * GoodsOwner gets null as its first argument. Name and code default to 鲁中钢铁有限公司 and steel.
     */
    private fun ownerIntent(name: String = "鲁中钢铁有限公司", code: String = steel) = Intent().putExtra("goodsOwner", GoodsOwner(null, name, code))

    /**
     * Every goods intent names steel and innerTag 0, the same values the screens under test are
     * expected to pass on.
     */
    private fun goodsIntent(screen: Class<*>, no: String, type: String) = Intent(app, screen).putExtra("goodSupplyNo", no)
        .putExtra("noticeType", type).putExtra("companySocialCreditCode", steel).putExtra("innerTag", "0")

    /** FindGoodsActivity with location allowed and the phone at the company's finished-goods store */
    private fun findGoods(intent: Intent): FindGoodsActivity {
        // Both location permissions are granted and GPS is enabled before the activity starts,
        // since it checks both at startup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Robolectric starts each test's clock anew, but the AMap SDK keeps the clock times of a
        // JVM's earlier fixes and takes no new one until the clock has passed them: it moves on by
        // ten times the real time, which no test's idling outruns.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.nanoTime() / 100_000))
        // No time is set here. awaitUntil stamps the current time before each simulateLocation.
        gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = 36.651; longitude = 117.12; accuracy = 5f }
        return Robolectric.buildActivity(FindGoodsActivity::class.java, intent).setup().get()
    }

    /** the scanner's gallery pick, handed a picture of a QR code holding [text] */
    private fun scan(scanner: ScanCodeActivity, text: String) {
        // The text is encoded as a QR bitmap and compressed losslessly to PNG bytes that the
        // scanner decodes.
        val png = ByteArrayOutputStream().also { QRcodeUtil.createQrcode(text).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picture = Uri.parse("content://media/external/images/media/${text.hashCode()}")
        // The supplier returns a new stream on each open, so the scanner can read the picture more
        // than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png) }
        scanner.findViewById<View>(R.id.iv_gallery).performClick()
        // The gallery click starts a picker activity. Its result is delivered here with the
        // picture's uri as data.
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivity, Activity.RESULT_OK, Intent().setData(picture))
    }

    /** types into the form row titled [title] and waits out its input debounce */
    private fun type(screen: Activity, title: String, text: String) {
        var row = find(screen, title)
        // The title and its input share a row, so the climb stops at the first ancestor that has
        // et_content.
        while (row.findViewById<View>(R.id.et_content) == null) row = row.parent as View
        row.findViewById<EditText>(R.id.et_content).setText(text)
        // Real time is slept before idling, so work queued by the text change runs only after the
        // debounce interval has passed.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitUntil(what: String, condition: () -> Boolean) {
        // The deadline is in wall-clock time, independent of the looper time that idleFor
        // advances.
        val end = System.currentTimeMillis() + 60_000
        // The condition is checked before any idling, so one that is already true returns at once.
        while (!condition()) {
            // On timeout the failure names what was awaited and the latest toast, which often
            // carries the server's refusal.
            assertTrue("timed out waiting for $what; toast: ${ShadowToast.getTextOfLatestToast()}", System.currentTimeMillis() < end)
            gps?.let { it.time = System.currentTimeMillis(); shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(it) }
            // The real sleep lets background threads, such as network calls, deliver before the
            // looper runs 100 ms of posted work.
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** no list of the screen is refreshing or loading */
    private fun settled(screen: Activity) = views(screen.window.decorView).filterIsInstance<SmartRefreshLayout>().all { it.state == RefreshState.None }

    /**
     * Pre-order depth-first: each view comes before its children, and hidden views are included.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only shown views count, and subclasses of TextView such as buttons and EditTexts count too.
     */
    private fun texts(screen: Activity) = views(screen.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Takes the first shown match in tree order. With no match, first throws and the test fails.
     */
    private fun find(screen: Activity, text: String) =
        views(screen.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Climbs through parents. If no ancestor carries id, the climb reaches the window root, whose
     * parent is not a View, and the cast throws.
     */
    private fun parentWithId(v: View, id: Int): View = if (v.id == id) v else parentWithId(v.parent as View, id)

    /** clicks the nearest clickable view around the text (in the row showing [row]) */
    private fun click(screen: Activity, text: String, row: String? = null) {
        var v = row?.let { r ->
            var item = find(screen, r)
            // Widens from the row's text until that subtree also contains the target text, which
            // gives the row holding both.
            while (views(item).none { it is TextView && it.text.toString() == text }) item = item.parent as View
            // Unlike find, this match does not require the view to be shown.
            views(item).first { it is TextView && it.text.toString() == text }
        } ?: find(screen, text)
        // Many texts sit inside clickable containers, so the climb stops at the first view that
        // has a click listener.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Idling runs whatever the click posted before the caller inspects started activities or
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
