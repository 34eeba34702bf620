/*
 * A receipt copy rule that applies only when the source object is an AJB private credit
 * application response; any other source, including null, is rejected.
 */
package dtv.tenderauth.impl.copyrules;

import dtv.hardware.rcptbuilding.copyrules.AbstractRcptCopyRule;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationResponse;

/**
 * Converts the credit plan object in to a receipt
 */
public class AjbPrivateCreditCopyRule extends AbstractRcptCopyRule {

    @Override
    protected boolean doesRuleApply(Object argSource) {
        if (!(argSource instanceof AjbPrivateCreditApplicationResponse)) {
            return false;
        }
        return true;
    }

}
