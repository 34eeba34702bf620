/*
 * Builds and routes Xpay authorization requests and responses on top of the threaded auth process.
 * It makes store-and-forward (SAF) requests through the auth factory, turns them into strings with
 * the request converter, and, for floor-limit cases, packs them into a byte payload stored on the
 * SAF queue. It handles online responses by copying response data onto the line item, picking a
 * message, and choosing failed actions by action code. Any automatic failed action re-enters
 * handleOnline, handleOffline or a repoll, and each records the failed response on the request
 * first.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IRepollableRequest;
import dtv.tenderauth.ISafQueueProcessor;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.config.AuthFailedActionTypesConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractThreadedAuthProcess;
import dtv.tenderauth.impl.event.RepollResponse;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An abstract base class providing a common set of features shared by Xpay auth
 * process implementations.
 * 
 */
public abstract class AbstractXpayAuthProcess extends AbstractThreadedAuthProcess {

    /**
     * Returns null when the factory builds no request; otherwise the request is marked as a voice
     * authorization and converted, and the converter's result is expected to be a String.
     */
    public String getSafVoidRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem, TenderUsageCodeType argTenderUsageCode) {
        IAuthFactory fact = AuthFactory.getInstance();

        AbstractXpayAuthRequest safRequest = (AbstractXpayAuthRequest) fact.makeAuthRequest(argType, argLineItem, argTenderUsageCode, false);

        if (safRequest != null) {
            safRequest.setVoiceAuth(true);

            return (String) getRequestConverter().convertRequest(safRequest);
        }

        return null;
    }

    @Override
    protected void getAuthFailedActions(IAuthResponse response) {
        // The response must be an IXpayAuthResponse; its action code picks the failed-action
        // config, which supplies both the available actions and the data action group.
        int actionCode = ((IXpayAuthResponse) response).getActionCode();
        AuthFailedActionTypesConfig c = getAuthFailedActionTypesConfig(actionCode);
        AuthFailedActionType[] availableActions = getAuthFailedActionTypes(c, response);

        response.setAvailableActions(availableActions);
        response.setDataActionGroup(c.getDataActionGroupKey());
    }

    @Override
    protected String getUnknownResponseMessageId() {
        return "ACTION_CODE_OTHER";
    }

    @Override
    protected IAuthResponse handleFloorLimitMet(ITenderAuthRequest argRequest, boolean argOffline) {
        // The response from the superclass is returned unchanged; the rest of this method only
        // queues a capture for later forwarding.
        IAuthResponse response = super.handleFloorLimitMet(argRequest, argOffline);
        // The queued request uses the capture type derived from the original request type, not the
        // original type.
        AuthRequestType safRequestType = getCaptureType(argRequest.getRequestType());
        IAuthFactory fact = AuthFactory.getInstance();
        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        AbstractXpayAuthRequest safRequest = (AbstractXpayAuthRequest) fact.makeAuthRequest(safRequestType, lineItem, argRequest.getTenderUsageCode(), false);

        if (safRequest != null) {
            safRequest.setFloorLimit(true);

            String sReq = (String) getRequestConverter().convertRequest(safRequest);
            // Tender, type, usage code, line item and the converted request string are packed into
            // one payload and stored under an id made from the line item.
            byte[] bytes = XpaySafPayloadHelper.encode(argRequest.getTender(), safRequestType, argRequest.getTenderUsageCode(), lineItem, sReq);
            String id = makeSerializableId(lineItem);
            XmlSerializableByteArray element = new XmlSerializableByteArray(id, bytes);

            try {
                getSafQueue().store(element);
            } catch (IOException ex) {
                // A failed store becomes an unchecked exception, so the floor-limit response is
                // not returned in that case.
                throw new RuntimeException(ex);
            }
        }

        return response;
    }

    @Override
    protected IAuthResponse handlePending(ISuspendableAuthRequest argRequest) {
        // A pending result yields a repoll response tied to this process instead of a final
        // answer.
        return new RepollResponse(this, argRequest);
    }

    @Override
    protected ISafQueueProcessor makeSafQueueProcessor() {
        return new XpaySafProcessor();
    }

    @Override
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest, IAuthResponse argResponse, IAuthorizableLineItem argLineItem) {
        IXpayAuthResponse response = (IXpayAuthResponse) argResponse;

        // With no line item, nothing is copied, but the message and failed-action handling below
        // still run.
        if (argLineItem != null) {
            if (response.isSuccess()) {
                argLineItem.setAuthorizationCode(response.getAuthorizationCode());
                // The authorization code and amount are copied only on success; adjudication code,
                // trace number, reference data, bank reference and token are copied for every
                // response.
                updateLineAmount(argRequest, argResponse, argLineItem);
            }

            argLineItem.setAdjudicationCode(response.getResponseCode());
            argLineItem.setTraceNumber(response.getTraceNumber());
            argLineItem.setTransactionReferenceData(response.getTransactionReferenceData());
            copyBankReferenceNumber(argLineItem, response);
            copyTokenInformation(argLineItem, argResponse);
        }

        int actionCode = response.getActionCode();

        if (actionCode == IXpayAuthResponse.SUCCESS) {
            setApprovedMessage(argResponse);
        } else {
            // The request's own keys come first and "ACTION_CODE_OTHER" last as the fallback; for
            // an AbstractXpayAuthRequest with action code 5 the list is ["ACTION_CODE_5",
            // "ACTION_CODE_OTHER"].
            List<String> ids = new ArrayList<>();
            ids.addAll(Arrays.asList(argRequest.getMessageKeys(response)));
            ids.add(getUnknownResponseMessageId());
            response.setMessage(getMessage(response, ids));

            getAuthFailedActions(argResponse);

            List<AuthFailedActionType> types = Arrays.asList(response.getAvailableActions());

            // Automatic actions are checked in a fixed order (next host, then offline, then
            // repoll), and only the first match is acted on.
            if (types.contains(AuthFailedActionType.AUTO_NEXT_HOST)) {
                argRequest.addResponse(response, false);
                // The retry count is raised before going online again, so the next handleOnline
                // call sees this as another attempt.
                argRequest.setRetryCount(argRequest.getRetryCount() + 1);

                return handleOnline(argRequest);
            }

            if (types.contains(AuthFailedActionType.AUTO_REPROCESS_OFFLINE)) {
                argRequest.addResponse(response, false);

                return handleOffline(argRequest);
            }

            // Repoll applies only to requests that implement IRepollableRequest; other requests
            // fall through and get the failed response back.
            if (types.contains(AuthFailedActionType.AUTO_REPOLL) && (argRequest instanceof IRepollableRequest)) {
                argRequest.addResponse(response, false);
                return ((IRepollableRequest) argRequest).getRepollResponse(response.getAuthProcess(), response);
            }
        }

        return response;
    }
}
