/*
 * Bundles a fetch's status, date, flag and error; the fields are assigned only in the constructor.
 */
package io.rollout.client;

import java.util.Date;

public class FetcherResults {

    private FetcherStatus status;
    private Date date;
    private boolean flag;
    private FetcherError error;

    public FetcherResults(FetcherStatus status, Date date, boolean flag, FetcherError error) {
        this.status = status;
        this.date = date;
        this.flag = flag;
        this.error = error;
    }
}
