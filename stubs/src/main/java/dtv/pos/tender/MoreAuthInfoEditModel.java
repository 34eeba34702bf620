package dtv.pos.tender;

import dtv.i18n.IFormattable;
import dtv.pos.framework.form.BasicEditModel;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthInfoField;
import dtv.tenderauth.IAuthInputField;

// Stand-in for the POS host's model of the form that shows authorization information and takes what the cashier
// enters: the message, the information fields, and the input fields (the field keys are the fields' names).
public class MoreAuthInfoEditModel extends BasicEditModel {

    private final IAuthInfo moreAuthInfo_;

    public MoreAuthInfoEditModel(IAuthInfo argMoreAuthInfo) {
        super(argMoreAuthInfo.getMessage(), null);
        moreAuthInfo_ = argMoreAuthInfo;
        addField("message", IFormattable.class);
    }

    /** @return the information with the values the cashier entered */
    public IAuthInfo getMoreAuthInfo() {
        return moreAuthInfo_;
    }

    public IFormattable getMessage() {
        return moreAuthInfo_.getMessage();
    }

    /** @return the fields shown to the cashier */
    public IAuthInfoField[] getInfoFields() {
        return (moreAuthInfo_.getInfoFields() == null) ? new IAuthInfoField[0] : moreAuthInfo_.getInfoFields();
    }

    /** @return the fields the cashier enters */
    public IAuthInputField[] getInputFields() {
        return (moreAuthInfo_.getInputFields() == null) ? new IAuthInputField[0] : moreAuthInfo_.getInputFields();
    }
}
