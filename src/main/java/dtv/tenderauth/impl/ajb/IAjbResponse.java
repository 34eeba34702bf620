/*
 * Declares the AJB response contract and the integer action codes used to classify a reply. The
 * codes fall into groups by offset: plain codes below 1000, a few at 1000 and above, application
 * outcomes at 2000 plus an offset, and account lookup outcomes at 3000 plus a small index.
 */
package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.event.IAuthResponse;

public interface IAjbResponse extends IAuthResponse {

    /**
     * A negative value, outside every group below, for a response that carries no action code.
     */
    static final int AC_NO_ACTION_CODE = -1;


    static final int AC_APPROVED = 0;

    static final int AC_DECLINED = 1;

    static final int AC_CALL_CENTER = 2;

    static final int AC_BANK_DOWN = 3;

    static final int AC_LINE_ISSUE = 5;

    static final int AC_FORMAT_ERROR = 6;

    static final int AC_TRY_LATER = 8;

    static final int AC_TIME_OUT = 10;

    static final int AC_NOT_SUPPORTED = 14;

    static final int AC_NO_OPEN_TO_BUY = 1000;

    static final int AC_PENDING_CHECK_LATER = 1002;

    static final int AC_APPLICATION_BASE = 2000;

    /**
     * Application codes reuse plain codes as offsets, for example 2000 + 1 gives 2001 for a
     * declined application. Values 2004 to 2006 use literal offsets instead of the plain
     * constants.
     */
    static final int AC_APPLICATION_DECLINED = AC_APPLICATION_BASE + AC_DECLINED;

    static final int AC_APPLICATION_CALL_CENTER = AC_APPLICATION_BASE + AC_CALL_CENTER;

    static final int AC_APPLICATION_BANK_DOWN = AC_APPLICATION_BASE + AC_BANK_DOWN;

    static final int AC_APPLICATION_PENDING = AC_APPLICATION_BASE + 4;

    static final int AC_APPLICATION_FORMAT_ERROR = AC_APPLICATION_BASE + 5;

    static final int AC_APPLICATION_DUPLICATE = AC_APPLICATION_BASE + 6;

    static final int AC_ACCOUNT_LOOKUP_BASE = 3000;

    /**
     * Lookup codes run from 3001 to 3004.
     */
    public static final int AC_ACCOUNT_LOOKUP_MULTIPLE_ACCOUNTS = AC_ACCOUNT_LOOKUP_BASE + 1;

    public static final int AC_ACCOUNT_LOOKUP_NOT_FOUND = AC_ACCOUNT_LOOKUP_BASE + 2;

    public static final int AC_ACCOUNT_LOOKUP_PROCESSING_ERROR = AC_ACCOUNT_LOOKUP_BASE + 3;

    public static final int AC_ACCOUNT_LOOKUP_PRIVATE = AC_ACCOUNT_LOOKUP_BASE + 4;

    int getActionCode();

    String getIsoResponse();

    int getIsoResponseNumber();

    boolean isAckReqested();

    int getResponseCodeNumber();

}
