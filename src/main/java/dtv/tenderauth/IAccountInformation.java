package dtv.tenderauth;

/**
 * What a host or the local database knows of a customer's credit account.
 */
public interface IAccountInformation {

    String getFirstName();

    String getLastName();

    String getMiddleInitial();

    /** @return <code>true</code> if the information is complete enough to use */
    boolean isAvailable();
}
