package dtv.pos.hardware.op;
// Stand-in for the POS host's model of the signature verification form, dtv.pos.hardware.op.SignatureEditModel.

import dtv.hardware.sigcap.ISignature;
import dtv.i18n.IFormattable;
import dtv.pos.framework.form.BasicEditModel;

/** Shows a captured signature and a label for the operator to check it. */
public class SignatureEditModel extends BasicEditModel {

    private ISignature signature_;
    private IFormattable labelText_;

    public SignatureEditModel() {
        super(null, null);
        addField("labelText", IFormattable.class);
        addField("signature", ISignature.class);
    }

    public ISignature getSignature() {
        return signature_;
    }

    public void setSignature(ISignature argSignature) {
        signature_ = argSignature;
    }

    public IFormattable getLabelText() {
        return labelText_;
    }

    public void setLabelText(IFormattable argLabelText) {
        labelText_ = argLabelText;
    }
}
