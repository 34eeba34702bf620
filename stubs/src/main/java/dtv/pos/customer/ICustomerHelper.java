package dtv.pos.customer;
// Stand-in for the POS host's customer helper dtv.pos.customer.ICustomerHelper (the module only passes it on).

/** Customer lookups of the host. */
public interface ICustomerHelper {
}
