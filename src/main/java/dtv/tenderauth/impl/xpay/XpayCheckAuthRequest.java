package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.IIdentityVerification;

import java.util.Date;
import java.util.List;

/**
 * Represents an XPAY check authorization tender authorization request.
 *
 */
public class XpayCheckAuthRequest extends AbstractXpayAuthRequest {

    private static IIdentityVerification getDriverLicenseIdentityVerification(ICheckTenderLineItem argCheckLine) {
        List<IIdentityVerification> verifications = argCheckLine.getIdentityVerifications();
        return (verifications == null || verifications.isEmpty())
               ? null
               : verifications.get(0);
    }

    /**
     * Construct an authorization request that can be used by the tender line to
     * obtain an authorization for method of payment.
     *
     * @param argType
     *            the type of authorization request to be made
     * @param argTenderLine
     *            the tender line
     * @param argTenderUsageCode
     *            the way the tender is being used
     */
    public XpayCheckAuthRequest(AuthRequestType argType,
                                IAuthorizableLineItem argTenderLine,
                                TenderUsageCodeType argTenderUsageCode) {
        super(argType, argTenderLine, argTenderUsageCode);

        ICheckTenderLineItem checkLine = (ICheckTenderLineItem)argTenderLine;
        IIdentityVerification dl = getDriverLicenseIdentityVerification(checkLine);
        boolean hasDL = (dl != null);

        setCardSwipedFlag(argTenderLine);

        if (hasDL) {
            setRequestField("driversLicenseNumber", dl.getIdNumber());
            setRequestField("driversLicenseState", dl.getIssuingAuthority());
        }

        Date dob = checkLine.getCustomerBirthDate();
        if (dob != null) {
            setRequestField("dateOfBirth", dateFormat_.format(dob));
        }

        // Set the MICR/check data fields
        setRequestField("MICRData", checkLine.getMicrData());
        setRequestField("ABANumber", checkLine.getBankId());
        setRequestField("checkAccountNumber", checkLine.getCheckAccountNumber());
        setRequestField("checkNumber", checkLine.getCheckSequenceNumber());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(String argName, Object argValue) {
        if ("MICRFormat".equals(argName) && argValue instanceof String) {
            if ("TAC".equals(argValue) && getRequestField("checkNumber") != null) {
                setRequestField("MICRData",
                                "T"
                        + getRequestField("ABANumber")
                        + "A"
                        + getRequestField("checkAccountNumber")
                        + "C"
                        + getRequestField("checkNumber"));
            } else if (!"RAW".equals(argValue)) {
                super.setParameter(argName, argValue);
            }
            // Else do nothing, as RAW should already have been set above
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * Tests to see if data exists for swipe.
     * 
     * {@inheritDoc}.
     */
    @Override
    protected boolean doesSwipeDataExist() {
        ICheckTenderLineItem ckLine = (ICheckTenderLineItem)getLineItem();
        if (StringUtils.isEmpty(ckLine.getMicrData())) {
            return false;
        }
        return true;
    }
}
