package dtv.data2.access;
// Stand-in for the POS host's persistence exception dtv.data2.access.ObjectNotFoundException: nothing matched an id or a query.

public class ObjectNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String argMessage) {
        super(argMessage);
    }
}
