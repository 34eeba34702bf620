package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.AttributedText: one line of receipt text.

public class AttributedText {

    private String text_;

    private AttributedText() {
    }

    public AttributedText(String argText) {
        text_ = argText;
    }

    public String getText() {
        return text_;
    }

    @Override
    public String toString() {
        return text_;
    }
}
