package dtv.tenderauth.impl.eftlink;

import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.ArrayList;
import java.util.List;

import manito.eft.interfaces.AttributedText;

/**
 * A receipt that EFTLink printed or returned: its text rows, and the transaction it belongs to. It is the source
 * that receipts are built for.
 */
public class EftLinkReceipt {

    private final List<EftLinkRow> _receiptLines = new ArrayList<>();
    private final IPosTransaction _transaction;

    /**
     * Constructor.
     *
     * @param argText the receipt's text, one row per element
     * @param argTransaction the transaction the receipt belongs to, may be null
     */
    public EftLinkReceipt(AttributedText[] argText, IPosTransaction argTransaction) {
        if (argText != null) {
            for (AttributedText text : argText) {
                _receiptLines.add(new EftLinkRow(text.getText(), false, false, false, DocBuilderAlignmentType.LEFT,
                        false, null));
            }
        }
        _transaction = argTransaction;
    }

    /**
     * @return the receipt's rows
     */
    public List<EftLinkRow> getReceiptLines() {
        return _receiptLines;
    }

    /**
     * @return the transaction the receipt belongs to, or null
     */
    public IPosTransaction getTransaction() {
        return _transaction;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (EftLinkRow row : _receiptLines) {
            sb.append(sb.length() == 0 ? "" : " | ").append(row.getText());
        }
        return sb.toString();
    }
}
