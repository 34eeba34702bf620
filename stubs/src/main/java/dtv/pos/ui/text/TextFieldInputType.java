package dtv.pos.ui.text;
// Stand-in for the POS host's text field input kinds dtv.pos.ui.text.TextFieldInputType (members the module calls).

/** What a prompt's text field accepts. */
public enum TextFieldInputType {

    /** any text */
    SIMPLE,
    /** digits only */
    NUMERIC
}
