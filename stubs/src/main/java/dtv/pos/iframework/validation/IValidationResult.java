package dtv.pos.iframework.validation;
// Stand-in for the POS host's validation result dtv.pos.iframework.validation.IValidationResult (members the module calls).

import dtv.i18n.IFormattable;

/** The outcome of a validation, with a message when it failed. */
public interface IValidationResult {

    IFormattable getMessage();

    boolean isValid();
}
