/*
 * Authorizes debit-card tenders online, with manual authorization turned off and floor limits
 * never met. handleOnline checks ceiling limits, sends the request and updates the line item from
 * the response. When the host answers with the line-issue action code and reversals are
 * configured, it sends a reversal and falls back to offline handling. If sending ends in a
 * timeout, an offline state, a user cancel or any runtime failure after the request was sent, a
 * reversal is tried first when configured. processReversal turns the request into a reversal,
 * tries it up to three times until approved, and always clears the reversal state afterwards.
 */
package dtv.tenderauth.impl.ajb.process;

import dtv.hardware.auth.UserCancelledException;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthInfoField;
import dtv.tenderauth.IAuthInputField;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.IAjbRequest;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.ParameterConfig;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * This process class provides logic to perform debit authorization.
 * 
 */
public class AjbDebitAuthProcess extends AbstractAjbAuthProcess {
    /**
     * Set only by the ReversalRequired parameter; false by default, so no reversal is ever sent
     * unless configured.
     */
    private boolean reversalRequired_ = false;
    /**
     * Upper bound on reversal send attempts in processReversal, counting the first one.
     */
    private final int MAX_REVERSAL_RETRY = 3;

    /**
     * {@inheritDoc}
     * <p>
     * Override to always return <code>false</code> since manual authorization is not allowed for
     * debit.
     */
    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        // Ignores the response, unlike the inherited check, which only refuses the declined action
        // code.
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Allow parameter to set reversal required flag.
     */
    @Override
    public void setParameter(ParameterConfig argConfig) {
        String name = argConfig.getName();
        IConfigObject value = argConfig.getValue();

        if ("ReversalRequired".equalsIgnoreCase(name)) {
            // The name is matched case-insensitively, and every parameter, this one included, is
            // still passed to the superclass.
            reversalRequired_ = ConfigUtils.toBoolean(value);
        }
        super.setParameter(argConfig);
    }

