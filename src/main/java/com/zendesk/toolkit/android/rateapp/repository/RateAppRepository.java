package com.zendesk.toolkit.android.rateapp.repository;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A Shared Preference based repository for the module to save and access the values related to the
 * Rate Dialog display mechanism.
 */
public final class RateAppRepository {

    /**
     * Name of the private preferences file that holds every value below; changing it orphans data
     * already saved under the old name.
     */
    public static final String SHARED_PREFERENCE_KEY = "ZENDESK_RATE_APP";
    private static final String RATE_START_DATE = "ZENDESK_RATE_APP_CURRENT_DATE";
    private static final String CURRENT_TRANSACTIONS_NUMBER = "ZENDESK_RATE_APP_CURRENT_TRANSACTIONS_NUMBER";
    private static final String IS_RATE_SUCCESSFULLY_SUBMITTED = "ZENDESK_IS_RATE_SUCCESSFULLY_SUBMITTED";
    private static final String TIME_INTERVAL_COUNT = "ZENDESK_RATE_TIME_INTERVAL";

    /**
     * Holds no state and has no members; the constructor is private, so this field is the only
     * instance.
     */
    public static final Companion Companion = new Companion();

    private final SharedPreferences sharedPreferences;

    /**
     * Initialize the repository.
     *
     * @param context the context used to open the shared preferences.
     */
    public RateAppRepository(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Retrieve the saved start date.
     *
     * @return the String format of the date, or null if none was saved.
     */
    public final String getStartDate() {
        return sharedPreferences.getString(RATE_START_DATE, null);
    }

    /**
     * Saved the start date data.
     *
     * @param dateString, the String format of the date.
     */
    public final void saveStartDate(String dateString) {
        sharedPreferences.edit().putString(RATE_START_DATE, dateString).apply();
    }

    /**
     * Load the current known number of successful transactions.
     *
     * @return the saved value for the current number of transactions, -1 if none was saved.
     */
    public final int getNumberOfTransactions() {
        // The default of -1 lets callers tell "never saved" apart from a saved count of zero.
        return sharedPreferences.getInt(CURRENT_TRANSACTIONS_NUMBER, -1);
    }

    /**
     * Save the new count of successful transactions.
     *
     * @param numberOfTransactions, the new int number of transactions.
     */
    public final void saveNumberOfTransactions(int numberOfTransactions) {
        sharedPreferences.edit().putInt(CURRENT_TRANSACTIONS_NUMBER, numberOfTransactions).apply();
    }

    /**
     * Clear Rate Dialog data and assign a new start date.
     *
     * @param dateString, the date string which will be saved as the new start date.
     */
    public final void resetRateData(String dateString) {
        // Each removal is applied separately and asynchronously; the new start date is written
        // after all three, so it survives the reset.
        sharedPreferences.edit().remove(RATE_START_DATE).apply();
        sharedPreferences.edit().remove(CURRENT_TRANSACTIONS_NUMBER).apply();
        sharedPreferences.edit().remove(IS_RATE_SUCCESSFULLY_SUBMITTED).apply();
        // The time interval is not cleared here, so a reset keeps the configured interval.
        saveStartDate(dateString);
    }

    /**
     * Check if the user already submitted the rating.
     *
     * @return true if the use rated, false otherwise.
     */
    public final boolean isRateSuccessfullySubmitted() {
        return sharedPreferences.getBoolean(IS_RATE_SUCCESSFULLY_SUBMITTED, false);
    }

    /**
     * Save the status of the rating - successfully submitted or not.
     *
     * @param isSuccessfullySubmitted the boolean status.
     */
    public final void setRateSuccessfullySubmitted(boolean isSuccessfullySubmitted) {
        sharedPreferences.edit().putBoolean(IS_RATE_SUCCESSFULLY_SUBMITTED, isSuccessfullySubmitted).apply();
    }

    /**
     * Load the saved time interval.
     *
     * @return the int value for the interval, 0 if none was saved.
     */
    public final int getTimeInterval() {
        // With no saved interval this returns 0, which callers cannot tell apart from an interval
        // saved as 0.
        return sharedPreferences.getInt(TIME_INTERVAL_COUNT, 0);
    }

    /**
     * Set the time interval.
     *
     * @param timeInterval the int value of the interval.
     */
    public final void setTimeInterval(int timeInterval) {
        sharedPreferences.edit().putInt(TIME_INTERVAL_COUNT, timeInterval).apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
