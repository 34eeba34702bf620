/*
 * Updates the pin pad's device key for TransArmor through the overridden hooks. The processing
 * form is shown with the NO_SKIP action group, and performTransArmorOperation asks the pin pad for
 * the advanced DDK event. The success or void handler then records the outcome in the pin pad's
 * TransArmor flag before showing a result prompt.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinPadException;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.pos.common.FormKey;
import dtv.pos.common.PromptKey;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

import javax.inject.Inject;

public class TransArmorAdvancedDDKOp extends AbstractTransArmorUtilityOp {

    @Inject private HardwareMgr _hardwareMgr;

    @Override
    protected IOpResponse getProcessingResponse(IAuthRequest argAuthRequest) {
        setOpState(PROCESSING);
        DataActionGroupKey actionGroup = DataActionGroupKey.NO_SKIP;

        return HELPER.getShowFormResponse(FormKey.valueOf("AUTH_PROCESSING"), new TenderAuthEditModel(argAuthRequest), actionGroup);
    }

    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        // Marks the pin pad as TransArmor-enabled before telling the user the key was updated.
        pp.setTransArmorFlag(Boolean.TRUE);
        setOpState(DISPLAYING_MESSAGE);
        return HELPER.getPromptResponse(PromptKey.valueOf("TR_DEVICE_KEY_UPDATED"), new IFormattable[0]);
    }

    @Override
    protected IOpResponse handleVoid() {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        // Clears the flag, so a voided update leaves the pin pad marked as not TransArmor-enabled.
        pp.setTransArmorFlag(Boolean.FALSE);
        setOpState(DISPLAYING_MESSAGE);
        IResourceFormattable helpDeskPhone = (IResourceFormattable) _formattables.getTranslatable("_generalHelpDesk");
        // The help desk text is read from the phone resource bundle and passed as the prompt's
        // single argument.
        helpDeskPhone.setResourceBundleName("dtv.pos.i18n.phone");
        return HELPER.getPromptResponse(PromptKey.valueOf("TR_DEVICE_KEY_UPDATE_FAILED"), new IFormattable[]{helpDeskPhone});
    }

    @Override
    protected IXstEvent performTransArmorOperation() throws PinPadException {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        return pp.advancedDDKForTransArmor();
    }
}
