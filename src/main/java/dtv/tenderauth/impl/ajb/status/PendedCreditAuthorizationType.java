package dtv.tenderauth.impl.ajb.status;

import dtv.pos.iframework.type.AbstractCodeEnum;

/**
 * What a pended credit authorization waits for; kept as the authorization type of its
 * {@link dtv.xst.dao.cat.ICustomerAccountAuthorization}.
 */
public class PendedCreditAuthorizationType
    extends AbstractCodeEnum<PendedCreditAuthorizationType> {

    /** A private credit application, or authorization, that the host has not decided yet. */
    public static final PendedCreditAuthorizationType APPLICATION = new PendedCreditAuthorizationType("APPLICATION");

    /**
     * @param argName a name, may be null
     * @return the type of that name, or null
     */
    public static PendedCreditAuthorizationType forName(String argName) {
        return getInstance(PendedCreditAuthorizationType.class, argName);
    }

    protected PendedCreditAuthorizationType(String argName) {
        super(PendedCreditAuthorizationType.class, argName);
    }
}