    /** {@inheritDoc}
     * <p>Debit floor amounts are not allowed. We should 
     * go online every time.
     */
    @Override
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem,
            String argTenderId,
            TenderUsageCodeType argUsage,
            boolean argOffline) {
        // Returning false means handleOnline never takes its floor-limit branch.
        return false;
    }

    protected void checkReversalOnException(IAjbRequest argRequest) {
        // A reversal is attempted only for a request already marked as sent. No bank reference
        // number is available on this path, so an empty one is passed.
        if ((argRequest.isSent()) && (reversalRequired_)) {
            processReversal(argRequest, "");
        }
    }

    /**
     * Throws exception since manual acceptance is not allowed for debit.
     */
    @Override
    protected IAuthInfoField[] getManualAuthInfoFields(IAuthRequest argRequest) {
        throw new UnsupportedOperationException("manual authorization of debit is not allowed.");
    }

    /**
     * Throws exception since manual acceptance is not allowed for debit.
     */
    @Override
    protected IAuthInputField[] getManualAuthInputFields(IAuthRequest argRequest) {
        throw new UnsupportedOperationException("manual authorization of debit is not allowed.");
    }

    /**
     * Throws exception since manual acceptance is not allowed for debit.
     */
    @Override
    protected Object getManualAuthNumber(IAuthInfo argManualAuthInfo) {
        throw new UnsupportedOperationException("manual authorization of debit is not allowed.");
    }

    /**
     * Return failed response since manual acceptance is not allowed for debit.
     */
    @Override
    protected IAuthResponse handleManual(ITenderAuthRequest argRequest) {
        // Manual requests get a failed response with the manual message key, rather than reaching
        // the manual helpers above that throw.
        return getFailedResponse(argRequest, argRequest, getMessageKeyManual(argRequest));
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override to always be requesting online. Include ceiling amount check.
     * 
     */
    @Override
    protected IAuthResponse handleOnline(ITenderAuthRequest argRequest) {
        // if any floor limits reach then handle floor limit met
        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        // With no tender, the limit checks are skipped and the request goes straight to the host.
        ITender tender = argRequest.getTender();
        if (tender != null) {
            IAuthResponse response = null;

            // Since areFloorLimitsMet always returns false here, only an exceeded ceiling can stop
            // the request before it is sent.
            if (areFloorLimitsMet(lineItem,
                    tender.getTenderId(),
                    argRequest.getTenderUsageCode(),
                    false)) {
                response = handleFloorLimitMet(argRequest, false);
            } else if (areCeilingLimitsExceeded(lineItem,
                    tender.getTenderId(),
                    argRequest.getTenderUsageCode(),
                    false)) {
                response = handleCeilingLimitExceeded(argRequest, false);
            }
            // A null response means no limit applied, so the host is contacted.
            if (response != null) {
                return response;
            }
        }
        try {
            IAuthResponse response = getAuthCommunicator().sendRequest(argRequest);
            // Responses that are not AJB responses are returned unchanged, with no line item
            // update.
            if (response instanceof IAjbResponse) {
                IAjbResponse ajbResponse = (IAjbResponse) response;
                // action code 5: reverse the request and go offline when reversals are required
                if (ajbResponse.getActionCode() == IAjbResponse.AC_LINE_ISSUE) {
                    // The reversal carries the bank reference number from the line-issue response,
                    // and the request is then reprocessed offline; without reversals the response
                    // is handled like any other non-approval.
                    if (reversalRequired_) {
                        processReversal(
                                (IAjbRequest) argRequest,
                                ajbResponse.getBankReferenceNumber());
                        response = handleOffline(argRequest);
                    } else {
                        response = updateLineItemForOnline(
                                argRequest,
                                response,
                                lineItem);
                    }
                } else {
                    response = updateLineItemForOnline(
                            argRequest,
                            response,
                            lineItem);
                }
            }
            return response;
        } catch (ReceiveTimeoutException ex) {
            // if a reversal should occur and the request was sent, then let's
            // do it now
            checkReversalOnException(
                    (IAjbRequest) argRequest);
            getAuthLog().warn(
                    "CAUGHT EXCEPTION",
                    ex);
            return handleReceiveTimeout(
                    argRequest);
        } catch (OfflineException ex) {
            checkReversalOnException(
                    (IAjbRequest) argRequest);
            getAuthLog().warn(
                    "CAUGHT EXCEPTION",
                    ex);
            return handleOffline(argRequest);
        } catch (UserCancelledException ex) {
            // A user cancel after sending still triggers the reversal check before the cancel
            // handling.
            checkReversalOnException(
                    (IAjbRequest) argRequest);
            return handleUserCancel(argRequest);
        } catch (RuntimeException ex) {
            // Unchecked exceptions and errors are rethrown after the reversal attempt, so callers
            // still see the original failure.
            checkReversalOnException(
                    (IAjbRequest) argRequest);
            throw ex;
        } catch (Error ex) {
            checkReversalOnException(
                    (IAjbRequest) argRequest);
            throw ex;
        }
    }

    /**
     * Only accept if tender line item is a credit debit tender.and the tender is DEBIT_CARD
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        IAuthorizableLineItem line = argRequest.getLineItem();
        if (!(line instanceof ICreditDebitTenderLineItem)) {
            return false;
        }
        // Only the tender id DEBIT_CARD qualifies; other tenders on a credit/debit line item are
        // rejected.
        if (!("DEBIT_CARD".equals(((ICreditDebitTenderLineItem) line).getTender().getTenderId()))) {
            return false;
        }
        return true;
    }

    /**
     * Any failure while reading the response, including a failed cast, counts as not approved, so
     * the retry loop keeps going.
     */
    private boolean approvalReceived(IAuthResponse response) {
        try {
            IAjbResponse ajbResp = (IAjbResponse) response;
            if (ajbResp.getActionCode() != IAjbResponse.AC_APPROVED) {
                return false;
            }

            return true;
        } catch (Exception e) {
            getAuthLog().warn(
                    "error processing reversal response.",
                    e);
            return false;
        }
    }

    private void processReversal(IAjbRequest argRequest, String bankRefNum) {
        try {
            // make reversal message.
            if (argRequest.makeReversal(bankRefNum)) {
                boolean bContinue = true;
                int loopCtr = 0;
                // attempt to send message until approved or we have tried 3
                // times.
                while (bContinue) {
                    loopCtr++;
                    argRequest.getHostList().reset();
                    try {
                        IAuthResponse response = getAuthCommunicator().sendRequest(argRequest);
                        // Only an approval stops the loop early; a declined reply or a thrown
                        // exception leads to another attempt.
                        if (approvalReceived(response)) {
                            bContinue = false;
                        }
                    } catch (Exception e) {
                        getAuthLog().error(
                                "Error sending Debit Reversal Request. Attempt #" + loopCtr,
                                e);
                    }
                    // Example: if the first send throws and the next two are declined, loopCtr
                    // reaches 3 after the third try and the loop ends without an approval.
                    if (loopCtr >= MAX_REVERSAL_RETRY) {
                        bContinue = false;
                    }
                }
            } else {
                getAuthLog().error("Unable to generate an AJB revesral for auth request " + argRequest.getTenderDescription());
            }
        } catch (Exception e) {
            getAuthLog().error(
                    "Unable to generate an AJB revesral for auth request ",
                    e);
        } finally {
            // Runs on every path, including failures, so the request is not left holding reversal
            // state for later sends.
            argRequest.clearReversal();
        }
    }
}
