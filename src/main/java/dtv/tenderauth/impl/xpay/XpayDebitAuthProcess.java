/*
 * Authorizes debit-card tender lines for Xpay. A request passes isValidRequest only when its line
 * is an ICreditDebitTenderLineItem whose tender ID is DEBIT_CARD. Manual authorization is refused
 * in every shown path: isManualAuthAllowed returns false, getManualAuthInfoFields throws, and
 * handleManual returns a failed response. After an online response, updateLineItemForOnline copies
 * the non-empty response fields onto the line item and then hands off to the superclass.
 * copyBankReferenceNumber also stores the response sequence number on the line.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.IAuthInfoField;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * This logic processes debit card authorization requests destined for the Xpay system.
 * 
 */
public class XpayDebitAuthProcess extends AbstractXpayTenderAuthProcess {

    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        // Returns false for every response, so a declined debit is never offered for manual
        // approval.
        return false;
    }

    @Override
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem, String argTenderId,
                                        TenderUsageCodeType argUsage, boolean argOffline) {
        // Returns false for every line, tender, usage and offline flag, so debit never counts as
        // within floor limits.
        return false;
    }

    @Override
    protected void copyBankReferenceNumber(IAuthorizableLineItem argLineItem, IAuthResponse argResponse) {
        super.copyBankReferenceNumber(argLineItem, argResponse);
        // The instanceof test also rejects a null response. Non-Xpay responses get only the
        // superclass handling.
        if (argLineItem != null && argResponse instanceof IXpayAuthResponse) {
            String sequenceNumber = ((IXpayAuthResponse)argResponse)
                    .getAuthResponseSequenceNumber();
            // A null or empty sequence number leaves any existing "sequenceNumber" property
            // unchanged.
            if (!StringUtils.isEmpty(sequenceNumber)) {
                argLineItem.setStringProperty("sequenceNumber", sequenceNumber);
            }
        }
    }

    @Override
    protected IAuthInfoField[] getManualAuthInfoFields(IAuthRequest argRequest) {
        // Throws rather than returning an empty array, so any caller that asks for manual fields
        // on debit fails at once.
        throw new UnsupportedOperationException("manual authorization of debit is not allowed.");
    }


    @Override
    protected IAuthResponse handleManual(ITenderAuthRequest argRequest) {
        // The request is passed both as the request and as the source of the message key, giving a
        // failed response rather than a manual prompt.
        return getFailedResponse(argRequest, argRequest, getMessageKeyManual(argRequest));
    }

    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        IAuthorizableLineItem line = argRequest.getLineItem();
        // instanceof is false for null, so a request with no line item is invalid.
        if (!(line instanceof ICreditDebitTenderLineItem)) {
            return false;
        }
        // The literal comes first, so a null tender ID compares as not equal instead of throwing.
        if (!"DEBIT_CARD".equals(((ICreditDebitTenderLineItem)line).getTender()
                .getTenderId())) {
            return false;
        }
        return true;
    }

    @Override
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest,
                                                    IAuthResponse argResponse,
                                                    IAuthorizableLineItem argLineItem) {
        if (argLineItem != null) {

            // Assumes the response is an XpayCreditAuthResponse. Any other type throws
            // ClassCastException before the line is touched.
            XpayCreditAuthResponse response = (XpayCreditAuthResponse)argResponse;
            // Copied with no empty check, so a null date from the response is written as well.
            argLineItem.setDateProperty("LocalDateTime", response.getLocalDateTime());

            String cardLevelIndicator = response.getCardLevelIndicator();
            if (!StringUtils.isEmpty(cardLevelIndicator)) {
                // Credit/debit lines get the typed setter. Any other authorizable line stores the
                // value as a generic string property.
                if (argLineItem instanceof ICreditDebitTenderLineItem) {
                    ((ICreditDebitTenderLineItem)argLineItem).setCardLevelIndicator(cardLevelIndicator);
                } else {
                    argLineItem.setStringProperty("CardLevelIndicator", cardLevelIndicator);
                }
            }
            // Each optional field is copied only when non-empty, so a blank response value never
            // overwrites a value already on the line.
            if (!StringUtils.isEmpty(response.getActionCodeString())) {
                argLineItem.setStringProperty("ActionCode", response.getActionCodeString());
            }
            if (!StringUtils.isEmpty(response.getApprovalFlag())) {
                argLineItem.setStringProperty("ApprovalFlag", response.getApprovalFlag());
            }
            if (!StringUtils.isEmpty(response.getAuthorizationSourceCode())) {
                argLineItem.setStringProperty("AuthorizationSourceCode", response.getAuthorizationSourceCode());
            }
            if (!StringUtils.isEmpty(response.getAuthResponseSequenceNumber())) {
                argLineItem.setStringProperty("ResponseSequenceNumber", response.getAuthResponseSequenceNumber());
            }
            if (!StringUtils.isEmpty(response.getAVSResultCode())) {
                argLineItem.setStringProperty("AVSResultCode", response.getAVSResultCode());
            }
            if (!StringUtils.isEmpty(response.getErrorCode())) {
                argLineItem.setStringProperty("ErrorCode", response.getErrorCode());
            }
            if (!StringUtils.isEmpty(response.getErrorText())) {
                argLineItem.setStringProperty("ErrorText", response.getErrorText());
            }
            if (!StringUtils.isEmpty(response.getMarketDataId())) {
                argLineItem.setStringProperty("MarketDataID", response.getMarketDataId());
            }
            if (!StringUtils.isEmpty(response.getResponseText())) {
                argLineItem.setStringProperty("ResponseText", response.getResponseText());
            }
            if (!StringUtils.isEmpty(response.getReturnedACI())) {
                argLineItem.setStringProperty("ReturnedACI", response.getReturnedACI());
            }
            if (!StringUtils.isEmpty(response.getValidationCode())) {
                argLineItem.setStringProperty("ValidationCode", response.getValidationCode());
            }
            if (!StringUtils.isEmpty(response.getReservedSequenceNumber())) {
                argLineItem.setStringProperty("ReservedSequenceNumber", response.getReservedSequenceNumber());
            }

            // The original-transaction fields and the merchant category code have typed setters
            // only on ICreditDebitTenderLineItem, so the line is cast here.
            ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)argLineItem;
            if (!StringUtils.isEmpty(response.getOrigLocalDateTime())) {
                creditLine.setOrigLocalDateTime(response.getOrigLocalDateTime());
            }
            if (!StringUtils.isEmpty(response.getOrigTransmissionDateTime())) {
                creditLine.setOrigTransmissionDateTime(response.getOrigTransmissionDateTime());
            }
            if (!StringUtils.isEmpty(response.getOrigSTAN())) {
                creditLine.setOrigSTAN(response.getOrigSTAN());
            }
            if (!StringUtils.isEmpty(response.getMerchantCategoryCode())) {
                creditLine.setMerchantCategoryCode(response.getMerchantCategoryCode());
            }
        }

        // The superclass update runs after these copies, with the same arguments, and its response
        // is the one returned.
        return super.updateLineItemForOnline(argRequest, argResponse, argLineItem);
    }
}
