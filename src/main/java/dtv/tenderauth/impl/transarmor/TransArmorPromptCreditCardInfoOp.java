/*
 * Extends the credit card prompt so a card number can be typed on the PIN pad as well as swiped. A
 * MANUAL_ENTRY data action starts manual entry on the pad and moves to POST_PAN_ENTRY_PROMPT. The
 * PanEntryEvent that comes back is run through the event discriminator to find a card type. It is
 * then checked for a tender, a number and an expiry date, stored on the tender line and validated.
 * Swipes from devices in the configured ignore list get a swipe prompt instead, and other events,
 * or EXIT, while a pad entry is open abort the pad entry first.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PanEntryEvent;
import dtv.hardware.ppad.PinPadException;
import dtv.hardware.types.InputType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.pos.tender.creditcard.PromptCreditCardInfoOp;
import dtv.util.StringUtils;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The TransArmorPromptCreditCardInfoOp supports TransArmor workflow where the
 * installation is able to prompt for card entry manually on the PIN pad, along with swipes
 */
public class TransArmorPromptCreditCardInfoOp extends PromptCreditCardInfoOp {

    private static final Logger logger_ = LogManager.getLogger(TransArmorPromptCreditCardInfoOp.class);

    protected static final IXstDataActionKey EXIT_ACTION = XstDataActionKey.valueOf("EXIT");

    /**
     * Device type names filled from IgnoreDeviceList parameters; a swipe whose source type name
     * matches any entry is refused, and duplicate entries do not change the contains check.
     */
    private List<String> _devicesToIgnoreSwipes = new ArrayList<>();
    @Inject private HardwareMgr _hardwareMgr;
    @Inject private TenderHelper _tenderHelper;

    /**
     * Prompt reused when the typed number is blank or a required expiration date is missing.
     */
    public PromptKey getDefaultPromptKey() {
        return PromptKey.valueOf("TA_ENTER_CREDITDEBIT_INFO");
    }

    @Override
    public void setParameter(String argName, String argValue) {
        // Each IgnoreDeviceList parameter adds one entry, so several such parameters build up the
        // list; every other name goes to the parent.
        if ("IgnoreDeviceList".equals(argName)) {
          _devicesToIgnoreSwipes.add(argValue.toString());
        } else {
          super.setParameter(argName, argValue);
        }
    }

    @Override
    protected IOpResponse handleAccountInfo(IXstEvent argEvent, ICreditDebitTenderLineItem argCreditCardTender) {

        if(argEvent instanceof PanEntryEvent) {
            return handleAccountInfoPanEntry((PanEntryEvent)argEvent, argCreditCardTender);
        }

        // A non-PAN event, such as a swipe, that arrives while the pad is in manual entry cancels
        // the pad prompt before the parent handles it.
        if(getOpState() == POST_PAN_ENTRY_PROMPT) {
            IDtvPinPad pp = _hardwareMgr.getPinPad();
            pp.abortManualCardEntry();
        }

        return super.handleAccountInfo(argEvent, argCreditCardTender);
    }

