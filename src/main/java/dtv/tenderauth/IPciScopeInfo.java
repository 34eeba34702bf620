package dtv.tenderauth;

/**
 * Tells whether this POS handles card data (is in PCI scope); card processes refuse to run when it is not.
 */
public interface IPciScopeInfo {

    boolean inScopeForPci();
}
