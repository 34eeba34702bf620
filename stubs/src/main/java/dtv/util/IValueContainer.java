package dtv.util;
// Stand-in for the POS host's interface dtv.util.IValueContainer (members the module calls).

public interface IValueContainer {

    /** @return the named value, or the default if there is none */
    <V> V get(String argName, V argDefault);

    /** @return the named value, or the default if there is none (logged louder when required) */
    <V> V get(String argName, V argDefault, boolean argRequired);
}
