package dtv.pos.framework.ui.prompt;
// Stand-in for the POS host's dtv.pos.framework.ui.prompt.PromptOverrideProperties: what an op changes on a
// configured prompt when it shows it (members the module calls, and what the register reads).

import java.util.List;

import dtv.pos.iframework.action.IXstAction;
import dtv.pos.ui.text.TextFieldInputType;

/** The prompt's actions and, if it takes input, the kind and size of its text field. */
public class PromptOverrideProperties {

    private List<IXstAction> actionOverrides_;
    private TextFieldInputType inputType_;
    private int maxCharacters_;
    private int maxIntegerDigits_;

    public List<IXstAction> getActionOverrides() {
        return actionOverrides_;
    }

    public void setActionOverrides(List<IXstAction> argActions) {
        actionOverrides_ = argActions;
    }

    /** @return the kind of text the prompt takes, or null if it takes none */
    public TextFieldInputType getInputType() {
        return inputType_;
    }

    public void setInputType(TextFieldInputType argInputType) {
        inputType_ = argInputType;
    }

    public void setMaxCharacters(int argMaxCharacters) {
        maxCharacters_ = argMaxCharacters;
    }

    public void setMaxIntegerDigits(int argMaxIntegerDigits) {
        maxIntegerDigits_ = argMaxIntegerDigits;
    }

    /** @return the most characters (or digits) the text field takes, 0 if not limited */
    public int getMaxLength() {
        return (inputType_ == TextFieldInputType.NUMERIC) ? maxIntegerDigits_ : maxCharacters_;
    }
}
