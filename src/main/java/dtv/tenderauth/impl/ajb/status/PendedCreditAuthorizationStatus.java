/*
 * Defines named status constants for a pended credit authorization and a lookup from a name to its
 * constant. Each constructor call registers the new instance in a shared static map under its
 * code, and forName reads that map after trimming and upper-casing its input; an unknown name logs
 * a warning with a stack trace and yields null.
 */
package dtv.tenderauth.impl.ajb.status;

import dtv.pos.iframework.type.AbstractCodeEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PendedCreditAuthorizationStatus extends AbstractCodeEnum<PendedCreditAuthorizationStatus> {

    private static final Logger logger_ = LogManager.getLogger(PendedCreditAuthorizationStatus.class);

    public static final PendedCreditAuthorizationStatus PENDING = new PendedCreditAuthorizationStatus("PENDING");
    public static final PendedCreditAuthorizationStatus CHECKING = new PendedCreditAuthorizationStatus("CHECKING");
    public static final PendedCreditAuthorizationStatus READY = new PendedCreditAuthorizationStatus("READY");
    public static final PendedCreditAuthorizationStatus COMPLETE = new PendedCreditAuthorizationStatus("COMPLETE");

    /**
     * Left without an initializer on purpose: the constants above are constructed first, and an
     * initializer here would run after them and replace the filled map.
     */
    private static Map<String, PendedCreditAuthorizationStatus> values_;

    /**
     * @return null if argName is null or if there is no instance found
     *
     * @param argName
     */
    public static PendedCreditAuthorizationStatus forName(String argName) {
        if (argName == null) {
            return null;
        }
        // For example, " ready " becomes "READY" and returns READY.
        PendedCreditAuthorizationStatus found = values_.get(argName.trim().toUpperCase());
        if (found == null) {
            logger_.warn("There is no instance of [" + PendedCreditAuthorizationStatus.class.getName()
                    + "] named [" + argName + "].", new Throwable("STACK TRACE"));
        }
        return found;
    }
    
    protected PendedCreditAuthorizationStatus(String argName) {
        super(PendedCreditAuthorizationStatus.class, argName);
        if (values_ == null) {
            values_ = new HashMap<>();
        }
        // A second instance with the same code replaces the earlier entry.
        values_.put(getCode(), this);
    }
}
