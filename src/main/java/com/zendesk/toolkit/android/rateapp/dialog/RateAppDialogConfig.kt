/*
 * Carries the dialog's state and texts, and writes them to and rebuilds them from a Parcel.
 */
package com.zendesk.toolkit.android.rateapp.dialog

import android.os.Parcel
import android.os.Parcelable

import com.zendesk.toolkit.android.rateapp.state.RateAppDialogState

data class RateAppDialogConfig (
  var rateAppDialogState: RateAppDialogState,
  var title: String,
  var body: String,
  var negativeButtonTitle: String,
  var positiveButtonTitle: String) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The state is written as its enum name, and createFromParcel reads the five strings back in
    // this same order, so both must change together.
    parcel.writeString(rateAppDialogState.name)
    parcel.writeString(title)
    parcel.writeString(body)
    parcel.writeString(negativeButtonTitle)
    parcel.writeString(positiveButtonTitle)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RateAppDialogConfig> = object : Parcelable.Creator<RateAppDialogConfig> {
      override fun createFromParcel(source: Parcel): RateAppDialogConfig {
        // valueOf throws on an unknown name, so a state that was written must still exist in
        // RateAppDialogState when it is read.
        return RateAppDialogConfig(RateAppDialogState.valueOf(source.readString()!!), source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)
      }

      override fun newArray(size: Int): Array<RateAppDialogConfig?> = arrayOfNulls(size)
    }
  }
}
