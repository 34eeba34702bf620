package dtv.tenderauth;

import dtv.i18n.IFormattable;

/**
 * Information shown to and entered by the cashier to complete an authorization.
 */
public class AuthInfo implements IAuthInfo {

    /** The type of the information a manual authorization asks for. */
    public static final String MANUAL = "MANUAL";
    /** The type of the information a pre-authorization prompt asks for. */
    public static final String PREAUTH_MANUAL = "PREAUTH_MANUAL";

    private final String type_;
    private final IFormattable message_;
    private final IAuthInfoField[] infoFields_;
    private final IAuthInputField[] inputFields_;

    public AuthInfo(String argType, IFormattable argMessage, IAuthInfoField[] argInfoFields,
        IAuthInputField[] argInputFields) {
        type_ = argType;
        message_ = argMessage;
        infoFields_ = argInfoFields;
        inputFields_ = argInputFields;
    }

    /**
     * @return the information for a pre-authorization prompt (type {@link #PREAUTH_MANUAL})
     */
    public static AuthInfo forManualPreauth(IFormattable argMessage, IAuthInfoField[] argInfoFields,
        IAuthInputField[] argInputFields) {
        return new AuthInfo(PREAUTH_MANUAL, argMessage, argInfoFields, argInputFields);
    }

    @Override
    public IAuthInfoField[] getInfoFields() {
        return infoFields_;
    }

    @Override
    public IAuthInputField[] getInputFields() {
        return inputFields_;
    }

    @Override
    public IFormattable getMessage() {
        return message_;
    }

    @Override
    public String getType() {
        return type_;
    }

    /**
     * A labelled value; an input field's value is set by the cashier.
     */
    public static class Field implements IAuthInputField {

        private final String name_;
        private final IFormattable label_;
        private Object value_;

        public Field(String argName, IFormattable argLabel, Object argValue) {
            name_ = argName;
            label_ = argLabel;
            value_ = argValue;
        }

        @Override
        public IFormattable getLabel() {
            return label_;
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public Object getValue() {
            return value_;
        }

        @Override
        public void setValue(Object argValue) {
            value_ = argValue;
        }
    }
}
