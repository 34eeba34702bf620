package dtv.tenderauth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The actions offered after a failed authorization. The names of the user-selectable ones equal the data
 * action keys of the buttons that choose them.
 */
public enum AuthFailedActionType {
    CANCEL,
    RETRY,
    MANUAL_AUTH,
    CONTINUE,
    MORE_INFO_REQUIRED,
    AUTO_MANUAL,
    AUTO_NEXT_HOST,
    AUTO_REPROCESS_OFFLINE,
    AUTO_REPOLL;

    /**
     * Returns the action type with the given name.
     *
     * @param argName the name, ignoring case and surrounding blanks
     * @return the type, or <code>null</code> if there is none of that name
     */
    public static AuthFailedActionType forName(String argName) {
        if (argName == null) {
            return null;
        }
        for (AuthFailedActionType type : values()) {
            if (type.equivalent(argName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns a copy of the given array without the given type.
     *
     * @param argTypes the types
     * @param argType the type to remove
     * @return the remaining types
     */
    public static AuthFailedActionType[] remove(AuthFailedActionType[] argTypes, AuthFailedActionType argType) {
        List<AuthFailedActionType> types = new ArrayList<>(Arrays.asList(argTypes));
        types.remove(argType);
        return types.toArray(new AuthFailedActionType[types.size()]);
    }

    /**
     * @param argName a name
     * @return <code>true</code> if the name is this type's name, ignoring case and surrounding blanks
     */
    public boolean equivalent(String argName) {
        return (argName != null) && name().equalsIgnoreCase(argName.trim());
    }

    public String getName() {
        return name();
    }
}
