package dtv.xst.opera.impl.guest;
// Stand-in for the POS host's Opera guest search result dtv.xst.opera.impl.guest.IGuestQueryResult (members the module calls).

public interface IGuestQueryResult {
    String getGuestListNumber();
}
