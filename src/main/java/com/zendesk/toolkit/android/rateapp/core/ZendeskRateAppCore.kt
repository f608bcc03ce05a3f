/*
 * Decides whether to show a rate-app dialog and keeps the data behind that choice in a
 * RateAppRepository. init saves the start date and interval, and incrementUserTransaction grows
 * the stored count. showRateAppDialog shows the dialog only when there are enough transactions,
 * the current time falls in the window after the start date, and the rating is neither submitted
 * nor already shown by this instance.
 */
package com.zendesk.toolkit.android.rateapp.core

import androidx.fragment.app.FragmentManager

import com.zendesk.toolkit.android.rateapp.ZendeskRateApp
import com.zendesk.toolkit.android.rateapp.dialog.RateAppDialogConfig
import com.zendesk.toolkit.android.rateapp.dialog.RateAppDialogFragment
import com.zendesk.toolkit.android.rateapp.listener.OnRateAppDialogListener
import com.zendesk.toolkit.android.rateapp.repository.RateAppRepository

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The window is timeCount units of calendarField after the start date, and numberOfTransactions is
 * the least count needed; init and reInitParams overwrite all three.
 */
class ZendeskRateAppCore(private val rateAppRepository: RateAppRepository,
                         private var calendarField: Int = 5,
                         private var timeCount: Int = 30,
                         private var numberOfTransactions: Int = 5) : ZendeskRateApp() {
  /**
   * This flag lives only in memory, so the once-shown limit restarts with a new instance, unlike
   * the submitted flag held by the repository.
   */
  private var rateAppShown = false
  private var simpleDateFormat : SimpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)

  override fun showRateAppDialog(fragmentManager: FragmentManager,
                                 rateAppDialogConfig: RateAppDialogConfig,
                                 onRateAppDialogListener: OnRateAppDialogListener) : Boolean {
    return showRateAppDialog(fragmentManager, RateAppDialogFragment.newInstance(rateAppDialogConfig, onRateAppDialogListener))
  }

  fun showRateAppDialog(fragmentManager: FragmentManager, rateAppDialogFragment: RateAppDialogFragment): Boolean {
    if (isUserTransactionsValid() && isSavedDateWithinRange() && !isRateAppSuccessfullySubmitted() && !isRateAppSuccessfullyShown()) {
      // The tag is the class simple name, which changeRateAppDialogState uses to find this dialog
      // again.
      rateAppDialogFragment.show(fragmentManager, RateAppDialogFragment::class.java.simpleName)
      rateAppSuccessfullyShown()
      return true
      }
    return false
  }

  private fun isSavedDateWithinRange(): Boolean {
    val startDate = rateAppRepository.startDate
    if (startDate != null) {
      val oldDate = simpleDateFormat.parse(startDate)
      val newDate = Calendar.getInstance()
      newDate.time = oldDate
      // calendarField goes to Calendar.add, so it must be a Calendar field constant.
      newDate.add(calendarField, timeCount)
      val endPeriodDate = newDate.time
      val dateNow = Calendar.getInstance().time
      // For example, with a start of 1 June and 30 days, any instant strictly between start and
      // end qualifies, and so does the exact end instant, but the start instant does not.
      return (dateNow.after(oldDate) && dateNow.before(endPeriodDate)) || dateNow.compareTo(newDate.time) == 0
    } else {
      return false
    }
  }

  private fun isUserTransactionsValid(): Boolean{
    val userTransactionCount = getUserTransactionCount()
    // A count of -1 means none was stored and never qualifies; otherwise 5 transactions against a
    // threshold of 5 passes.
    return if (userTransactionCount != -1 ) userTransactionCount >= numberOfTransactions else false
  }

  private fun rateAppSuccessfullyShown() {
    rateAppShown = true
  }

  override fun changeRateAppDialogState(fragmentManager: FragmentManager, rateAppDialogConfig: RateAppDialogConfig) {
    // The as-cast throws when no fragment has the tag, so this must follow a showRateAppDialog
    // call that showed the dialog.
    val rateAppDialog = fragmentManager.findFragmentByTag(RateAppDialogFragment::class.java.simpleName) as RateAppDialogFragment
    rateAppDialog.setDialogContent(rateAppDialogConfig)
  }

  override fun getUserTransactionCount(): Int {
    return rateAppRepository.numberOfTransactions
  }

  override fun incrementUserTransaction(num: Int) {
    val prevNum = rateAppRepository.numberOfTransactions
    // -1 marks an unset count, so from 3 adding 2 stores 5, and from -1 adding 2 stores 2.
    if (prevNum != -1)
      rateAppRepository.saveNumberOfTransactions(prevNum + num)
    else
      rateAppRepository.saveNumberOfTransactions(num)
  }

  override fun init(calendarField: Int, timeCount: Int, numTransactions: Int) {
    this.calendarField = calendarField
    this.numberOfTransactions = numTransactions
    // A stored interval of 1 or more wins over the argument, so only reInitParams changes it
    // afterwards.
    if(rateAppRepository.timeInterval < 1) rateAppRepository.timeInterval = timeCount
    this.timeCount = rateAppRepository.timeInterval
    if (rateAppRepository.startDate == null) {
      val formattedDate = simpleDateFormat.format(Calendar.getInstance().time)
      rateAppRepository.saveStartDate(formattedDate)
    }
  }

  override fun isRateAppSuccessfullyShown(): Boolean {
    return rateAppShown
  }

  override fun isRateAppSuccessfullySubmitted(): Boolean {
   return rateAppRepository.isRateSuccessfullySubmitted
  }

  override fun rateAppSuccessfullySubmitted() {
    rateAppRepository.isRateSuccessfullySubmitted = true
  }

  override fun reInitParams(calendarField: Int, interval: Int, numberOfTransactions: Int) {
    this.calendarField = calendarField
    this.numberOfTransactions = numberOfTransactions
    this.timeCount = interval
    this.rateAppRepository.timeInterval = interval
    //reset start date
    val calendar = Calendar.getInstance()
    // The new start is now plus one interval, and it is saved only when a start date already
    // exists.
    calendar.add(this.calendarField, rateAppRepository.timeInterval)
    if (rateAppRepository.startDate != null) {
      rateAppRepository.resetRateData(simpleDateFormat.format(calendar.time))
    }
  }

  companion object {
    private const val DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a"
  }
}
