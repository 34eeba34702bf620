package dtv.tenderauth.impl.ajb.request;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Request for Check Status for Private Credit resume - no account info needed
 *
 */
public class AjbPrivateCreditStatusRequest
    extends AjbPrivateCreditRequest {
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    /**
     * Constructor
     *
     * @param  argAuthRequestType  the requestCode
     * @param  argLine             the lineItem
     * @param  argTenderUsageCode  the tenderUsageCodeType
     */
    public AjbPrivateCreditStatusRequest(AuthRequestType argAuthRequestType,
        IAuthorizableLineItem argLine,
        final TenderUsageCodeType argTenderUsageCode) {
        super(argAuthRequestType, argLine, argTenderUsageCode);
    }

    /** {@inheritDoc} */
    @Override
    public boolean needsPreAuthPrompt() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IFormattable getSendingMessage() {
        return FF.getTranslatable("_ajbCommunicatorCheckStatus"); //$NON-NLS-1$
    }
}
