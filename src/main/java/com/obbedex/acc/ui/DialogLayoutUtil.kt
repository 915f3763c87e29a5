/*
 * Scales pixel sizes from a design sample to the real dialog size, keeping the sample and release
 * sizes in shared companion state set by setBaseConfiguration. getDimension multiplies by the
 * release-to-sample height ratio and rounds; the width fields don't enter it.
 */
package com.obbedex.acc.ui

import android.util.Rational
import kotlin.math.roundToInt

class DialogLayoutUtil {
    companion object {
        private var mSampleWidth: Int = 0
        private var mSampleHeight: Int = 0
        private var mReleaseWidth: Int = 0
        private var mReleaseHeight: Int = 0

        const val LANDSCAPE_WIDTH_TREND_LANDSCAPE_RATIO = 7f / 9f
        const val LANDSCAPE_HEIGHT_TREND_LANDSCAPE_RATIO = 8f / 9f

        const val LANDSCAPE_HEIGHT_RATIO = 0.72f    //屏幕高度比例

        const val PORTRAIT_WIDTH_RATIO   = 0.69f    //屏幕宽度比例



        const val DIALOG_WIDTH_HEIGHT_RATIO = 0.6325f

        const val DIALOG_SAMPLE_WIDTH = 506

        val THRESHOLD_HEIGHT_WIDTH_RATIO = Rational(900, 700)

        const val DIALOG_HEIGHT_WIDTH_RATIO = 1.1422925f

        const val DIALOG_SAMPLE_HEIGHT = 578

        const val DIALOG_BASE_WIDTH_HEIGHT_RATIO = 0.5625

        /**
         * Example: a sample height of 578 and a release height of 1156 turn 44 into 88.
         * setBaseConfiguration must run first, because with the zero defaults the quotient isn't
         * finite.
         */
        fun getDimension(size: Int): Int{
            return (size.toDouble() / mSampleHeight * mReleaseHeight).roundToInt()
        }

        val releaseHeight: Int
            get() = mReleaseHeight

        val releaseWidth: Int
            get() = mReleaseWidth


        fun setBaseConfiguration(sampleWidth: Int, sampleHeight: Int, releaseWidth: Int, releaseHeight: Int){
            mSampleWidth = sampleWidth
            mSampleHeight = sampleHeight
            mReleaseWidth = releaseWidth
            mReleaseHeight = releaseHeight
        }
    }
}
