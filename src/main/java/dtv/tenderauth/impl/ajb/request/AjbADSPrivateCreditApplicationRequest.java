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
        setField(13, argModel.getFirstName());
        setField(14, argModel.getMiddleName());
        setField(15, argModel.getLastName());
        setField(17, argModel.getSocialSecurityNumber());
        setField(20, argModel.getHomePhoneNumber());
        setField(21, argModel.getWorkPhoneNumber());
        setField(26, getInsurancePlanCode(argModel));
        String addrline = argModel.getAddress1();
        addrline = addrline.trim();
        // a leading house number (up to 6 digits) goes into its own field
        Pattern p = Pattern.compile("([0-9]{1,6})(.*)");
        Matcher m = p.matcher(addrline);
        if (m.matches() && (m.groupCount() > 1)) {
            setField(19, m.group(1));
        }
        setField(32, addrline);
        if (argModel.getMovedPast6Months()) { // customer has moved in the last 6 months
            // use previous address and zip
            setField(33, argModel.getPreviousaddress1() + " " + argModel.getPreviouszip());
        } else {
            // use provided address 2 line
            setField(33, argModel.getAddress2());
        }
        setField(35, argModel.getCity());
        setField(36, argModel.getState());
        setField(37, getIdTypeCode(argModel.getPrimaryIdType()));
        setField(38, argModel.getPrimaryIdState());
        setField(39, argModel.getPrimaryIdNumber());
        setField(16, argModel.getCreditCard1());
        setField(50, argModel.getAccountType());
        setField(51, argModel.getJointFirstName());
        setField(53, argModel.getJointLastName());
        String operatorID = "0";
        try {
            operatorID = argModel.getLineItem().getParentTransaction().getOperatorParty().getEmployeeId();
            if (operatorID.length() > 6) {
                operatorID = operatorID.substring(0, 6);
            }
        } catch (Exception e) {
            // operator id stays "0" when it cannot be determined
        }
        setField(23, operatorID);
        setField(22, getUnscaledAmountString(argModel.getChargeAmount()));
        setField(46, clientOrderId_);
        setField(18, (argModel.getPostalCode()));
        copyBirthDate();
    }

    /**
     * Get the correct response for an ADS private credit application.
     */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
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
