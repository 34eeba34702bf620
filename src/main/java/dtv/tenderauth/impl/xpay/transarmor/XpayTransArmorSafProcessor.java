package dtv.tenderauth.impl.xpay.transarmor;

import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.xpay.AbstractXpayAuthRequest;
import dtv.tenderauth.impl.xpay.XpayCreditAuthResponse;
import dtv.tenderauth.impl.xpay.XpaySafPayloadHelper;
import dtv.tenderauth.impl.xpay.XpaySafProcessor;
import dtv.tenderauth.impl.xpay.XpaySilentForwardRequest;
import dtv.util.StringUtils;
import dtv.util.sequence.SequenceFactory;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Processor for stored XPay requests on the SAF queue that support token based methods (such as TransArmor)
 *
 */
public class XpayTransArmorSafProcessor extends XpaySafProcessor {
    private static final Logger logger_ = LogManager.getLogger(XpayTransArmorSafProcessor.class);

    /** @param argProcess the parent authorization process */
    public XpayTransArmorSafProcessor(IAuthProcess argProcess) {
        super(argProcess);
    }

    /**
     * Maps a request type to its corresponding capture request type.
     *
     * @param argType the request type
     * @return the capture request type
     */
    protected AuthRequestType getCaptureType(AuthRequestType argType) {
        if (argType == AuthRequestType.TENDER) {
            return AuthRequestType.CAPTURE_TENDER;
        }

        if (argType == AuthRequestType.REFUND_TENDER) {
            return AuthRequestType.CAPTURE_REFUND_TENDER;
        }

        if (argType == AuthRequestType.VOID_REFUND_TENDER) {
            return AuthRequestType.CAPTURE_VOID_REFUND_TENDER;
        }

        if (argType != AuthRequestType.VOID_TENDER) {
            logger_.warn("unexpected type: " + argType);
        }

        return AuthRequestType.CAPTURE_VOID_TENDER;
    }

    /**
     * Builds a unique id for storing a request of the given line item.
     *
     * @param argItem the line item
     * @return the serializable id
     */
    protected final String makeSerializableId(IAuthorizableLineItem argItem) {
        StringBuilder sb = new StringBuilder(SequenceFactory.getNextStringValue("SAF", new Object[]{argItem.getObjectIdAsString()}));
        // SerializedXMLQueue does not allow : in the file name. Replacing it with underscore.
        StringUtils.replaceAll(sb, "::", "_");
        return sb.toString();
    }


    /**
     * Used by subclasses to process a stored manual authorization request.
     *
     * @param argRequest the XpayCreditAuthRequest containing the request which resulted in a
     *            manually entered authorization
     * @param argResponse the XpayCreditAuthResponse which contains the authorization information
     *            that was entered manually
     * @param argIsTokenizationEnabled indicates whether this store tokenize PAN data.
     * @throws Exception - if unable to update the line item.
     */
    @Override
    protected void updateLineForManual(IAuthRequest argRequest, IAuthResponse argResponse, Boolean argIsTokenizationEnabled)
            throws Exception {
        IAuthorizableLineItem tenderLine = argRequest.getLineItem();
        if (tenderLine == null || argResponse == null) {
            return;
        }
        // Check if the request type is TOKEN_REQUEST.
        if (AuthRequestType.TOKEN_REQUEST == argRequest.getRequestType()) {
            if (tenderLine instanceof ICreditDebitTenderLineItem && (argRequest instanceof ITenderAuthRequest)) {
                ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem)tenderLine;

                lineItem.setAuthorizationToken(argResponse.getAuthorizationToken());
                // Add the forward request to the pending SAF queue.

                // Get the actual request type from the silent forward request
                AuthRequestType safRequestType = ((XpaySilentForwardRequest) argRequest).getActualRequestType();

                AbstractXpayAuthRequest safRequest = (AbstractXpayAuthRequest) AuthFactory.getInstance()
                        .makeAuthRequest(safRequestType, lineItem, ((ITenderAuthRequest) argRequest).getTenderUsageCode(), false);

                if (safRequest != null) {
                    safRequest.setVoiceAuth(true);
                    // Convert the request by invoking convertAuthRequest on the auth process reflectively.
                    Method method = this.getAuthProcess().getClass().getDeclaredMethod("convertAuthRequest", IAuthRequest.class);
                    method.setAccessible(true);
                    String req = (String)method.invoke(this.getAuthProcess(), safRequest);
                    // Encoding request to be stored for SAF
                    byte[] bytes = XpaySafPayloadHelper.encode(safRequest.getTender(), safRequestType, safRequest.getTenderUsageCode(), lineItem,
                            req, safRequestType);
                    String id = makeSerializableId(lineItem);
                    // Adding the forward request to the internal SAF queue
                    getAuthProcess().getPendingSafQueue().store(new XmlSerializableByteArray(id, bytes), ".saftmp");
                } else if (argResponse instanceof XpayCreditAuthResponse) {
                    updateCreditDebitTenderLine((XpayCreditAuthResponse)argResponse, tenderLine);
                }
            }
        } else if (argResponse instanceof XpayCreditAuthResponse) {
            updateCreditDebitTenderLine((XpayCreditAuthResponse)argResponse, tenderLine);
        }
    }
}
