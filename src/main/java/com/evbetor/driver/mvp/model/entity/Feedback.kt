/*
 * Holds one feedback entry with its sender, company, reply state and content, and can be written
 * to and rebuilt from an Android Parcel. writeToParcel emits the fields in a fixed order, and the
 * private Parcel constructor reads them back in that same order when CREATOR is called. Replies in
 * conversation are nested Feedback objects, written and read recursively in the same way. Booleans
 * travel as the ints 1 or 0.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Feedback(
        /**
         * 反馈是否来自驾驶员模块
         */
        var feedbackInDriver: Boolean = false,
        /**
         * 驾驶员模块内是否匿名
         */
        var anonymousInDriver: Boolean = false,

        /**
         * 反馈ID
         */
        var id: String? = null,
        /**
         * 反馈标题
         */
        var title: String? = null,
        /**
         * 提出人唯一编码
         */
        var initiatorUniqueCode: String? = null,
        /**
         * 提出人名称
         */
        var initiatorName: String? = null,
        /**
         * 提出人电话
         */
        var initiatorTel: String? = null,
        /**
         * 公司的社会信用码
         */
        var corpSocialCreditCode: String? = null,
        /**
         * 是否有回复
         */
        var replied: Int = 0,
        /**
         * 本反馈的交流次数
         */
        var frequency: Int = 0,
        /**
         * 创建日期
         */
        var gmtCreate: String? = null,
        /**
         * 更新日期
         */
        var gmtModified: String? = null,
        /**
         * 修改人编码
         */
        var modifierUniqueCode: String? = null,
        /**
         * 修改人名称
         */
        var modifierName: String? = null,
        /**
         * 是否匿名
         */
        var anonymous: Boolean = false,
        /**
         * 图片
         */
        var img: String? = null,
        /**
         * 内容
         */
        var content: String? = null,
        /**
         * 创建时间
         */
        var createTime: String? = null,
        /**
         * 反馈的类型
         */
        var type: String? = null,
        /**
         * 公司图标
         */
        var companyLogo: String? = null,
        /**
         * 回复内容列表
         */
        var conversation: List<Feedback>? = null):Parcelable {
    /**
     * Reads must follow the exact order of writeToParcel. A field added or moved in only one of
     * the two shifts every later read. Any nonzero int is read back as true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // null marker, then size and the items themselves
        if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) { CREATOR.createFromParcel(parcel) }) {
    }

    /**
     * For example, a null conversation ends the record with a single 0. A list of two replies
     * writes 1, then 2, then each reply's full record in turn.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (feedbackInDriver) 1 else 0)
        parcel.writeInt(if (anonymousInDriver) 1 else 0)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(initiatorUniqueCode)
        parcel.writeString(initiatorName)
        parcel.writeString(initiatorTel)
        parcel.writeString(corpSocialCreditCode)
        parcel.writeInt(replied)
        parcel.writeInt(frequency)
        parcel.writeString(gmtCreate)
        parcel.writeString(gmtModified)
        parcel.writeString(modifierUniqueCode)
        parcel.writeString(modifierName)
        parcel.writeInt(if (anonymous) 1 else 0)
        parcel.writeString(img)
        parcel.writeString(content)
        parcel.writeString(createTime)
        parcel.writeString(type)
        parcel.writeString(companyLogo)
        // Copying the property into a local lets the null check smart-cast it, since the property
        // is a var.
        val conversation = this.conversation
        if (conversation == null) {
            // The constructor sees this 0 and yields null without reading a size.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(conversation.size)
            for (feedback in conversation) {
                // Each reply writes its own conversation too, so nesting can go to any depth.
                // Reading mirrors this through CREATOR.createFromParcel.
                feedback.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name supplies the CREATOR field that Android looks up to rebuild Parcelable
     * objects.
     */
    companion object CREATOR : Parcelable.Creator<Feedback> {
        override fun createFromParcel(parcel: Parcel): Feedback {
            return Feedback(parcel)
        }

        /**
         * The array's entries stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<Feedback?> {
            return arrayOfNulls(size)
        }
    }

}
