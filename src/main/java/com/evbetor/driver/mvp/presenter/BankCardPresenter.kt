/*
 * Recognises a bank card from a photo, adds a card to the signed-in user's records, and lists that
 * user's cards. Recognition runs as a chain: the OSS client is initialised, the file is uploaded
 * to the public bucket under a newly generated resource name, and the image URL built from that
 * name goes to the recognition endpoint. Cardholder identity for adding and listing comes from the
 * user held by UserManager, while card number and bank name come from the view. identifyBankCard
 * never shows the loading dialog itself, unlike the other two methods, but every exit from it
 * hides the dialog and any failure toasts its message.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.BankCardContract.IBankCardPresenter
import com.evbetor.driver.mvp.contract.BankCardContract.IBankCardView
import com.evbetor.driver.mvp.contract.bankCard
import com.evbetor.driver.mvp.model.BankCardModel
import com.evbetor.driver.mvp.model.entity.BankCard
import java.io.File

class BankCardPresenter(bankCardModel: BankCardModel) :
    BasePresenter<IBankCardView, BankCardModel>(bankCardModel), IBankCardPresenter {

    override fun identifyBankCard(file: File) {
        // Uploading starts only after initialisation succeeds, because the OSS token that supplies
        // the bucket name is read from the manager inside this callback.
        OssManager.getInstance().initOssClient(AppManager.topActivity,
            object : OssManager.OssInitCallback {
                override fun onSuccess() {
                    val ossToken = OssManager.getInstance().ossToken!!
                    // This one name is both the upload key and the path in the URL sent for
                    // recognition, so the two always match.
                    val userResourcesName = OssImageHelper.getOtherUserResourcesName()
                    OssManager.getInstance().upLoadSingleImg(AppManager.topActivity,
                        ossToken.publicBucketName!!,
                        userResourcesName,
                        file.path,
                        object : OssManager.OssCompletedback {
                            override fun onSuccess() {
                                // Environment 1 points to the test image host
                                val resultImgPath = if (SpUtil.get("Global_Environment", -1) == 1) {
                                    "http://images-test.example/" + userResourcesName
                                } else {
                                    "https://images.example/" + userResourcesName
                                }
                                // The host depends only on the stored Global_Environment value; if
                                // it was never stored, the default -1 selects the second host.
                                addSubscribe(mModel.identifyBankCard(resultImgPath),
                                    object : BaseObserver<BaseResult<BankCard>>() {
                                        override fun onSuccess(t: BaseResult<BankCard>?) {
                                            view.hideLoadingDialog()
                                            // The recognised card, possibly null, goes to the
                                            // view; addBankCard later reads card number and bank
                                            // name from the view's bankCard, not from this result.
                                            view.showIdentifyBankCardSuccess(t?.data)
                                        }

                                        override fun onError(vararg msg: String) {
                                            view.hideLoadingDialog()
                                            ToastUtil.showShort(msg[0])
                                        }

                                    }
                                )
                            }

                            override fun onFail(msg: String) {
                                view.hideLoadingDialog()
                                ToastUtil.showShort(msg)
                            }
                        })
                }

                override fun onFail(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg)
                }
            })
    }

    override fun addBankCard() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()

        // Holder mobile, name and ID number come from the user's user_name; if that is null, all
        // three keys are still present, with null values.
        val bankCardArchiveDto = HashMap<String, Any?>()
        bankCardArchiveDto["cardHolderMobile"] = UserManager.getInstance().user.user_name?.username
        bankCardArchiveDto["cardHolderName"] = UserManager.getInstance().user.user_name?.realName
        bankCardArchiveDto["idCardNo"] = UserManager.getInstance().user.user_name?.idCard
        bankCardArchiveDto["bankCardNumber"] = view.bankCard.bankCardNumber
        bankCardArchiveDto["bankName"] = view.bankCard.bankName

        map["bankCardArchiveDto"] = bankCardArchiveDto
        // The card fields sit nested under bankCardArchiveDto, and systemFlag is a sibling at the
        // top level of the request.
        map["systemFlag"] = "AUTH"
        addSubscribe(mModel.addBankCard(map),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort("成功")
                    view.showAddBankCardSuccess()
                }

                override fun onError(vararg msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            }
        )
    }

    override fun getBankCardList() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        // Cards are looked up by the user's ID card number; a null user_name sends a null code.
        map["code"] = UserManager.getInstance().user.user_name?.idCard
        addSubscribe(mModel.getBankCardList(map),
            object : BaseObserver<BaseResult<List<BankCard>>>() {
                override fun onSuccess(t: BaseResult<List<BankCard>>?) {
                    view.hideLoadingDialog()
                    view.showBankCardListSuccess(t?.data)
                }

                override fun onError(vararg msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }
            }
        )
    }
}
