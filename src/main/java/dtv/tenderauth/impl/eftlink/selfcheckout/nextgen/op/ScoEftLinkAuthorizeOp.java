/*
 * Drives a card payment at a self-checkout lane through EftLink by replacing the base operation's
 * prompts with checkout screens. While the device works, getProcessingResponse shows the tender
 * amount with the cancel and app-change actions disabled. A device DISPLAY request shows an info
 * prompt, and the reply to it, through handlePostPrompt, brings back the processing screen. A
 * failure shows an offline or declined message, and a second failure or a CONTINUE action calls
 * handleVoid. The op state (PROCESSING, SHOW_EFTLINK_INFO_MESSAGE, SHOWING_FAILED) is what ties
 * each shown prompt to the handler of its reply.
 */
package dtv.tenderauth.impl.eftlink.selfcheckout.nextgen.op;

import dtv.i18n.FormatterFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.common.SysConfigAccessor;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.ui.prompt.PromptOverrideProperties;
import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.event.EftLinkRequestType;
import dtv.tenderauth.impl.eftlink.event.EftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class ScoEftLinkAuthorizeOp extends EftLinkAuthorizeOp {
    private static final Logger LOG = LogManager.getLogger(ScoEftLinkAuthorizeOp.class);

    /**
     * Set while a device info message is on screen; handlePostPrompt checks for it so that the
     * reply returns to the processing screen instead of going to the base handler.
     */
    protected static final IOpState SHOW_EFTLINK_INFO_MESSAGE = new OpState("SHOW_EFTLINK_INFO_MESSAGE");
    /**
     * Prompt key used only for EftLink DISPLAY requests in getPromptResponse.
     */
    protected static final String INFO_DISPLAY_PROMPT = new String("EFTLINK_INFO_DISPLAY");
    /**
     * handleShowingFailedResponse compares the pressed action's key against this instance with ==,
     * not equals.
     */
    protected static final IXstDataActionKey CONTINUE = XstDataActionKey.valueOf("CONTINUE");
    @Inject
    private FormatterFactory _formatterFactory;
    @Inject
    private SysConfigAccessor _sysConfig;

    @Override
    protected IOpResponse getProcessingResponse(IAuthRequest argAuthRequest) {
        EntryMessage m = LOG.traceEntry();

        // This method is also re-entered after an info message or a suppressed signature prompt,
        // so each return to the waiting screen resets the state to PROCESSING.
        setOpState(PROCESSING);
        // The current tender line must be in scope; its amount fills the prompt, so a missing line
        // fails at getAmount below.
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        List<IXstAction> actions = new LinkedList<>();
        PromptOverrideProperties overrides = new PromptOverrideProperties();
        // The app-change actions and cancel are shown disabled, so the customer cannot leave the
        // screen while the device is authorizing.
        addDisabledAppChangeActions(actions);

        actions.add(makeDisabledCancelAction());
        overrides.setActionOverrides(actions);

        // The amount is formatted as money for display and passed to the prompt as a literal, so
        // it is not formatted again.
        String amtDueString = _formatterFactory.getFormatter(FormatterType.MONEY).format(tenderLine.getAmount(),
                OutputContextType.VIEW);
        return LOG.traceExit(m, HELPER.getPromptResponse("SELF_CHECKOUT_PROMPT_TENDER_AMT", overrides,
                new IFormattable[]{_formattables.getLiteral(amtDueString)}));
    }


    /**
     * Override where we can change prompt behavior.
     *
     * @param argEvent the event
     * @return response
     */
    @Override
    protected IOpResponse getPromptResponse(IEftLinkRequestMessageEvent argEvent,
                                                      EftLinkRequestType argPromptType,
                                                      String argDisplayText,
                                                      String[] argActionLabels) {
        EntryMessage m = LOG.traceEntry();

        // Only DISPLAY requests get the self-checkout info prompt; every other request type uses
        // the base class prompt.
        if (argPromptType == EftLinkRequestType.DISPLAY) {
            setOpState(SHOW_EFTLINK_INFO_MESSAGE);
            return LOG.traceExit(m, HELPER.getPromptResponse(INFO_DISPLAY_PROMPT, new IFormattable[]{
                    _formattables.getSimpleFormattable(argDisplayText)}));
        } else {
            return LOG.traceExit(m, super.getPromptResponse(argEvent, argPromptType, argDisplayText, argActionLabels));
        }
    }

    /*
      Check sysconfig option for suppression of signature verification
      If set return yes
     */
    @Override
    protected IOpResponse handleDisplaySignaturePrompt(IEftLinkRequestMessageEvent argEvent) {
        EntryMessage m = LOG.traceEntry();
        // When the config option is set, the signature is accepted without a prompt: "Y" is posted
        // back to the device under the request's id.
        if(_sysConfig.suppressEftLinkSignatureVerifyPrompt()) {
            // generate response event for EFT
            final IEftLinkResponseMessageEvent event =
                    new EftLinkResponseMessageEvent(argEvent.getId(), true, "Y");
            _eventor.post(IEftLinkResponseMessageEvent.class, event);
            // The answered request is cleared from scope before the processing screen is shown
            // again.
            clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
            return LOG.traceExit(m,getProcessingResponse(getCurrentAuthRequest()));
        }
        return LOG.traceExit(m, super.handleDisplaySignaturePrompt(argEvent));
    }
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        EntryMessage m = LOG.traceEntry();
        // A failure that arrives while the failure prompt is already showing voids the tender
        // instead of prompting again.
        if (getOpState() == SHOWING_FAILED) {
            return LOG.traceExit(m, handleVoid());
        } else {
            setOpState(SHOWING_FAILED);
        }
        // The response is stored in scope for later handlers.
        setScopedValue(ValueKeys.CURRENT_AUTH_RESPONSE, argResponse);
        // A null response code produces the offline message, while any code, even an empty one,
        // produces the declined message.
        if (argResponse.getResponseCode() == null) {
            return LOG.traceExit(m, HELPER.getPromptResponse("EFTLINK_AUTH_FAILED", new IFormattable[]{
                    _formattables.getSimpleFormattable("_scoAuthProcessOffline")}));
        } else {
            return LOG.traceExit(m, HELPER.getPromptResponse("EFTLINK_AUTH_FAILED", new IFormattable[]{
                    _formattables.getSimpleFormattable("_scoAuthPaymentDeclined")}));
        }
    }

    @Override
    protected IOpResponse handlePostPrompt(IXstEvent argEvent, IOpState argState) {
        EntryMessage m = LOG.traceEntry();
        if (getOpState() == SHOW_EFTLINK_INFO_MESSAGE) {
            return LOG.traceExit(m, getProcessingResponse(getCurrentAuthRequest()));
        }
        return LOG.traceExit(m, super.handlePostPrompt(argEvent, argState));
    }

    @Override
    protected IOpResponse handleShowingFailedResponse(IXstEvent argEvent) {
        EntryMessage m = LOG.traceEntry();
        if (argEvent instanceof IXstDataAction) {
            IXstDataAction action = (IXstDataAction) argEvent;
            IXstActionKey actionKey = action.getActionKey();
            // CONTINUE on the failure prompt voids the tender; any other action or event goes to
            // the base handler.
            if (actionKey == CONTINUE) {
                return LOG.traceExit(m, handleVoid());
            }
            return LOG.traceExit(m, super.handleShowingFailedResponse(argEvent));
        }
        return LOG.traceExit(m, super.handleShowingFailedResponse(argEvent));
    }

    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        EntryMessage m = LOG.traceEntry();

        // The base result is discarded; only its side effects are kept, and the response returned
        // is chosen here.
        super.handleSuccess(argResponse);
        // response code 1 marks a partial authorization
        if (String.valueOf(1)
                .equalsIgnoreCase(argResponse.getResponseCode())) {
            // The message gets two money values read from the response: getAmount (approved) and
            // getRequest.getAmount (requested). For example, code "1" with 20.00 approved out of
            // 50.00 shows both amounts.
            IFormattable message = _formattables.getParameterizedFormattable("_eftlinkMsgPartialAuth",
                    new IFormattable[]{_formattables.getEvaluatedFormattable("getAmount", null, null,
                            FormatterType.MONEY, argResponse), _formattables.getEvaluatedFormattable("getRequest.getAmount", null, null,
                            FormatterType.MONEY, argResponse),});
            return LOG.traceExit(m, HELPER.getPromptResponse("EFTLINK_PARTIAL_AUTH_SUCCESS", new IFormattable[]{message}));
        }
        // Any code other than "1", including null, completes without a prompt.
        return LOG.traceExit(m, HELPER.completeResponse());
    }
}
