package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputField extends Item {
    private WrappedTextItem editor;
    private String text;
    private int maxLength = 128;
    private int flags = 0;

    public InputField() {
    }

    public InputField(String label, String input, int max, int mode) {
        if (label == null) {
            editor = null;
        } else {
            if (editor == null) {
                editor = new WrappedTextItem();
            }

            editor.setText(label);
        }

        invalidate();
        setText(input);

        if (max <= 0) {
            throw new IllegalArgumentException(String.valueOf(max));
        }
        else if (max < (text == null ? 0 : text.length())) {
            text = text.substring(0, max);
            invalidate();
        }

        maxLength = max;

        if (mode == 2) {
            setMode(2);
        }
        else if (mode == 5) {
            setMode(5);
        }
        else {
            setMode(0);
        }
    }

    public final void setFont(Font font) {
        if (editor != null) {
            editor.setFont(font);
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
    private void setMode(int i) {
        flags &= 0xffff;
        flags |= i;
        invalidate();
    }

    protected final void paint(Graphics g, ScrollBarPainter r, int w, int h, boolean dry) {
        int y = 0;

        if (editor != null) {
            editor.setFont(getFont());
            editor.paint(g, r, getPadding(), 0, 0, w, h, dry);

            y = editor.measureHeight();
            h -= y;
        }

        int pad = drawBody(g, r, y, w, h, dry);

        if (text != null) {
            pad += 2;
            int x = pad;
            y += pad;

            g.clipRect(x, y, w - (pad * 2), h - (pad * 2));
            g.setColor(128);

            String s = text;

            if ((flags & 0x10000) != 0) {
                int j = text.length();
                StringBuffer stringbuffer = new StringBuffer(j);

                for (int k = 0; k < j; k++) {
                    stringbuffer.append('*');
                }

                s = stringbuffer.toString();
            }
            else if ((flags & 3) == 3 && s.length() == 10) {
                StringBuffer stringbuffer1 = new StringBuffer(15);
                stringbuffer1.append("(");
                stringbuffer1.append(s.substring(0, 3));
                stringbuffer1.append(") ");
                stringbuffer1.append(s.substring(3, 6));
                stringbuffer1.append("-");
                stringbuffer1.append(s.substring(6, 10));
                s = stringbuffer1.toString();
            }

            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected final int[] measure(ScrollBarPainter r, int i, int j) {
        int k;

        int l = (k = r.getFont().getHeight()) + 2 * 4;

        if (editor != null) {
            int i1 = editor.measure(r, i, j)[1];
            l += i1;
        }

        return new int[]{
            i, l
        };
    }

    protected final void onShow() {
        if (editor != null) {
            editor.setHighlighted(true);
        }

        super.onShow();
    }

    protected final void onHide() {
        if (editor != null) {
            editor.setHighlighted(false);
        }

        super.onHide();
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void handleKey(int i) {
        if (i > 0 || i == -8) {
            openEditor();
        }
    }

    public final void handlePointer(int i, int j) {
        openEditor();
    }

    private void openEditor() {
        Controller scope = App.getController();
        String s = editor == null ? null : editor.getText();
        String s1 = getText();

        TextEntryScreen t = new TextEntryScreen(this, scope, this, s, s1, maxLength, flags);

        App.getDisplay().setCurrent(t);
    }
}
