package dtv.pos.tender.creditcard;
// Stand-in for the POS host's card entry op dtv.pos.tender.creditcard.PromptCreditCardInfoOp (members the module uses).

import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.events.IAccountInputEvent;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import javax.inject.Inject;

/**
 * Asks for the card of the current tender line (prompt {@link #getDefaultPromptKey()}): card input (a swipe or a
 * keyed number) fills the line's account number, expiry, card tender and entry method, and the op completes when the
 * number is valid; EXIT leaves the op. The op observes card input events.
 */
public abstract class PromptCreditCardInfoOp extends Operation implements IXstEventObserver {

    /** The prompt for the card is shown. */
    protected static final OpState POST_ACCT_INFO_PROMPT = new OpState("POST_ACCT_INFO_PROMPT");
    /** The card is being entered on the PIN pad. */
    protected static final OpState POST_PAN_ENTRY_PROMPT = new OpState("POST_PAN_ENTRY_PROMPT");
    /** An error message is shown; its answer asks for the card again. */
    protected static final OpState ERROR_MESSAGE_PROMPT = new OpState("ERROR_MESSAGE_PROMPT");

    protected final FormattableFactory _ff = FormattableFactory.getInstance();

    @Inject
    private TenderHelper _tenderHelper;

    public abstract PromptKey getDefaultPromptKey();

    @Override
    public Class<?>[] getObservedEventInterfaces() {
        return new Class<?>[] {IAccountInputEvent.class};
    }

    @Override
    public IXstEventType[] getObservedEvents() {
        return new IXstEventType[0];
    }

    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (argEvent instanceof IXstDataAction) {
            return handleDataAction((IXstDataAction)argEvent);
        }
        if ((getOpState() == null) || (getOpState() == ERROR_MESSAGE_PROMPT) || (argEvent == null)) {
            setOpState(POST_ACCT_INFO_PROMPT);
            return HELPER.getPromptResponse(getDefaultPromptKey(), getPromptArgs(argEvent));
        }
        return handleAccountInfo(argEvent, (ICreditDebitTenderLineItem)getScopedValue(ValueKeys.CURRENT_TENDER_LINE));
    }

    /** Takes card input: a card number becomes a swipe of that card, anything else is refused. */
    protected IOpResponse handleAccountInfo(IXstEvent argEvent, ICreditDebitTenderLineItem argCreditCardTender) {
        IXstEvent event = EventDiscriminator.getInstance().translateEvent(argEvent);
        if (event instanceof CreditCardEvent) {
            return handleAccountInfoSwipe((CreditCardEvent)event, argCreditCardTender);
        }
        setOpState(ERROR_MESSAGE_PROMPT);
        return getPromptResponse(argEvent, getErrorPromptKey(), null);
    }

    /** Fills the line from the card and checks it. */
    protected IOpResponse handleAccountInfoSwipe(CreditCardEvent argEvent, ICreditDebitTenderLineItem argCreditCardTender) {
        ITender tender = _tenderHelper.getTender(argEvent.getAccountType(), getClass().getName());
        if (tender == null) {
            setOpState(ERROR_MESSAGE_PROMPT);
            return getPromptResponse(argEvent, PromptKey.valueOf("UNSUPPORTED_CARD_TYPE"), null);
        }
        argCreditCardTender.setAccountNumber(argEvent.getAccountNumber());
        argCreditCardTender.setMaskAccountNumberDao(maskField(argEvent.getAccountNumber()));
        argCreditCardTender.setExpirationDateString(argEvent.getExpirationDateStringMMyy());
        IOpResponse response = runValidationCheck(argEvent, getErrorPromptKey());
        if (response.getOpStatus() == OpStatus.COMPLETE) {
            _tenderHelper.setTenderIdType(argCreditCardTender, tender.getTenderId());
            argCreditCardTender.setInputEvent(argEvent);
            if (argEvent.getSourceType() != null) {
                argCreditCardTender.setEntryMethodCode(argEvent.getSourceType().getName());
            }
        }
        return response;
    }

    /** EXIT leaves the op; any other action asks for the card again. */
    protected IOpResponse handleDataAction(IXstDataAction argEvent) {
        if (argEvent.getActionKey() == XstDataActionKey.valueOf("EXIT")) {
            return HELPER.silentErrorResponse();
        }
        setOpState(POST_ACCT_INFO_PROMPT);
        return HELPER.getPromptResponse(getDefaultPromptKey(), getPromptArgs(argEvent));
    }

    /** @return the prompt shown when the card number is not valid */
    protected PromptKey getErrorPromptKey() {
        return PromptKey.valueOf("INVALID_CREDIT_CARD_NUMBER");
    }

    protected IFormattable[] getPromptArgs(IXstEvent argEvent) {
        return new IFormattable[0];
    }

    protected IOpResponse getPromptResponse(IXstEvent argEvent, PromptKey argPromptKey, IFormattable[] argArgs) {
        return HELPER.getPromptResponse(argPromptKey, (argArgs == null) ? new IFormattable[0] : argArgs);
    }

    /** @return the value with all but its last four characters replaced by '*' */
    protected String maskField(String argValue) {
        int keep = Math.min(4, argValue.length());
        return "*".repeat(argValue.length() - keep) + argValue.substring(argValue.length() - keep);
    }

    /**
     * @return complete if the current line's account number passes the card check, else the error prompt (and the
     *         card is asked for again after it)
     */
    protected IOpResponse runValidationCheck(IXstEvent argEvent, PromptKey argErrorPromptKey) {
        ICreditDebitTenderLineItem line = (ICreditDebitTenderLineItem)getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (EventDiscriminator.getInstance().translateEvent(new KeyboardInput(line.getAccountNumber())) instanceof CreditCardEvent) {
            return HELPER.completeResponse();
        }
        setOpState(ERROR_MESSAGE_PROMPT);
        return HELPER.getPromptResponse(argErrorPromptKey);
    }
}
