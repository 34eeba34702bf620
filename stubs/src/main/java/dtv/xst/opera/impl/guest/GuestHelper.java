package dtv.xst.opera.impl.guest;
// Stand-in for the POS host's Opera guest helper dtv.xst.opera.impl.guest.GuestHelper: holds the guest chosen in the guest search.

public class GuestHelper {
    private IGuestQueryResult guestSelected_;
    private String searchPostInformation_;

    /** @return the guest selected in the last guest search, or null */
    public IGuestQueryResult getGuestSelected() {
        return guestSelected_;
    }

    public void setGuestSelected(IGuestQueryResult argGuestSelected) {
        guestSelected_ = argGuestSelected;
    }

    /** @return the post information entered with the guest search, or null */
    public String getSearchPostInformation() {
        return searchPostInformation_;
    }

    public void setSearchPostInformation(String argSearchPostInformation) {
        searchPostInformation_ = argSearchPostInformation;
    }
}
