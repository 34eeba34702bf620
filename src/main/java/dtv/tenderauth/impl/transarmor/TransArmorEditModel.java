/*
 * Auth edit model whose getMessage returns the stored message_ field; the request constructor sets
 * that field to a registration-in-process translatable.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.i18n.IFormattable;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

/**
 * The TransArmorEditModel overrides the getMessage method to provide a custom
 * registration-in-process message.
 */
public class TransArmorEditModel extends TenderAuthEditModel {

    public TransArmorEditModel(IAuthRequest argAuthRequest) {
        super(argAuthRequest);
        // Assigned after super(), so this translatable is what getMessage returns for
        // request-built models.
        message_ = FF.getTranslatable("_taRegisterInProcess");
    }

    public TransArmorEditModel(IAuthResponse argResponse, IFormattable argMessage) {
        super(argResponse, argMessage);
    }

    @Override
    public IFormattable getMessage() {
        return message_;
    }
}