    protected IOpResponse handleAccountInfoPanEntry(PanEntryEvent argEvent, ICreditDebitTenderLineItem argCreditCardTender) {

        // Only a PAN_ENTRY event carries the typed data; a PanEntryEvent of any other type falls
        // through to the cancelled message.
        if(InputType.PAN_ENTRY == argEvent.getType()){

            // The typed number is fed back as keyboard input so the input rules classify it. A
            // number the rules accept as a card yields a CreditCardEvent whose account type picks
            // the tender. Anything else clears the op state and prompts for an invalid number.
            IXstEvent event = EventDiscriminator.getInstance().translateEvent(new KeyboardInput(argEvent.getAccountNumber()));

            if(!(event instanceof CreditCardEvent)) {
                setOpState(null);
                return getPromptResponse(argEvent, PromptKey.valueOf("INVALID_CREDIT_CARD_NUMBER"), null);
            }

            CreditCardEvent secondaryEvent = (CreditCardEvent)event;

            String tenderType = secondaryEvent.getAccountType();

            // Look up tender
            ITender tender = _tenderHelper.getTender(tenderType,
                                                         TransArmorPromptCreditCardInfoOp.class.getName() +
                                                         ".handleAccountInfoPanEntry(ISaleTenderCmd, IXstEvent, ICreditDebitTenderLineItem)");

            // No tender for the card's account type means the card type is reported as
            // unsupported.
            if (tender == null) {
              PromptKey promptKey = PromptKey.valueOf("UNSUPPORTED_CARD_TYPE");
              return getPromptResponse(argEvent, promptKey, getPromptArgs(argEvent));
            }

            // Get the account number
            String accountNumber = argEvent.getAccountNumber().trim();

            if (StringUtils.isEmpty(accountNumber)) {
                return getPromptResponse(argEvent, getDefaultPromptKey(), getPromptArgs(argEvent));
            }

            // A missing expiry only blocks entry when the tender's options require it for
            // authorization.
            if ((argEvent.getExpirationDate() == null) && (tender.getOptions().getAuthExpirationDateRequired())) {
                return getPromptResponse(argEvent, getDefaultPromptKey(), getPromptArgs(argEvent));
            }
            
            String expirationDateString = argEvent.getExpirationDate();
           
            // Store the entered values before running the validation check
            argCreditCardTender.setAccountNumber(accountNumber);
            argCreditCardTender.setMaskAccountNumberDao(maskField(accountNumber));
            setScopedValue(ValueKeys.ENTERED_EXP_DATE_STRING, expirationDateString);
            
            IOpResponse response = runValidationCheck(argEvent, getErrorPromptKey());
            
            // The card details are committed only when validation completes. Otherwise the
            // validation response is returned as is, leaving the tender id type, secured event and
            // expiration string unset.
            if (response.getOpStatus().equals(OpStatus.COMPLETE)) {
                
                _tenderHelper.setTenderIdType(argCreditCardTender,secondaryEvent.getAccountType());
                argCreditCardTender.setSecuredInputEvent(argEvent);
                
                argCreditCardTender.setExpirationDateString(expirationDateString);

                // Determine type of entry method.
                IHardwareType<?> entryMethodType = argEvent.getSourceType();
                // A null source type is only logged, and the null is still stored as the entry
                // method scoped value.
                if (entryMethodType == null) {
                  logger_.warn("null entry method?!?!?!");
                } else {
                  argCreditCardTender.setEntryMethodCode(entryMethodType.getName());
                }
                setScopedValue(ValueKeys.VALUE_ENTRY_METHOD, entryMethodType);                
            }
            
            return response;
        }

        setOpState(ERROR_MESSAGE_PROMPT);
        return HELPER.getPromptResponse(PromptKey.valueOf("PAN_ENTRY_CUST_CANCELED"), new IFormattable[0]);
    }

    @Override
    protected IOpResponse handleAccountInfoSwipe(CreditCardEvent argEvent, ICreditDebitTenderLineItem argCreditCardTender) {
        String deviceType = argEvent.getSourceType().getName();
        // Swipes from ignored devices are not read; the user is asked to swipe again.
        if (_devicesToIgnoreSwipes.contains(deviceType)) {
            return super.getPromptResponse(argEvent, PromptKey.valueOf("PROMPTFOR_CREDIT_SWIPE"), new IFormattable[0]);
        }
        return super.handleAccountInfoSwipe(argEvent, argCreditCardTender);
    }

    @Override
    protected IOpResponse handleDataAction(IXstDataAction argEvent) {
        IXstActionKey key = argEvent.getActionKey();

        if(key == XstDataActionKey.valueOf("MANUAL_ENTRY")) {
            try {
                IDtvPinPad pp = _hardwareMgr.getPinPad();
                // The card number, expiry and CVV labels are translated to view text before being
                // sent to the pad.
                pp.startManualCardEntry(
                    _ff.getTranslatable("_taCardManualEntry").toString(OutputContextType.VIEW),
                    8,
                    16,
                    0,
                    _ff.getTranslatable("_taExpDateManualEntry").toString(OutputContextType.VIEW),
                    2,
                    _ff.getTranslatable("_taCVVNumberManualEntry").toString(OutputContextType.VIEW),
                    4);
                // POST_PAN_ENTRY_PROMPT tells handleAccountInfo and the EXIT branch that a pad
                // entry is open and must be aborted.
                setOpState(POST_PAN_ENTRY_PROMPT);
                return HELPER.getPromptResponse(PromptKey.valueOf("PAN_ENTRY_IN_PROGRESS"), new IFormattable[0]);
            } catch (PinPadException ex) {
                logger_.error("An error occurred while trying to prompt user to enter card number manually", ex);
                // Manual entry is aborted even though starting it failed, and a silent error is
                // returned after logging.
                IDtvPinPad pp = _hardwareMgr.getPinPad();
                pp.abortManualCardEntry();
                return HELPER.silentErrorResponse();
            }
        }

        // EXIT after the account prompt or during pad entry aborts pad entry and ends with a
        // silent error; EXIT in any other state goes to the parent.
        if (key == EXIT_ACTION && (getOpState() == POST_ACCT_INFO_PROMPT || getOpState() == POST_PAN_ENTRY_PROMPT)) {
            IDtvPinPad pp = _hardwareMgr.getPinPad();
            pp.abortManualCardEntry();
            return HELPER.silentErrorResponse();
        }

        return super.handleDataAction(argEvent);
    }
}
