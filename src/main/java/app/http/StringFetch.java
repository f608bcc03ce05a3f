/*
 * Fetch subclass that decodes the whole response body as UTF-8 text and passes it to the callback
 * as one trimmed string.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import app.support.Logger;
import app.support.LoggerFactory;

public class StringFetch extends HttpFetch<String> {

    private static final Logger LOG2 = LoggerFactory.getLogger(StringFetch.class);

    public StringFetch(String url, Callback<String> callback) {
        super(url, callback);
    }

    /**
     * Any Throwable from reading or from onSuccess itself is reported through onError, so a
     * throwing onSuccess also triggers onError; nothing propagates back to the worker's catch
     * block.
     */
    @Override final void readResponse(InputStream inputStream) {
        try {
            String response = readString(inputStream);
            getCallback().onSuccess(response);
        } catch (Throwable ex) {
            getCallback().onError(ex);
        }
    }

    /**
     * Convenience method for turning an inputstream to a string.
     */
    final String readString(InputStream is) throws IOException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String line = null;

            // readLine strips \n, \r or \r\n endings and each line gets \n back, so "a\r\nb"
            // becomes "a\nb\n".
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

        } finally {
            if (br != null) {
                try{
                    br.close();
                } catch (IOException e) {
                    LOG2.errorThrowable(e, "Error closing read stream.");
                }
            }
            if (isr != null) {
                try{
                    isr.close();
                } catch (IOException e) {
                    LOG2.errorThrowable(e, "Error closing read stream");
                }
            }
        }
        // trim drops the trailing newline and any surrounding whitespace, so "a\nb\n" is returned
        // as "a\nb".
        return sb.toString().trim();
    }
}
