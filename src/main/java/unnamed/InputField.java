/*
 * A form item holding an editable string with an optional wrapped label; it draws the label, a
 * field body and the current text, and any key or tap hands the text to a separate TextEntryScreen
 * for editing. The length limit and TextField input flags are kept here and passed to that screen.
 * The flags also choose how the text is shown: masked for passwords, or grouped as a phone number
 * when exactly ten characters long. Each change to text, font or mode calls invalidate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputField extends Item {
    private WrappedTextItem label;
    private String text;
    /**
     * Upper bound on text length passed to the editor; the constructor requires it to be positive.
     */
    private int maxLength = 128;
    private int flags = 0;

    public InputField() {
    }

    public InputField(String label, String input, int max, int mode) {
        // A null label means no label row is drawn or measured.
        if (label == null) {
            this.label = null;
        } else {
            if (this.label == null) {
                this.label = new WrappedTextItem();
            }

            this.label.setText(label);
        }

        invalidate();
        setText(input);

        // max must be positive, else IllegalArgumentException carrying the value; longer initial
        // text is cut to max characters.
        if (max <= 0) {
            throw new IllegalArgumentException(String.valueOf(max));
        }
        else if (max < (text == null ? 0 : text.length())) {
            text = text.substring(0, max);
            invalidate();
        }

        maxLength = max;

        // Only NUMERIC and DECIMAL are kept; any other mode, including PASSWORD or PHONENUMBER,
        // falls back to ANY.
        if (mode == TextField.NUMERIC) {
            setMode(TextField.NUMERIC);
        }
        else if (mode == TextField.DECIMAL) {
            setMode(TextField.DECIMAL);
        }
        else {
            setMode(TextField.ANY);
        }
    }

    public final void setFont(Font font) {
        if (label != null) {
            label.setFont(font);
        }

        invalidate();
    }

    public final String getText() {
        if (text == null) {
            return "";
        }
        else {
            return text;
        }
    }

    public final void setText(String s) {
        text = s;
        invalidate();
    }

    // Replaces the mode bits, keeping only the low 16 bits of the flags.
    private void setMode(int mode) {
        flags &= TextField.CONSTRAINT_MASK;
        flags |= mode;
        invalidate();
    }

    protected final void paint(Graphics g, ScrollBarPainter painter, int width, int height, boolean focused) {
        int y = 0;

        if (label != null) {
            // The label is drawn in the item's current font and its height is taken off the space
            // left for the field.
            label.setFont(getFont());
            label.paint(g, painter, getPadding(), 0, 0, width, height, focused);

            y = label.measureHeight();
            height -= y;
        }

        int pad = drawBody(g, painter, y, width, height, focused);

        // The text is inset by the body's returned padding plus 2 on each side and clipped to that
        // box.
        if (text != null) {
            pad += 2;
            int x = pad;
            y += pad;

            g.clipRect(x, y, width - (pad * 2), height - (pad * 2));
            g.setColor(0x80);

            String s = text;

            if ((flags & TextField.PASSWORD) != 0) {
                int length = text.length();
                StringBuffer masked = new StringBuffer(length);

                for (int k = 0; k < length; k++) {
                    masked.append('*');
                }

                s = masked.toString();
            }
            else if ((flags & TextField.PHONENUMBER) == TextField.PHONENUMBER && s.length() == 10) {
                StringBuffer phone = new StringBuffer(15);
                phone.append("(");
                phone.append(s.substring(0, 3));
                phone.append(") ");
                phone.append(s.substring(3, 6));
                phone.append("-");
                phone.append(s.substring(6, 10));
                s = phone.toString();
            }

            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected final int[] measure(ScrollBarPainter painter, int width, int height) {
        // One font line plus 4 pixels above and below, plus the label's measured height when there
        // is a label; the item always takes the full width.
        int fieldHeight = painter.getFont().getHeight() + 2 * 4;

        if (label != null) {
            fieldHeight += label.measure(painter, width, height)[1];
        }

        return new int[]{
            width, fieldHeight
        };
    }

    protected final void onShow() {
        if (label != null) {
            label.setHighlighted(true);
        }

        super.onShow();
    }

    protected final void onHide() {
        if (label != null) {
            label.setHighlighted(false);
        }

        super.onHide();
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void handleKey(int keyCode) {
        // Positive key codes and -8 open the editor; other negative codes are ignored.
        if (keyCode > 0 || keyCode == -8) {
            openEditor();
        }
    }

    public final void handlePointer(int x, int y) {
        openEditor();
    }

    private void openEditor() {
        Controller controller = App.getController();
        String title = label == null ? null : label.getText();

        // getText is passed so an unset text reaches the editor as an empty string.
        App.getDisplay().setCurrent(new TextEntryScreen(this, controller, this, title, getText(), maxLength, flags));
    }
}
