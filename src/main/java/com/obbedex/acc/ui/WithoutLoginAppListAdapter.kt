/*
 * Shows a list of packages as icon-and-name cells in a RecyclerView, with every size scaled
 * through DialogLayoutUtil. For each package in mInstalledList, the adapter takes a display name
 * and icon URI from mAppNameMap when an entry exists. Otherwise it falls back to the
 * PackageManager label and Utils.getAppIconUri. Glide loads each icon with shared centre-crop,
 * rounded-corner options built once in the constructor. DialogLayoutUtil.setBaseConfiguration must
 * have been called before the adapter or any holder is created.
 */
package com.obbedex.acc.ui

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.obbedex.acc.R
import com.obbedex.acc.Utils

class WithoutLoginAppListAdapter(val recyclerView: RecyclerView) :
    RecyclerView.Adapter<WithoutLoginAppListAdapter.AppItemViewHolder>() {
    private var mInflater: LayoutInflater? = null
    private val mInstalledList: MutableList<PackageInfo> = ArrayList()
    /**
     * Maps a package name to an array: index 0 is the display name and index 1 the icon URI.
     */
    private val mAppNameMap: Map<String, Array<String?>> = ArrayMap()
    private var mContext: Context? = null
    private var mRequestOptions: RequestOptions? = null

    init {
        mContext = recyclerView.context
        // The corner radius is the sample value 5, scaled to the real dialog size.
        val centerRoundTransform =
            RoundedCorners(DialogLayoutUtil.getDimension(5))
        mRequestOptions = RequestOptions().centerCrop().transform(centerRoundTransform)
    }

    /**
     * This is initialised after the init block, so mContext is already set from the RecyclerView
     * here.
     */
    var mPm: PackageManager? = mContext?.packageManager

    override fun getItemCount(): Int {
        return mInstalledList.size
    }


    override fun onBindViewHolder(holder: AppItemViewHolder, position: Int) {
        val nameArray = mAppNameMap[mInstalledList[position].packageName]
        var popName: String? = null
        var iconUri: String? = null
        if (nameArray != null) {
            popName = nameArray[0]
            iconUri = nameArray[1]
        }
        // The label lookup runs only when there is no stored name at all; an empty stored name
        // stays empty.
        if (TextUtils.isEmpty(popName)){
            if (popName == null){
                popName = mPm!!.getApplicationLabel(mInstalledList[position].applicationInfo).toString()
            }

        }

        // Unlike the name, an empty stored URI also falls back to Utils.getAppIconUri.
        if (TextUtils.isEmpty(iconUri)){
            iconUri = Utils.getAppIconUri(mContext, mInstalledList[position])?.toString()
        }

        holder.bind(mInstalledList[position], popName, iconUri, mRequestOptions!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppItemViewHolder {
        // The inflater is created once from the first parent and reused for later holders.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.context)
        }

        return AppItemViewHolder(mInflater!!, parent)
    }

    class AppItemViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(R.layout.without_login_item_acc_app, parent, false)
        ){
        lateinit var mIconIv: ImageView
        lateinit var mNameTv: TextView

        init {
            mIconIv = itemView.findViewById(R.id.iv_icon)
            mNameTv = itemView.findViewById(R.id.tv_name)
            val layoutParams = itemView.layoutParams
            // The cell is 78 by 88 sample units, the icon is 44 square, the margins are 8 and the
            // text size is 12, each scaled by the height ratio.
            layoutParams.height = DialogLayoutUtil.getDimension(88)
            layoutParams.width = DialogLayoutUtil.getDimension(78)
            itemView.layoutParams = layoutParams

            val iconLayoutParams = mIconIv.layoutParams as? ConstraintLayout.LayoutParams
            iconLayoutParams?.width = DialogLayoutUtil.getDimension(44)
            iconLayoutParams?.height = DialogLayoutUtil.getDimension(44)
            mIconIv.layoutParams = iconLayoutParams

            val nameLayoutParams = mNameTv.layoutParams as? ConstraintLayout.LayoutParams
            nameLayoutParams?.setMargins(DialogLayoutUtil.getDimension(8), DialogLayoutUtil.getDimension(8), DialogLayoutUtil.getDimension(8), 0)

            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (DialogLayoutUtil.getDimension(12).toFloat()))
        }

        fun bind(
            info: PackageInfo, popName: String?, iconUri: String?,
            mRequestOptions: RequestOptions
        ) {
            mNameTv.text = popName
            Glide.with(
                mIconIv
            ).load(iconUri).apply(
                mRequestOptions
            ).into(
                mIconIv
            )
        }
    }
}
