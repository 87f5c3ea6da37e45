/*
 * Wraps a failure from an HTTP call in an IOException whose toString gives a composed text: the
 * service URL without its query, the cause's message, and up to three stack frames.
 */
package com.dalnorel.android.components;

import java.io.IOException;

public class TCHttpRequestException extends IOException {

    private final int traceDepth = 3;
    private Exception exp = null;
    private String message = "";
    private StackTraceElement ste = null;
    private String[] className = null;
    private String[] methodName = null;
    private int[] line = null;
    private String service = "";

    public TCHttpRequestException(String servis, Exception cause) {
        super();
        // The cause is kept in exp rather than passed to super, so getCause returns null. cause
        // must be non-null, since its message is read below.
        exp = cause;
        servis = servis.split("\\?")[0];
        service = servis;
        message = " -> ";
        message += service + " servisi bağlantı hatası. Mesaj: ";
        message += cause.getMessage();
        className = new String[traceDepth];
        methodName = new String[traceDepth];
        line = new int[traceDepth];

        // Frames are visited from index 3 down to 1 and skipped when the trace is shorter; each
        // adds " -> (Class: ... Method: ... Line: ...)".
        for (int i = traceDepth; i > 0; --i) {
            if (i < this.getStackTrace().length) {

                ste = this.getStackTrace()[i];
                className[i - 1] = ste.getClassName();
                methodName[i - 1] = ste.getMethodName();
                line[i - 1] = ste.getLineNumber();

                message += " -> (Class: " + className[i - 1] + " Method: ";
                message += methodName[i - 1] + " Line: " + line[i - 1] + ")";

            }
        }

    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public String getMessage() {
        // Returns only the cause's message; the composed text is in toString.
        return exp.getMessage();

    }

    @Override
    public void printStackTrace() {
        // Prints only the composed message to standard output, without frames from
        // printStackTrace.
        System.out.println(this.toString());
    }
}
