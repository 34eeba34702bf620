package dtv.tenderauth.impl.opera;

import dtv.tenderauth.impl.AbstractThreadedAuthProcess;

/**
 * AbstractOperaAuthProcess is the base class for Opera authorization process
 * classes.
 */
public abstract class AbstractOperaAuthProcess extends AbstractThreadedAuthProcess {}
