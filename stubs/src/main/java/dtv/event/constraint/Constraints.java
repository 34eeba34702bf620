package dtv.event.constraint;

import dtv.event.IEventConstraint;

// Stand-in for the POS host's constraint combinators.
public final class Constraints {

    private Constraints() {}

    /** @return a constraint that passes an event when every one of the given constraints passes it. */
    public static IEventConstraint and(IEventConstraint... argConstraints) {
        return argEvent -> {
            for (IEventConstraint c : argConstraints) {
                if (!c.matches(argEvent)) {
                    return false;
                }
            }
            return true;
        };
    }
}
