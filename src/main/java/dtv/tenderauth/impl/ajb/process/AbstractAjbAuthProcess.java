/*
 * Adapts the threaded authorization process to AJB responses, which carry an integer action code.
 * For an online response, updateLineItemForOnline writes the authorization code and amount to the
 * line item only on approval, and records the response code and bank reference number whatever the
 * outcome. For any other action code it builds the message and the failed-action choices from the
 * action-code configuration. Those choices can route the request again automatically: to the next
 * host, to offline processing, or to repolling a pending suspendable request. Cancelling a pending
 * suspendable request marks it as suspending and aborts communication instead of cancelling it.
 */
package dtv.tenderauth.impl.ajb.process;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.config.AuthFailedActionTypesConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractThreadedAuthProcess;
import dtv.tenderauth.impl.ajb.IAjbAuthResponse;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.ajb.response.AjbSuspendingResponse;
import dtv.util.ObjectUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is abstract super class for AJB authorizations.
 * 
 */
public abstract class AbstractAjbAuthProcess extends AbstractThreadedAuthProcess {
    private static final Logger logger_ = LogManager.getLogger(AbstractAjbAuthProcess.class);

    /**
     * {@inheritDoc}
     * <p>
     * Attempt to suspend if the specified request supports <code>ISuspendableAuthRequest</code>
     * interface.
     */
    @Override
    public void cancelRequest(IAuthRequest argRequest) {
        // Requests that cannot be suspended fall back to the inherited cancel.
        if (!(argRequest instanceof ISuspendableAuthRequest)) {
            super.cancelRequest(argRequest);
            return;
        }

        ISuspendableAuthRequest request = (ISuspendableAuthRequest) argRequest;
        // Only a request still waiting on the host is suspended; a request that is no longer
        // pending is cancelled normally.
        if (request.isPending()) {
            request.setSuspending(true);

            // Stop the pending communication so the request can be suspended.
            super.getAuthCommunicator().abortCommunications();
        }
        else {
            super.cancelRequest(argRequest);
        }
    }

    /**
     * Returns true if manual authorization is allowed.
     */
    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        // Responses of other types, and AJB responses with any other action code, defer to the
        // inherited rule.
        if (argResponse instanceof IAjbAuthResponse) {
            // Action code 1 never allows manual authorization.
            if (((IAjbAuthResponse) argResponse).getActionCode() == IAjbResponse.AC_DECLINED) {
                return false;
            }
        }
        return super.isManualAuthAllowed(argResponse);
    }

    @Override
    protected void getAuthFailedActions(IAuthResponse response) {
        // The cast is unconditional, so any response passed here must implement IAjbResponse or a
        // ClassCastException follows; the action code selects the configured action set, whose
        // data action group key is also stored on the response.
        int actionCode = ((IAjbResponse) response).getActionCode();
        AuthFailedActionTypesConfig actionConfig = getAuthFailedActionTypesConfig(actionCode);
        AuthFailedActionType[] availableActions = getAuthFailedActionTypes(actionConfig, response);
        response.setAvailableActions(availableActions);
        response.setDataActionGroup(actionConfig.getDataActionGroupKey());
    }

    @Override
    protected String getUnknownResponseMessageId() {
        // Used as the last message key when a non-approved response is described.
        return "ACTION_CODE_OTHER";
    }

    @Override
    protected boolean isVoid(ITenderAuthRequest argRequest) {
        return argRequest.getTenderUsageCode() == TenderUsageCodeType.VOID;
    }

    @Override
    protected IAuthResponse makeSuspendingResponse(ISuspendableAuthRequest argRequest) {
        return new AjbSuspendingResponse(this, argRequest);
    }

    @Override
    protected boolean supportsSuspending() {
        // Enables the suspend path used by cancelRequest and makeSuspendingResponse.
        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override in order to support the automatic next host, offline reprocessing and repoll
     * actions for declined responses.
     */
    @Override
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest, IAuthResponse argResponse,
            IAuthorizableLineItem argLineItem) {

        IAjbResponse response = (IAjbResponse) argResponse;

        int actionCode = response.getActionCode();

        // A null line item skips only the line updates; the message and failed actions below are
        // still set.
        if (argLineItem != null) {
            if (actionCode == IAjbResponse.AC_APPROVED) {
                argLineItem.setAuthorizationCode(response.getAuthorizationCode());
                updateLineAmount(argRequest, argResponse, argLineItem);
            }
            argLineItem.setAdjudicationCode(response.getResponseCode());
            copyBankReferenceNumber(argLineItem, response);
        }

        if (actionCode == IAjbResponse.AC_APPROVED) {
            setApprovedMessage(argResponse);
        }
        else {
            // Keys from the request come first and the generic unknown-response id last, so the
            // generic message is the final candidate.
            List<String> ids = new ArrayList<String>();
            ids.addAll(Arrays.asList(argRequest.getMessageKeys(response)));
            ids.add(getUnknownResponseMessageId());
            response.setMessage(getMessage(response, ids));
            // Must run before getAvailableActions is read below, because this call is what fills
            // the available actions.
            getAuthFailedActions(response);
            List<AuthFailedActionType> types = Arrays.asList(response.getAvailableActions());
            // The order of checks sets priority: next host beats offline reprocessing, which beats
            // repoll. Each branch adds the declined response to the request with the false flag
            // before rerouting. Here the retry count is raised before handleOnline is entered
            // again, and that call can come back through this method.
            if (types.contains(AuthFailedActionType.AUTO_NEXT_HOST)) {
                argRequest.addResponse(response, false);
                argRequest.setRetryCount(argRequest.getRetryCount() + 1);
                return handleOnline(argRequest);
            }
            if (types.contains(AuthFailedActionType.AUTO_REPROCESS_OFFLINE)) {
                argRequest.addResponse(response, false);
                return handleOffline(argRequest);
            }
            if (types.contains(AuthFailedActionType.AUTO_REPOLL)) {
                if (argRequest instanceof ISuspendableAuthRequest) {
                    argRequest.addResponse(response, false);
                    return handlePending((ISuspendableAuthRequest) argRequest);
                }
                else {
                    // Without a suspendable request the repoll action cannot apply, so it is only
                    // logged and the declined response is returned.
                    logger_.warn(AuthFailedActionType.AUTO_REPOLL + " cannot be used because "
                            + ObjectUtils.getClassNameFromObject(argRequest) + " does not implement "
                            + ISuspendableAuthRequest.class.getName());
                }
            }
        }
        return response;
    }
}
