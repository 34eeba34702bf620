package dtv.tenderauth.impl.ajb.process;

import dtv.tenderauth.ITenderAuthRequest;
import dtv.util.CalendarField;
import dtv.util.DateUtils;
import dtv.util.StringUtils;
import dtv.util.config.BooleanConfig;
import dtv.util.config.IConfigObject;
import dtv.util.config.ParameterConfig;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.IIdentityVerification;

import java.util.List;

/**
 * Ajb Check Authorization Process
 * <p>
 * This class provides methods needed for authorizing check trasactions using AJB.
 * 
 */
public class AjbCheckAuthProcess extends AbstractAjbAuthProcess {

    /**
     * Returns the last digit from the specified string or zero if not found.
     */
    private static int lastDigit(String argData) {
        if (StringUtils.isEmpty(argData)) {
            return 0;
        }
        char lastChar = argData.charAt(argData.length() - 1);
        if (Character.isDigit(lastChar)) {
            return Integer.parseInt("" + lastChar);
        }
        return 0;
    }

    private boolean disableAuthNumberValidation_ = false;
    private boolean disableTimeZoneWorkAround_ = false;

    /**
     * {@inheritDoc}
     * <p>
     * Allows the following parameter settings within this process.
     * 
     * <pre>{@code
     * <!-- disable auth number validation -->
     *  <ParameterConfig name="disableAuthNumberValidation">
     *     <BooleanConfig>false | true</BooleanConfig>
     *  </ParameterConfig>
     *  <!-- disable check digit manual auth code workaround. -->
     *  <ParameterConfig name="disableTimeZoneWorkAround">
     *     <BooleanConfig>true|false</BooleanConfig>
     *  </ParameterConfig>
     * }</pre>
     * <p>
     * Implementation Note: this adds the ability to disable the time zone check digit validation.
     */
    @Override
    public void setParameter(ParameterConfig argConfig) {
        String name = argConfig.getName();
        IConfigObject value = argConfig.getValue();

        if ((value instanceof BooleanConfig) && "disableAuthNumberValidation".equalsIgnoreCase(name)) {
            disableAuthNumberValidation_ = ((BooleanConfig) value).getBoolean();
        }
        else if ((value instanceof BooleanConfig) && "disableTimeZoneWorkAround".equalsIgnoreCase(name)) {
            disableTimeZoneWorkAround_ = ((BooleanConfig) value).getBoolean();
        }

        super.setParameter(argConfig);
    }

    /**
     * Only accept if tender line item implements interface.
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return argRequest.getLineItem() instanceof ICheckTenderLineItem;
    }

    /**
     * Check for valid check auth number.
     */
    @Override
    protected boolean validAuthNumber(ITenderAuthRequest argRequest, Object argValue) {

        if (!super.validAuthNumber(argRequest, argValue)) {
            return false;
        }

        if (disableAuthNumberValidation_) {
            return true;
        }

        String authCode = argValue.toString();

        ICheckTenderLineItem checkLine = (ICheckTenderLineItem) argRequest.getLineItem();

        // Get the ID number of the first ID.
        List<? extends IIdentityVerification> idList = checkLine.getIdentityVerifications();
        if (idList.isEmpty()) {
            authLog_.warn("NO ID FOUND!!");
            return false;
        }
        IIdentityVerification id = idList.get(0);
        String idNumber = id.getIdNumber();

        // Julian date
        int julianDay = DateUtils.getDayOfYear(checkLine.getBeginDateTimestamp());

        // Amount
        int dollarAmt = checkLine.getAmount().intValue();

        // Last digit of the ID number.
        int lastIdDigit = lastDigit(idNumber);

        // Create the 4 digit auth number that is exptected.
        int validAuthCode = 8000 + (julianDay + dollarAmt + lastIdDigit) % 1000;

        if (String.valueOf(validAuthCode).equals(authCode)) {
            return true;
        }

        StringBuffer message = new StringBuffer();
        message.append("invalid manual auth::entered='").append(authCode);
        message.append("',day='").append(julianDay).append("',amt='");
        message.append(dollarAmt).append("',dig='").append(lastIdDigit);
        message.append("',expected='").append(validAuthCode).append("'");

        // Unless the time zone workaround is disabled, also accept the auth number computed for
        // the following day.
        if (!disableTimeZoneWorkAround_) {
            julianDay = DateUtils.getDayOfYear(DateUtils.dateAdd(CalendarField.DAY, 1, checkLine.getBeginDateTimestamp()));

            validAuthCode = 8000 + (julianDay + dollarAmt + lastIdDigit) % 1000;

            if (String.valueOf(validAuthCode).equals(authCode)) {
                return true;
            }

            message.append(",day2='").append(julianDay).append("',expected2='");
            message.append(validAuthCode).append("'");
        }

        authLog_.warn(message);

        return false;
    }

}
