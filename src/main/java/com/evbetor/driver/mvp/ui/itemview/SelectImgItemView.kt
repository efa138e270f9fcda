/*
 * Renders an "image" field as a titled thumbnail; tapping it opens a bottom sheet that offers
 * camera capture or gallery picking. Binding copies defaultValue into submitValue and loads the
 * thumbnail with Glide. Before either capture starts, the field gets a fresh target path and is
 * handed to the callback held in the companion object, which all instances share. Results return
 * to the host activity under Constant.REQUEST_CAMERA or Constant.REQUEST_PHOTO.
 */
package com.evbetor.driver.mvp.ui.itemview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evbetor.driver.mvp.model.entity.Constant
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.rv.BaseItemView
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.FromClickCallback
import com.evbetor.driver.mvp.model.entity.Fields
import java.io.File
import java.util.HashMap

class SelectImgItemView :
    BaseItemView<Fields> {

    companion object {
         /**
          * Static, so the last callback set applies to every instance. While it is null, clicks
          * still start the capture but notify no one.
          */
         private var fromClickCallback: FromClickCallback? = null

        fun setFromClickCallback(fromClickCallback: FromClickCallback) {
            this.fromClickCallback = fromClickCallback
        }
    }

    constructor(dataMap: HashMap<String, Any>?)

    override fun getItemLayoutId(): Int {
        return R.layout.item_select_img
    }


    override fun isForViewType(item: Fields, position: Int): Boolean {
        return if (item.fieldType == "image") true else false
    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Fields, position: Int) {

        val containerView = holder.itemView
        // Runs on every bind, so submitValue is reset to defaultValue each time the row is bound.
        itemData.submitValue = itemData.defaultValue
        containerView.findViewById<TextView>(R.id.tv_title).text = itemData.fieldCustomTitle

        if (!itemData.defaultValue.isNullOrEmpty()) {
            var url: String? = ""
            // A value containing the app's package name is used as it stands. Any other value is
            // treated as a relative path and prefixed with a media host: the first when the
            // Global_Environment setting is 1, and the second otherwise, including the unset
            // default of -1.
            if (itemData.defaultValue!!.contains("com.evbetor.driver")) {
                url = itemData.defaultValue
            } else {
                url =
                    if (SpUtil.get("Global_Environment", -1) == 1) "http://media-staging.example/" + itemData.defaultValue else "https://media.example/" + itemData.defaultValue
            }

            Glide.with(containerView.context).load(url).apply(RequestOptions().error(R.mipmap.ic_empty_data)
                .placeholder(R.mipmap.ic_empty_data))
                .into(containerView.findViewById<ImageView>(R.id.iv_img))
        } else {
            // Clearing the Glide request stops an earlier load for a recycled view from later
            // overwriting the placeholder.
            val ivImg = containerView.findViewById<ImageView>(R.id.iv_img)
            Glide.with(containerView.context).clear(ivImg)
            ivImg.setImageResource(R.mipmap.ic_empty_data)
        }


        containerView.findViewById<ImageView>(R.id.iv_img).setOnClickListener {
            showSimpleBottomSheet(containerView.context, itemData)
        }

    }


    private fun showSimpleBottomSheet(context: Context, itemData: Fields) {

        // Built from the current time in milliseconds each time the sheet opens, so each pick
        // targets a new file name.
        val path =
            FileUtil.getExternalFilesDir().toString() + "/image/" + System.currentTimeMillis() + ".jpg"
        val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(context))
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                // Positions follow the addItem order below: 0 is the first item, which starts the
                // camera, and 1 is the second, which opens the gallery.
                when (position) {
                    0 -> {
                        XXPermissions.with(context).permission(Permission.CAMERA).request(object :
                            OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                // The camera starts only when every requested permission was
                                // granted; a partial grant does nothing and shows no toast.
                                if (all) {
                                    itemData.imgPath = path
                                    fromClickCallback?.currentClickFromData(itemData)
                                    startCamera(context, path)
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                ToastUtil.showShort("权限未获取")
                            }
                        })
                    }
                    1 -> {
                        itemData.imgPath = path
                        fromClickCallback?.currentClickFromData(itemData)
                        startPhoto(context)
                    }


                }

            }
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }


    fun startCamera(context: Context, path: String) {
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        val photoUri: Uri
        //判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri =
                FileProvider.getUriForFile(context, "com.evbetor.driver.fileProvider", File(path))
        } else {
            photoUri = Uri.fromFile(File(path))
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        (context as AppCompatActivity).startActivityForResult(intent, Constant.REQUEST_CAMERA)

    }

    private fun startPhoto(context: Context) {
        // Picks from shared external images; the chosen item's Uri comes back in the result Intent
        // rather than being written to the generated path.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*" //相片类型
        (context as AppCompatActivity).startActivityForResult(intent, Constant.REQUEST_PHOTO)
    }
}
