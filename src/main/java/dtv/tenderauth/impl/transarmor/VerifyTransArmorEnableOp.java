/*
 * Prompts about TransArmor not being activated when a present PIN pad reports it disabled, filling
 * in the help desk phone text; any response ends with a silent error.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.op.PromptOp;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

import javax.inject.Inject;

public class VerifyTransArmorEnableOp
        extends PromptOp {

    @Inject private HardwareMgr _hardwareMgr;

    @Override
    public PromptKey getDefaultPromptKey() {
        return PromptKey.valueOf("TRANSARMOR_NOT_ACTIVATED");
    }

    @Override
    public IOpResponse handlePromptResponse(IXstEvent argEvent) {
        // Every prompt response returns the same silent error, whichever key was pressed.
        return HELPER.silentErrorResponse();
    }

    @Override
    public boolean isOperationApplicable() {
        IDtvPinPad  pp = _hardwareMgr.getPinPad();
        // With no pad present, the op does not apply, so nothing is prompted.
        if ((pp.isPresent()) && !pp.isTransArmorEnable()) { 
            return true;
        }
        return  false;
    }

    @Override
    protected IFormattable[] getPromptArgs(IXstEvent argEvent) {
        IResourceFormattable helpDeskPhone =
                (IResourceFormattable) _ff.getTranslatable("_generalHelpDesk");
        // The help desk text is resolved from the phone resource bundle.
        helpDeskPhone.setResourceBundleName("dtv.pos.i18n.phone");
        return new IFormattable[] {helpDeskPhone};
    }
}
