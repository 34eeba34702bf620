package dtv.tenderauth.impl.ajb.request;

import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbADSPrivateCreditApplicationManualAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbADSPrivateCreditApplicationResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationDuplicateResponse;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Private credit application request for ADS.
 *
 */
public class AjbADSPrivateCreditApplicationRequest
    extends AjbPrivateCreditApplicationRequest {
    /**
     * Constructor taking the request objects.
     *
     * @param argType the request type.
     * @param argObjects array of objects, which must contain the
     *        {@link dtv.pos.customer.credit.model.PrivateCreditApplicationModel
     *        PrivateCreditApplicationModel} as the first element.
     */
    public AjbADSPrivateCreditApplicationRequest(AuthRequestType argType, Object[] argObjects) {
        // The first element must be a PrivateCreditApplicationModel. An empty array or an element
        // of another type fails here with a runtime exception.
        this((PrivateCreditApplicationModel) argObjects[0], argType);
    }

    /**
     * Constructor for private credit application request.
     *
     * @param argModel an instance of {@link dtv.pos.customer.credit.model.PrivateCreditApplicationModel
     *        PrivateCreditApplicationModel} which should contain the original request data as well as
     *        the user's response for authorization.
     * @param argType request type.
     */
    protected AjbADSPrivateCreditApplicationRequest(PrivateCreditApplicationModel argModel,
        AuthRequestType argType) {
        super(argModel, argType);
        setField(FIRST_NAME, argModel.getFirstName());
        setField(MIDDLE_INITIAL, argModel.getMiddleName());
        setField(LAST_NAME, argModel.getLastName());
        setField(SSN, argModel.getSocialSecurityNumber());
        setField(HOME_PHONE, argModel.getHomePhoneNumber());
        setField(WORK_PHONE, argModel.getWorkPhoneNumber());
        setField(INSURANCE, getInsurancePlanCode(argModel));
        String addrline = argModel.getAddress1();
        addrline = addrline.trim();
        // a leading house number (up to 6 digits) goes into its own field
        Pattern p = Pattern.compile("([0-9]{1,6})(.*)");
        Matcher m = p.matcher(addrline);
        // matches() needs the whole line to fit, which (.*) always allows once a digit leads. At
        // most six digits are taken, so "1234567 Elm" gives "123456". ADDRESS1 below still sends
        // the full trimmed line.
        if (m.matches() && (m.groupCount() > 1)) {
            setField(HOUSE_NUM_ADDRESS, m.group(1));
        }
        setField(ADDRESS1, addrline);
        if (argModel.getMovedPast6Months()) { // customer has moved in the last 6 months
            // use previous address and zip
            setField(ADDRESS2, argModel.getPreviousaddress1() + " " + argModel.getPreviouszip());
        } else {
            // use provided address 2 line
            setField(ADDRESS2, argModel.getAddress2());
        }
        setField(CITY, argModel.getCity());
        setField(STATE, argModel.getState());
        setField(ID_TYPE, getIdTypeCode(argModel.getPrimaryIdType()));
        setField(ISSUING_STATE, argModel.getPrimaryIdState());
        setField(ID_NUMBER, argModel.getPrimaryIdNumber());
        setField(MAJOR_CREDIT_NUMBER, argModel.getCreditCard1());
        setField(ACCOUNT_TYPE, argModel.getAccountType());
        setField(JOINT_APPL_FIRST_NAME, argModel.getJointFirstName());
        setField(JOINT_APPL_LAST_NAME, argModel.getJointLastName());
        String operatorID = "0";
        try {
            // If the line item, transaction or operator party is missing, the exception is
            // swallowed and "0" is sent. Ids longer than six characters are cut to the first six,
            // e.g. "12345678" becomes "123456".
            operatorID = argModel.getLineItem().getParentTransaction().getOperatorParty().getEmployeeId();
            if (operatorID.length() > 6) {
                operatorID = operatorID.substring(0, 6);
            }
        } catch (Exception e) {
            // operator id stays "0" when it cannot be determined
        }
        setField(OPERATOR_EMP_ID, operatorID);
        setField(SALE_AMOUNT, getUnscaledAmountString(argModel.getChargeAmount()));
        setField(CLIENT_ORDER_ID, clientOrderId_);
        setField(POSTAL_CODE, (argModel.getPostalCode()));
        copyBirthDate();
    }

    /**
     * Get the correct response for an ADS private credit application.
     */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        // Duplicate-account replies get their own response type; all other replies use the ADS
        // response.
        if (isDuplicateAccount(argFields)) {
            return new AjbPrivateCreditApplicationDuplicateResponse(this, argFields, argAuthCode);
        } else {
            return new AjbADSPrivateCreditApplicationResponse(this, argFields, argAuthCode);
        }
    }

    @Override
    public IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
                                                         String argAuthorizationCode, String argAdjudicationCode) {
        return new AjbADSPrivateCreditApplicationManualAuthResponse(this, argAmount, argAuthorizationCode,
                                                                    argAdjudicationCode);
    }
}
