/*
 * Shows the driver's vehicles in a pull-to-refresh list whose first row is a header for adding a
 * new vehicle. A refresh calls the presenter's getVehicleList, and its success or failure callback
 * stops the refresh animation, with success also filling the adapter. Row buttons open the vehicle
 * screen, confirm a delete, show a QR code dialog, or call setVehicleCommonly. The presenter reads
 * the chosen plate back through getPlateNum, so plateNum is stored before each presenter call. A
 * delete, a setVehicleCommonly call and an add that returns RESULT_OK all reload the list through
 * autoRefresh.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.VehicleContract
import com.evbetor.driver.mvp.model.VehicleModel
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.presenter.VehiclePresenter
import com.evbetor.driver.mvp.ui.adapter.VehicleListAdapter
import com.evbetor.driver.mvp.ui.dialog.QRCodeVehicleDialog
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_vehicle_list.*
import kotlinx.android.synthetic.main.view_header_vehicle.view.*

/**
 * 车辆列表
 */
class VehicleListActivity : BaseActivity<VehicleContract.IVehicleView, VehiclePresenter>(),
    VehicleContract.IVehicleView {
    // Handed to the presenter through getVehicle.
    private lateinit var vehicle: Vehicle
    // Plate of the row most recently acted on, read by the presenter via getPlateNum; it is
    // written just before deleteVehicle and setVehicleCommonly.
    private var plateNum: String? = null

    companion object {
        /**
         * Request code for the add screen, matched again in onActivityResult.
         */
        private const val ADD_VEHICLE = 1000
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int = R.layout.activity_vehicle_list

    override fun initViewAndData() {
        top_bar.setTitle("车辆资质")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
                finish()
        }
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
            .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
            .size(resources.getDimensionPixelSize(R.dimen.dp_15))
            .build()
        )
        adapter = VehicleListAdapter()
        // The header from getHeaderView shows above the vehicle rows and holds the add button.
        adapter.addHeaderView(getHeaderView())
        recyclerview.adapter = adapter
        // Paging is off, so autoRefresh only runs the refresh listener set in initClick, which
        // loads the list.
        refreshlayout.setEnableLoadMore(false)
        refreshlayout.autoRefresh()
    }

    override fun initClick() {
        refreshlayout.setOnRefreshListener { mPresenter?.getVehicleList() }
        // Only child views with these ids raise the click callback below; any other id is ignored.
        adapter.addChildClickViewIds(R.id.btn_look, R.id.btn_delete, R.id.btn_code, 2131230902)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_look -> {//查看
                    val vehicle = adapter.data[position] as Vehicle
                    val intent = Intent(mActivity, AddVehicleActivity::class.java)
                    // With isCertification true and a plate number, the add screen opens an
                    // existing vehicle rather than starting a new one.
                    intent.putExtra("isCertification", true)
                    intent.putExtra("plateNum", vehicle.carNo)
                    startActivity(intent)
                }
                R.id.btn_delete -> {//删除
                    THDialog(mActivity).setTitle("提示")
                        .setMessage("是否删除该车辆?")
                        .setCancel("取消")
                        .setSubmit("删除")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                // The row is looked up when the user confirms, not when the dialog
                                // opens.
                                val vehicle = adapter.data[position] as Vehicle
                                plateNum = vehicle.carNo
                                // plateNum must be set first, because deleteVehicle takes no
                                // argument and the presenter reads the plate through getPlateNum.
                                mPresenter?.deleteVehicle()
                            }

                            override fun onNoListener() {

                            }
                        }).showDialog()
                }
                R.id.btn_code -> {//车辆二维码
                    plateNum = (adapter.data[position] as Vehicle).carNo
                    // A null or empty plate stops here with a toast, so the dialog below only
                    // receives a non-empty plate.
                    if (plateNum.isNullOrEmpty()) {
                        ToastUtil.showShort("车牌号为空!")
                        return@setOnItemChildClickListener
                    }
                    QRCodeVehicleDialog(mActivity, plateNum!!).show()
                }
                2131230902 -> {//设为常用车辆
                    plateNum = (adapter.data[position] as Vehicle).carNo
                    mPresenter?.setVehicleCommonly()
                }
            }
        }
    }

    override fun createPresenter(): VehiclePresenter = VehiclePresenter(VehicleModel())

    override fun getPlateNum(): String? = plateNum

    override fun getVehicle(): Vehicle = vehicle

    override fun showVehicleListSuccess(vehicleList: List<Vehicle>?) {
        // Only a refresh that is still running is finished, with a 100 ms delay.
        if (refreshlayout.isRefreshing) {
            refreshlayout.finishRefresh(100)
        }
        adapter.setList(vehicleList)
    }

    // On failure the current rows stay as they are and only the refresh animation stops.
    override fun showVehicleListFail() {
        if (refreshlayout.isRefreshing) {
            refreshlayout.finishRefresh(100)
        }
    }

    override fun showAddVehicleSuccess() {

    }

    override fun showVehicleDetailSuccess(vehicle: Vehicle?) {

    }

    override fun showIdentifyVehiclePositiveSuccess(vehicle: Vehicle?) {

    }

    override fun showIdentifyVehicleNegativeSuccess(vehicle: Vehicle?) {

    }

    override fun showDeleteVehicleSuccess() {
        // Reloads the list so the deleted vehicle disappears.
        refreshlayout.autoRefresh()
    }

    private lateinit var adapter: VehicleListAdapter

    /**
     * 获取headerview
     */
    private fun getHeaderView(): View {
        // Inflated against recyclerview without attaching it, because the adapter adds the header
        // itself.
        val view =
            layoutInflater.inflate(R.layout.view_header_vehicle, recyclerview, false)
        view.rl_add.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        view.rl_add.setOnClickListener {
            val intent = Intent(mActivity, AddVehicleActivity::class.java)
            // isCertification false makes the add screen start a new vehicle; its result comes
            // back under ADD_VEHICLE.
            intent.putExtra("isCertification", false)
            startActivityForResult(intent, ADD_VEHICLE)
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK reloads the list, so a cancelled add leaves it untouched.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                ADD_VEHICLE -> {
                    refreshlayout.autoRefresh()
                }
            }
        }
    }

    /**
     * 成功设置常用车辆
     */
    override fun showVehicleCommonlySuccess() {
        // Reloads the list to show the changed vehicle.
        refreshlayout.autoRefresh()
    }
}
