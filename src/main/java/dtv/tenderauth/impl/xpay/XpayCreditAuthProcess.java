/*
 * Handles Xpay authorization for credit and debit tenders. It defines which requests this process
 * accepts and hides the account number and expiration date by default. Manual (voice)
 * authorizations are stored in the store-and-forward queue as encoded payloads keyed by line item,
 * rebuilt as capture requests. After an online authorization, each non-empty field of the Xpay
 * credit response is copied onto the line item, either through typed setters or as named string
 * properties, before the base class completes the update.
 */
package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Xpay tender auth process for credit and debit line items.
 */
public class XpayCreditAuthProcess
    extends AbstractXpayTenderAuthProcess {

    private static final Logger logger_ = LogManager.getLogger(XpayCreditAuthProcess.class);

    /**
     * Rewrites the line number inside an already encoded pending SAF payload so that it matches
     * this line item, then queues it under the line item's serializable id. An IOException is
     * logged and rethrown unchecked, so the caller cannot ignore a failed store.
     */
    public void addManualAuthForForwarding(IAuthorizableLineItem argLineItem,
                                           byte[] argBytes) {
        try {
            byte[] updatesBytes = XpaySafPayloadHelper.updateLineNumberOnPendingSAF(argLineItem,
                                                                                    argBytes);

            getSafQueue().store(new XmlSerializableByteArray(makeSerializableId(argLineItem),
                                                             updatesBytes));
        }
        catch(IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deprecated and does nothing; the value is ignored.
     */
    @Deprecated
    public void setClientSession(Object argValue) {

    }

    @Override
    protected boolean getDefaultShowAccountNumber() {
        return false;
    }

    @Override
    protected boolean getDefaultShowExpirationDate() {
        return false;
    }

    /**
     * Accepts a request when its line item is a credit/debit tender line item, or when the request
     * is a silent forward or a close-batch request, whatever line item those carry. Every other
     * request is rejected.
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        if(argRequest.getLineItem() instanceof ICreditDebitTenderLineItem) {
            return true;
        }

        if(argRequest instanceof XpaySilentForwardRequest) {
            return true;
        }

        if(argRequest instanceof XpayCloseBatchAuthRequest) {
            return true;
        }

        return false;
    }

    /**
     * @see dtv.tenderauth.impl.xpay.AbstractXpayTenderAuthProcess#storeManualAuthForForwarding(dtv.tenderauth.ITenderAuthRequest)
     */
    @Override
    protected IAuthResponse storeManualAuthForForwarding(ITenderAuthRequest argRequest)
        throws IOException {
        // create a new forward request and store it in the SAF queue
        AuthRequestType safRequestType = getCaptureType(argRequest.getRequestType());
        // The capture type for the original request type is used to build a fresh request for the
        // same line item and tender usage code. The boolean passed to the factory is false.
        IAuthFactory fact = AuthFactory.getInstance();
        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        AbstractXpayAuthRequest safRequest =
            (AbstractXpayAuthRequest)fact.makeAuthRequest(safRequestType,
                                                          lineItem,
                                                          argRequest.getTenderUsageCode(),
                                                          false);
        // If the factory cannot make a request, nothing is queued and the method still returns
        // null.
        if(safRequest != null) {
            // Marked as a voice auth before conversion, so the stored request text reflects a
            // manual authorization.
            safRequest.setVoiceAuth(true);
            String sReq = (String)getRequestConverter().convertRequest(safRequest);

            // The payload bundles the tender, capture type, usage code and line item together with
            // the converted request text, so it can be forwarded later without rebuilding the
            // request.
            byte[] bytes =
                XpaySafPayloadHelper.encode(argRequest.getTender(),
                                            safRequestType,
                                            argRequest.getTenderUsageCode(),
                                            lineItem,
                                            sReq);

            String id = makeSerializableId(lineItem);
            getSafQueue().store(new XmlSerializableByteArray(id,
                                                             bytes));
        }

        // Always returns null. No response is produced at store time, because the authorization
        // only reaches the host when the queue forwards it.
        return null;

    }

    @Override
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest,
                                                    IAuthResponse argResponse,
                                                    IAuthorizableLineItem argLineItem) {

        // A null line item skips all copying, but the base class update still runs. The response
        // is cast, so it must be an XpayCreditAuthResponse.
        if(argLineItem != null) {
            XpayCreditAuthResponse response = (XpayCreditAuthResponse)argResponse;

            argLineItem.setDateProperty("LocalDateTime",
                                        response.getLocalDateTime());

            String cardLevelIndicator = response.getCardLevelIndicator();
            // Each field is copied only when non-empty, so a blank response value never overwrites
            // what the line item already holds.
            if(!StringUtils.isEmpty(cardLevelIndicator)) {
                // The card level indicator goes through the typed setter on credit/debit lines and
                // is stored as a string property on other line items.
                if(argLineItem instanceof ICreditDebitTenderLineItem) {
                    ((ICreditDebitTenderLineItem)argLineItem).setCardLevelIndicator(cardLevelIndicator);
                }
                else {
                    argLineItem.setStringProperty("CardLevelIndicator",
                                                  cardLevelIndicator);
                }
            }

            if(!StringUtils.isEmpty(response.getActionCodeString())) {
                argLineItem.setStringProperty("ActionCode",
                                              response.getActionCodeString());
            }
            if(!StringUtils.isEmpty(response.getApprovalFlag())) {
                argLineItem.setStringProperty("ApprovalFlag",
                                              response.getApprovalFlag());
            }
            if(!StringUtils.isEmpty(response.getAuthorizationSourceCode())) {
                argLineItem.setStringProperty("AuthorizationSourceCode",
                                              response.getAuthorizationSourceCode());
            }
            if(!StringUtils.isEmpty(response.getAuthResponseSequenceNumber())) {
                argLineItem.setStringProperty("ResponseSequenceNumber",
                                              response.getAuthResponseSequenceNumber());
            }

            if(!StringUtils.isEmpty(response.getAVSResultCode())) {
                argLineItem.setStringProperty("AVSResultCode",
                                              response.getAVSResultCode());
            }
            if(!StringUtils.isEmpty(response.getErrorCode())) {
                argLineItem.setStringProperty("ErrorCode",
                                              response.getErrorCode());
            }
            if(!StringUtils.isEmpty(response.getErrorText())) {
                argLineItem.setStringProperty("ErrorText",
                                              response.getErrorText());
            }
            if(!StringUtils.isEmpty(response.getMarketDataId())) {
                argLineItem.setStringProperty("MarketDataID",
                                              response.getMarketDataId());
            }
            if(!StringUtils.isEmpty(response.getResponseText())) {
                argLineItem.setStringProperty("ResponseText",
                                              response.getResponseText());
            }
            if(!StringUtils.isEmpty(response.getReturnedACI())) {
                argLineItem.setStringProperty("ReturnedACI",
                                              response.getReturnedACI());
            }
            if(!StringUtils.isEmpty(response.getValidationCode())) {
                argLineItem.setStringProperty("ValidationCode",
                                              response.getValidationCode());
            }
            if(!StringUtils.isEmpty(response.getReservedSequenceNumber())) {
                argLineItem.setStringProperty("ReservedSequenceNumber",
                                              response.getReservedSequenceNumber());
            }
            // From here on, the line item must be a credit/debit tender line item, because this
            // cast is unconditional and would throw ClassCastException for any other type.
            ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)argLineItem;

            // These original date/time, STAN and transaction identifier values are stored through
            // typed setters rather than string properties.
            if(!StringUtils.isEmpty(response.getOrigLocalDateTime())) {
                creditLine.setOrigLocalDateTime(response.getOrigLocalDateTime());
            }
            if(!StringUtils.isEmpty(response.getOrigTransmissionDateTime())) {
                creditLine.setOrigTransmissionDateTime(response.getOrigTransmissionDateTime());
            }
            if(!StringUtils.isEmpty(response.getOrigSTAN())) {
                creditLine.setOrigSTAN(response.getOrigSTAN());
            }
            if(!StringUtils.isEmpty(response.getTransactionIdentifier())) {
                creditLine.setTransactionIdentifier(response.getTransactionIdentifier());
            }
            if(!StringUtils.isEmpty(response.getCVCErrorCode())) {
                creditLine.setCcvErrorCode(response.getCVCErrorCode());
            }
            if(!StringUtils.isEmpty(response.getPOSEntryModeChange())) {
                creditLine.setPosEntryModeChange(response.getPOSEntryModeChange());
            }
            if(!StringUtils.isEmpty(response.getPOSEntryMode())) {
                creditLine.setPosEntryMode(response.getPOSEntryMode());
            }
            if(!StringUtils.isEmpty(response.getProcessingCode())) {
                creditLine.setProcessingCode(response.getProcessingCode());
            }
            if(!StringUtils.isEmpty(response.getPOSAdditionalData())) {
                creditLine.setPosAdditionalData(response.getPOSAdditionalData());
            }
            if(!StringUtils.isEmpty(response.getNetworkResultIndicator())) {
                creditLine.setNetworkResultIndicator(response.getNetworkResultIndicator());
            }
            // A few response fields have no typed setter and are stored as named string
            // properties. The property names are used exactly as written here.
            if(!StringUtils.isEmpty(response.getDiscoverResponseCode())) {
                argLineItem.setStringProperty("DiscoverResponseCode",
                                              response.getDiscoverResponseCode());
            }
            if(!StringUtils.isEmpty(response.getTransactionQualifier())) {
                argLineItem.setStringProperty("TransactionQualifer",
                                              response.getTransactionQualifier());
            }
            if(!StringUtils.isEmpty(response.getSourceReasonCode())) {
                argLineItem.setStringProperty("SourceReasonCode",
                                              response.getSourceReasonCode());
            }
            if(!StringUtils.isEmpty(response.getMerchantCategoryCode())) {
                creditLine.setMerchantCategoryCode(response.getMerchantCategoryCode());
            }
        }
        // The base class always finishes the update and supplies the returned response.
        return super.updateLineItemForOnline(argRequest,
                                             argResponse,
                                             argLineItem);
    }
}
