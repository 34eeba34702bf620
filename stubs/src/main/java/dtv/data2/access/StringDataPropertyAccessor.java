package dtv.data2.access;
// Stand-in for the POS host's dtv.data2.access.StringDataPropertyAccessor: reads and writes one named String property of a line item.

import dtv.xst.dao.trl.IRetailTransactionLineItem;

public class StringDataPropertyAccessor<T extends IRetailTransactionLineItem> {
    private final Class<T> type_;
    private final String propertyName_;

    public StringDataPropertyAccessor(Class<T> argType, String argPropertyName) {
        type_ = argType;
        propertyName_ = argPropertyName;
    }

    /** @return the property's value on the line item, or null if it is not set */
    public String getValue(T argLineItem) {
        return argLineItem.getStringProperty(propertyName_);
    }

    /** Sets the property on the line item; null removes it. */
    public void setValue(T argLineItem, String argValue) {
        if (argValue == null) {
            argLineItem.deleteProperty(propertyName_);
        } else {
            argLineItem.setStringProperty(propertyName_, argValue);
        }
    }

    @Override
    public String toString() {
        return type_.getSimpleName() + "." + propertyName_;
    }
}
