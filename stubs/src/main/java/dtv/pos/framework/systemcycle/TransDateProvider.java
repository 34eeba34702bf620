package dtv.pos.framework.systemcycle;

import java.util.Date;

// Stand-in for the POS host's business date: today.
public class TransDateProvider {

    public Date getDate() {
        return new Date();
    }
}
