/*
 * Holds one receipt row: its text, print styling (bold, double width, double height, alignment), a
 * split flag and a barcode. Every value is fixed by the constructor and no setters exist, so a row
 * cannot change after it is built.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.docbuilding.types.DocBuilderAlignmentType;

/**
 * A data object that represents a customer/merchant receipt row.
 */
public class EftLinkRow {
    
    private String _text;
    private boolean _bold;
    private boolean _doubleWidth;
    private boolean _doubleHeight;
    private DocBuilderAlignmentType _alignment;
    /**
     * Only stored and returned by getSplit; nothing in this class acts on it.
     */
    private boolean _split;
    private String _barcode;
    
    public EftLinkRow(String argText, boolean argBold, boolean argDoubleWidth, boolean argDoubleHeight,
            DocBuilderAlignmentType argAlignment, boolean argSplit, String argBarcode) {
        super();
        _text = argText;
        _bold = argBold;
        _doubleWidth = argDoubleWidth;
        _doubleHeight = argDoubleHeight;
        _alignment = argAlignment;
        _split = argSplit;
        _barcode = argBarcode;
    }
    
    public DocBuilderAlignmentType getAlignment() {
        return _alignment;
    }
    
    public String getBarcode() {
        return _barcode;
    }
    
    public boolean getSplit() {
        return _split;
    }
    
    public String getText() {
        return _text;
    }
    
    public boolean isBold() {
        return _bold;
    }
    
    public boolean isDoubleHeight() {
        return _doubleHeight;
    }
    
    public boolean isDoubleWidth() {
        return _doubleWidth;
    }
    
    @Override
    public String toString() {
        // String concatenation or logging of a row shows only its text, with none of the styling
        // flags, and yields null when the row was built with null text.
        return getText();
    }
    
}
