package dtv.tenderauth;

/**
 * A value the cashier enters for an {@link IAuthInfo}.
 */
public interface IAuthInputField extends IAuthInfoField {

    String getName();

    void setValue(Object argValue);
}
